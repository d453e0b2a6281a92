/*
 * Shows a server notice passed in by intent. When the notice is confirmed, its type is turned into
 * a follow-up broadcast or a return to the login screen. create rejects the screen unless the
 * json, type, message and title extras are all non-empty. Confirming goes through onClick, whether
 * it comes from the OK button or from the close broadcast the screen registers for. A press by
 * hand first deletes the stored message and broadcasts its id; then confirm sends the
 * type-specific broadcast and the activity finishes. isByHand is the only thing that tells the two
 * paths apart.
 */
package com.midedex.yuantong.view.task.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.LoginActivity;
import com.midedex.yuantong.base.BaseActivity;
import com.talnorex.ormlite.dao.MsgDao;

public class NoticeActivity extends BaseActivity {
    private TextView title_tv, content_tv, okBtn;
    private String title, type, json, content;
    private String msgId = null;
    /**
     * Read in initData. When true, the notice ignores the close broadcast.
     */
    private boolean notClose = false;
    /**
     * Stays true for a button press. It is set false when the close broadcast triggers the confirm
     * path, which then skips deleting the stored message.
     */
    private boolean isByHand = true;

    @Override
    protected boolean create(Bundle arg) {

        boolean isError = false;//默认没有错误
        //获取意图里面的json字符串
        json = getIntent().getStringExtra("json");
        type = getIntent().getStringExtra("type");
        content = getIntent().getStringExtra("message");
        title = getIntent().getStringExtra("title");
        //如果当前数据为空
        if (json == null || "".equals(json) || type == null || "".equals(type) || content == null || "".equals(content) || title == null || "".equals(title)) {
            isError = true;//设置为错误
        } else {
            // Registers for the close broadcast that receiveBroadcast handles.
            broadcastActionList.add("com.talnorex.driver_destory_notice_activity");
            setContentView(R.layout.activity_notice);

        }
        return !isError;
    }

    /**
     * 获取资源
     */
    @Override
    protected void findView() {
        title_tv = (TextView) findViewById(R.id.activity_notic_title);
        content_tv = (TextView) findViewById(R.id.activity_notic_context);
        okBtn = (TextView) findViewById(R.id.activity_notic_button);
        okBtn.setOnClickListener(this);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        title_tv.setText("提示:" + title);
        // The message is rendered as HTML and made scrollable for long text.
        content_tv.setText(Html.fromHtml(content));
        content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        msgId = getIntent().getStringExtra("msgId") + "";
        notClose = getIntent().getBooleanExtra("notClose", false);
    }

    /**
     * 初始化监听
     */
    @Override
    protected void initListener() {

    }

    @Override
    protected void saveInstanceState(Bundle bundle) {
    }

    @Override
    protected void receiveBroadcast(Intent intent) {
        // The action is matched as a string. Only the close action is handled; any other action
        // falls through.
        switch (intent.getAction()) {
            // Without notClose, the notice closes as if OK were pressed. A notClose notice stays
            // open.
            case "com.talnorex.driver_destory_notice_activity":
                if (!notClose) {
                    // Cleared before the simulated click, so onClick still runs confirm and finish
                    // but skips the database deletion.
                    isByHand = false;
                    onClick(findViewById(R.id.activity_notic_button));
                }
                break;
        }
    }

    private void confirm() {
        // Both cancel types send the same cancel action with the json, while edit and timeOut send
        // their own actions. A type that matches no case sends nothing.
        switch (type) {
            case "edit":
                Intent intent_edit = new Intent();
                intent_edit.setAction("com.talnorex.driver_serviceUpdTaskStauts");
                intent_edit.putExtra("result", json);
                sendBroadcast(intent_edit);
                break;
            case "initiativeCancel":
                Intent intent_report = new Intent();
                intent_report.setAction("com.talnorex.driver_serviceCancelTaskStauts");
                intent_report.putExtra("result", json);
                sendBroadcast(intent_report);
                break;
            case "unactiveCancel":
                Intent intent_reportCanel = new Intent();
                intent_reportCanel.setAction("com.talnorex.driver_serviceCancelTaskStauts");
                intent_reportCanel.putExtra("result", json);
                sendBroadcast(intent_reportCanel);
                break;
            case "timeOut":
                Intent intent_reportTimeOut = new Intent();
                intent_reportTimeOut.setAction("com.talnorex.driver_serviceTimeOutTaskStauts");
                intent_reportTimeOut.putExtra("result", json);
                sendBroadcast(intent_reportTimeOut);
                break;
            case "reLogin":
                //查杀User
                Intent intent_reLogin = new Intent();
                intent_reLogin.setAction("com.talnorex.driver_serviceCancleUser");
                sendBroadcast(intent_reLogin);
                //查杀Mainactiyty
                Intent intent_kill = new Intent("com.talnorex.driver_ext");
                sendBroadcast(intent_kill);
                //开启登陆Activity
                Intent intent_mainToLogin = new Intent(this, LoginActivity.class);
                startActivity(intent_mainToLogin);
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_notic_button:
                //删除数据库
                if (isByHand && msgId != null && !TextUtils.isEmpty(msgId)) {
                    Log.e("====>", "删数据库！");
                    new MsgDao(this).delete(msgId);
                    Intent delMessage = new Intent("com.midedex.yuantong.service.ClientProcessorReceiver");
                    delMessage.putExtra("msgId", msgId);
                    sendBroadcast(delMessage);
                }
                //执行服务
                confirm();
                //关闭activity
                finish();
                //覆盖效果
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            default:
                break;
        }
        // The base click handling runs for every view, after the notice's own handling.
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        // finish is called before the base back handling, with the same exit animation as the OK
        // button.
        finish();
        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
        super.onBackPressed();
    }

}
