// Stand-in for the AMap location SDK's listener: receives each fix the client reads.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
