// Stand-in for the AMap navigation SDK's view listener: told when the navigation view is ready.
package com.amap.api.navi;

public interface AMapNaviViewListener {

    void onNaviViewLoaded();
}
