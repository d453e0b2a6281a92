/*
 * Hides the soft keyboard by asking the input method service to drop it from the focused view's
 * window; with no focused view nothing happens.
 */
package com.midedex.yuantong.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

    // 隐藏软键盘 of the activity's focused view, if any
    public static void hide(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
