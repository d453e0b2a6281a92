// Stand-in for the AMap location SDK's AMapLocation: an Android Location plus an error code and the place names the device could give (empty when it gives none).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** 0 is a valid fix; any other code is a failure described by errorInfo. */
    int errorCode;
    String errorInfo = "";
    String city = "";
    String cityCode = "";
    String address = "";

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }
}
