/*
 * Collects the go, work and return kilometres, an optional work order number and any cash or
 * monthly-credit extra charges for one task, then submits them and moves the task to its next
 * status. initData starts GetTaskKm, which loads the expected kilometres and the price list on a
 * background thread, fills the fields and draws the tables of pre-selected charges. Extra-charge
 * picks arrive as broadcasts that rebuild the tables and totals and are stored in
 * selCasePriceDatas. The confirm button validates the input and runs SubmitComTaskKm. Confirming
 * its completion window runs ChangeStatus, which on success clears the stored task flags, closes
 * the related task screens and broadcasts the photo and recording upload requests.
 */
package com.midedex.yuantong.view.task.detail.opt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.dialog.AlertDialogHelper;
import com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver;
import com.midedex.yuantong.utils.StringUtils;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.view.task.detail.TaskDetailActivity;
import com.midedex.yuantong.view.task.notice.NoticeActivity;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.AskKmBean;
import com.talnorex.entity.CaseCashPriceMode;
import com.talnorex.entity.CaseCreditPriceMode;
import com.talnorex.entity.CasePriceList;
import com.talnorex.entity.ComTaskKmBean;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.UserBean;
import com.talnorex.preferences.IsUpLoadCurrRecordPreferences;
import com.talnorex.preferences.IsUploadCurrTaskPhotoPreferences;
import com.talnorex.preferences.SettingPreferences;
import com.talnorex.preferences.TaskIngTimesPreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChooseServiceActivity extends BaseActivity{

	/**
	 * Task being closed, taken from the "task" extra or the saved bundle; its id keys every server
	 * call and is matched against cancel broadcasts, and its task number against the finished
	 * broadcast.
	 */
	private TaskBean taskBean;
	/**
	 * Loaded in initData; here only its cancredit value is read, to decide whether the monthly
	 * charge section is shown.
	 */
	private UserBean userBean;
	
	private TextView task_back;
	private TextView task_crifm;
	
	private TextView work_order;
	private TextView gokm_val;
	private TextView workkm_val;
	private TextView backkm_val;
	private CheckBox checkBox;
	
	private LinearLayout extra_charge_table_cash_view;
	private LinearLayout extra_charge_table_month_view;
	
	private TextView work_extra_charge_cash_money;
	private TextView work_extra_charge_month_money;
	
	/**
	 * Latest chosen cash and credit charges as received through broadcasts; it is serialized to
	 * JSON on submit, and starts as a fresh object so serialization always has a target.
	 */
	private CasePriceList selCasePriceDatas = new CasePriceList();
	
	/**
	 * Full lists handed to ExtraChargeActivity; null until the first open or the first merge, then
	 * filled from casePriceList and kept in sync by the setCur methods.
	 */
	private List<CaseCashPriceMode> curCaseCashPriceModeList = null;
	private List<CaseCreditPriceMode> curCaseCreditPriceModeList = null;
	
	private AlertDialog dialog;
	
	private DecimalFormat decimalFormat;
	
	/**
	 * Expected kilometres and tolerance percentages written by GetTaskKm; while null, confirm
	 * skips every range check.
	 */
	private AskKmBean askKmBean;
	
	/**
	 * Full price list from the server, written by GetTaskKm on its background thread; replaced
	 * with an empty CasePriceList when the server returns no data.
	 */
	private CasePriceList casePriceList;
	
	/**
	 * Registered in create and unregistered in onDestroy, so the two must stay paired.
	 */
	private UpLoadRecordBroadcastReceiver mUpLoadRecordBroadcastReceiver = null;
	/**
	 * Flag sent with the submit: "1" when the checkbox is ticked and "0" otherwise; initData
	 * forces "1" when the domain string resource equals "zhengjiu".
	 */
	private String seritems = "0";

	/**
	 * Clears a lone "0" when a field gains focus so the user types over it, and writes "0" back
	 * when a field loses focus empty, so an edited-then-cleared field reads as zero.
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				if(((TextView)v).getText().toString().equals("0"))
					((TextView)v).setText("");
			}else{
				if(((TextView)v).getText().toString().equals(""))
					((TextView)v).setText("0");
			}
		}
	};
	
	/**
	 * Returns false when neither the intent nor the saved bundle carries a task, and true
	 * otherwise. The receiver is registered and the broadcast actions are added before that check.
	 */
	@Override
	protected boolean create(Bundle bundle) {
		setContentView(R.layout.activity_chooseservice);
		// Installing app updates is switched off while this screen is open; onDestroy switches it
		// back on.
		MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(false);
		//注册录音上传广播接收器
		IntentFilter intentFilter = new IntentFilter("com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver");
		intentFilter.setPriority(20);//优先级 值越大 优先级越高
		mUpLoadRecordBroadcastReceiver = new UpLoadRecordBroadcastReceiver();
		registerReceiver(mUpLoadRecordBroadcastReceiver, intentFilter);
		taskBean = (TaskBean)getIntent().getSerializableExtra("task");
		// These two actions deliver the extra-charge picks, which receiveBroadcast decodes.
		broadcastActionList.add("com.talnorex.driver_casePriceCreadit");
		broadcastActionList.add("com.talnorex.driver_casePrichCash");
		// The intent extra wins; the saved bundle is only a fallback, and with neither source
		// create reports failure.
		if(taskBean == null && bundle != null && bundle.containsKey("task"))
			taskBean = (TaskBean) bundle.getSerializable("task");
		else if(taskBean == null && !(bundle != null && bundle.containsKey("task"))){
			return false;
		}
		return true;
	}

	@Override
	protected void findView() {
		task_back = (TextView) findViewById(R.id.task_back);
		task_crifm = (TextView) findViewById(R.id.task_crifm);
		
		gokm_val = (TextView) findViewById(R.id.gokm_val);
		work_order = (TextView) findViewById(R.id.workcode);
		workkm_val = (TextView) findViewById(R.id.workkm_val);
		backkm_val = (TextView) findViewById(R.id.backkm_val);
		
		checkBox = (CheckBox) findViewById(R.id.activity_chooser_yue);
		
		extra_charge_table_cash_view = (LinearLayout) findViewById(R.id.extra_charge_table_cash_view);
		extra_charge_table_month_view = (LinearLayout) findViewById(R.id.extra_charge_table_month_view);
		
		work_extra_charge_cash_money = (TextView) findViewById(R.id.work_extra_charge_cash_money);
		work_extra_charge_month_money = (TextView) findViewById(R.id.work_extra_charge_month_money);
	}

	@Override
	protected void initView() {
		// The same setting is enforced again in onClick, where an all-space work order number
		// counts as empty when the setting is on.
		if(SettingPreferences.getMustDoneWorkNumber(this)){
			work_order.setHint("必填");
		}else{
			work_order.setHint("选填");
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					seritems = "1";
				}else{
					seritems = "0";
				}
			}
		});

		gokm_val.setOnFocusChangeListener(focusChangeListener);
		workkm_val.setOnFocusChangeListener(focusChangeListener);
		backkm_val.setOnFocusChangeListener(focusChangeListener);
	}

	@Override
	protected void initListener() {
		task_back.setOnClickListener(this);
		task_crifm.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		userBean = UserInfoPreferences.getmUserInfo(ChooseServiceActivity.this);
		// The monthly section is hidden only when cancredit is exactly "false"; a null or any
		// other value shows it.
		if(userBean.getCancredit() != null && userBean.getCancredit().equals("false")){
			findViewById(R.id.work_extra_charge_month).setVisibility(View.GONE);
			extra_charge_table_month_view.setVisibility(View.GONE);
		}else{
			findViewById(R.id.work_extra_charge_month).setVisibility(View.VISIBLE);
			extra_charge_table_month_view.setVisibility(View.VISIBLE);
		}

		String domain = getApplicationContext().getResources().getString(R.string.domain);
		if ("zhengjiu".equals(domain)) {
			seritems = "1";
		}

		// Formats the tolerance bounds shown in error tips with two decimals, e.g. 22 becomes
		// "22.00".
		decimalFormat = new DecimalFormat("##0.00");
		
		new GetTaskKm(this,"正在获取公里数...").execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.task_back:
			finish();
			overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
			break;
		// Checks run in this order and stop at the first failure: go km empty, work km empty, then
		// work order number when required. A blank return km is treated as 0.
		case R.id.task_crifm:
			if(gokm_val.getText().toString().equals("")){
				ToastUtils.showTips(this, "请输入前往公里数!");
			}else if(workkm_val.getText().toString().equals("")){
				ToastUtils.showTips(this, "请输入作业公里数!");	
			}else if(SettingPreferences.getMustDoneWorkNumber(this) && StringUtils.removeAllSpace(work_order.getText().toString()).equals("")){
				ToastUtils.showTips(this, "请输入共单号!");
			}else{				
				Float gokm = Float.parseFloat(gokm_val.getText().toString());
				Float workkm = Float.parseFloat(workkm_val.getText().toString());
				Float backkm = 0f;
				if(!backkm_val.getText().toString().equals(""))
					backkm = Float.parseFloat(backkm_val.getText().toString());
				// Any single value above 100000 stops the submit with a tip.
				if(gokm>100000 || workkm>100000 ||backkm>100000){
					ToastUtils.showTips(this,"请输入正确的公里数！");	
					break;
				}
				final String work_order_no = work_order.getText().toString();

				// For each leg the allowed band is expected ± expected × pct / 100. Example:
				// expected go 20 with pct "10" gives max 22 and min 18, so an entry of 23 is
				// refused with "22.00". A pct of "0" or a blank expected value skips that leg.
				if(askKmBean!=null){
				//前往公里数范围
				if(!askKmBean.getGoMileagePct().equals("0") && !(askKmBean.getGokm() == null || "".equals(StringUtils.removeAllSpace(askKmBean.getGokm())))){
					float vgoKm = Float.parseFloat(askKmBean.getGokm());
					double maxgoKm = vgoKm+vgoKm*(Double.parseDouble(askKmBean.getGoMileagePct())/100);
					double mingoKm = vgoKm-vgoKm*(Double.parseDouble(askKmBean.getGoMileagePct())/100);
					if(maxgoKm<gokm){
						String maxgo = decimalFormat.format(maxgoKm);
						ToastUtils.showTips(this, "前往公里数不能大于最大值"+maxgo);
						break;
					}
					if(gokm<mingoKm){
						String mingo = decimalFormat.format(mingoKm);
						ToastUtils.showTips(this, "前往公里数不能小于最小值"+mingo);
						break;
					}
				}
				//作业公里数范围
				if(!askKmBean.getWorkMileagePct().equals("0") && !(askKmBean.getWorkkm() == null || "".equals(StringUtils.removeAllSpace(askKmBean.getWorkkm())))){
					float vworkKm = Float.parseFloat(askKmBean.getWorkkm());
					double maxworkKm = vworkKm+vworkKm*(Double.parseDouble(askKmBean.getWorkMileagePct())/100);
					double minworkKm = vworkKm-vworkKm*(Double.parseDouble(askKmBean.getWorkMileagePct())/100);
					if(maxworkKm<workkm){
						String maxwork = decimalFormat.format(maxworkKm);
						ToastUtils.showTips(this, "作业公里数不能大于最大值"+maxwork);
						break;
					}
					if(workkm<minworkKm){
						String minwork = decimalFormat.format(minworkKm);
						ToastUtils.showTips(this, "作业公里数不能小于最小值"+minwork);
						break;
					}
				}
				//返程公里数范围
				if(!askKmBean.getBackMileagePct().equals("0") && !(askKmBean.getBackkm() == null || "".equals(StringUtils.removeAllSpace(askKmBean.getBackkm())))){
					float vbackKm = Float.parseFloat(askKmBean.getBackkm());
					double maxbackKm = vbackKm+vbackKm*(Double.parseDouble(askKmBean.getBackMileagePct())/100);
					double minbackKm = vbackKm-vbackKm*(Double.parseDouble(askKmBean.getBackMileagePct())/100);
					if(maxbackKm<backkm){
						String maxback = decimalFormat.format(maxbackKm);
						ToastUtils.showTips(this, "返程公里数不能大于最大值"+maxback);
						break;
					}
					if(backkm<minbackKm){
						String minback = decimalFormat.format(minbackKm);
						ToastUtils.showTips(this, "返程公里数不能小于最小值"+minback);
						break;
					}
				}
			}
             // Only the picks already received through broadcasts are sent, including the
             // pre-selected ones that GetTaskKm rendered at load.
             String casePriceListJson = new Gson().toJson(selCasePriceDatas);
                Log.e("json====>",casePriceListJson);
				// Kilometres are sent as the Float's string form, so an entry of 12 is sent as
				// "12.0".
				new SubmitComTaskKm(this,"正在提交...",gokm+"",workkm+"",backkm+"",work_order_no,seritems,casePriceListJson).execute();
			}
			break;
		case R.id.work_extra_charge_cash:
			// The first open passes the server's full cash list; later opens pass
			// curCaseCashPriceModeList, which holds the user's earlier picks merged in.
			if(curCaseCashPriceModeList == null)
				this.curCaseCashPriceModeList = casePriceList.getCaseCashPriceModeList();
			Intent intent = new Intent(this,ExtraChargeActivity.class);
			intent.putExtra("title", "附加费\t(\t现金\t)");
			intent.putExtra("casePriceList", new Gson().toJson(curCaseCashPriceModeList));
			intent.putExtra("casePriceType", "cash");
			Log.e("==>",new Gson().toJson(curCaseCashPriceModeList));
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
			break;
		case R.id.work_extra_charge_month:
			// The credit list follows the same pattern as the cash list, and the picks come back
			// on the "com.talnorex.driver_casePriceCreadit" broadcast.
			if(curCaseCreditPriceModeList == null)
				this.curCaseCreditPriceModeList = casePriceList.getCaseCreditPriceModeList();
			Intent intent2 = new Intent(this,ExtraChargeActivity.class);
			intent2.putExtra("title", "附加费\t(\t月结\t)");
			intent2.putExtra("casePriceList", new Gson().toJson(curCaseCreditPriceModeList));
			// The type string is passed exactly as written here.
			intent2.putExtra("casePriceType", "creadit");
			startActivityForResult(intent2, 1);
			overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onDestroy() {
		// Undoes the change made in create, then releases the receiver before the base class tears
		// down.
		MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(true);
		unregisterReceiver(mUpLoadRecordBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void saveInstanceState(Bundle outState) {
	}

	@Override
	protected void receiveBroadcast(Intent intent) {
		// The charge actions carry a JSON list under "datas". The cancel and update actions carry
		// a task id under "result", and the done action carries "taskNumber". Only events for this
		// screen's task close it.
		switch (intent.getAction()) {
			case "com.talnorex.driver_casePriceCreadit":
				String jsons = intent.getStringExtra("datas");
				List<CaseCreditPriceMode> selCaseCreditPriceDatas = new Gson().fromJson(jsons,new TypeToken<List<CaseCreditPriceMode>>(){}.getType());
				changePrieCreadit(selCaseCreditPriceDatas);
				break;
			case "com.talnorex.driver_casePrichCash":
				String cashjsons = intent.getStringExtra("datas");
				List<CaseCashPriceMode> selCaseCashPriceDatas = new Gson().fromJson(cashjsons,new TypeToken<List<CaseCashPriceMode>>(){}.getType());
				Log.e("==>",new Gson().toJson(selCaseCashPriceDatas));
				changePriceCash(selCaseCashPriceDatas);
				break;
			case "com.talnorex.driver_serviceUpdTaskStauts"://任务被取消时关闭本页面
			case "com.talnorex.driver_serviceCancelTaskStauts":
			String json = intent.getStringExtra("result");
			serviceCancelTask(json);
			break;
			case "com.talnorex.driver_task_has_been_done_by_server":
				// A missing task number is compared as an empty string.
				String taskNumber = intent.getStringExtra("taskNumber")==null?"":intent.getStringExtra("taskNumber");
				if(taskNumber.equals(taskBean.getTaskNumber())){
					finish();
					overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
				}
				break;
		}
	}
	
	/**
	 * Stores the picks for submit and rebuilds the monthly table. The total is the sum of price ×
	 * count, e.g. 50×1 + 30×2 shows "110.0". A null or empty list clears the table and shows "0"
	 * without merging into the current list.
	 */
	private void changePrieCreadit(List<CaseCreditPriceMode> selCaseCreditPriceDatas){
		selCasePriceDatas.setCaseCreditPriceModeList(selCaseCreditPriceDatas);
		extra_charge_table_month_view.removeAllViews();
		if(selCaseCreditPriceDatas!=null && selCaseCreditPriceDatas.size()>0){
			double caseCreditPrice = 0;
			for(CaseCreditPriceMode caseCreditPriceMode : selCaseCreditPriceDatas){
				caseCreditPrice += caseCreditPriceMode.getCreditPrice()*caseCreditPriceMode.getCreditCount();
			}
			List<Object> datas = new ArrayList<Object>();
			datas.addAll(selCaseCreditPriceDatas);
			setCurCaseCreditPriceModeList(selCaseCreditPriceDatas);
			extra_charge_table_month_view.addView(new ExtraChargeTableView(ChooseServiceActivity.this,datas).getView());
			work_extra_charge_month_money.setText(caseCreditPrice+"");
		}else{
			work_extra_charge_month_money.setText("0");
		}
	}
	
	/**
	 * Same flow as the credit version for cash picks; the total is shown through double-to-string
	 * concatenation, so whole sums end in ".0".
	 */
	private void changePriceCash(List<CaseCashPriceMode> selCaseCashPriceDatas){
		selCasePriceDatas.setCaseCashPriceModeList(selCaseCashPriceDatas);
		extra_charge_table_cash_view.removeAllViews();
		if(selCaseCashPriceDatas!=null && selCaseCashPriceDatas.size()>0){
			double caseCashPrice = 0;
			for(CaseCashPriceMode caseCashPriceMode : selCaseCashPriceDatas){
				caseCashPrice += caseCashPriceMode.getCashPrice()*caseCashPriceMode.getCashCount();
			}
			List<Object> datas = new ArrayList<Object>();
			datas.addAll(selCaseCashPriceDatas);
			setCurCaseCashPriceModeList(selCaseCashPriceDatas);
			extra_charge_table_cash_view.addView(new ExtraChargeTableView(ChooseServiceActivity.this,datas).getView());
			work_extra_charge_cash_money.setText(caseCashPrice+"");
		}else{
			work_extra_charge_cash_money.setText("0");
		}
	}
	
	/**
	 * Treats a cashChecked value of 2 as selected; GetTaskKm uses the result to draw the server's
	 * pre-selected charges at load.
	 */
	private List<CaseCashPriceMode> getSelectedCashs(){
		List<CaseCashPriceMode> cashDatas = new ArrayList<CaseCashPriceMode>();
		for(CaseCashPriceMode caseCashPriceMode : casePriceList.getCaseCashPriceModeList()){
			if(caseCashPriceMode.getCashChecked() == 2)
				cashDatas.add(caseCashPriceMode);
		}
		return cashDatas;
	}
	
	/**
	 * Credit counterpart of getSelectedCashs, also keyed on the value 2.
	 */
	private List<CaseCreditPriceMode> getSelectedCreadit(){
		List<CaseCreditPriceMode> cashDatas = new ArrayList<CaseCreditPriceMode>();
		for(CaseCreditPriceMode caseCreditPriceMode : casePriceList.getCaseCreditPriceModeList()){
			if(caseCreditPriceMode.getCreditChecked() == 2)
				cashDatas.add(caseCreditPriceMode);
		}
		return cashDatas;
	}
	
	/**
	 * Merges the picks into a copy of the full cash list by matching id, copying the checked
	 * state, price and count. The copy holds the same element objects, so the setters also change
	 * the entries inside casePriceList.
	 */
	private void setCurCaseCashPriceModeList(List<CaseCashPriceMode> selCaseCashPriceDatas){
		List<CaseCashPriceMode> caseCashPriceModes = new ArrayList<CaseCashPriceMode>();
		caseCashPriceModes.addAll(casePriceList.getCaseCashPriceModeList());
		for(int index=0;index<caseCashPriceModes.size();index++){
			for(CaseCashPriceMode ccpm : selCaseCashPriceDatas){
				if(ccpm.getId() == caseCashPriceModes.get(index).getId()){
					caseCashPriceModes.get(index).setCashChecked(ccpm.getCashChecked());
					caseCashPriceModes.get(index).setCashPrice(ccpm.getCashPrice());
					caseCashPriceModes.get(index).setCashCount(ccpm.getCashCount());
				}
			}
		}
		// Clearing and refilling keeps the same list instance instead of replacing it.
		if(curCaseCashPriceModeList == null)
			curCaseCashPriceModeList = new ArrayList<CaseCashPriceMode>();
		curCaseCashPriceModeList.clear();
		curCaseCashPriceModeList.addAll(caseCashPriceModes);
	}
	
	/**
	 * Credit counterpart of setCurCaseCashPriceModeList, with the same id matching and the same
	 * shared element objects.
	 */
	private void setCurCaseCreditPriceModeList(List<CaseCreditPriceMode> selCaseCreditPriceDatas){
		List<CaseCreditPriceMode> caseCreditPriceModes = new ArrayList<CaseCreditPriceMode>();
		caseCreditPriceModes.addAll(casePriceList.getCaseCreditPriceModeList());
		for(int index=0;index<caseCreditPriceModes.size();index++){
			for(CaseCreditPriceMode ccpm : selCaseCreditPriceDatas){
				if(ccpm.getId() == caseCreditPriceModes.get(index).getId()){
					caseCreditPriceModes.get(index).setCreditChecked(ccpm.getCreditChecked());
					caseCreditPriceModes.get(index).setCreditCount(ccpm.getCreditCount());
					caseCreditPriceModes.get(index).setCreditPrice(ccpm.getCreditPrice());
				}
			}
		}
		if(curCaseCreditPriceModeList == null)
			curCaseCreditPriceModeList = new ArrayList<CaseCreditPriceMode>();
		curCaseCreditPriceModeList.clear();
		curCaseCreditPriceModeList.addAll(caseCreditPriceModes);
	}
	
	/**
	 * Receives the task id from the broadcast's "result" extra. On a match it closes the screen
	 * and clears the photo and recording upload flags stored under this task's number; a null id
	 * does nothing.
	 */
	private void serviceCancelTask(String taskId) {
		if(taskId == null)
			return;
		if(taskId.equals(taskBean.getId()) ){
			finish();
			overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
			IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(ChooseServiceActivity.this,taskBean.getTaskNumber());
			IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(ChooseServiceActivity.this,taskBean.getTaskNumber());
		}
	}

	/**
	 * Posts a status change for a task. Car and user ids are read when it is built, and facid and
	 * token in onPreExecute on the UI thread, before the background call.
	 */
	private class ChangeStatus extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<TaskBean>>{
		
		private String taskId,carId,userId,action,reasonId;
		private String facid;
		private String tokenCode;

		public ChangeStatus(Context context, String tooltips,String taskId,String action,String reasonId) {
			super(context, tooltips);
			this.taskId = taskId;
			carId = UserInfoPreferences.getmUserInfo(ChooseServiceActivity.this).getCar_id();
			userId = UserInfoPreferences.getmUserInfo(ChooseServiceActivity.this).getUser_id();
			this.taskId = taskId;
			this.action = action;
			this.reasonId = reasonId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			facid = UserInfoPreferences.getmUserInfo(ChooseServiceActivity.this).getFacid();
			tokenCode = UserInfoPreferences.getmUserInfo(ChooseServiceActivity.this).getTokenCode();
		}
		@Override
		protected ApiJsonResult<TaskBean> doInBackground(String... arg0) {
			return dataHandlerApi.getAppApiSer().changeTaskStatus(userId, taskId, carId, action, reasonId,facid,tokenCode);
		}
		@Override
		protected void onPostExecute(ApiJsonResult<TaskBean> result) {
			super.onPostExecute(result);
			// -99 opens a re-login notice in a new task. Any other failure shows a dialog with
			// only the confirm button, whose click reloads kilometres and prices through GetTaskKm
			// and then dismisses the shared dialog field.
			if(result.getResult() != 1){
				if(result.getResult() == -99){
					startActivity(new Intent(ChooseServiceActivity.this,NoticeActivity.class)
					.putExtra("json","===").putExtra("type","reLogin").putExtra("message","您的登录状态已改变,请重新登录...")
					.putExtra("title", "登录状态变更").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}else{
					FrameLayout layout = (FrameLayout) LayoutInflater.from(ChooseServiceActivity.this).inflate(R.layout.dialog_layout,null);
					((TextView)layout.findViewById(R.id.dialog_content)).setText(result.getMessage());
					layout.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							new GetTaskKm(ChooseServiceActivity.this,"正在获取公里数...").execute();
							dialog.dismiss();
						}
					});
					layout.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
					layout.findViewById(R.id.dialog_view).setVisibility(View.GONE);
					dialog = new AlertDialogHelper(ChooseServiceActivity.this).show();
					dialog.getWindow().setContentView(layout);
				}
			}else{
				//无返回数据或状态值不小于5时清除任务计时
				if(result.getData() == null || Integer.parseInt(result.getData().getCurrent_state()) >= 5 ){
					TaskIngTimesPreferences.ClearCurrTaskTimes(ChooseServiceActivity.this,taskBean.getId());
					TaskIngTimesPreferences.ClearTaskTimeS(ChooseServiceActivity.this,taskId);
				}
				//如果订单完成 则清除任务状态记录值
				IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(ChooseServiceActivity.this,taskBean.getTaskNumber());
				IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(ChooseServiceActivity.this,taskBean.getTaskNumber());
				//关闭任务相关页面
				if(TaskPhotoActivity.taskPhotoActivity!=null)
					TaskPhotoActivity.taskPhotoActivity.finish();
				if(TaskMixturePhotoActivity.taskMixturePhotoActivity!=null)
					TaskMixturePhotoActivity.taskMixturePhotoActivity.finish();
				if(TaskDetailActivity.taskDetailActivity!=null)
					TaskDetailActivity.taskDetailActivity.finish();
				finish();
				overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
				// Broadcasts the end of the task first, then asks for the pending photos and
				// recordings to be uploaded.
				sendBroadcast(new Intent("com.talnorex.driver_finish_task"));
				//通知上传图片和录音
				sendBroadcast(new Intent("com.midedex.yuantong.service.UpLoadPhotoBroadcastReceiver"));
				sendBroadcast(new Intent("com.midedex.yuantong.service.UpLoadRecordBroadcastReceiver"));
			}
		}
	}
	
	/**
	 * Submits the kilometres, work order number, flag and charge JSON for taskBean's id; backbm
	 * carries the return kilometres.
	 */
	private class SubmitComTaskKm extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<ComTaskKmBean>>{

		private String gokm,workkm,backbm,casePriceListJson,work_order_no,seritems;
		private String facid;
		private String tokenCode;
		
		public SubmitComTaskKm(Context context, String tooltips,String gokm,String workkm,String backkm,String work_order_no,String seritems,String casePriceListJson) {
			super(context, tooltips);
			this.gokm = gokm;
			this.workkm = workkm;
			this.backbm = backkm;
			this.casePriceListJson = casePriceListJson;
			this.work_order_no = work_order_no;
			this.seritems = seritems;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			facid = UserInfoPreferences.getmUserInfo(ChooseServiceActivity.this).getFacid();
			tokenCode = UserInfoPreferences.getmUserInfo(ChooseServiceActivity.this).getTokenCode();
		}

		@Override
		protected ApiJsonResult<ComTaskKmBean> doInBackground(String... arg0) {
			String taskId = taskBean.getId();
			return dataHandlerApi.getAppApiSer().comtaskkm(taskId, gokm, workkm, backbm,work_order_no,seritems,casePriceListJson,facid,tokenCode);
		}
		
		@Override
		protected void onPostExecute(ApiJsonResult<ComTaskKmBean> result) {
			super.onPostExecute(result);
			// A result other than 1 shows the server message. A result of 1 with no data shows a
			// pricing-formula tip and does not open the completion window.
			if(result.getResult() != 1){
				ToastUtils.showTips(ChooseServiceActivity.this, result.getMessage());
			}else{
				if(result.getData() == null){
					ToastUtils.showTips(ChooseServiceActivity.this, "数据不正确，请确保计价公式正确！");
					return;
				}
				String path="";
				double cash = 0;
				// The pay code URL and fee stay "" and 0 when there is no platform settlement or
				// reading it throws.
				try {
					if(result.getData().getPlatSettlementCash()!=null){
						path = result.getData().getPlatSettlementCash().getPayCodesUrl();
						cash = result.getData().getPlatSettlementCash().getPayFee();
					}
				} catch (Exception e) {
				}
				// The window shows the credit and cash service fees. Its confirm sends the current
				// state plus one, e.g. "4" becomes "5"; back does nothing, so the user stays here
				// and can edit and submit again.
				new CompleteWindow(ChooseServiceActivity.this,path,cash){
						@Override
						protected void crfim() {
							int nextTaskStatus = Integer.parseInt(taskBean.getCurrent_state()) + 1;//根据当前订单返回的状态
							new ChangeStatus(ChooseServiceActivity.this, "正在提交...",taskBean.getId(),nextTaskStatus+"","").execute();
						}
						@Override
						protected void back() {
						}
					}.show(task_back, result.getData().getServiceFeesCredit(), result.getData().getServiceFeesCash());
			}
		}
	}
	
	/**
	 * Runs two server calls in sequence: kilometres, then the price list. The first failure
	 * returns -1 with its message, and the two fields are written from the background thread and
	 * read in onPostExecute.
	 */
	private class GetTaskKm extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<String>>{

		private String facid;
		private String tokenCode;

		public GetTaskKm(Context context, String tooltips) {
			super(context, tooltips);
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			facid = UserInfoPreferences.getmUserInfo(ChooseServiceActivity.this).getFacid();
			tokenCode = UserInfoPreferences.getmUserInfo(ChooseServiceActivity.this).getTokenCode();
		}
		
		@Override
		protected ApiJsonResult<String> doInBackground(String... arg0) {
			String taskId = taskBean.getId();
			ApiJsonResult<AskKmBean> askKmBeanApiJsonResult = dataHandlerApi.getAppApiSer().getTaskKm(taskId,facid,tokenCode);
			if(askKmBeanApiJsonResult.getResult() != 1)
				return new ApiJsonResult<String>(-1, askKmBeanApiJsonResult.getMessage());
			askKmBean = askKmBeanApiJsonResult.getData();
			ApiJsonResult<CasePriceList> casePriceListApiJsonResult = dataHandlerApi.getAppApiSer().getCasePriceList(taskId,facid,tokenCode);
			if(casePriceListApiJsonResult.getResult() != 1){
				return new ApiJsonResult<String>(-1, casePriceListApiJsonResult.getMessage());
			}else{
				casePriceList = casePriceListApiJsonResult.getData();
				return new ApiJsonResult<String>(1, "成功");
			}
			
		}
		
		@Override
		protected void onPostExecute(ApiJsonResult<String> result) {
			super.onPostExecute(result);
			// Without kilometres or a price list the screen is closed after the tip.
			if(result.getResult() != 1){
				ToastUtils.showTips(ChooseServiceActivity.this, result.getMessage());
				finish();
				overridePendingTransition(R.anim.out_activity,R.anim.enter_activity);
			}else{
				// With no expected kilometres only the price handling runs. A non-null price list
				// draws the pre-selected charges, and that also fills selCasePriceDatas so they
				// are submitted even if never opened.
				if(askKmBean == null){
					if(casePriceList==null){
						casePriceList = new CasePriceList();
					}else{
						changePrieCreadit(getSelectedCreadit());
						changePriceCash(getSelectedCashs());
					}
				}else{
					// Each non-blank expected value is shown through
					// KilometersCarryUtil.kmToCarry. If parsing throws, the field is set to "",
					// and a blank value leaves the field as it was.
					if(!(askKmBean.getGokm() == null || "".equals(StringUtils.removeAllSpace(askKmBean.getGokm())))){
						String goKmStr = "";
						try {
							float goKm = Float.parseFloat(askKmBean.getGokm());
							goKmStr = KilometersCarryUtil.kmToCarry(goKm);
						} catch (Exception e) {
							e.printStackTrace();
						}
						gokm_val.setText(goKmStr);
					}
					if(!(askKmBean.getWorkkm() == null || "".equals(StringUtils.removeAllSpace(askKmBean.getWorkkm())))){
						String workKmStr = "";
						try {
							float workKm = Float.parseFloat(askKmBean.getWorkkm());
							workKmStr = KilometersCarryUtil.kmToCarry(workKm);
						} catch (Exception e) {
							e.printStackTrace();
						}
						workkm_val.setText(workKmStr);
					}
					if(!(askKmBean.getBackkm() == null || "".equals(StringUtils.removeAllSpace(askKmBean.getBackkm())))){
						String backKmStr = "";
						try {
							float backKm = Float.parseFloat(askKmBean.getBackkm());
							backKmStr = KilometersCarryUtil.kmToCarry(backKm);
						} catch (Exception e) {
							e.printStackTrace();
						}
						backkm_val.setText(backKmStr);
					}
					// Same price handling as the branch without kilometres, run after the fields
					// are filled.
					if(casePriceList==null){
						casePriceList = new CasePriceList();
					}else{
						changePrieCreadit(getSelectedCreadit());
						changePriceCash(getSelectedCashs());
					}
				}
			}
		}
	}
}
