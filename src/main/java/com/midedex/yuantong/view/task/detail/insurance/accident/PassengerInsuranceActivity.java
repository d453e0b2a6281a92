/*
 * Collects accident-insurance details for up to two passengers of one task, one
 * AccidentInsuranceFragment per passenger, and submits them together. initData rebuilds fragments
 * from the passenger records stored under the task's serial number, or makes one blank record, and
 * initSetFragment adds them all in one transaction. The add button creates another fragment,
 * capped at two, and each fragment's delete callback removes it from the list. Submit validates
 * every fragment in list order and then starts AccidentUtils.SubmitSafe. The fragment list is the
 * shared state that validation, submission and activity results all iterate over.
 */
package com.midedex.yuantong.view.task.detail.insurance.accident;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.utils.IDCard;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.view.task.detail.insurance.AccidentUtils;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.safe.SafePolicyHoldersModeBean;
import com.talnorex.preferences.IsUploadCurrSafePhotoPreferences;
import com.talnorex.preferences.SafePreferences;

import java.util.ArrayList;
import java.util.List;

public class PassengerInsuranceActivity extends BaseActivity {

    private TextView title;
    private TextView btnBack;
    private TextView btnCancel;
    private TextView btnSubmit;
    private ScrollView scrollview;

    private TaskBean taskBean;
    /**
     * The list order matches the index each fragment is created with. The delete callback removes
     * the fragment it belongs to.
     */
    private List<AccidentInsuranceFragment> accidentInsuranceFragments = new ArrayList<AccidentInsuranceFragment>();
    @Override
    protected boolean create(Bundle savedInstanceState) {
        taskBean = (TaskBean) getIntent().getSerializableExtra("task");
        // Without a task extra the method returns false before any layout is set.
        if (taskBean == null || "".equals(taskBean)) {
            return false;
        }
        setContentView(R.layout.activity_insurance_menu);
        return true;
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.material_menu_title);
        btnBack = (TextView) findViewById(R.id.material_menu_back);
        btnCancel = (TextView) findViewById(R.id.material_menu_cancel);
        btnSubmit = (TextView) findViewById(R.id.material_menu_next);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
    }

    @Override
    protected void initView() {
        // Records the task's serial number through IsUploadCurrSafePhotoPreferences as soon as the
        // screen is built.
        IsUploadCurrSafePhotoPreferences.setIsUploadCurrSafePhoto(PassengerInsuranceActivity.this, taskBean.getSerial_number());
        SpannableString msp0 = new SpannableString("返回\nback");
        msp0.setSpan(new AbsoluteSizeSpan(38), 3, msp0.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体大小 单位px
        btnBack.setText(msp0);
        SpannableString msp1 = new SpannableString("提交\nSubmit");
        // Start 2 includes the newline, so the span covers "\nSubmit"; on screen this looks the
        // same as starting at 3.
        msp1.setSpan(new AbsoluteSizeSpan(38), 2, msp1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体大小 单位px
        btnSubmit.setText(msp1);
        // The material_menu_cancel view serves as the add-passenger button here. The cancel case
        // in onClick adds a fragment instead of finishing.
        SpannableString msp2 = new SpannableString("增加乘客\nAdd Passenger");
        msp2.setSpan(new AbsoluteSizeSpan(38), 4, msp2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体大小 单位px
        btnCancel.setText(msp2);
        btnCancel.setBackgroundColor(Color.RED);
    }

    @Override
    protected void initData() {
        SpannableString msp = new SpannableString("乘客意外险\nAccident Insurance for Passenger");
        msp.setSpan(new StyleSpan(Typeface.BOLD),0,5,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(38), 6, msp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体大小 单位px
        title.setText(msp);

        List<SafePolicyHoldersModeBean> datas = SafePreferences.getSafePolicyHoldersMode_passenger(this,taskBean.getSerial_number());
        for (SafePolicyHoldersModeBean safePolicyHoldersModeBean : datas){
            // Each fragment's index is the list size before it is added, so the stored records get
            // 0, 1 and so on, in stored order. Their photo numbers are kept as stored.
            accidentInsuranceFragments.add(AccidentInsuranceFragment.newInstance(accidentInsuranceFragments.size(), "guest", safePolicyHoldersModeBean, taskBean));
        }
        // With no stored passengers, one blank record with a fresh millisecond photo number is
        // used, so the screen never starts without a form. With stored passengers, the view
        // scrolls to the last form.
        if (datas.size() <= 0) {
            SafePolicyHoldersModeBean safePolicyHoldersModeBean = new SafePolicyHoldersModeBean();
            safePolicyHoldersModeBean.setPhotoNumber(System.currentTimeMillis() + "");
            accidentInsuranceFragments.add(AccidentInsuranceFragment.newInstance(accidentInsuranceFragments.size(), "guest", safePolicyHoldersModeBean, taskBean));
        } else {
            scroollviewFocusDown();
        }
        // The fragments above are only created; this step adds them to the layout and attaches
        // their delete callbacks.
        initSetFragment();
    }

    @Override
    protected void initListener() {
        btnBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void receiveBroadcast(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.material_menu_back:
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            case R.id.material_menu_cancel:
                // The cap of two counts the current fragments. With one form, the new fragment
                // gets index 1 and the list reaches 2, so the next tap only shows the toast.
                if (accidentInsuranceFragments.size() >= 2) {
                    ToastUtils.showTips(PassengerInsuranceActivity.this, "最多添加两个乘客！");
                    return;
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                SafePolicyHoldersModeBean safePolicyHoldersModeBean = new SafePolicyHoldersModeBean();
                safePolicyHoldersModeBean.setPhotoNumber(System.currentTimeMillis() + "");
                final AccidentInsuranceFragment accidentInsuranceFragment = AccidentInsuranceFragment.newInstance(accidentInsuranceFragments.size(), "guest", safePolicyHoldersModeBean, taskBean);
                // The callback captures this fragment and removes that exact instance from the
                // list; postionView is not used.
                accidentInsuranceFragment.setOnDelCurrView(new AccidentInsuranceFragment.OnDelCurrView() {
                    @Override
                    public void onCallBack(int postionView) {
                        accidentInsuranceFragments.remove(accidentInsuranceFragment);
                        scroollviewFocusDown();
                    }
                });
                // The fragment is put in the list before the commit, so validation and submit see
                // it at once.
                accidentInsuranceFragments.add(accidentInsuranceFragment);
                transaction.add(R.id.material_menu_view, accidentInsuranceFragment);
                transaction.commit();
                // Scrolls only after the new form has had time to lay out; see
                // scroollviewFocusDown.
                scroollviewFocusDown();
                break;
            case R.id.material_menu_next:
                if (validate()) {
                    // Saves each form again after validation. validate already called
                    // onDestroySave on each one, and the records returned here are not used.
                    for (AccidentInsuranceFragment accidentInsuranceFragment1 :accidentInsuranceFragments ) {
                        accidentInsuranceFragment1.onDestroySave();
                    }
                    btnSubmit.setClickable(false);
                    btnSubmit.setBackgroundColor(Color.parseColor("#696969"));
                    // Unlike the driver screen, btnSubmit is the button given to SubmitSafe.
                    new AccidentUtils.SubmitSafe(PassengerInsuranceActivity.this, taskBean, btnSubmit).execute();
                }
                break;
        }
    }

    private void scroollviewFocusDown() {
        // The 200 ms delay lets a just-committed fragment transaction, which runs later on the
        // main thread, lay out its views before fullScroll measures the content. The Thread is
        // only used as a Runnable: the Handler runs run() on the current thread's looper and never
        // starts a thread.
        new Handler().postDelayed(new Thread(){
            public void run() {
                scrollview.fullScroll(View.FOCUS_DOWN);  //执行向下滚动
            }
        }, 200);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initSetFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // One transaction adds every fragment in list order into material_menu_view, so forms
        // appear in the same order as their indices.
        for (final AccidentInsuranceFragment accidentInsuranceFragment : accidentInsuranceFragments) {
            transaction.add(R.id.material_menu_view, accidentInsuranceFragment);
            accidentInsuranceFragment.setOnDelCurrView(new AccidentInsuranceFragment.OnDelCurrView() {
                @Override
                public void onCallBack(int postionView) {
                    accidentInsuranceFragments.remove(accidentInsuranceFragment);
                    scroollviewFocusDown();
                }
            });
        }
        transaction.commit();
    }

    private boolean validate() {
        boolean isBool = false;
        // Fragments are checked in list order. The first failing field of the first failing
        // passenger shows a toast and ends validation with false. An empty list skips the loop and
        // returns true.
        for (AccidentInsuranceFragment accidentInsuranceFragment : accidentInsuranceFragments) {
            SafePolicyHoldersModeBean safePolicyHoldersModeBean = accidentInsuranceFragment.onDestroySave();
            if (safePolicyHoldersModeBean.getName() == null || "".equals(safePolicyHoldersModeBean.getName())) {
                ToastUtils.showTips(PassengerInsuranceActivity.this, "请输入姓名!\nPlease enter your name!");
                return isBool;
            } else if (safePolicyHoldersModeBean.getPhone() == null || "".equals(safePolicyHoldersModeBean.getPhone())) {
                ToastUtils.showTips(PassengerInsuranceActivity.this, "请输入联系电话!\nPlease enter a contact phone number");
                return isBool;
            } else if (safePolicyHoldersModeBean.getCount() == null || "".equals(safePolicyHoldersModeBean.getCount())) {
                ToastUtils.showTips(PassengerInsuranceActivity.this, "请输入购买份数!\nPlease enter the purchase copy number!");
                return isBool;
            } else if (safePolicyHoldersModeBean.getIdCardType() == null || "".equals(safePolicyHoldersModeBean.getIdCardType())) {
                ToastUtils.showTips(PassengerInsuranceActivity.this, "请选择证件类型!\nPlease select the type of document!");
                return isBool;
            } else if (safePolicyHoldersModeBean.getIdCardType().equals("2") && (!"".equals(safePolicyHoldersModeBean.getIdCard()) && !"".equals(IDCard.IDCardValidate(safePolicyHoldersModeBean.getIdCard())))) {
                ToastUtils.showTips(PassengerInsuranceActivity.this, "身份证号码不正确!\nId card number is not correct!");
                return isBool;
            } else if (!accidentInsuranceFragment.isTakePhotos()) {
                ToastUtils.showTips(PassengerInsuranceActivity.this, "请拍照片!\nPlease take photos!");
                return isBool;
            }
        }
        isBool = true;
        return isBool;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (AccidentInsuranceFragment accidentInsuranceFragment1 :accidentInsuranceFragments ) {
            // Only fragments that report isFocused() get the result. If none does, the result is
            // dropped; if several do, each one receives it.
            if (accidentInsuranceFragment1.isFocused()) {
                accidentInsuranceFragment1.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
