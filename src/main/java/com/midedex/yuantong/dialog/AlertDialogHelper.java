/*
 * AlertDialog builder whose dialogs all use the baseDialog style instead of the default theme.
 */
package com.midedex.yuantong.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.midedex.yuantong.R;

/**
 * 基本的DialogUtil
 *
 */
public class AlertDialogHelper extends AlertDialog.Builder {

	public AlertDialogHelper(Context context) {
		super(context, R.style.baseDialog);
	}
}
