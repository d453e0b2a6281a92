/*
 * Shows short toasts centred on screen, either with a custom layout holding the given text or with
 * a string resource in the default toast style.
 */
package com.midedex.yuantong.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.midedex.yuantong.R;

public class ToastUtils {
	
	public static void showTips(Context c,String content){
		Toast toast = new Toast(c);
		LayoutInflater li = LayoutInflater.from(c);
		// The layout is inflated with no parent, so layout attributes on the root of toast_layout
		// are not applied.
		View view = li.inflate(R.layout.toast_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.toast_tv);
		tv.setText(content);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showTips(Context c, int resid){
		Toast toast = Toast.makeText(c, resid , Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
