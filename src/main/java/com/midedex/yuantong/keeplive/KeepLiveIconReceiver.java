/*
 * Applies FloatingView's broadcasts to the keep-alive overlay. An intent with an "open" string
 * creates the overlay if it is not showing. Any other intent moves it to the x and y extras, which
 * default to 0.
 */
package com.midedex.yuantong.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeepLiveIconReceiver extends BroadcastReceiver {

    private KeepLiveFloatingView keepLiveFloatingView;

    public KeepLiveIconReceiver(KeepLiveFloatingView keepLiveFloatingView) {
        this.keepLiveFloatingView = keepLiveFloatingView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("----soudao");
        if(intent.getStringExtra("open") != null){
            if(!keepLiveFloatingView.isShowing()){
                keepLiveFloatingView.createFloatingView();
            }
        }else {
            // This branch needs the overlay to have been created, since updateViewLayout uses its
            // window params.
            keepLiveFloatingView.updateViewLayout(intent.getIntExtra("x", 0), intent.getIntExtra("y", 0));
        }
    }
}
