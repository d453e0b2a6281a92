/*
 * Shows work events for the current month and for today in two lists, and tapping the month or day
 * title switches which list is visible. initData binds each ListView to an adapter over monthData
 * or dayData and opens a loading dialog. start then runs two GetDataTask requests, whose results
 * replace the contents of those same lists in place and refresh the matching adapter.
 * onPostExecute uses the adapters and the dialog, so initData has to have run before either task
 * finishes.
 */
package com.midedex.yuantong.view.setting.scheduling;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.adapter.WorkEventAdapter;
import com.midedex.yuantong.base.BaseView;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.WorkEventBean;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkEventView extends BaseView implements DialogTooltipHelper.OnLoadingDiaLogCallBack {
    private TextView monthTitle, monthTileFood, dayTitle, dayTitleFood;
    private LinearLayout monthLayout, dayLayout;
    /**
     * These lists are owned by this view and shared with the adapters, so they are only ever
     * cleared and refilled, never reassigned.
     */
    private List<WorkEventBean> monthData=new ArrayList<>();
    private List<WorkEventBean> dayData=new ArrayList<>();
    private WorkEventAdapter monthWorkEventAdapter;
    private WorkEventAdapter dayWorkEventAdapter;
    private ListView monthListView;
    private ListView dayListView;
    private DialogTooltipHelper dialogTooltipHelper;

    public static final int WHAT_MONTH = 0;
    public static final int WHAT_DAY = 1;

    public WorkEventView(Context context) {
        super(context);
        create();
    }

    @Override
    protected void findView() {

        // The inflated layout is stored with setView, and every lookup below goes through getView.
        setView(View.inflate(context, R.layout.work_event, null));
        monthTitle = (TextView) getView().findViewById(R.id.tasklist_month);
        monthTileFood = (TextView) getView().findViewById(R.id.tasklistmonth_food);
        dayLayout = (LinearLayout) getView().findViewById(R.id.home_day_layout);
        dayTitle = (TextView) getView().findViewById(R.id.tasklist_day);
        dayTitleFood = (TextView) getView().findViewById(R.id.tasklistday_food);
        monthLayout = (LinearLayout) getView().findViewById(R.id.home_month_layout);
        monthListView=(ListView) getView().findViewById(R.id.home_month_workevent_listview);
        dayListView=(ListView) getView().findViewById(R.id.home_day_workevent_listview);
    }

    @Override
    protected void initView() {
        // The day list is the one shown at first.
        dayTitleFood.setVisibility(View.VISIBLE);
        dayLayout.setVisibility(View.VISIBLE);
        monthTileFood.setVisibility(View.GONE);
        monthLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        monthTitle.setOnClickListener(this);
        dayTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each title shows its own list and companion view and hides the other pair.
        switch (v.getId()) {
            case R.id.tasklist_day:
                monthTileFood.setVisibility(View.GONE);
                monthLayout.setVisibility(View.GONE);
                dayTitleFood.setVisibility(View.VISIBLE);
                dayLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tasklist_month:
                monthTileFood.setVisibility(View.VISIBLE);
                monthLayout.setVisibility(View.VISIBLE);
                dayLayout.setVisibility(View.GONE);
                dayTitleFood.setVisibility(View.GONE);

                break;
        }
    }
    @Override
    public void initData() {
        monthWorkEventAdapter=new WorkEventAdapter(context,monthData);
        monthListView.setAdapter(monthWorkEventAdapter);
        dayWorkEventAdapter=new WorkEventAdapter(context,dayData);
        dayListView.setAdapter(dayWorkEventAdapter);
        // Whichever task finishes first dismisses this dialog in its onPostExecute.
        dialogTooltipHelper=new DialogTooltipHelper(context);
        dialogTooltipHelper.setOnLoadingDiaLogCallBack(this);
        dialogTooltipHelper.show("正在加载数据...");
    }

    // 获取当前月的最后一天
    private int getCurrentMonthLastDay()
    {

        // Setting day 1 and then rolling the date back by one wraps within the month without
        // changing it, so a 30-day month yields 30.
        Calendar a = Calendar.getInstance();
        a.set(Calendar.DATE, 1);//把日期设置为当月第一天
        a.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }
    @Override
    public void start() {
        Calendar cal = Calendar.getInstance();
        int y=cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. The parts are not zero-padded: month 3, day
        // 5 gives y-3-01 to y-3-<last day> for the month range and y-3-5 for both ends of the day
        // range.
        int m=cal.get(Calendar.MONTH)+1;
        int d=cal.get(Calendar.DAY_OF_MONTH);
        String startmonth=y+"-"+m+"-01";
        String endmonth=y+"-"+m+"-"+getCurrentMonthLastDay();
        String startday=y+"-"+m+"-"+d;
        String endday=y+"-"+m+"-"+d;
        // Both tasks start together and may finish in either order; each one fills only its own
        // list.
        new GetDataTask(startmonth,endmonth,"month").execute();
        new GetDataTask(startday,endday,"day").execute();
    }

    @Override
    public void dismiss() {

    }

    private class GetDataTask extends BaseTask<String, Void, ApiJsonResult<List<WorkEventBean>>> {

        private String start;
        private String end;
        /**
         * Holds "month" or "day", which chooses the list that the result replaces.
         */
        private String type;
        private String facid;
        private String tokenCode;

        public GetDataTask(String start, String end,String type) {
            this.start=start;
            this.end=end;
            this.type=type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The facility id and token are read on the calling thread before the request, while
            // the user id is read in doInBackground.
            facid = UserInfoPreferences.getmUserInfo(context).getFacid();
            tokenCode = UserInfoPreferences.getmUserInfo(context).getTokenCode();
        }

        @Override
        protected ApiJsonResult<List<WorkEventBean>> doInBackground(String... params) {
            // Runs off the main thread and sends the date strings built in start().
            return dataHandlerApi.getAppApiSer().getWorkEventData(UserInfoPreferences.getmUserInfo(context).getUser_id(), this.start, this.end,this.facid,this.tokenCode);
        }

        @Override
        protected void onPostExecute(ApiJsonResult<List<WorkEventBean>> result) {
            super.onPostExecute(result);
            // The dialog is dismissed whatever the outcome, before the result code is checked.
            dialogTooltipHelper.dismiss();
            // Only a result code of 1 replaces a list; any other code leaves the previous contents
            // shown.
            if(result.getResult()==1){
                if("month".equals(this.type)){
                    monthData.clear();
                    monthData.addAll(result.getData());
                    monthWorkEventAdapter.notifyDataSetChanged();
                }else if("day".equals(this.type)){
                    dayData.clear();
                    dayData.addAll(result.getData());
                    dayWorkEventAdapter.notifyDataSetChanged();
                }

            }
        }
    }
}
