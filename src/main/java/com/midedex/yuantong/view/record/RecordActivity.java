/*
 * Records, lists and annotates up to five audio clips for one task, which arrives in the launching
 * intent as "task". create prepares the recorder, and InitDatas loads the task's saved recordings
 * into datas for the adapter. Taps on the record area alternate between starting a take and
 * finishing it. Finishing asks for a remark, runs SaveRecordTask and then reloads the list. While
 * recording, a background runnable checks the voice level once a second and posts to handler,
 * which updates the level icon or resets the screen on failure. isRecording and the
 * application-wide recording flag gate leaving: task-done and task-cancel broadcasts that arrive
 * during a take only set flags that finish() acts on later.
 */
package com.midedex.yuantong.view.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.RecordDemo.AudioRecorder;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.BaseTask;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.dialog.DialogHelper;
import com.midedex.yuantong.dialog.DialogTooltipHelper;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.files.TaskRecordUtils;
import com.talnorex.entity.TaskBean;
import com.talnorex.ormlite.bean.RecordBean;
import com.talnorex.ormlite.dao.RecordDao;
import com.talnorex.preferences.IsUpLoadCurrRecordPreferences;
import com.talnorex.preferences.IsUploadCurrTaskPhotoPreferences;
import com.talnorex.preferences.SettingPreferences;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity implements AdapterView.OnItemLongClickListener{
	/**
	 * What codes the polling runnable posts to handler: a level update or a failed recording.
	 */
	private static final int MSG_AUDIO_CHANGED=0x111;
	private static final int MSG_AUDIO_Fail=0x222;
	private TextView back,submit,recordUploadState;
	private ListView listView;
	private Chronometer chronometer;
	private CheckBox recordBtn;
	private LinearLayout record_lv_layout,record_dialog;		//录音的动画图标布局。有动画图标和录音失败的时候显示listView
	private FrameLayout record_but_layout;
	private List<RecordBean> datas=new ArrayList<RecordBean>();
	private TaskBean task;
	private MediaManager mediaManager;
	private RecordDao recordDao;
	private RecordAdapter recordAdapter;
	private DialogHelper mDialog;
	private DialogTooltipHelper dialogTooltipHelper;
	/**
	 * Written on the main thread and read by the polling thread; setting it false ends that
	 * thread's loop at its next check.
	 */
	private Boolean isRecording=false;//标识录音的状态 只有当录音结束或者取消时才能退出此界面
	private AudioRecorder myAudioRecorder;	//录音管理类
    //声音录制中子线程
    private Runnable getVoiceLevelRunable = new Runnable() {  
        @Override  
        public void run() {  
            while (isRecording){  
                try {  
                    Thread.sleep(1000);
                    // A non-negative level, or a recorder that no longer reports recording, only
                    // refreshes the icon. A negative level while still recording is a failure, so
                    // the loop is ended before the failure message is sent.
                    if(myAudioRecorder.getVoiceLevel()>=0||!myAudioRecorder.isRecording()){
                      handler.sendEmptyMessage(MSG_AUDIO_CHANGED); 
                    }else{
                    	isRecording=false;
                        handler.sendEmptyMessage(MSG_AUDIO_Fail);
                    }
                } catch (InterruptedException e) {  
                    e.printStackTrace();  
                }                          
            }  
              
        }  
    };  
    private Thread thread = null;	
    /**
     * Created without a Looper argument on the activity's thread, so messages from the polling
     * thread are handled here on the main thread, where views may be touched.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_AUDIO_CHANGED:
                    // Maps the level onto drawables named by number. For example, a level of 50
                    // gives 50 * 7 / 100 = 3 by integer division, so the drawable named v3 is
                    // looked up by name.
                    int count=myAudioRecorder.getVoiceLevel() * 7 / 100;
                    int num = getResources().getIdentifier("v" + count, "drawable",getPackageName());
                    ((ImageView) findViewById(R.id.record_dialog_voice)).setImageResource(num);
                break;
            case MSG_AUDIO_Fail:
                // Rechecks the failure condition on the main thread, so the reset runs only if the
                // recorder still reports recording with a negative level.
                if(myAudioRecorder.getVoiceLevel()<0&&myAudioRecorder.isRecording()){
                	ToastUtils.showTips(RecordActivity.this, "抱歉，录音失败，请重试!");
                	recordBtn.setChecked(false);
                	recordBtn.setText("点击	 开始录音");
                	// 8 is View.GONE and 0 is View.VISIBLE: the level panel hides and the list
                	// shows again.
                	findViewById(R.id.record_dialog).setVisibility(8);
                	findViewById(R.id.record_lv_layout).setVisibility(0);
                	chronometer.stop();
                	// Rebasing to now makes the display read zero for the next take.
                	chronometer.setBase(SystemClock.elapsedRealtime());
                	myAudioRecorder.stopRecording();
                	MainApplication.getInstance().currentTaskingStatus.setRecording(false);
                }
                break;  
            }  
    	}  
    };
	private String broadGetTaskNumber;					//广播中获取到的订单编号
	private String broadGetTaskStatus;					//广播中获取的订单状态
    private boolean taskHaseBeenDone=false;		//订单是否已被拖车方将其订单状态更改为【已完成】
    private boolean taskHaseBeenCancel=false;		//订单是否被取消
	@Override
	protected boolean create(Bundle savedInstanceState) {
		setContentView(R.layout.activity_record);
		// The application's install flag stays false from here until onDestroy sets it back.
		MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(false);
		myAudioRecorder=new AudioRecorder();
		// Prepared here and again after each list reload in InitDatas, so a recorder is ready
		// before the first tap.
		myAudioRecorder.prepare();
		// The extra must be present, because task is dereferenced on the next line and throughout
		// the activity.
		task=(TaskBean) getIntent().getSerializableExtra("task");
		IsUpLoadCurrRecordPreferences.setIsUpLoadCurrRecord(this, task.getTaskNumber());
		return true;
	}

	@Override
	protected void findView() {
		back=(TextView) findViewById(R.id.record_back);
		submit=(TextView) findViewById(R.id.record_crifm);
		recordUploadState=(TextView) findViewById(R.id.record_upload_state);
		listView=(ListView) findViewById(R.id.listview);
		chronometer=(Chronometer) findViewById(R.id.record_chronometer);
		recordBtn=(CheckBox) findViewById(R.id.recordBtn);
		record_lv_layout=(LinearLayout) findViewById(R.id.record_lv_layout);
		record_dialog=(LinearLayout) findViewById(R.id.record_dialog);
		record_but_layout=(FrameLayout) findViewById(R.id.record_but_layout);
	}

	@Override
	protected void initView() {
		chronometer.setFormat("当前计时时间：%s");
		mediaManager=new MediaManager();	//初始化播放类
		recordAdapter=new RecordAdapter(RecordActivity.this, datas,mediaManager);
		listView.setAdapter(recordAdapter);
		//初始化录音上传模式界面。
		if (SettingPreferences.getIsUploadRecordInWifi(this)){
			recordUploadState.setText("当前录音上传模式:仅Wi-Fi状态下上传");
		}else{
			recordUploadState.setText("当前录音上传模式:Wi-Fi和移动数据网络下都可上传");
		}
	}

	@Override
	protected void initData() {
		recordDao=new RecordDao(this);
		dialogTooltipHelper=new DialogTooltipHelper(this);
		// Dismissed by InitDatas.onPostExecute once the list has loaded.
		dialogTooltipHelper.show("正在加载录音...");
		new InitDatas().execute();
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		listView.setOnItemLongClickListener(this);
		// Taps anywhere on the record area, not only on the check box, go to recordBtnDoSomething.
		record_but_layout.setOnClickListener(this);
	}

	@Override
	protected void saveInstanceState(Bundle outState) {}

	@Override
	protected void receiveBroadcast(Intent intent) {
		switch (intent.getAction()) {
		// 放弃任务
		case "com.talnorex.driver_serviceCancelTaskStauts":
			// The notice forwards the cancelled task's id.
			String json = intent.getStringExtra("result");
			serviceCancelTask(json);
			break;
		//订单已被拖车方设置后变为已完成
		case "com.talnorex.driver_task_has_been_done_by_server":
			// Missing extras become empty strings, so equals below is always called on a non-null
			// string.
			broadGetTaskNumber=intent.getStringExtra("taskNumber") == null ? "" : intent.getStringExtra("taskNumber");
			broadGetTaskStatus=intent.getStringExtra("currTaskState") == null ? "" : intent.getStringExtra("currTaskState");
			// When no take is running, the activity leaves at once. During a take it only sets a
			// flag, so finish() rebroadcasts the stored number and status when the user leaves
			// later.
			if(broadGetTaskNumber.equals(task.getTaskNumber())&&!MainApplication.getInstance().currentTaskingStatus.isRecording()){
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			}else if(broadGetTaskNumber.equals(task.getTaskNumber())&&MainApplication.getInstance().currentTaskingStatus.isRecording()){
				taskHaseBeenDone=true;
			}
			break;
		default:
			break;
		}
	
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		//添加备注对话框的实现
		mDialog= new DialogHelper(this);
		final FrameLayout layout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.record_remark_dialog, null);
		((TextView)layout.findViewById(R.id.dialog_content)).setText("是否要修改备注?");
		((TextView)layout.findViewById(R.id.dialog_sure)).setText("修改");
		final EditText et=(EditText) layout.findViewById(R.id.dialog_remark);
		layout.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured when the dialog opens. The typed text replaces the old
				// remark, even when the text is empty.
				RecordBean recordBean=datas.get(position);
				recordBean.setRecordRemark(et.getText().toString());
				try {
					// Updates the row if the DAO finds it and inserts it otherwise, so a clip
					// without a stored row gains one.
					if(recordDao.isFind(recordBean)){
						recordDao.update(recordBean);
					}else{
						recordDao.insert(recordBean);
					}
					recordAdapter.notifyDataSetChanged();
				} catch (SQLException e) {
					ToastUtils.showTips(RecordActivity.this, "修改失败!");
					e.printStackTrace();
				}
				mDialog.dismiss();
			}
		});
		((TextView)layout.findViewById(R.id.dialog_cancel)).setText("不修改");
		layout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.addContentView(layout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mDialog.show();
		mDialog.setCancelable(false);
		// false reports the long press as not consumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.record_back:
			// Leaving is allowed only when no take is running, and the player and recorder are
			// released first. During a take, this control ends the take with stopRecording and
			// restores the idle screen without leaving and without running SaveRecordTask.
			if(!isRecording){
				if(mediaManager!=null){
					mediaManager.release();
					mediaManager=null;
				}
				myAudioRecorder.release();
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			}else{
				isRecording=false;
				recordBtn.setChecked(false);
				recordBtn.setText("点击	 开始录音");
				findViewById(R.id.record_dialog).setVisibility(8);
				findViewById(R.id.record_lv_layout).setVisibility(0);
				chronometer.stop();
				chronometer.setBase(SystemClock.elapsedRealtime());
				myAudioRecorder.stopRecording();
				MainApplication.getInstance().currentTaskingStatus.setRecording(false);
			}
			break;
		case R.id.record_crifm:
			// When idle, confirm leaves just as back does; during a take it is refused.
			if(!isRecording){
				if(mediaManager!=null){
					mediaManager.release();
					mediaManager=null;
				} 
				myAudioRecorder.release();
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
			}else{
				ToastUtils.showTips(RecordActivity.this, "正在录音,无法进行此操作...");
			}
			break;
		case R.id.record_but_layout:
				recordBtnDoSomething();
			break;
		default:
			break;
		}
	}
	private void recordBtnDoSomething() {
		//录音逻辑  点击开始录音，再次点击完成录音
		if(recordBtn.isChecked()){
			// InitDatas makes this focusable again after the save reloads the list.
			record_but_layout.setFocusable(false);
			isRecording=false;
			myAudioRecorder.pauseRecording();
			recordBtn.setChecked(false);
			recordBtn.setText("点击	 开始录音");
			recordOk();
		}else{
			// At most five clips per task: a start is refused with a toast once datas holds five.
			if(datas.size()<5){
			// Stops any playback before recording. The list is refreshed and a fresh MediaManager
			// is assigned to the field.
			if(mediaManager!=null&&mediaManager.mMediaPlayer!=null){
				mediaManager.release();
				mediaManager=null;
				recordAdapter.reFlashListView();
				mediaManager=new MediaManager();	//初始化播放类
			}
			recordBtn.setChecked(true);
			chronometer.start();
			// The base is set right after start so the display counts from zero.
			chronometer.setBase(SystemClock.elapsedRealtime());
			// Must be true before the poller thread starts, or its while loop exits at once.
			isRecording=true;
			if(thread==null){
				new Thread(getVoiceLevelRunable).start();
			}
			// The take is keyed by the task number, which saveRecording later uses again together
			// with a time stamp.
			myAudioRecorder.startRecording(task.getTaskNumber());
			record_lv_layout.setVisibility(8);
			record_dialog.setVisibility(0);
			recordBtn.setText("点击	 完成录音");
			// Global flag read by the task-done and task-cancel handlers to defer leaving;
			// backing out of, failing or saving a recording, and finish(), clear it.
			MainApplication.getInstance().currentTaskingStatus.setRecording(true);
			}else{
				ToastUtils.showTips(this, "每个案件最多只能录5次音");
			}
		}
		
	}	
	@Override
	public void onBackPressed() {
		// Behaves like the back control, but also asks the recorder to remove an empty file before
		// finishing.
		if(!isRecording){
			if(mediaManager!=null){
				mediaManager.release();
				mediaManager=null;
			} 
			myAudioRecorder.release();
			myAudioRecorder.removeEmptyFile();
			finish();
			overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
		}else{
			isRecording=false;
			recordBtn.setChecked(false);
			recordBtn.setText("点击	 开始录音");
			findViewById(R.id.record_dialog).setVisibility(8);
			findViewById(R.id.record_lv_layout).setVisibility(0);
			chronometer.stop();
			chronometer.setBase(SystemClock.elapsedRealtime());
			myAudioRecorder.stopRecording();
			MainApplication.getInstance().currentTaskingStatus.setRecording(false);
		}
	}
	//完成录音后保存录音文件
	private class SaveRecordTask extends LoadingInfoDiaLogTask<String, Void, Boolean>{
		private String remark;
		private long curTime;	//当前录音时间
		public SaveRecordTask(Context context,String remark) {
			super(context, "正在保存录音文件...");
			this.remark=remark;
			// Taken once when the task is built and used for both the saved file and the database
			// row, so the two share one time stamp.
			curTime=System.currentTimeMillis();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			myAudioRecorder.saveRecording(task.getTaskNumber(),curTime+"");
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Cleared whatever the result, so task-done and task-cancel broadcasts act at once
			// again.
			MainApplication.getInstance().currentTaskingStatus.setRecording(false);
			if(!result){
				ToastUtils.showTips(RecordActivity.this, "保存失败,请重录...");
			}else{
				// Stores the row and then reloads the list; InitDatas re-prepares the recorder for
				// the next take.
				TaskRecordUtils.saveRecordToDataBase(recordDao,task.getTaskNumber(),curTime,remark);
				findViewById(R.id.record_lv_layout).setVisibility(0);
				new InitDatas().execute();
			}
		}
	}
	//点击录音完成 添加备注
	private void recordOk(){
		// Stopping and rebasing the chronometer resets its display for the next take.
		chronometer.stop();
		findViewById(R.id.record_dialog).setVisibility(8);
		chronometer.setBase(SystemClock.elapsedRealtime());
		mDialog= new DialogHelper(this);
		final FrameLayout layout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.record_remark_dialog, null);
		((TextView)layout.findViewById(R.id.dialog_content)).setText("是否要添加备注?");
		((TextView)layout.findViewById(R.id.dialog_sure)).setText("添加");
		layout.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str;
				// An empty remark is saved as a single space, the same value the skip button uses.
				if(((EditText)layout.findViewById(R.id.dialog_remark)).getText().toString().equals("")){
					str=" ";
				}else{
					str=((EditText)layout.findViewById(R.id.dialog_remark)).getText().toString();
				}
				new SaveRecordTask(RecordActivity.this, str).execute();
				mDialog.dismiss();
			}
		});
		((TextView)layout.findViewById(R.id.dialog_cancel)).setText("不添加");
		layout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveRecordTask(RecordActivity.this, " ").execute();
				mDialog.dismiss();
			}
		});
		mDialog.addContentView(layout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mDialog.show();
		// The dialog cannot be cancelled, so it closes only through its buttons, and each button
		// saves the take.
		mDialog.setCancelable(false);
	}
	//案件被拖车方取消后重新查询任务状态的结果
		private void serviceCancelTask(String taskId) {
			Log.e("task.getId()===>", task.getId());
			// Finishes and clears this task's upload flags only for this task's id while no
			// recording runs. While recording, this task's id sets taskHaseBeenCancel instead, and
			// finish() clears the flags. Another task's id changes nothing.
			if(task.getId().equals(taskId)&&!MainApplication.getInstance().currentTaskingStatus.isRecording()){
				finish();
				overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
				IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(this, task.getTaskNumber());
				IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(this, task.getTaskNumber());
			}else if(task.getId().equals(taskId)){
				taskHaseBeenCancel=true;
			}
		}
		
		@Override
		protected void onDestroy() {
			// Restores the install flag that create cleared.
			MainApplication.getInstance().appUpdateConfig.setAppCanBeInstalled(true);
			super.onDestroy();
		}
		//初始化数据
		private class InitDatas extends BaseTask<Void, Void, List<RecordBean>>{
			@Override
			protected List<RecordBean> doInBackground(Void... params) {
				super.doInBackground(params);
				// A new list is filled in the background; the list on show takes it on the main
				// thread in onPostExecute, with the adapter notified.
				return TaskRecordUtils.GetTaskRecorders(recordDao,task);
			}
			@Override
			protected void onPostExecute(List<RecordBean> result) {
				super.onPostExecute(result);
				// Filled in place on the main thread because datas is the same list the adapter
				// holds.
				datas.clear();
				datas.addAll(result);
				recordAdapter.notifyDataSetChanged();
				record_but_layout.setFocusable(true);
				// Releasing and preparing again leaves a fresh recorder for the next take after
				// each load, including the first.
				myAudioRecorder.release();
				myAudioRecorder.prepare();
				dialogTooltipHelper.dismiss();
			}
		}

		@Override
		public void finish() {
			// Cleared first, because leaving through finish() ends any take.
			MainApplication.getInstance().currentTaskingStatus.setRecording(false);
			// Rebroadcasts the done notice deferred during a take, using the number and status
			// saved from the server broadcast.
			if(taskHaseBeenDone){
				Intent intent=new Intent();
				intent.setAction("com.talnorex.driver_task_has_been_done");
				intent.putExtra("taskNumber", broadGetTaskNumber);
				intent.putExtra("currTaskState", broadGetTaskStatus);
				sendBroadcast(intent);
			}
			// Clears the upload flags for a cancel deferred during a take; when idle,
			// serviceCancelTask clears them itself after calling finish().
			if(taskHaseBeenCancel){
				IsUploadCurrTaskPhotoPreferences.cleanIsUploadCurrTaskPhoto(this, task.getTaskNumber());
				IsUpLoadCurrRecordPreferences.cleanIsUpLoadCurrRecord(this, task.getTaskNumber());
			}
			super.finish();
		}
}
