package com.midedex.yuantong.keeplive;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * A one-pixel activity shown while the screen is off, so the process counts as having a visible
 * activity. KeepLiveReceiver finishes it when the screen comes on. If it is paused without
 * finishing, isOnPause tells KeepLiveService to start it again.
 */
public class KeepLiveActivity extends Activity {

    /**
     * True after a pause that was not the activity finishing; KeepLiveService clears it when it
     * restarts the activity.
     */
    public static boolean isOnPause = false;

    private static WeakReference<KeepLiveActivity> current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // Touches outside the pixel go to the windows behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        current = new WeakReference<KeepLiveActivity>(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = !isFinishing();
    }

    @Override
    protected void onDestroy() {
        if (current != null && current.get() == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Finishes the shown instance, if there is one.
     */
    static void close() {
        KeepLiveActivity activity = current == null ? null : current.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
