/*
 * Sets up a turn-by-turn navigation screen for a task. It picks the start and end points from the
 * task's state and the intent extras, asks the navigation engine to calculate a route, and starts
 * guidance once that route succeeds. The start point always comes from the position held in the
 * app's shared path model. mStartLatlng, mEndLatlng, mWayPointList, sList, eList, mAMapNavi and
 * mTtsManager are inherited, and they carry the chosen points and the engine between onCreate and
 * the route callbacks. Spoken guidance flows from the engine through onGetNavigationText to the
 * TTS manager, which is also registered as a navigation listener.
 */
package com.midedex.yuantong.view.task.navigation;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.talnorex.api.entity.PathModel;
import com.talnorex.entity.TaskBean;

public class NavigationActivity extends NavigationBaseActivity {
    private TaskBean taskBean;
    private PathModel pathModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        mTtsManager.init();
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);

        taskBean = (TaskBean) getIntent().getSerializableExtra("task");
        pathModel = MainApplication.getInstance().dataHandlerApi.getAppDataPackage().getPathModel();

        AMapNaviViewOptions options = mAMapNaviView.getViewOptions();

        // State "2" routes from the stored position to the fault point. Every other state routes
        // to the destination, with an optional middle stop. Missing coordinate extras default to
        // 0.
        if ("2".equals(taskBean.getCurrent_state())) {
            double faultLat = getIntent().getDoubleExtra("faultLat", 0);
            double faultLng = getIntent().getDoubleExtra("faultLng", 0);

            options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_res));
            options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_fault));

            mStartLatlng = new NaviLatLng(pathModel.getLatitude(), pathModel.getLongitude());
            mEndLatlng = new NaviLatLng(faultLat, faultLng);
        } else {
            double desLat = getIntent().getDoubleExtra("desLat", 0);
            double desLng = getIntent().getDoubleExtra("desLng", 0);
            double midLat = getIntent().getDoubleExtra("midLat", -1);
            double midLng = getIntent().getDoubleExtra("midLng", -1);

            options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_fault));
            options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_des));

            mStartLatlng = new NaviLatLng(pathModel.getLatitude(), pathModel.getLongitude());
            mEndLatlng = new NaviLatLng(desLat, desLng);

            // The -1 defaults mean no middle stop was passed. A waypoint is added only when both
            // values are zero or more.
            if (midLat >= 0 && midLng >= 0) {
                options.setWayPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_mid));
                NaviLatLng naviLatLng = new NaviLatLng(midLat, midLng);
                mWayPointList.add(naviLatLng);
            }
        }

        // The lists are cleared first, so each onCreate leaves exactly one start point and one end
        // point in them.
        sList.clear();
        eList.clear();
        sList.add(mStartLatlng);
        eList.add(mEndLatlng);

        options.setCrossDisplayShow(false);
        options.setSettingMenuEnabled(false);
        options.setCameraInfoUpdateEnabled(true);
        options.setModeCrossDisplayShow(true);
        options.setReCalculateRouteForYaw(true);
        options.setMonitorCameraEnabled(true);
        options.setTilt(90);

        mAMapNaviView.setViewOptions(options);

        // Guidance does not start here. It starts in onCalculateRouteSuccess, once this
        // calculation reports success.
        mAMapNavi.reCalculateRoute(1);
        mAMapNavi.setReCalculateRouteForYaw(true);
        mAMapNavi.addAMapNaviListener(mTtsManager);
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        super.onCalculateRouteSuccess(aMapCalcRouteResult);
        mAMapNavi.startNavi(1);
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        mTtsManager.startSpeaking(text);
    }

    @Override
    public void onArriveDestination() {
        super.onArriveDestination();
        super.onDestroy();
    }

}
