/*
 * Answers connectivity questions for the app: whether any network, Wi-Fi or mobile data is
 * available, which of the class's type constants fits the active connection, and a label combining
 * the carrier name with its 2G/3G/4G generation. A null context gives false, NONE_TYPE or the
 * fallback text. The system services and NetworkInfo objects live in static fields that each call
 * overwrites, and isWIFIConnected depends on isNetworkConnected having just refreshed
 * curNetworkInfo.
 */
package com.midedex.yuantong.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkStateUtil {

	/**
	 * These statics are shared by all methods and callers; each method reassigns the field it uses
	 * before reading it.
	 */
	static ConnectivityManager connectivityManager = null;
	static TelephonyManager telephonyManager = null;
	static NetworkInfo curNetworkInfo = null;
	static NetworkInfo wifiNetworkInfo = null;
	static NetworkInfo mobileNetworkInfo = null;

	/**
	 * Return codes of getNetworkTyoe; NONE_TYPE covers no active network as well as any type other
	 * than mobile or Wi-Fi.
	 */
	public static final int NONE_TYPE = -1;
	public static final int WIFI_TYPE = 0;
	public static final int WAP_TYPE = 1;
	public static final int NET_TYPE = 2;

	public static boolean isNetworkConnected(Context context){
		if(context != null){
			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			curNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if(curNetworkInfo != null){
				return curNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public static boolean isWIFIAvailable(Context context){
		if(context != null){
			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifiNetworkInfo != null){
				return wifiNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public static boolean isWIFIConnected(Context context){
		boolean flag = false;
		// The short-circuit makes isNetworkConnected run first, and its true result guarantees it
		// just stored a non-null active NetworkInfo in curNetworkInfo for the type check below.
		if(context != null && isNetworkConnected(context)){
			if(curNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
				flag = true;
			}
		}
		return flag;
	}

	public static boolean isMobileAvailable(Context context){
		if(context != null){
			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(mobileNetworkInfo != null){
				return mobileNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public static int getNetworkTyoe(Context context) {
		if(context != null){
			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			curNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if(curNetworkInfo != null){
				switch (curNetworkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:	// 3G or WAP
					String typeName = curNetworkInfo.getExtraInfo();
					// For mobile connections the extra info is the access point name, and it picks
					// NET_TYPE or WAP_TYPE: "Internet" lowercases to "internet", which contains
					// "net", giving NET_TYPE, while a null or other name gives WAP_TYPE.
					if(typeName != null && typeName.toLowerCase().contains("net")){
						return NET_TYPE;
					}else{
						return WAP_TYPE;
					}
				case ConnectivityManager.TYPE_WIFI:		// WIFI
					return WIFI_TYPE;
				default:
					break;
				}
			}
		}
		return NONE_TYPE;
	}

	public static String getOperatorNetworkType(Context context) {
		if(context != null){
			telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telephonyManager.getNetworkOperatorName();
			// Types not listed, such as an unknown type, fall out of the switch, so the fallback
			// text is returned for them as well as for a null context.
			switch (telephonyManager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:// 2G
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
					// The operator name is kept as given with the generation appended, so an
					// operator name "X" on EDGE yields "X2G".
					return operator + "2G";
				// 3G
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return operator + "3G";
				/* NETWORK_TYPE_LTE 4G */
				case TelephonyManager.NETWORK_TYPE_LTE:
					return operator + "4G";
			}
		}
		return "请插入SIM卡";
	}
}
