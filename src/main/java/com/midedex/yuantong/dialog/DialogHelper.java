/*
 * Plain Dialog that takes the baseDialog style instead of the default dialog theme.
 */
package com.midedex.yuantong.dialog;

import android.app.Dialog;
import android.content.Context;

import com.midedex.yuantong.R;

/**
 * 基本的DialogUtil
 *
 */
public class DialogHelper extends Dialog {

	public DialogHelper(Context context) {
		super(context, R.style.baseDialog);
	}
}
