/*
 * Shows the premiums for a task's insurance. It needs a TaskBean in the "task" extra, then loads a
 * PremiumsBean from the safe API and fills a table. create() returns false and sets no layout when
 * the extra is missing. initData starts GetSafeInfo. A failed result is shown as a toast with the
 * server message; a good one goes to changView, which fills the public liability amount and up to
 * two policy-holder rows, then reveals the table. The back button and system back both finish with
 * the same exit animation.
 */
package com.midedex.yuantong.view.task.detail.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.view.libs.widget.ZHListView;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.safe.PremiumsBean;
import com.talnorex.preferences.UserInfoPreferences;

/**
 * 保险信息表格
 *
 */
public class InsuranceTableActivity extends BaseActivity {

    private TextView back;
    private LinearLayout driver, passenger;
    private TextView insurance_public_table, insurance_driver_name, insurance_driver_money, insurance_passenger_name, insurance_passenger_money;
    private ZHListView listView;
    private InsurancedAdapter adapter;
    private TaskBean taskBean;

    @Override
    protected boolean create(Bundle savedInstanceState) {
        boolean ret = false;
        // Read from the "task" extra; its serial number is the key sent with the premium request.
        taskBean = (TaskBean) getIntent().getSerializableExtra("task");
        if (taskBean != null && !"".equals(taskBean)) {
            ret = true;
            setContentView(R.layout.insurance_layout);
        }
        return ret;
    }

    @Override
    protected void findView() {
        back = (TextView) findViewById(R.id.material_menu_back);
        driver = (LinearLayout) findViewById(R.id.insurance_driver);
        passenger = (LinearLayout) findViewById(R.id.insurance_passenger);
        insurance_public_table = (TextView) findViewById(R.id.insurance_public_table);
        insurance_driver_name = (TextView) findViewById(R.id.insurance_driver_name);
        insurance_driver_money = (TextView) findViewById(R.id.insurance_driver_money);
        insurance_passenger_name = (TextView) findViewById(R.id.insurance_passenger_name);
        insurance_passenger_money = (TextView) findViewById(R.id.insurance_passenger_money);
        listView = (ZHListView) findViewById(R.id.insurance_lv);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        new GetSafeInfo(this).execute();
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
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
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }

    /**
     * 填充数据
     */
    private void changView(PremiumsBean premiumsBean) {

        // With no policy-holder list, only the public liability amount is shown and both person
        // rows are hidden.
        if (premiumsBean.getPolicyHolders() == null) {
            insurance_public_table.setText(premiumsBean.getPublicLiabilityInsurance() + "元");
            driver.setVisibility(View.GONE);
            passenger.setVisibility(View.GONE);
        } else {
            // A single holder fills the driver row from entry 0 and hides the passenger row.
            if (premiumsBean.getPolicyHolders().size() == 1) {
                insurance_public_table.setText(premiumsBean.getPublicLiabilityInsurance() + "元");
                insurance_driver_name.setText(premiumsBean.getPolicyHolders().get(0).getName());
                insurance_driver_money.setText(premiumsBean.getPolicyHolders().get(0).getPremium() + "元");
                passenger.setVisibility(View.GONE);
            }

            // Two or more holders fill the driver row from entry 0 and the passenger row from
            // entry 1, and the whole PremiumsBean goes to InsurancedAdapter for the list. An empty
            // list matches neither branch, so no text is set and the table is only revealed.
            if (premiumsBean.getPolicyHolders().size() >= 2) {
                insurance_public_table.setText(premiumsBean.getPublicLiabilityInsurance() + "元");
                insurance_driver_name.setText(premiumsBean.getPolicyHolders().get(0).getName());
                insurance_driver_money.setText(premiumsBean.getPolicyHolders().get(0).getPremium() + "元");
                insurance_passenger_name.setText(premiumsBean.getPolicyHolders().get(1).getName());
                // The passenger premium is parsed to a float before display, so "12" shows as
                // "12.0元", and a non-numeric premium throws NumberFormatException. The driver
                // premium is shown exactly as received.
                insurance_passenger_money.setText(Float.parseFloat(premiumsBean.getPolicyHolders().get(1).getPremium()) + "元");
                adapter = new InsurancedAdapter(this, premiumsBean);
                listView.setAdapter(adapter);
            }
        }
        // The table is made visible in every branch, and only after its fields are filled.
        findViewById(R.id.insurance_table).setVisibility(View.VISIBLE);
    }


    /**
     * 获取保费信息
     */
    private class GetSafeInfo extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<PremiumsBean>> {
        private String tokenCode;
        private String facid;

        public GetSafeInfo(Context context) {
            super(context, "正在加载数据...\nLoading data...");
            // The token and facility values are read once, when the task object is built, not when
            // the request runs.
            tokenCode = UserInfoPreferences.getmUserInfo(context).getTokenCode();
            facid = UserInfoPreferences.getmUserInfo(context).getFacid();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ApiJsonResult<PremiumsBean> doInBackground(String... params) {
            return dataHandlerApi.getSafeApiMgr().getSafePiccInfoPremiums(tokenCode, facid, taskBean.getSerial_number());
        }

        @Override
        protected void onPostExecute(ApiJsonResult<PremiumsBean> result) {
            super.onPostExecute(result);
            // Any result code other than 1 counts as failure and shows the server message; the
            // data is used only on code 1.
            if (result.getResult() != 1) {
                ToastUtils.showTips(InsuranceTableActivity.this, result.getMessage());
            } else {
                changView(result.getData());
            }

        }

    }
}
