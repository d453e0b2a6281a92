/*
 * Reads install details of the fixed package com.midedex.yuantong, whatever the calling context's
 * own package is, and reads the device's ANDROID_ID setting. When that package is not found, the
 * version falls back to "1.0" and the update time to an empty string.
 */
package com.midedex.yuantong.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class SettingUtil {
	
	public static String getVersionName(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "1.0";
		try {
			// If this package is not installed, the exception is logged and the "1.0" default is
			// returned.
			packageInfo = packageManager.getPackageInfo("com.midedex.yuantong", 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static String getIMEI(Context context) {
		// Returns Settings.Secure.ANDROID_ID; this can be null.
		String m_szImei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return m_szImei;
    }
	
	public static String getLastUpdateTime(Context context) {
		
		String date = "";
		try {  
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.midedex.yuantong", 0);  
            long lastUpdateTime = packageInfo.lastUpdateTime;  
            // The millisecond timestamp is passed on as a decimal string, because that is the form
            // DateTimerUtils.getDateStringfromLong takes.
            String updatetime = lastUpdateTime + "";
            date = DateTimerUtils.getDateStringfromLong(updatetime);
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        } 
		return date;
	}
}
