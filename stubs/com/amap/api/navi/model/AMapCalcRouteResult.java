// Stand-in for the AMap navigation SDK's route calculation result: carries its error code (0 when a route was found).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {

    private final int errorCode;

    public AMapCalcRouteResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
