package com.midedex.yuantong.view.task.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the navigation screen. The subclass sets the content view, mAMapNaviView and the points
 * (mStartLatlng, mEndLatlng, sList, eList, mWayPointList) in its onCreate; once the navigation
 * engine is ready, the route is calculated from those lists. mTtsManager speaks navigation text.
 */
public class NavigationBaseActivity extends Activity implements AMapNaviListener, AMapNaviViewListener {

    private static final String TAG = "NavigationBaseActivity";

    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;
    protected TtsManager mTtsManager;
    protected NaviLatLng mStartLatlng;
    protected NaviLatLng mEndLatlng;
    protected final List<NaviLatLng> sList = new ArrayList<NaviLatLng>();
    protected final List<NaviLatLng> eList = new ArrayList<NaviLatLng>();
    protected final List<NaviLatLng> mWayPointList = new ArrayList<NaviLatLng>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTtsManager = new TtsManager(getApplicationContext());
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    /**
     * Also called by the subclass on arrival, so a second call must do no harm.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapNaviView.onDestroy();
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
        mTtsManager.destroy();
    }

    @Override
    public void onInitNaviSuccess() {
        mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, 0);
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
        Log.i(TAG, "route calculated");
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult result) {
        Log.e(TAG, "route calculation failed, error code " + result.getErrorCode());
    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onArriveDestination() {
        Log.i(TAG, "arrived");
    }

    @Override
    public void onNaviViewLoaded() {
        Log.i(TAG, "navigation view loaded");
    }

    /**
     * Speaks navigation text in Chinese with Android's TextToSpeech. Text that comes before the
     * engine is ready is dropped. Added as an engine listener it has nothing of its own to do: the
     * activity hands it the text.
     */
    protected static class TtsManager implements AMapNaviListener {

        private final Context context;
        private TextToSpeech tts;
        private boolean ready;

        TtsManager(Context context) {
            this.context = context;
        }

        public void init() {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    ready = status == TextToSpeech.SUCCESS;
                    if (ready) {
                        tts.setLanguage(Locale.CHINA);
                    }
                }
            });
        }

        /** Queued after what is being spoken. */
        public void startSpeaking(String text) {
            if (ready) {
                tts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(text.hashCode()));
            }
        }

        public void destroy() {
            if (tts != null) {
                tts.shutdown();
                tts = null;
                ready = false;
            }
        }

        @Override
        public void onInitNaviSuccess() {
        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
        }

        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult result) {
        }

        @Override
        public void onGetNavigationText(int type, String text) {
        }

        @Override
        public void onArriveDestination() {
        }
    }
}
