// Stand-in for the AMap search SDK's truck path: length in metres, duration in seconds and the points it runs through.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class TruckPath {

    private final float distance;
    private final long duration;
    private final List<LatLonPoint> polyline;

    TruckPath(float distance, long duration, List<LatLonPoint> polyline) {
        this.distance = distance;
        this.duration = duration;
        this.polyline = polyline;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    /** Start, way points and end, in order. */
    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
