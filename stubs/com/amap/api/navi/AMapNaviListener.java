// Stand-in for the AMap navigation SDK's listener: the engine's calls back for start-up, route calculation, spoken navigation text and arrival.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;

public interface AMapNaviListener {

    void onInitNaviSuccess();

    void onCalculateRouteSuccess(AMapCalcRouteResult result);

    void onCalculateRouteFailure(AMapCalcRouteResult result);

    void onGetNavigationText(int type, String text);

    void onArriveDestination();
}
