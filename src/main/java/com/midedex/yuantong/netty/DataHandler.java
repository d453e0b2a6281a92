/*
 * Dispatches packets received over a Netty channel by their numeric command code to private
 * handlers, which decode the payload bytes as JSON through the Gson instance of the shared API
 * object. Depending on the command, a handler shows a system notification, starts a notice screen,
 * sends a broadcast, or stores a message record. Timeout, cancel and edit notices all go through
 * insertToDataBase, which writes to the DAO created in the constructor, broadcasts, and then
 * pauses the calling thread. doHandler catches any exception a handler throws, so a malformed
 * packet is printed and dropped rather than passed to the caller.
 */
package com.midedex.yuantong.netty;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.utils.notice.NoticeManager;
import com.midedex.yuantong.view.notice.PublicNoticActivity;
import com.midedex.yuantong.view.task.notice.NoticeActivity;
import com.talnorex.api.datahandler.DataHandlerApi;
import com.talnorex.entity.ApiJsonResult;
import com.talnorex.entity.netty.HataHanderBean;
import com.talnorex.entity.notic.NoticBean;
import com.talnorex.netty.packet.Packet;
import com.talnorex.ormlite.bean.MsgBean;
import com.talnorex.ormlite.dao.MsgDao;
import com.talnorex.preferences.UserInfoPreferences;

import io.netty.channel.ChannelHandlerContext;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * The type Data handler.
 */
public class DataHandler {
	/**
	 * A field initializer runs before the constructor body, so MainApplication.getInstance() must
	 * already return a non-null instance when a DataHandler is created.
	 */
	private DataHandlerApi dataHandlerApi = MainApplication.getInstance().dataHandlerApi;
	private MsgDao msgDao;
	private Context context;
	
	/**
	 * Instantiates a new Data handler.
	 */
	public DataHandler() {
		// Holds the application context rather than an Activity, so every startActivity call below
		// also sets FLAG_ACTIVITY_NEW_TASK, which Android requires for launches from a
		// non-Activity context.
		this.context = MainApplication.getInstance();
		msgDao = new MsgDao(context);
	}
	
	/**
	 * Do handler.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 */
	public void doHandler(ChannelHandlerContext ctx, Packet info) {
		try {
			// Codes that match no case fall through to default and are ignored, with no log
			// output.
			switch (info.command) {
				// 登录
				case 1:
					this.doLogin(ctx, info);
					break;
				
				// 心跳
				case 254:
					System.out.println("心跳");
					this.doCmdHeartBeat(ctx, info);
					break;
				
				// 发公告提醒
				case 136:
					System.out.println("后台发公告提醒");
					this.doGetAppApiInfo(ctx, info);
					break;
				
				// 注销账号
				case 153:
					System.out.println("后台注销账号");
					this.doCmdReloginTask(ctx, info);
					break;
				// 新任务通知
				case 6:
					System.out.println("新任务通知");
					this.doCmdNewTaskNotify(ctx, info);
					break;
				
				// 任务状态变更
				case 119:
					System.out.println("后台编辑了任务");
					this.doGetTaskStatus(ctx, info);
					break;
				
				// 任务被修改通知
				case 18:
					System.out.println("任务被修改通知");
					this.doCmdEditedTask(ctx, info);
					break;
				
				// 已读状态
				case 3:
					System.out.println("后台已读状态");
					this.doReadStatus(ctx, info);
					break;
				
				// 主动取消
				case 8:
					System.out.println("主动取消通知");
					this.doCmdInitiativeCancelTask(ctx, info);
					break;
				
				// 被动取消
				case 7:
					System.out.println("被动取消通知");
					this.doCmdUnactiveCancelTask(ctx, info);
					break;
				
				// 超时提醒
				case 16:
					System.out.println("任务超时提醒消息");
					this.doCmdTimeOutTask(ctx, info);
					break;
				
				default:
					break;
			}
		} catch (Exception e) {
			// This catches the declared UnsupportedEncodingException and also unchecked failures
			// from handlers that have no try of their own, such as a JSON syntax error or a null
			// result when the payload is empty.
			e.printStackTrace();
		}
	}
	
	/**
	 * Do cmd time out task.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	private void doCmdTimeOutTask(ChannelHandlerContext ctx, Packet info) throws UnsupportedEncodingException {
		Type taskOverTimeNotification;
		// 超时提醒
		String json = new String(info.data, "utf-8");
		// Gson needs an anonymous TypeToken subclass to keep the generic
		// ApiJsonResult<HataHanderBean> type at runtime; a plain ApiJsonResult.class would leave
		// data as a map rather than a HataHanderBean.
		taskOverTimeNotification = new TypeToken<ApiJsonResult<HataHanderBean>>() {
		}.getType();
		ApiJsonResult<HataHanderBean> result = dataHandlerApi.getAppApiSer().gson.fromJson(json, taskOverTimeNotification);
		// When data is null, nothing is shown, started or stored, even if the message text is
		// present.
		if (result.getData() != null) {
			HataHanderBean hataHanderBean = result.getData();
			String msg = result.getMessage();
			NoticeManager.show("超时提醒", msg, "messageListView", null);
			Intent intent = new Intent(context, NoticeActivity.class);
			intent.putExtra("json", hataHanderBean.getTaskId());
			intent.putExtra("type", "timeOut");
			intent.putExtra("message", msg);
			intent.putExtra("msgId", hataHanderBean.getMsgId());
			intent.putExtra("title", "超时提醒");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The screen is started before the record is stored, so the 500 ms pause inside
			// insertToDataBase comes after the screen has been requested.
			context.startActivity(intent);
			insertToDataBase(hataHanderBean, "【任务超时提醒】", msg);
		}
	}
	
	/**
	 * Do cmd unactive cancel task.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	private void doCmdUnactiveCancelTask(ChannelHandlerContext ctx, Packet info) throws UnsupportedEncodingException {
		Type unActiveCancel;
		// 被动取消通知
		String json2 = new String(info.data, "utf-8");
		unActiveCancel = new TypeToken<ApiJsonResult<HataHanderBean>>() {
		}.getType();
		ApiJsonResult<HataHanderBean> result2 = dataHandlerApi.getAppApiSer().gson.fromJson(json2, unActiveCancel);
		if (result2.getData() != null) {
			// Strips only these exact tags: "<strong>T1</strong>&nbsp;&nbsp;cancelled" becomes
			// "T1cancelled". Other markup is left in the text.
			String msg = result2.getMessage().replace("<strong>", "").replace("</strong>&nbsp;&nbsp;", "");
			NoticeManager.show("任务已经取消", msg, "messageListView", null);
			
			HataHanderBean hataHanderBean = result2.getData();
			Intent intent = new Intent(context, NoticeActivity.class);
			intent.putExtra("json", hataHanderBean.getTaskId());
			intent.putExtra("type", "unactiveCancel");
			intent.putExtra("message", msg);
			intent.putExtra("title", "任务已经取消");
			// The two cancel paths set "notClose" to true, but the timeout and edit intents never
			// set it, so a reader of this extra sees its default value for those two.
			intent.putExtra("notClose", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("msgId", hataHanderBean.getMsgId());
			context.startActivity(intent);
			insertToDataBase(hataHanderBean, "【任务已经取消】", msg);
		}
	}
	
	/**
	 * Do cmd initiative cancel task.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	private void doCmdInitiativeCancelTask(ChannelHandlerContext ctx, Packet info) throws UnsupportedEncodingException {
		Type initiativeCancel;
		//主动取消通知
		String json1 = new String(info.data, "utf-8");
		// Logs the raw payload at error level before it is parsed.
		Log.e("==主动取消通知==>", json1);
		initiativeCancel = new TypeToken<ApiJsonResult<HataHanderBean>>() {
		}.getType();
		ApiJsonResult<HataHanderBean> result1 = dataHandlerApi.getAppApiSer().gson.fromJson(json1, initiativeCancel);
		if (result1.getData() != null) {
			// Same stripping as the passive cancel path. Only "<strong>" and the exact
			// "</strong>&nbsp;&nbsp;" sequence are removed.
			String msg = result1.getMessage().replace("<strong>", "").replace("</strong>&nbsp;&nbsp;", "");
			NoticeManager.show("任务已经取消", msg, "messageListView", null);
			
			HataHanderBean hataHanderBean = result1.getData();
			Intent intent = new Intent(context, NoticeActivity.class);
			intent.putExtra("json", hataHanderBean.getTaskId());
			intent.putExtra("type", "initiativeCancel");
			intent.putExtra("message", msg);
			intent.putExtra("title", "任务已经取消");
			intent.putExtra("msgId", hataHanderBean.getMsgId());
			intent.putExtra("notClose", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			insertToDataBase(hataHanderBean, "【任务已经取消】", msg);
		}
	}
	
	/**
	 * Do cmd edited task.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	private void doCmdEditedTask(ChannelHandlerContext ctx, Packet info) throws UnsupportedEncodingException {
		Type editTask;
		//任务被修改通知
		String json3 = new String(info.data, "utf-8");
		editTask = new TypeToken<ApiJsonResult<HataHanderBean>>() {
		}.getType();
		ApiJsonResult<HataHanderBean> result3 = dataHandlerApi.getAppApiSer().gson.fromJson(json3, editTask);
		if (result3.getData() != null) {
			System.out.println("intent----0" + json3);
			HataHanderBean hataHanderBean = result3.getData();
			String msg = result3.getMessage();
			// result3.getMessage() gives the same string as msg, so the notification and the
			// stored record carry the same text.
			NoticeManager.show("任务信息变更", result3.getMessage(), "messageListView", null);
			Intent intent = new Intent(context, NoticeActivity.class);
			intent.putExtra("json", hataHanderBean.getTaskId());
			intent.putExtra("type", "edit");
			intent.putExtra("message", msg);
			intent.putExtra("msgId", hataHanderBean.getMsgId());
			intent.putExtra("title", "任务信息变更");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			insertToDataBase(hataHanderBean, "【任务信息变更】", msg);
			System.out.println("intent----0" + json3);
		}
	}
	
	/**
	 * Do cmd new task notify.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 */
	private void doCmdNewTaskNotify(ChannelHandlerContext ctx, Packet info) {
		try {
			Log.e("=====>", "新任务通知消息");
			String json = new String(info.data, "utf-8");
			Log.e("===json==>", json);
			Long currtimes = System.currentTimeMillis();
			// Acts as a throttle. The server is only asked for a count when NoticeManager accepts
			// the current time, and the time is saved only when the count is above zero, so a zero
			// count leaves the earlier timestamp in place.
			if (NoticeManager.isShowNotice(currtimes)) {
				// Uses the user id, facid and token read from preferences. The count is used at
				// once on the same thread.
				ApiJsonResult<Integer> result = dataHandlerApi.getAppApiSer().getForTaskCount(
						UserInfoPreferences.getmUserInfo(context).getUser_id(), UserInfoPreferences.getmUserInfo(context).getFacid(),
						UserInfoPreferences.getmUserInfo(context).getTokenCode());
				// If result is 1 but data is null, unboxing it for the > 0 test throws, and the
				// catch below drops the packet.
				if (result.getResult() == 1) {
					if (result.getData() > 0) {
						NoticeManager.saveNoticeMils(currtimes);
						NoticeManager.show("新任务通知", "您有新任务点击查看。", "newtask", "" + String.valueOf(result.getData()));
						Intent intent = new Intent();
						intent.setAction("com.talnorex.driver_new_task");
						intent.putExtra("result", result.getData());
						// Receivers get the count as an Integer extra under "result". The
						// notification above carries the same count as a string.
						context.sendBroadcast(intent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Do login.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 */
	private void doLogin(ChannelHandlerContext ctx, Packet info) {
		Type loginType;
		// The intent is created outside the try so the catch can reuse it. Each path sends exactly
		// one broadcast: "2" when the result is valid, and "1" when it is invalid or parsing
		// failed.
		Intent intent = new Intent("com.midedex.yuantong.service.ClientProcessorReceiver");
		try {
			String json = new String(info.data, "utf-8");
			Log.e("====>", json);
			loginType = new TypeToken<ApiJsonResult<Object>>() {
			}.getType();
			ApiJsonResult<Object> apiJsonResult = dataHandlerApi.getAppApiSer().gson.fromJson(json, loginType);
			if (apiJsonResult.isValid()) {
				intent.putExtra("login", "2");
				context.sendBroadcast(intent);
			} else {
				Log.e("=====>", "sendBroad-login-1");
				intent.putExtra("login", "1");
				context.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("=====>", "sendBroad-login-1");
			intent.putExtra("login", "1");
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Do cmd heart beat.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 */
	private void doCmdHeartBeat(ChannelHandlerContext ctx, Packet info) {
		// Decodes with the platform default charset instead of naming UTF-8 as the other handlers
		// do. Nothing is sent back on ctx.
		System.out.println("收到心跳：" + new String(info.data));
	}
	
	/**
	 * Do cmd relogin task.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	private void doCmdReloginTask(ChannelHandlerContext ctx, Packet info) throws UnsupportedEncodingException {
		try {
			String json = new String(info.data, "utf-8");
			Type reLogin;
			reLogin = new TypeToken<ApiJsonResult<Object>>() {
			}.getType();
			// The parsed result is never read, so the re-login screen opens whatever the payload
			// says. A Gson syntax error is unchecked and not caught by this catch; it goes up to
			// doHandler, and then no screen is shown.
			ApiJsonResult result = dataHandlerApi.getAppApiSer().gson.fromJson(json, reLogin);
			// Unlike the task notices, this intent carries the fixed "===" in place of a task id
			// and has no msgId, and nothing is stored in the database.
			context.startActivity(new Intent(context, NoticeActivity.class).
					putExtra("json", "===").putExtra("type", "reLogin").
					putExtra("message", "您的登录状态已改变,请重新登录...").putExtra("title", "登录状态变更").
					setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Do get app api info.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	private void doGetAppApiInfo(ChannelHandlerContext ctx, Packet info) throws UnsupportedEncodingException {
		Type noticType;
		String json = new String(info.data, "utf-8");
		noticType = new TypeToken<ApiJsonResult<NoticBean>>() {
		}.getType();
		ApiJsonResult<NoticBean> result = dataHandlerApi.getAppApiSer().gson.fromJson(json, noticType);
		// Only a notice with non-null data opens PublicNoticActivity, with time, content and title
		// copied from the NoticBean.
		if (result.getData() != null) {
			NoticeManager.show("新通告通知", "您有新公告点击查看。", "publicNotic", null);
			Intent intent = new Intent(context, PublicNoticActivity.class);
			NoticBean noticBean = result.getData();
			intent.putExtra("time", noticBean.getApiTime());
			intent.putExtra("content", noticBean.getApiContent());
			intent.putExtra("title", noticBean.getApiName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Relies on the static MainActivity.mainActivity reference being set. The call runs
			// after startActivity, so an exception here is caught by doHandler without undoing the
			// launch.
			MainActivity.mainActivity.overridePendingTransition(R.anim.out_activity, R.anim.enter_activity);
		}
	}
	
	/**
	 * Do get task status.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 */
	private void doGetTaskStatus(ChannelHandlerContext ctx, Packet info) {
		try {
			Type type;
			String json = new String(info.data, "utf-8");
			type = new TypeToken<ApiJsonResult<HataHanderBean>>() {
			}.getType();
			ApiJsonResult<HataHanderBean> apiJsonResult = dataHandlerApi.getAppApiSer().gson.fromJson(json, type);
			if (apiJsonResult.getData() != null) {
				String msg = apiJsonResult.getMessage();
				// Expects a message made of key=value parts separated by ", ". For example,
				// "no=T100, state=Done" gives taskNumber "T100" and currTaskState "Done". A value
				// that itself holds '=' is cut at that sign, and a message with fewer than two
				// parts or no '=' throws, which the catch below swallows, so nothing is stored.
				String taskNumber = msg.split(", ")[0].split("=")[1];
				String currTaskState = msg.split(", ")[1].split("=")[1];
				
				HataHanderBean hataHanderBean = apiJsonResult.getData();
				// The record is stored, and its 500 ms pause taken, before the broadcast goes out,
				// so receivers can already find the new row.
				insertToDataBase(hataHanderBean, "【任务状态变更】", "任务编号：" + taskNumber + "\n已被管理人员变更为：" + currTaskState + "\t！");
				
				Intent intent = new Intent();
				intent.setAction("com.talnorex.driver_task_has_been_done_by_server");
				intent.putExtra("taskNumber", taskNumber);
				intent.putExtra("currTaskState", currTaskState);
				intent.putExtra("msgId", hataHanderBean.getMsgId());
				intent.putExtra("notClose", true);
				context.sendBroadcast(intent);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Do read status.
	 *
	 * @param ctx  the ctx
	 * @param info the info
	 */
	private void doReadStatus(ChannelHandlerContext ctx, Packet info) {
		try {
			String json = new String(info.data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Insert to data base.
	 *
	 * @param hataHanderBean the hata hander bean
	 * @param type           the type
	 * @param msg            the msg
	 */
	private void insertToDataBase(HataHanderBean hataHanderBean, String type, String msg) {
		// Every record starts unread and is tagged with the bracketed type label given by the
		// caller. The task, message and driver ids come straight from the parsed bean.
		System.out.println("null---0");
		MsgBean msgBean = new MsgBean();
		msgBean.setTaskId(hataHanderBean.getTaskId());
		msgBean.setMsgId(hataHanderBean.getMsgId());
		msgBean.setDriverId(hataHanderBean.getDriverId());
		msgBean.setType(type);
		msgBean.setReaded(false);
		msgBean.setContent(msg);
		// A create time of 0 is treated as missing and replaced by the current time in
		// milliseconds. Any non-zero value is stored as it is.
		msgBean.setTime(hataHanderBean.getMsgCreateTime() == 0 ? System.currentTimeMillis() : hataHanderBean.getMsgCreateTime());
		msgDao.insert(msgBean);
		// This broadcast is sent after every insert, including right after the caller has started
		// a NoticeActivity.
		context.sendBroadcast(new Intent("com.talnorex.driver_destory_notice_activity"));
		
		/*
		发广播，告诉悬浮窗　，未读短息不少于2条，更新视图
		 */
		if (msgDao.queryUnRead().size() >= 2) {
			Intent hindIntent = new Intent("com.midedex.yuantong.service.UploadFloatingReceiver");
			hindIntent.putExtra("msg", "show");
			context.sendBroadcast(hindIntent);
		}
		System.out.println("null---0");
		// 睡500毫秒.
		try {
			// Blocks the calling thread for 500 ms on each stored message. An interrupt ends the
			// wait early and is only printed.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
