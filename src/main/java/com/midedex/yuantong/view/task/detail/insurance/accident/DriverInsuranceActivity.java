/*
 * Collects the driver's accident-insurance details for one task in a single
 * AccidentInsuranceFragment, then either submits them or moves on to the passenger screen. The
 * task arrives as the "task" extra, and its serial number keys every preference read and write
 * here. initView picks the submit button's label from the stored check type, loads the saved
 * driver record and adds the fragment. Pressing that button validates, saving the record first,
 * then starts AccidentUtils.SubmitSafe or PassengerInsuranceActivity. The press disables the
 * button, and onResume enables it again.
 */
package com.midedex.yuantong.view.task.detail.insurance.accident;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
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

public class DriverInsuranceActivity extends BaseActivity {

    private TextView title;
    private TextView btnBack;
    private TextView btnCancel;
    private TextView btnSubmit;
    private LinearLayout layout;
    /**
     * Overwritten in every create(), so it points at the most recently created instance until
     * that instance is destroyed.
     */
    public static DriverInsuranceActivity driverInsuranceContext;

    private TaskBean taskBean;
    /**
     * The only form on this screen; initView creates it, and validate and onActivityResult read
     * from it.
     */
    private AccidentInsuranceFragment accidentInsuranceFragment;

    @Override
    protected boolean create(Bundle savedInstanceState) {
        // Set before the task check, so it is assigned even when create returns false.
        driverInsuranceContext = this;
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
        layout = (LinearLayout) findViewById(R.id.material_menu_view);
    }

    @Override
    protected void initView() {
        // Records the task's serial number through IsUploadCurrSafePhotoPreferences as soon as the
        // screen is built.
        IsUploadCurrSafePhotoPreferences.setIsUploadCurrSafePhoto(DriverInsuranceActivity.this, taskBean.getSerial_number());
        // passemgerSafe decides the label. When it is false this screen is the last step and shows
        // Submit. When it is true it shows Next, and the press opens the passenger screen instead
        // (see onClick).
        if (!SafePreferences.getSafeCheckType(this, taskBean.getSerial_number()).passemgerSafe) {
            SpannableString msp = new SpannableString("提交\nSubmit");
            // Start 3 skips the two Chinese characters and the newline, so only "Submit" is
            // resized.
            msp.setSpan(new AbsoluteSizeSpan(38), 3, msp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体大小 单位px
            btnSubmit.setText(msp);
        } else {
            SpannableString msp = new SpannableString("下一步\nNext");
            // The Chinese label here has three characters, so the span starts at 4 to cover just
            // "Next".
            msp.setSpan(new AbsoluteSizeSpan(38), 4, msp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体大小 单位px
            btnSubmit.setText(msp);
        }
        SpannableString msp1 = new SpannableString("返回\nback");
        msp1.setSpan(new AbsoluteSizeSpan(38), 3, msp1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体大小 单位px
        btnBack.setText(msp1);
        SpannableString msp2 = new SpannableString("取消\nCancel");
        msp2.setSpan(new AbsoluteSizeSpan(38), 3, msp2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体大小 单位px
        btnCancel.setText(msp2);

        SafePolicyHoldersModeBean safePolicyHoldersModeBean = SafePreferences.getSafePolicyHoldersMode_driver(this,taskBean.getSerial_number());
        // A stored record with no photo number gets the current time in milliseconds as a decimal
        // string before it is handed to the fragment.
        if(safePolicyHoldersModeBean.getPhotoNumber() == null  || "".equals(safePolicyHoldersModeBean.getPhotoNumber())) {
            safePolicyHoldersModeBean.setPhotoNumber(System.currentTimeMillis() + "");
        }
        // Index 0 and the "driver" tag go to the fragment together with the loaded record it
        // starts from.
        accidentInsuranceFragment = AccidentInsuranceFragment.newInstance(0, "driver", safePolicyHoldersModeBean, taskBean);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.material_menu_view, accidentInsuranceFragment);
        transaction.commit();
    }

    @Override
    protected void initData() {
        SpannableString msp = new SpannableString("司机意外险\nAccident Insurance for Driver");
        // Bold covers indexes 0 to 4, the five Chinese characters. The size span starts at 6,
        // after the newline at index 5, and covers the English line.
        msp.setSpan(new StyleSpan(Typeface.BOLD),0,5,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(38), 6, msp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体大小 单位px
        title.setText(msp);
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
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            case R.id.material_menu_next:
                if (validate()) {
                    // The button is disabled and greyed before any work starts, so a second tap
                    // cannot start a second submission or open a second passenger screen. onResume
                    // undoes this.
                    btnSubmit.setClickable(false);
                    btnSubmit.setBackgroundColor(Color.parseColor("#696969"));
                    if (!SafePreferences.getSafeCheckType(this, taskBean.getSerial_number()).passemgerSafe) {
                        // btnCancel is the button handed to SubmitSafe here, whereas the passenger
                        // screen hands over btnSubmit.
                        new AccidentUtils.SubmitSafe(DriverInsuranceActivity.this, taskBean, btnCancel).execute();
                    } else {
                        // Passes the same task on; the passenger screen reads it from the same
                        // "task" extra.
                        startActivity(new Intent(this, PassengerInsuranceActivity.class).putExtra("task", taskBean));
                        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                    }
                }
                break;
        }
    }

    private boolean validate() {
        boolean isBool = false;
        // Reads the current form through onDestroySave and stores it for the task before any
        // check, so entered data is kept even when validation fails.
        SafePolicyHoldersModeBean safePolicyHoldersModeBean = accidentInsuranceFragment.onDestroySave();
        SafePreferences.putSafePolicyHoldersMode_driver(this,taskBean.getSerial_number(), safePolicyHoldersModeBean);

        // Checks run in the order name, phone, count, ID card, photos. Only the first failure
        // shows a toast, and the method then returns false.
        if (safePolicyHoldersModeBean.getName() == null || "".equals(safePolicyHoldersModeBean.getName())) {
            ToastUtils.showTips(DriverInsuranceActivity.this, "请输入姓名!\nPlease enter your name!");
        } else if (safePolicyHoldersModeBean.getPhone() == null || "".equals(safePolicyHoldersModeBean.getPhone())) {
            ToastUtils.showTips(DriverInsuranceActivity.this, "请输入联系电话!\nPlease enter a contact phone number");
        } else if (safePolicyHoldersModeBean.getCount() == null || "".equals(safePolicyHoldersModeBean.getCount())) {
            ToastUtils.showTips(DriverInsuranceActivity.this, "请输入购买份数!\nPlease enter the purchase copy number!");
        } else if (safePolicyHoldersModeBean.getIdCardType().equals("2") && (!"".equals(safePolicyHoldersModeBean.getIdCardType()) && !"".equals(IDCard.IDCardValidate(safePolicyHoldersModeBean.getIdCard())))) {
            ToastUtils.showTips(DriverInsuranceActivity.this, "身份证号码不正确!\nId card number is not correct!");
        } else if (!accidentInsuranceFragment.isTakePhotos()) {
            ToastUtils.showTips(DriverInsuranceActivity.this, "请拍照片!\nPlease take photos!");
        } else {
            isBool = true;
        }
        return isBool;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key acts like the back and cancel buttons: it finishes with the same
                // transition, and returning true stops further handling of the key.
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the single fragment without any check of the request code.
        accidentInsuranceFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the button that onClick disabled, for example when the user returns from the
        // passenger screen.
        btnSubmit.setClickable(true);
        btnSubmit.setBackgroundColor(Color.parseColor("#33b294"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here, so destroying an older instance does not wipe a
        // newer instance's reference.
        if (driverInsuranceContext == this) {
            driverInsuranceContext = null;
        }
    }
}
