/*
 * Submits a case's insurance purchase through the SubmitSafe async task. Before the request runs,
 * it gathers the saved choices from SafePreferences into one SafePiccInfoModeBean: public
 * liability, the driver and the passengers, each tagged by type. The background step sends that
 * bean as JSON with the user's token and facid. On failure the message is shown and the submit
 * button becomes usable again; on success the insurance screens are closed and broadcasts are
 * sent.
 */
package com.midedex.yuantong.view.task.detail.insurance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.base.BaseActivity;
import com.midedex.yuantong.base.task.LoadingInfoDiaLogTask;
import com.midedex.yuantong.utils.ToastUtils;
import com.midedex.yuantong.utils.files.FileUtil;
import com.midedex.yuantong.utils.photo.TaskPhotoUtils;
import com.midedex.yuantong.view.task.detail.insurance.accident.DriverInsuranceActivity;
import com.midedex.yuantong.view.task.detail.insurance.publics.PublicInsuranceActivity;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.TaskBean;
import com.talnorex.entity.safe.SafePhotoBean;
import com.talnorex.entity.safe.SafePiccInfoModeBean;
import com.talnorex.entity.safe.SafePolicyHoldersModeBean;
import com.talnorex.preferences.IsUploadCurrSafePhotoPreferences;
import com.talnorex.preferences.SafePreferences;
import com.talnorex.preferences.UserInfoPreferences;

import java.util.ArrayList;
import java.util.List;

public class AccidentUtils {
	
	/**********************************  保险异步  **********************************/
	
	/**
	 * 提交保险...
	 */
	public static class SubmitSafe extends LoadingInfoDiaLogTask<String, Void, ApiJsonResult>{

		private TaskBean taskBean;
		private String tokenCode;
		private String facid;
		private Context context;
		private TextView btnSubmit;
		
		/**
		 * Filled in onPreExecute on the UI thread; doInBackground only serializes it.
		 */
		private SafePiccInfoModeBean safePiccInfoModeBean = new SafePiccInfoModeBean();
		
		public SubmitSafe(Context context, TaskBean taskBean,TextView btnSubmit) {
			super(context, "正在提交...\nSubmiting...");
			
			this.taskBean = taskBean;
			this.context = context;
			this.btnSubmit = btnSubmit;
			
			// The token and facid are read once, when the task is built.
			tokenCode = UserInfoPreferences.getmUserInfo(context).getTokenCode();
			facid = UserInfoPreferences.getmUserInfo(context).getFacid();
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			safePiccInfoModeBean.setCaseNum(taskBean.getSerial_number());
			// Cartype "99" gets no public liability entry; any other cartype takes the saved
			// public policy for this serial number.
			if(!"99".equals(taskBean.getCartype())){
				safePiccInfoModeBean.setPublicLiabilityInsurance(SafePreferences.getSafePolicyHoldersMode_public(context, taskBean.getSerial_number()));
			}
			
			List<SafePolicyHoldersModeBean> datas = new ArrayList<SafePolicyHoldersModeBean>();
			if(SafePreferences.getSafeCheckType(context, taskBean.getSerial_number()).driverSafe){
				SafePolicyHoldersModeBean safePolicyHoldersModeBean = SafePreferences.getSafePolicyHoldersMode_driver(context, taskBean.getSerial_number());
				
				// A driver record is sent only when it has a non-empty photo number; it is tagged
				// with type "1".
				if(safePolicyHoldersModeBean.getPhotoNumber()!=null
						&&!"".equals(safePolicyHoldersModeBean.getPhotoNumber())){
					
					safePolicyHoldersModeBean.setType("1");
					datas.add(safePolicyHoldersModeBean);
				}
			}else{
				// When driver insurance is not chosen, nothing is added, and the first photo file
				// found for a saved driver photo number is deleted from disk.
				SafePolicyHoldersModeBean safePolicyHoldersModeBean = SafePreferences.getSafePolicyHoldersMode_driver(context, taskBean.getSerial_number());
				
				if(safePolicyHoldersModeBean.getPhotoNumber()!=null
						&&!"".equals(safePolicyHoldersModeBean.getPhotoNumber())){
					
					List<SafePhotoBean> safePhotoBeanList = TaskPhotoUtils.getDriverInsurancePhotoList(taskBean.getSerial_number(), safePolicyHoldersModeBean.getPhotoNumber());
					if(safePhotoBeanList.size()!=0){
						String wrongPath = safePhotoBeanList.get(0).getPhotoPath();
						FileUtil.deleteFile(wrongPath);
					}
				}
			}
			
			if(SafePreferences.getSafeCheckType(context, taskBean.getSerial_number()).passemgerSafe){
				// Every saved passenger is added with type "2"; unlike the driver, no photo number
				// check is made.
				for(SafePolicyHoldersModeBean policyHoldersModeBeanPassenger : SafePreferences.getSafePolicyHoldersMode_passenger(context, taskBean.getSerial_number())){
					
					policyHoldersModeBeanPassenger.setType("2");
					datas.add(policyHoldersModeBeanPassenger);
				}
			}else{
				// With passenger insurance off, no passenger is sent, and each passenger that has
				// a photo number loses its first photo file.
				for(SafePolicyHoldersModeBean policyHoldersModeBeanPassenger : SafePreferences.getSafePolicyHoldersMode_passenger(context, taskBean.getSerial_number())){
					if(policyHoldersModeBeanPassenger.getPhotoNumber()!=null
							&&!"".equals(policyHoldersModeBeanPassenger.getPhotoNumber())){
						
						List<SafePhotoBean> safePhotoBeanList = TaskPhotoUtils.getGuestInsurancePhotoList(taskBean.getSerial_number(), policyHoldersModeBeanPassenger.getPhotoNumber());
						if(safePhotoBeanList.size()!=0){
							String wrongPath = safePhotoBeanList.get(0).getPhotoPath();
							FileUtil.deleteFile(wrongPath);
						}
					}
				}
			}
			
			// Example: driver chosen with a photo number, passenger not chosen, two saved
			// passengers with photo numbers; policyHolders holds one type "1" entry and up to two
			// photo files are deleted.
			safePiccInfoModeBean.setPolicyHolders(datas);
			safePiccInfoModeBean.setFacId(facid);
		}
		
		@Override
		protected ApiJsonResult doInBackground(String... arg0) {
			
			String safPiccInfoModegson = MainApplication.getInstance().dataHandlerApi.getSafeApiMgr().gson.toJson(safePiccInfoModeBean);
			
			// Logs only the length of the JSON, not its content.
			Log.e("==>", "submitSafe payload length: " + safPiccInfoModegson.length());
			// The returned ApiJsonResult goes straight to onPostExecute, where isSuccess decides
			// which branch runs.
			return MainApplication.getInstance().dataHandlerApi.getSafeApiMgr().submitSafe(tokenCode, facid, safPiccInfoModegson);
		}
		
		@Override
		protected void onPostExecute(ApiJsonResult result) {
			super.onPostExecute(result);
			
			
			// Failure prefers getMsg and falls back to getMessage when getMsg is empty.
			if(!result.isSuccess()){
				String msg = result.getMsg();
				if(!TextUtils.isEmpty(msg)){
					ToastUtils.showTips(context, msg);
				}else{
					ToastUtils.showTips(context, result.getMessage());
				}
				// The submit button is made clickable again with its #33b294 background so the
				// user can retry.
				btnSubmit.setClickable(true);
				btnSubmit.setBackgroundColor(Color.parseColor("#33b294"));
			}else{
				
				// On success: clear this case's upload flag, finish whichever insurance screens
				// are still referenced, broadcast the task update and insurance finish, ask the
				// safe photo receiver to upload this case's photos, then finish the caller. The
				// caller must be a BaseActivity because of the cast.
				IsUploadCurrSafePhotoPreferences.cleanIsUploadCurrSafePhoto(context, taskBean.getSerial_number());
				if(InsuranceMenuActivity.insuranceMenuContext != null){
					InsuranceMenuActivity.insuranceMenuContext.finish();
				}
				if(PublicInsuranceActivity.publicInsuranceContext!=null){
					PublicInsuranceActivity.publicInsuranceContext.finish();
				}
				if(DriverInsuranceActivity.driverInsuranceContext!=null){
					DriverInsuranceActivity.driverInsuranceContext.finish();
				}
				context.sendBroadcast(new Intent("taskDetail_updateTask"));
				context.sendBroadcast(new Intent("com.talnorex.driver_case_insurance_finish"));
				context.sendBroadcast(new Intent("com.midedex.yuantong.service.UpLoadSafePhotoBroadcastReceiver"));
				ToastUtils.showTips(context, "投保成功!\nInsurance has been successful!");
				((BaseActivity) context).finish();
			}
		}
		
	}
}
