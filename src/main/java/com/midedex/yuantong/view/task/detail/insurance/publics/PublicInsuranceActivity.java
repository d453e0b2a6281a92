/*
 * Screen for the rescue liability insurance step of a task passed in as a `TaskBean` `task` extra.
 * `GetArrivalPhotoType` fetches the insurance types, then builds a `PublicInsuranceView` from the
 * first one and adds it to `layout`; an error result or an empty list closes the screen. The next
 * button validates the view's form, read through `onDestroySave`. It then opens the driver or
 * passenger insurance screen if `SafePreferences` flags one for this task's serial number, or
 * otherwise submits through `AccidentUtils.SubmitSafe`. Activity results, state saving and
 * destruction are forwarded to the view, and a static field exposes the current instance.
 */
package com.midedex.yuantong.view.task.detail.insurance.publics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.view.task.detail.insurance.AccidentUtils;
import com.midedex.yuantong.view.task.detail.insurance.accident.DriverInsuranceActivity;
import com.midedex.yuantong.view.task.detail.insurance.accident.PassengerInsuranceActivity;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.safe.SafeIdCardTypeBean;
import com.talnorex.entity.safe.SafePublicLiabilityModeBean;
import com.talnorex.preferences.IsUploadCurrSafePhotoPreferences;
import com.talnorex.preferences.SafePreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.ArrayList;
import java.util.List;

public class PublicInsuranceActivity extends BaseActivity {

    private TextView title, btnBack, btnCancel, btnSubmit;
    private LinearLayout layout;

    private TaskBean task;
    private List<SafeIdCardTypeBean> safeIdCardTypeBeanList = new ArrayList<>();
    private PublicInsuranceView publicInsuranceView;

    /**
     * Set in `create` and cleared in `onDestroy` only while it still points at the instance being
     * destroyed, so an older instance finishing late cannot clear a newer one.
     */
    public static PublicInsuranceActivity publicInsuranceContext;

    @Override
    protected boolean create(Bundle savedInstanceState) {
        // Without a task the method returns false before any layout is set.
        task = (TaskBean) getIntent().getSerializableExtra("task");
        if (task == null || "".equals(task)) {
            return false;
        }
        publicInsuranceContext = this;
        setContentView(R.layout.activity_insurance_menu);
        return true;
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.material_menu_title);
        btnBack = (TextView) findViewById(R.id.material_menu_back);
        btnCancel = (TextView) findViewById(R.id.material_menu_cancel);
        btnSubmit = (TextView) findViewById(R.id.material_menu_next);
        layout = (LinearLayout) findViewById(R.id.material_menu_view);
    }

    @Override
    protected void initView() {
        SpannableString spannableString = new SpannableString("返回\nback");
        // Index 3 skips the two Chinese characters and the newline, so only the English word gets
        // the 38-pixel size.
        spannableString.setSpan(new AbsoluteSizeSpan(38), 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btnBack.setText(spannableString);

        spannableString = new SpannableString("取消\nCancel");
        spannableString.setSpan(new AbsoluteSizeSpan(38), 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btnCancel.setText(spannableString);
        // The label reads "Next" when a driver or passenger step follows, and "Submit" when this
        // screen is the last step.
        if (SafePreferences.getSafeCheckType(this, task.getSerial_number()).driverSafe ||
                SafePreferences.getSafeCheckType(this, task.getSerial_number()).passemgerSafe) {
            spannableString = new SpannableString("下一步\nNext");
            // Index 4 here because the Chinese label is three characters plus the newline.
            spannableString.setSpan(new AbsoluteSizeSpan(38), 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            btnSubmit.setText(spannableString);
        } else {
            spannableString = new SpannableString("提交\nSubmit");
            spannableString.setSpan(new AbsoluteSizeSpan(38), 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            btnSubmit.setText(spannableString);
        }
    }

    @Override
    protected void initData() {
        IsUploadCurrSafePhotoPreferences.setIsUploadCurrSafePhoto(this, task.getSerial_number());

        SpannableString spannableString = new SpannableString("救援责任险\nSelect Insurance");
        // Bold covers the five Chinese characters at 0 to 5, and index 6 skips the newline so only
        // the English line is resized.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(38), 6, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        title.setText(spannableString);

        // `publicInsuranceView` stays null until this task succeeds, so code touching the view
        // must allow for that interval.
        new GetArrivalPhotoType(this).execute();
    }

    @Override
    protected void initListener() {
        btnBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        // Calls the same `onDestroySave` that `validate` uses to read the form.
        if (publicInsuranceView != null) {
            publicInsuranceView.onDestroySave();
        }
    }

    @Override
    protected void receiveBroadcast(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.material_menu_back:
            case R.id.material_menu_cancel:
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            case R.id.material_menu_next:
                if (validate()) {
                    // The driver flag is checked first, so when both flags are set the driver
                    // screen opens.
                    if (SafePreferences.getSafeCheckType(this, task.getSerial_number()).driverSafe) {

                        startActivity(new Intent(this, DriverInsuranceActivity.class).putExtra("task", task));
                        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);

                    } else if (SafePreferences.getSafeCheckType(this, task.getSerial_number()).passemgerSafe) {
                        startActivity(new Intent(this, PassengerInsuranceActivity.class).putExtra("task", task));
                        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                    } else {
                        // The button is made unclickable and greyed before the submit task starts,
                        // so repeated taps cannot start a second submission. The button itself is
                        // handed to `SubmitSafe`.
                        btnSubmit.setClickable(false);
                        btnSubmit.setBackgroundColor(Color.parseColor("#696969"));
                        new AccidentUtils.SubmitSafe(this, task, btnSubmit).execute();
                    }
                }
                break;
        }
    }

    /**
     * Checks run in this order: phone, then plate or frame number, then price, then photo. The
     * first failure shows a tip and returns false, and only a form passing every check returns
     * true.
     */
    private boolean validate() {
        boolean isVdi = false;
        SafePublicLiabilityModeBean modeBean = publicInsuranceView.onDestroySave();
        if (modeBean.getPhone() == null || "".equals(modeBean.getPhone())) {
            ToastUtils.showTips(this, "请输入联系人电话!" + "\nPlease enter a contact phone!");
            return isVdi;
        }
        // Only the exact value "plate" selects the plate checks. Any other `numberType`, including
        // null, requires a frame number instead.
        if ("plate".equals(modeBean.getNumberType())) {
            if (modeBean.getPlateNumber() == null || "".equals(modeBean.getPlateNumber())) {
                ToastUtils.showTips(this, "请输入车牌号!" + "\nPlease enter the license plate number!");
                return isVdi;
            } else if (modeBean.getPlateNumber().getBytes().length != 9) {
                ToastUtils.showTips(this, "请输入正确的车牌号!" + "\nPlease enter the correct license plate number.!");
                return isVdi;
            }
        } else {
            if (modeBean.getFrameNumber() == null || "".equals(modeBean.getFrameNumber())) {
                ToastUtils.showTips(this, "请输入车架号!" + "\nPlease enter the license frame number!");
                return isVdi;
            }
        }
        if (modeBean.getPrice() == null || "".equals(modeBean.getPrice())) {
            ToastUtils.showTips(this, "请选择投保价格!" + "\nPlease choose the price!");
            return isVdi;
        }
        // The photo check comes last, so a missing photo is reported only once all text fields
        // pass.
        if (!publicInsuranceView.isTakePhotos()) {
            ToastUtils.showTips(this, "请拍车架号的照片!" + "\nPlease take the frame number of photos!");
            return isVdi;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is replaced with an empty one, so the view never receives null
        // data.
        if (data == null) {
            data = new Intent();
        }
        if (resultCode == RESULT_OK) {
            // A result that arrives before the view is built is logged and dropped.
            if (publicInsuranceView == null) {
                Log.e("==>", null + "");
                return;
            }
            publicInsuranceView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 救援类型
     */
    private class GetArrivalPhotoType extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<List<SafeIdCardTypeBean>>> {

        private Context context;
        private String tokenCode;
        private String facid;

        /**
         * Token and facility id are read once here and reused by `doInBackground`.
         */
        public GetArrivalPhotoType(Context context) {
            super(context, "正在加载页面..." + "\nLoading page...");
            this.context = context;
            tokenCode = UserInfoPreferences.getmUserInfo(context).getTokenCode();
            facid = UserInfoPreferences.getmUserInfo(context).getFacid();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiJsonResult<List<SafeIdCardTypeBean>> doInBackground(String... strings) {

            return dataHandlerApi.getSafeApiMgr().getBeforeTrailerPhotoType(
                    tokenCode, facid);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<List<SafeIdCardTypeBean>> value) {
            super.onPostExecute(value);
            // Any result code other than 1 shows the server's message and closes the screen.
            if (value.getResult() != 1) {
                ToastUtils.showTips(context, value.getMessage());
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
            } else {
                // A successful response with no types also closes the screen, since the view needs
                // at least one type to be built.
                if (value.getData() != null && value.getData().size() > 0) {
                    // Clearing first keeps a repeated load from appending duplicate types.
                    safeIdCardTypeBeanList.clear();
                    safeIdCardTypeBeanList.addAll(value.getData());
                } else {
                    ToastUtils.showTips(context, "获取救援责任险类型失败。");
                    finish();
                    overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                    return;
                }
                // Only the first returned type is used to build the form.
                publicInsuranceView = new PublicInsuranceView(context, safeIdCardTypeBeanList.get(0), task);
                layout.addView(publicInsuranceView.getView());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling is skipped and the custom
        // exit animation plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The view's form is handed to `onDestroySave` again before this screen goes away.
        if (publicInsuranceView != null) {
            publicInsuranceView.onDestroySave();
        }
        if (publicInsuranceContext == this) {
            publicInsuranceContext = null;
        }
        super.onDestroy();
    }
}
