/*
 * Lets the user build a licence plate from a one-character prefix picked in a grid plus typed
 * characters, and returns it to the caller. The prefix lives in the `city` TextView: `initView`
 * preselects the grid entry that matches the first character of an incoming `plate_number` extra,
 * or else the current `city` text. A grid tap updates both the adapter highlight and `city`, and
 * tapping `city` shows or hides the grid. Submit checks the typed part, then finishes with
 * `RESULT_OK` and a `carNumber` extra.
 */
package com.midedex.yuantong.view.task.detail.insurance.publics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.midedex.yuantong.Config;
import com.midedex.yuantong.R;
import com.midedex.yuantong.adapter.EditTaskAdapter;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.utils.ToastUtils;

public class EditInsuranceCarNumberActivity extends BaseActivity {

    private TextView back,city,perPlateNumber;
    private GridView gridView;
    private EditTaskAdapter editTaskAdapter;
    private EditText editText;
    /**
     * Tracks whether the grid is shown. Only the `city` click listener flips it, and picking a
     * grid item leaves both the grid and this flag unchanged.
     */
    private Boolean isOpen = false;
    private TextView submit;
    private String taskId;
    @Override
    protected boolean create(Bundle arg) {
        setContentView(R.layout.activity_edit_insurance_car_number);
        return true;
    }
    @Override
    protected void findView() {
        back = (TextView) findViewById(R.id.window_setting_back);
        submit = (TextView) findViewById(R.id.submit);
        editText = (EditText) findViewById(R.id.edittext);
        gridView = (GridView) findViewById(R.id.edittask_gv);
        city = (TextView) findViewById(R.id.edittask_city);
        perPlateNumber = (TextView) findViewById(R.id.edittask_carnamber_before);
    }

    @Override
    protected void initView() {

        editTaskAdapter = new EditTaskAdapter(this);

        gridView.setAdapter(editTaskAdapter);
        // This text appears in the current-plate label when no `plate_number` extra arrives.
        String city_car = "无";
        if(!TextUtils.isEmpty(getIntent().getStringExtra("plate_number"))) {
            city_car = getIntent().getStringExtra("plate_number");
            city.setText(city_car.charAt(0)+"");
            // Stays 100 when no entry of `Config.citys_SAD` matches, and that value is passed to
            // `flashView` unchanged.
            int position = 100;
            // The loop has no break, so if the array held the same prefix twice the last index
            // would win.
            for(int i=0;i<Config.citys_SAD.length;i++){
                if(Config.citys_SAD[i].toString().equals(""+city_car.charAt(0))){
                    position = i;
                }
            }
            editTaskAdapter.flashView(position);
        }else{
            int position = 100;
            for(int i=0;i<Config.citys_SAD.length;i++){
                // With no incoming plate, the preselection follows whatever prefix the layout puts
                // in `city`.
                if(Config.citys_SAD[i].toString().equals(""+city.getText())){
                    position = i;
                }
            }
            editTaskAdapter.flashView(position);
        }
        // Shows the whole incoming plate, prefix included, not just the part the user retypes.
        perPlateNumber.setText("当前车牌号:\t\t"+city_car+"\nCurrent license plate number:\t\t"+city_car);
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpen) {
                    isOpen = true;
                    // The roll-in animation plays only when opening. Closing hides the grid at
                    // once.
                    gridView.setAnimation(AnimationUtils.loadAnimation(EditInsuranceCarNumberActivity.this, R.anim.roll_left));
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    isOpen = false;
                    gridView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The grid position indexes `Config.citys_SAD` directly, so the adapter must list
                // its items in the same order as that array.
                editTaskAdapter.flashView(position);
                city.setText(Config.citys_SAD[position].toString());
            }
        });
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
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
            case R.id.window_setting_back:
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
            case R.id.submit:
                String number = editText.getText().toString();
                if(number == null||"".equals(number)){
                    ToastUtils.showTips(EditInsuranceCarNumberActivity.this, "请输入车牌号!"+"\nPlease enter the license plate number!");
                    return;
                }else if(number.getBytes().length!=6){
                    ToastUtils.showTips(EditInsuranceCarNumberActivity.this, "请输入正确的车牌号!"+"\nPlease enter the correct license plate number.!");
                    return;
                }

                // The result is the `city` prefix followed by the typed text, so the caller
                // receives the prefix plus those 6 bytes as a single string.
                setResult(RESULT_OK, new Intent().putExtra("carNumber", city.getText().toString()+number));
                finish();
                overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Applies the same exit animation as the back button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
    }
}
