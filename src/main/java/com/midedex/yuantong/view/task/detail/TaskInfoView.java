/*
 * Fills a task detail panel from a TaskBean plus cash and credit totals, and wires its taps to
 * edit screens, viewer screens and phone calls. The constructor must run initView, initData and
 * initListener in that order: initData writes into the widgets that initView looked up, and
 * initListener decides some handlers from text that initData set. The click handlers read the task
 * field when tapped, so after upLoadData swaps the task they act on the new one. Call handlers
 * store the tapped number's kind in chooseTel; on Android M and above they only request CALL_PHONE
 * through MPermissions and do not dial. Screen transitions and calls go through the static
 * TaskDetailActivity.taskDetailActivity, which must be set whenever a tap arrives.
 */
package com.midedex.yuantong.view.task.detail;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.service.PhoneService;
import com.midedex.yuantong.utils.StringUtils;
import com.midedex.yuantong.view.task.detail.free.TaskDetailFreeMainActivity;
import com.midedex.yuantong.view.task.detail.modify.EditCusCaseNoActivity;
import com.midedex.yuantong.view.task.detail.modify.EditTaskActivity;
import com.midedex.yuantong.view.task.detail.modify.EditVehicleIdentificationNumberActivity;
import com.midedex.yuantong.view.task.detail.modify.ModifyRemarkActivity;
import com.midedex.yuantong.view.task.detail.showphoto.ShowPhotoActivity;
import com.midedex.yuantong.view.task.detail.showrecord.ShowRecordActivity;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.UserBean;
import com.talnorex.preferences.UserInfoPreferences;
import com.zhy.m.permission.MPermissions;

public class TaskInfoView {

    private Context context;
    private View view;
    private TaskBean task;
    private ScrollView allInfo;
    private UserBean userBean;
    /**
     * Holds the kind of number last tapped (START_TEL, CALL_OWNER_TEL or DES_TEL); -1 means no
     * call button has been tapped yet. Public, so code outside the view can read which dial method
     * matches the pending permission request.
     */
    public int chooseTel=-1;
    /**
     * The three codes are instance constants with distinct values 0, 1 and 2, written into
     * chooseTel by callStartLinkmanListener, CallPhoneClickListener and CallPhoneDestClickListener
     * respectively.
     */
    public final int START_TEL=0;
    public final int CALL_OWNER_TEL=1;
    public final int DES_TEL=2;
    private TextView task_service_creditproject;
    private TextView task_service_guazhangproject;
    private TextView serial_number;
    private TextView source_number;
    private TextView car_owne_name;
    private TextView car_owne_phone;
    private TextView frameNumber;
    private TextView plate_number;
    private TextView carType;
    private TextView fault_address;
    private TextView send_time;
    private TextView dest_address;
    private TextView rescue_type;
    private TextView source;
    private TextView start_linkman;
    private TextView start_phone;
    private TextView color;
    private TextView carTradeMark;
    private TextView carSeries ;
    private TextView carModel ;
    private TextView taskChangeSpeedMode;
    private TextView taskParkingMode;
    private TextView taskDriveMode;
    private TextView remark;

    private TextView dest_man;
    private TextView dest_phone;

    private TextView taskValuationFormula;

    private TextView taskServiceFeesCash;
    private TextView taskServiceFeesCredit;

    private TextView task_is_yikoujia;
    private TextView customRemark,sourceCustom,sourceCustomRemark;

    private ImageView callTo;
    private ImageView dest_call_to;
    private ImageView start_phone_icon, remark_img;

    private LinearLayout task_photo;
    private LinearLayout task_record;
    private LinearLayout task_credit;
    private LinearLayout task_crash;
    private LinearLayout task_detail_plate_number_layout;
    private LinearLayout edit_car_identification_number_layout;
    private LinearLayout fees_layout,remark_layout,credit_item_layout,credit_money_layout;
    private View credit_item_line,credit_money_line;
    /**
     * Cash and credit totals arrive as ready-made strings and are shown with the 元 suffix
     * appended, with no parsing or formatting.
     */
    private String crash;
    private String credit;

    /**
     * Requires a non-null task and context; any failure in the three init steps propagates out of
     * the constructor, so no half-built view is returned.
     */
    public TaskInfoView(Context context,TaskBean task,String crash,String credit){
        this.context=context;
        this.task=task;
        this.crash=crash;
        this.credit=credit;
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // Inflated without a parent, so the caller attaches the root returned by getView; the same
        // root is kept across every refresh.
        view = LayoutInflater.from(context).inflate(R.layout.task_info_view, null);
        allInfo = (ScrollView) view.findViewById(R.id.task_detail_info);
        task_service_creditproject = (TextView) view.findViewById(R.id.task_service_creditproject);
        task_service_guazhangproject = (TextView) view.findViewById(R.id.task_service_guazhangproject);
        send_time = (TextView) view.findViewById(R.id.task_detail_create_time);
        serial_number = (TextView) view.findViewById(R.id.task_detail_serial_number);
        source_number = (TextView) view.findViewById(R.id.task_detail_source_number);
        car_owne_name = (TextView) view.findViewById(R.id.task_detail_car_owne_name);
        car_owne_phone = (TextView) view.findViewById(R.id.task_detail_car_owne_phone);
        callTo = (ImageView) view.findViewById(R.id.icon_task_detail_car_owne_phone);
        plate_number = (TextView) view.findViewById(R.id.task_detail_plate_number);
        carType = (TextView) view.findViewById(R.id.task_detail_cartype);
        fault_address = (TextView) view.findViewById(R.id.task_detail_fault_address);
        dest_address = (TextView) view.findViewById(R.id.task_detail_dest_address);
        rescue_type = (TextView) view.findViewById(R.id.task_detail_rescue_type);
        source = (TextView) view.findViewById(R.id.task_detail_source);
        start_linkman = (TextView) view.findViewById(R.id.task_detail_start_linkman);
        start_phone = (TextView) view.findViewById(R.id.task_detail_start_phone);
        start_phone_icon = (ImageView) view.findViewById(R.id.icon_task_detail_start_phone);
        color = (TextView) view.findViewById(R.id.task_detail_car_color);
        carTradeMark = (TextView) view.findViewById(R.id.task_car_trademark);
        carSeries = (TextView) view.findViewById(R.id.task_car_series);
        carModel = (TextView) view.findViewById(R.id.task_car_model);
        taskChangeSpeedMode = (TextView) view.findViewById(R.id.task_change_speed_mode);
        taskParkingMode = (TextView) view.findViewById(R.id.task_parking_mode);
        taskDriveMode = (TextView) view.findViewById(R.id.task_drive_mode);
        taskValuationFormula = (TextView) view.findViewById(R.id.task_valuation_formula);
        taskServiceFeesCash = (TextView) view.findViewById(R.id.task_service_credit);
        taskServiceFeesCredit = (TextView) view.findViewById(R.id.task_service_guazhang);

        remark = (TextView) view.findViewById(R.id.task_detail_remark);
        task_detail_plate_number_layout = (LinearLayout) view.findViewById(R.id.task_detail_plate_number_layout);
        edit_car_identification_number_layout = (LinearLayout) view.findViewById(R.id.edit_car_identification_number);
        frameNumber = (TextView) view.findViewById(R.id.frame_number);

        dest_man = (TextView) view.findViewById(R.id.task_detail_dester_name);
        dest_phone = (TextView) view.findViewById(R.id.task_detail_dester_phone);
        dest_call_to = (ImageView) view.findViewById(R.id.icon_task_detail_dester_phone);

        task_is_yikoujia = (TextView) view.findViewById(R.id.task_is_yikoujia);
        task_photo = (LinearLayout) view.findViewById(R.id.task_photo);
        task_record = (LinearLayout) view.findViewById(R.id.task_record);
        task_crash = (LinearLayout) view.findViewById(R.id.task_service_crash_project_layout);
        task_credit = (LinearLayout) view.findViewById(R.id.task_service_credit_project_layout);
        fees_layout = (LinearLayout) view.findViewById(R.id.fees_layout);
        remark_layout = (LinearLayout) view.findViewById(R.id.task_detail_remark_layout);
        remark_img = (ImageView) view.findViewById(R.id.task_detail_remark_img);
        credit_item_line = (View) view.findViewById(R.id.credit_item_line);
        credit_money_line = (View) view.findViewById(R.id.credit_money_line);
        credit_item_layout = (LinearLayout) view.findViewById(R.id.credit_item_layout);
        credit_money_layout = (LinearLayout) view.findViewById(R.id.credit_money_layout);

        customRemark= (TextView) view.findViewById(R.id.task_detail_custom_remark);
        sourceCustom= (TextView) view.findViewById(R.id.task_detail_source_custom);
        sourceCustomRemark= (TextView) view.findViewById(R.id.task_detail_source_custom_remark);

        // Decided only once here from the taskFees boolean resource, so upLoadData never brings
        // the fee section back.
        if(!context.getResources().getBoolean(R.bool.taskFees)){
            fees_layout.setVisibility(View.GONE);
        }
    }
    private void initData() {
        // The user is reloaded from preferences on every initData run, so a change in credit
        // permission shows on the next refresh.
        userBean = UserInfoPreferences.getmUserInfo(context);
        send_time.setText(task.getRequestTime());
        serial_number.setText(task.getSerial_number());
        source.setText(task.getSource());
        source_number.setText(task.getSource_number());
        car_owne_name.setText(task.getCar_owner_name());
        car_owne_phone.setText(task.getCar_owner_phone());
        plate_number.setText(task.getPlate_number());
        carType.setText(task.getCarTypeCn());
        fault_address.setText(task.getFault_address());
        dest_address.setText(task.getDest_address());
        carTradeMark.setText(task.getCarBrand());
        carSeries.setText(task.getCarSeries());
        carModel.setText(task.getCarModel());
        // Frame number alone gets an explicit null-to-empty mapping; every other field is handed
        // to setText as the getter returns it.
        frameNumber.setText(task.getFrameNumber() == null ? "" : task.getFrameNumber());
        taskChangeSpeedMode.setText(task.getChangeSpeedMode());
        taskParkingMode.setText(task.getParkingMode());
        taskDriveMode.setText(task.getDriveMode());
        rescue_type.setText(task.getServiceitem());
        dest_man.setText(task.getDes_linkman());
        dest_phone.setText(task.getDes_phone());
        // The cash total is always shown, unlike the credit total below, which depends on the
        // user's permission.
        task_service_creditproject.setText(crash+"元");

        // Credit rows are hidden only when cancredit is exactly "false"; null, "true" or any other
        // value shows them and writes the credit total. For example, cancredit "false" with credit
        // "50" shows nothing, while cancredit null shows "50元".
        if(userBean.getCancredit()!=null&&userBean.getCancredit().equals("false")) {  //没有挂账权限时隐藏挂账项
            credit_money_line.setVisibility(View.GONE);
            credit_money_layout.setVisibility(View.GONE);
            credit_item_line.setVisibility(View.GONE);
            credit_item_layout.setVisibility(View.GONE);
        } else {
            credit_money_line.setVisibility(View.VISIBLE);
            credit_money_layout.setVisibility(View.VISIBLE);
            credit_item_line.setVisibility(View.VISIBLE);
            credit_item_layout.setVisibility(View.VISIBLE);
            task_service_guazhangproject.setText(credit+"元");
        }

        // An icon is hidden when its number is shorter than 2 characters, including an empty
        // field. A later refresh with a longer number shows it again.
        start_phone_icon.setVisibility(start_phone.getText().toString().length()<2 ? View.GONE : View.VISIBLE);
        // The owner call icon uses the same rule: "1" (one character) hides it, "13" shows it.
        callTo.setVisibility(car_owne_phone.getText().toString().length()<2 ? View.GONE : View.VISIBLE);
        dest_call_to.setVisibility(dest_phone.getText().toString().length()<2 ? View.GONE : View.VISIBLE);

        // Only non-empty fees are written, so on a refresh where a fee becomes empty or null the
        // previous amount stays on screen.
        if(task.getServiceFeesCredit()!=null&&!"".equals(task.getServiceFeesCredit())) {
            taskServiceFeesCredit.setText(task.getServiceFeesCredit()+"元");
        }
        if(task.getServiceFeesCash()!=null&&!"".equals(task.getServiceFeesCash())){
            taskServiceFeesCash.setText(task.getServiceFeesCash()+"元");
        }

        source.setText(task.getSource());
        // Color.parseColor throws IllegalArgumentException for text it cannot read; the catch
        // turns that into the unknown-color label. A null or empty color leaves the widget as it
        // was.
        try{
            //背景颜色值设置
            if(task.getCar_color()!=null&&!"".equals(task.getCar_color())) {
                if (task.getCar_color() != null && !"未知颜色".equals(task.getCar_color().trim())) {
                    // A doubled "##" prefix is reduced to one "#" before parsing, e.g. "##FF0000"
                    // becomes "#FF0000", giving a red background and the label 颜色值 drawn in red.
                    // If parsing throws, the background is left unchanged.
                    color.setBackgroundColor(Color.parseColor(task.getCar_color().replace("##", "#")));
                    color.setText(Html.fromHtml("<font color=\"" + task.getCar_color().replace("##", "#") + "\">颜色值</font>"));
                }else{
                    color.setText(Html.fromHtml("未知颜色"));
                }
            }
        }catch (Exception e){
            color.setText(Html.fromHtml("未知颜色"));
        }
        taskValuationFormula.setText(task.getValuationFormula());

        Log.e("task.getIsFixedPrice()=",task.getIsFixedPrice()+"");
        // Null, or any string containing the character 0, shows 否; every other value shows 是. For
        // example, "0" gives 否 and "1" gives 是.
        if(task.getIsFixedPrice()==null){
            task_is_yikoujia.setText("否");
        }else if(task.getIsFixedPrice().contains("0")){
            task_is_yikoujia.setText("否");
        }else{
            task_is_yikoujia.setText("是");
        }

        remark.setText(task.getRemark());
        // Exceptions from the three custom remark fields are swallowed, so the fields set above
        // keep their values even if one of these fails.
        try {
            customRemark.setText(task.getCustomeRemark());
            sourceCustom.setText(task.getSourceCustome());
            sourceCustomRemark.setText(task.getSourceCustomeRemark());
        }
        catch (Exception e){
        }
    }

    /**
     * Reads the phone texts just written by initData, so it must run after initData; it is called
     * once, from the constructor.
     */
    private void initListener() {
        callTo.setOnClickListener(CallPhoneClickListener);
        // The destination handler is attached only when the number is longer than two characters;
        // with a shorter number a tap on the icon does nothing.
        if(dest_phone.getText().toString().length()>2)
            dest_call_to.setOnClickListener(CallPhoneDestClickListener);
        task_detail_plate_number_layout.setOnClickListener(editPlateNumberListener);
        edit_car_identification_number_layout.setOnClickListener(editIdentificationListener);
        source_number.setOnClickListener(upCustomerCaseNoListener);
        task_photo.setOnClickListener(taskPhotoClickListener);
        task_record.setOnClickListener(taskRecordClickListener);
        task_crash.setOnClickListener(crashListener);
        task_credit.setOnClickListener(creditListener);
        // Remark editing is enabled only when the domain string resource is dalu, local, zhdalu or
        // zherp. For every other value the pencil image is hidden and the remark row gets no click
        // handler.
        if(context.getResources().getString(R.string.domain).equals("dalu")||context.getResources().getString(R.string.domain).equals("local")||context.getResources().getString(R.string.domain).equals("zhdalu")||context.getResources().getString(R.string.domain).equals("zherp")){
            remark_layout.setOnClickListener(modifyRematkListener);
            remark_img.setVisibility(View.VISIBLE);
        }else {
            remark_img.setVisibility(View.GONE);
        }
        // The start-contact handler is attached only when that phone text is non-empty.
        if(!TextUtils.isEmpty(start_phone.getText().toString()))
            start_phone_icon.setOnClickListener(callStartLinkmanListener);
    }

    /**
     * Opens the fee item screen in cash mode; the whole task is passed under "taskBean" and the
     * mode under "type". The transition is applied on the static detail activity, which must be
     * non-null.
     */
    private View.OnClickListener crashListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(context,TaskDetailFreeMainActivity.class);
            intent.putExtra("taskBean",task);
            intent.putExtra("type","crash");
            context.startActivity(intent);
            TaskDetailActivity.taskDetailActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
        }
    };

    /**
     * 点击挂账项目的item
     */
    private View.OnClickListener creditListener=new View.OnClickListener() {
        // Same screen as crashListener but with type "credit"; both share the "taskBean" key.
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(context,TaskDetailFreeMainActivity.class);
            intent.putExtra("taskBean",task);
            intent.putExtra("type","credit");
            context.startActivity(intent);
            TaskDetailActivity.taskDetailActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
        }
    };

    /**
     * 编辑车牌号
     */
    private View.OnClickListener editPlateNumberListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The task id is sent as a string, and the plate is taken from the displayed text
            // rather than from the task, so the editor opens with what the user currently sees.
            Intent intent=new Intent(context,EditTaskActivity.class);
            intent.putExtra("taskId",""+task.getId()).putExtra("plate_number",plate_number.getText().toString());
            context.startActivity(intent);
            TaskDetailActivity.taskDetailActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
        }
    };
    /**
     * 编辑车架号
     */
    private View.OnClickListener editIdentificationListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the task id is passed; the VIN editor gets no current value.
            Intent intent=new Intent(context,EditVehicleIdentificationNumberActivity.class);
            intent.putExtra("taskId",""+task.getId());
            context.startActivity(intent);
            TaskDetailActivity.taskDetailActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
        }
    };

    /**
     * 添加更改备注的点击事件
     */
    private View.OnClickListener modifyRematkListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the id and the task's stored remark, not the displayed text; the two match
            // after each initData run.
            Intent intent=new Intent(context,ModifyRemarkActivity.class);
            intent.putExtra("taskId",""+task.
                    getId());
            intent.putExtra("remark",task.getRemark());
            context.startActivity(intent);
            TaskDetailActivity.taskDetailActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
        }
    };

    /**
     * On Android below M the permission is granted at install, so the call is placed at once; on M
     * and above only the permission request is made here.
     */
    private View.OnClickListener CallPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            chooseTel=CALL_OWNER_TEL;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                MPermissions.requestPermissions(TaskDetailActivity.taskDetailActivity, 0,
                        Manifest.permission.CALL_PHONE);
            }else{
                callOwner();
            }
        }

    };


    /**
     * Attached only when the destination number is longer than two characters, either in
     * initListener or in upLoadData.
     */
    private View.OnClickListener CallPhoneDestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            chooseTel=DES_TEL;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                MPermissions.requestPermissions(TaskDetailActivity.taskDetailActivity, 0,
                        Manifest.permission.CALL_PHONE);
            }else{
                callDestOwner();
            }
        }

    };
    /**
     * Attached only when the start phone text is non-empty at initListener time.
     */
    private View.OnClickListener callStartLinkmanListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            chooseTel=START_TEL;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                MPermissions.requestPermissions(TaskDetailActivity.taskDetailActivity, 0,
                        Manifest.permission.CALL_PHONE);
            }else{
                callStartLinkman();
            }
        }
    };

    /**
     * 打客户电话
     */
    public void  callOwner(){

        // Spaces are stripped before building the tel: URI. An empty result places no call. Only
        // the owner call also starts PhoneService, through the application context, before
        // dialing.
        String mobil = StringUtils.removeAllSpace(car_owne_phone.getText().toString());
        if (!TextUtils.isEmpty(mobil)) {
            MainApplication.getInstance().startService(new Intent(MainApplication.getInstance(), PhoneService.class));
            // ACTION_CALL dials directly and needs CALL_PHONE to be granted, so on Android M and
            // above this should run only after that permission is given.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobil));
            TaskDetailActivity.taskDetailActivity.startActivity(intent);

        }
    }
    /**
     * 打目的地电话
     */
    public void  callDestOwner(){

        // Same steps as callOwner but for the destination number, without starting PhoneService.
        String mobil = StringUtils.removeAllSpace(dest_phone.getText().toString());
        if (!TextUtils.isEmpty(mobil)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobil));
            TaskDetailActivity.taskDetailActivity.startActivity(intent);

        }
    }
    /**
     * 打始发地电话
     */
    public void  callStartLinkman(){
        // Dials the start contact's number from its current text, with spaces removed; an empty
        // number is ignored.
        String mobil = StringUtils.removeAllSpace(start_phone.getText().toString());
        if (!TextUtils.isEmpty(mobil)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobil));
            TaskDetailActivity.taskDetailActivity.startActivity(intent);

        }

    }
    /**
     * 看上传照片
     */
    private View.OnClickListener taskPhotoClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The photo viewer receives the whole task under the key "task", not "taskBean" as the
            // fee screen does.
            Intent intent=new Intent(context,ShowPhotoActivity.class);
            intent.putExtra("task",task);
            context.startActivity(intent);
            TaskDetailActivity.taskDetailActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
        }
    };

    private View.OnClickListener taskRecordClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The record viewer uses the same "task" key and transition as the photo viewer.
            Intent intent=new Intent(context,ShowRecordActivity.class);
            intent.putExtra("task",task);
            context.startActivity(intent);
            TaskDetailActivity.taskDetailActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
        }
    };


    /**
     * 详情页刷新数据用的
     */
    public void upLoadData(TaskBean task,String crash,String credit) {
        // Replaces the task and amounts and re-runs initData, then attaches the destination call
        // listener if the new number qualifies. Other listeners and the remark icon visibility set
        // in initListener stay as they were for the first task, although the listeners read the
        // task field at click time.
        this.task=task;
        this.crash=crash;
        this.credit=credit;
        initData();
        if(dest_phone.getText().toString().length()>2)
            dest_call_to.setOnClickListener(CallPhoneDestClickListener);
    }

    /**
     * Returns the root inflated in initView; the caller attaches it to the screen, and refreshes
     * change its contents but never replace it.
     */
    public View getView() {
        return view;
    }

    /**
     * 修改上游报案号
     */
    private View.OnClickListener upCustomerCaseNoListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opened by tapping the case number text itself; it passes the id and the task's case
            // number, both turned into strings by concatenation.
            Intent intent=new Intent(context,EditCusCaseNoActivity.class);
            intent.putExtra("taskId",""+task.getId());
            intent.putExtra("upCustomerCaseNo",""+task.getSource_number());
            context.startActivity(intent);
            TaskDetailActivity.taskDetailActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
        }
    };
}
