/*
 * Shows notifications with the app's own icon and bundled sound, hands out notification ids,
 * clears notifications and checks whether notifications are allowed. pushNotify takes the next id
 * from a static counter shared by every caller and passes it to notify. On Android O and later,
 * notify first registers a channel named after the package, then builds the notification.
 * cancelAll resets the counter, but only when ids have been issued since the last reset.
 * isNotificationEnabled reads the app-op through reflection and answers true whenever that lookup
 * fails.
 */
package com.midedex.yuantong.utils;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.midedex.yuantong.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtil {
	
	/**
	 * Notification id 默认值
	 */
	private static final int DEFAULT_NOTIFICATION_ID = 5000;
	
	/**
	 * Notification Id 累积值
	 */
	private static int notificationId = DEFAULT_NOTIFICATION_ID; 
	
	/**
	 * 获取新增notificationId
	 */
	public static int getNewNotificationId() {
		// The counter is incremented before it is returned, so the first id handed out is 5001,
		// never the default value itself.
		notificationId++;
		return notificationId;
	}
	
	/**
	 * 弹出通知栏消息提醒,不用手动设置notificationId
	 * 
	 * @param context		上下文
	 * @param title			通知栏标题
	 * @param message		通知栏内容
	 * @param showView
	 * @param taskNumber
	 * @param pendingIntent 点击跳转的数据
	 */
	public static void pushNotify(Context context, String title, String message, String showView, String taskNumber, PendingIntent pendingIntent) {
		// A null context or title drops the notification silently, before any id is used up.
		if (context == null || title == null) {
			return;
		}
		notify(context, getNewNotificationId(), title, message, showView, taskNumber, pendingIntent);
	}

	/**
	 * 弹出通知栏消息提醒,需手动设置notificationId
	 * 
	 * @param context		上下文
	 * @param notificationId 消息id
	 * @param title			通知栏标题
	 * @param message		通知栏内容
	 * @param showView
	 * @param taskNumber
	 * @param pendingIntent 点击跳转的数据
	 */
	public static void notify(Context context, int notificationId, String title, String message, String showView, String taskNumber ,PendingIntent pendingIntent) {
		if (context == null || title == null) {
			return;
		}
		System.out.println("intent----2");
		// The package name serves as the channel's visible name here and as the channel id below,
		// so every call reuses one channel.
		String appName = context.getPackageName();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = context.getPackageName();
			NotificationChannel mChannel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_MAX);
			mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 600});
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			// Android keeps a channel's behaviour settings from its first creation, so changing
			// the vibration or light values here does not alter a channel that already exists.
			notificationManager.createNotificationChannel(mChannel);
			Notification.Builder builder = new Notification.Builder(context, channelId)
					.setSmallIcon(R.drawable.yuantong_icon)
					.setContentTitle(title)
					.setContentText(message)
					.setContentIntent(pendingIntent)
					.setSound(Uri.parse("android.resource://" + context.getPackageName() +"/"+R.raw.notice))
					.setDefaults(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT)
					.setAutoCancel(true);
			// A null intent leaves the notification with no tap action; auto-cancel removes the
			// notification when it is tapped.
			if (pendingIntent != null) {
				builder.setContentIntent(pendingIntent);
			}
			notification = builder.build();
		} else {
			// Below Android O, the support-library compat builder is used; its chained setters
			// return the base builder type, hence the cast back.
			NotificationCompat.Builder builder= (NotificationCompat.Builder) new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.yuantong_icon)
					.setContentTitle(title)
					.setContentText(message)
					.setContentIntent(pendingIntent)
					.setSound(Uri.parse("android.resource://" + context.getPackageName() +"/"+R.raw.notice))
					.setDefaults(0)
					.setAutoCancel(true);
			if (pendingIntent != null) {
				builder.setContentIntent(pendingIntent);
			}
			notification = builder.build();// 获取构建好的Notification
		}
		System.out.println("intent----4");
		// Posting with an id that is already showing replaces that notification instead of adding
		// another.
		notificationManager.notify(notificationId, notification);
		System.out.println("intent----5");
	}

	/**
	 * 取消消息通知
	 * 
	 * @param context
	 */
	public static void cancelAll(Context context) {
		// When no id has been issued since the last reset, nothing is cancelled, including
		// notifications posted through notify with ids the caller chose.
		if (notificationId != DEFAULT_NOTIFICATION_ID) {
			notificationId = DEFAULT_NOTIFICATION_ID;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
		}
	}

	/**
	 * 获取通知权限,通过反射调用AppOpsManager判断是否开启了通知
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public static boolean isNotificationEnabled(Context context) {
		String CHECK_OP_NO_THROW = "checkOpNoThrow";
		String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

		try {
			Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
					String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

			AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			// The field is static, so the argument to get is ignored and this just reads the
			// constant's int value.
			int value = (Integer)opPostNotificationValue.get(Integer.class);
			int uid = context.getApplicationInfo().uid;
			String pkg = context.getApplicationContext().getPackageName();
			// Only MODE_ALLOWED counts as enabled; any other mode returned by the app-op check
			// gives false.
			return ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every failure path ends here, so callers treat an unknown state as enabled.
		return true;
	}
}
