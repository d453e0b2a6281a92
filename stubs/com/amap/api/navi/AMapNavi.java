// Stand-in for the AMap navigation engine: a route is the straight legs between the given points, measured by great-circle distance with a duration from a set speed; during navigation it follows the device's GPS (Android's LocationManager) until the destination is reached, and calls its listeners on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapNavi {

    /** Error code of a route that lacks its start or its end. */
    private static final int ERROR_NO_POINTS = 2;
    /** Assumed average speed of the vehicle, metres per second (40 km/h). */
    private static final float SPEED = 40 / 3.6f;
    /** A fix this close to the end, in metres, is arrival. */
    private static final float ARRIVAL_DISTANCE = 50;
    /** Type of the navigation texts this engine sends. */
    private static final int TEXT_TYPE = 1;

    private static AMapNavi instance;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    /** The points of the current route: start, way points, end. */
    private final List<NaviLatLng> route = new ArrayList<NaviLatLng>();
    private float routeLength;
    private boolean reCalculateRouteForYaw = true;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            NaviLatLng end = route.get(route.size() - 1);
            if (distance(location.getLatitude(), location.getLongitude(), end) <= ARRIVAL_DISTANCE) {
                stopNavi();
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    listener.onGetNavigationText(TEXT_TYPE, "已到达目的地，本次导航结束");
                    listener.onArriveDestination();
                }
            }
        }
    };

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context.getApplicationContext());
        }
        return instance;
    }

    /** Listeners added before the caller returns hear onInitNaviSuccess. */
    private AMapNavi(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
    }

    /** Uses the first start, the way points and the last end; strategy does not change the route. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        route.clear();
        if (from.isEmpty() || to.isEmpty()) {
            post(false, ERROR_NO_POINTS);
            return false;
        }
        route.add(from.get(0));
        if (wayPoints != null) {
            route.addAll(wayPoints);
        }
        route.add(to.get(to.size() - 1));
        return reCalculateRoute(strategy);
    }

    /** Measures the current route again; false when there is none yet. */
    public boolean reCalculateRoute(int strategy) {
        if (route.size() < 2) {
            return false;
        }
        routeLength = 0;
        for (int i = 1; i < route.size(); i++) {
            NaviLatLng a = route.get(i - 1);
            routeLength += distance(a.getLatitude(), a.getLongitude(), route.get(i));
        }
        post(true, 0);
        return true;
    }

    public void setReCalculateRouteForYaw(boolean enabled) {
        this.reCalculateRouteForYaw = enabled;
    }

    /** Announces the route and follows GPS fixes until the end is reached; the type is not used. */
    public boolean startNavi(int type) {
        if (route.size() < 2) {
            return false;
        }
        String text = String.format(Locale.CHINA, "开始导航，全程约%.1f公里，预计%d分钟",
                routeLength / 1000, Math.round(routeLength / SPEED / 60));
        for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
            listener.onGetNavigationText(TEXT_TYPE, text);
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener,
                    Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e("AMapNavi", "no GPS for navigation: " + e.getMessage());
        }
        return true;
    }

    public void stopNavi() {
        locationManager.removeUpdates(gpsListener);
    }

    /** Stops navigation and drops the engine; the next getInstance makes a new one. */
    public void destroy() {
        stopNavi();
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void post(final boolean success, final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapCalcRouteResult result = new AMapCalcRouteResult(errorCode);
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    if (success) {
                        listener.onCalculateRouteSuccess(result);
                    } else {
                        listener.onCalculateRouteFailure(result);
                    }
                }
            }
        });
    }

    private static float distance(double latitude, double longitude, NaviLatLng to) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, to.getLatitude(), to.getLongitude(), result);
        return result[0];
    }
}
