/*
 * Shows one month of work statistics for the logged-in user and lets the user step backwards and
 * forwards a month at a time. initData takes the starting month from the current time and keeps it
 * in currentY/currentM as the upper bound. chageTitle moves the shown month held in thisY/thisM,
 * rewrites the title and starts a GetTaskDetial load. Each load runs off the UI thread, then
 * writes the returned figures, or blanks, into the text views and keeps the last WorkDetail in
 * work.
 */
package com.midedex.yuantong.view.setting.worklog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseView;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.WorkDetail;
import com.talnorex.preferences.UserInfoPreferences;
import com.talnorex.utils.TimeUtil;

/**
 * 工作日志视图
 */
public class WorkLogView extends BaseView {
	
	private ImageView btnPre;
	private ImageView btnNext;
	private TextView title;
	//同意次数
	private TextView agreeTimes;
	//拒绝次数
	private TextView refuseTimes;
	//完成次数
	private TextView completeTimes;
	//同意率
	private TextView agreeRate;
	//完成率
	private TextView successRate;
	//总里程数
	private TextView totalMils;
	//报账总金额
	private TextView totalMoney;
	
	//当前年月信息
	private String thisM,thisY;
	//判断当前是否为本月
	private int currentM,currentY;
	/**
	 * Dash-separated parts of TimeUtil.getNow(); only the first two entries are used.
	 */
	private String[] date;
	
	private WorkDetail work;

	public WorkLogView(Context context) {
		super(context);
		create();
	}

	@Override
	protected void findView() {
		// Inflated with no parent; the caller attaches getView() to its own container.
		setView(View.inflate(context, R.layout.work_info_layout, null));
		btnPre = (ImageView) getView().findViewById(R.id.work_previous_month);
		btnNext = (ImageView) getView().findViewById(R.id.work_next_month);
		title = (TextView) getView().findViewById(R.id.work_date);
		agreeTimes = (TextView) getView().findViewById(R.id.work_agree_times);
		refuseTimes = (TextView) getView().findViewById(R.id.work_refuse_times);
		completeTimes = (TextView) getView().findViewById(R.id.work_completed_times);
		agreeRate = (TextView) getView().findViewById(R.id.work_agree_rate);
		successRate = (TextView) getView().findViewById(R.id.work_success_rate);
		totalMils = (TextView) getView().findViewById(R.id.work_total_mils);
		totalMoney = (TextView) getView().findViewById(R.id.work_account);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initListener() {
		btnPre.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// There is no default case, so clicks from any other view are ignored.
		switch(v.getId()){
		case R.id.work_previous_month:
			chageTitle(0);
			break;
		case R.id.work_next_month:
			chageTitle(1);
			break;
		}
	}

	@Override
	public void initData() {
		// Index 0 is taken as the year and index 1 as the month, so the string needs at least two
		// dash-separated numeric parts or parsing fails.
		date = TimeUtil.getNow().split("-");
		this.thisY = date[0];
		this.thisM = date[1];
		currentY = Integer.parseInt(thisY);
		currentM = Integer.parseInt(thisM);
		// The month is shown exactly as it came from the time string, while chageTitle pads the
		// month itself.
		title.setText(thisY+"年"+thisM+"月");
		new GetTaskDetial(context, "正在加载数据...",thisY,thisM).execute();
	}
	
	/**
	 * type 0 moves back one month and type 1 moves forward one; other values do nothing. After a
	 * change thisM has no leading zero, so the title adds one below 10, e.g. month 3 shows as 03.
	 */
	private void chageTitle(int type){
		switch (type) {
		//pre
		case 0:
			// January wraps to December of the previous year; parseInt also accepts a zero-padded
			// month such as 01.
			if(Integer.parseInt(thisM)==1){
				thisM = "12";
				thisY = (Integer.parseInt(thisY) -1)+"";
			}else{
				thisM = (Integer.parseInt(thisM) -1)+"";
			}
			title.setText(thisY+"年"+((Integer.parseInt(thisM))>9?thisM:"0"+thisM)+"月");
			new GetTaskDetial(context, "正在加载数据...",thisY,thisM).execute();
			break;
		//next
		case 1:
			// year*100+month orders months by calendar, e.g. month 12 of year Y gives Y*100+12,
			// which is below (Y+1)*100+1. Forward is allowed only while the shown month is before
			// the starting month, so the view never goes past it.
			int now = Integer.parseInt(thisY) * 100 + Integer.parseInt(thisM);
			if(now < (currentY * 100 +currentM)){
				// December wraps to January of the next year.
				if(Integer.parseInt(thisM)==12){
					thisM = "1";
					thisY = (Integer.parseInt(thisY) +1)+"";
				}else{
					thisM = (Integer.parseInt(thisM) +1)+"";
				}
				title.setText(thisY+"年"+((Integer.parseInt(thisM))>9?thisM:"0"+thisM)+"月");
				new GetTaskDetial(context, "正在加载数据...",thisY,thisM).execute();
			}
			break;
		}
	}
	
	/**
	 * Loads the work detail for one year and month while LoadingInfoDiaLogTask shows the tooltip
	 * text. execute is called with no params, so the month comes only from the constructor.
	 */
	private class GetTaskDetial extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult<WorkDetail>>{
		
		private String y,m;
		private String facid;
		private String tokenCode;
		
		public GetTaskDetial(Context context, String tooltip,String y,String m) {
			super(context, tooltip);
			this.y = y;
			this.m	= m;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The facility id and token are read on the UI thread before the request; the user id
			// is read later, in doInBackground.
			facid = UserInfoPreferences.getmUserInfo(context).getFacid();
			tokenCode = UserInfoPreferences.getmUserInfo(context).getTokenCode();
		}

		@Override
		protected ApiJsonResult<WorkDetail> doInBackground(String... params) {
			return dataHandlerApi.getAppApiSer().HttpReqForGetWork(UserInfoPreferences.getmUserInfo(context).getUser_id(),y,m,facid,tokenCode);
		}

		@Override
		protected void onPostExecute(ApiJsonResult<WorkDetail> result) {
			super.onPostExecute(result);
			// Any result code other than 1 shows the server message and leaves the previous
			// figures on screen.
			if(result.getResult() != 1){
				ToastUtils.showTips(context, result.getMessage());
			}else{
				work = result.getData();
				// A missing detail or a null assigned-task count blanks every field, so figures
				// from an earlier month are not left showing.
				if(work!=null && work.getAssign_tasks()!=null){
				agreeTimes.setText(work.getAssign_tasks()+"次");
				refuseTimes.setText(work.getReject_tasks()+"次");
				completeTimes.setText(work.getComplete_tasks()+"次");
				// Rates are shown as returned, with no unit added.
				agreeRate.setText(work.getReceive_rate());
				successRate.setText(work.getComplete_rate());
				totalMils.setText(work.getTotal_mileage()+"公里");
				totalMoney.setText(work.getTotal_cost()+"元");
				}else{
					agreeTimes.setText("");
					refuseTimes.setText("");
					completeTimes.setText("");
					agreeRate.setText("");
					successRate.setText("");
					totalMils.setText("");
					totalMoney.setText("");
				}
			}
		}
	}

}
