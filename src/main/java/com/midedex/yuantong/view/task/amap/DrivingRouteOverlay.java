package com.midedex.yuantong.view.task.amap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.TruckPath;
import com.midedex.yuantong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a truck route on the map: the path as a line, a marker at the start, the end and each
 * through point, and a node marker where each leg of the path begins. Subclasses choose the icons
 * and colours through the get* methods.
 */
public class DrivingRouteOverlay {

    /** Line width in pixels. */
    private static final float ROUTE_WIDTH = 18;
    /** Padding in pixels kept around the route by zoomToSpan. */
    private static final int SPAN_PADDING = 50;
    /** Diameter in pixels of a node icon. */
    private static final int NODE_SIZE = 24;

    private AMap mAMap;
    private TruckPath drivePath;
    private LatLng startPoint;
    private LatLng endPoint;
    private List<LatLonPoint> throughPointList;

    private Marker startMarker;
    private Marker endMarker;
    private List<Marker> throughPointMarkerList = new ArrayList<Marker>();
    private List<Marker> stationMarkers = new ArrayList<Marker>();
    private Polyline routeLine;
    private boolean throughPointMarkerVisible = true;
    private boolean nodeIconVisible = true;

    /**
     * throughPointList may be null when the route has no through points.
     */
    public DrivingRouteOverlay(Context context, AMap amap, TruckPath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPointList) {
        this.mAMap = amap;
        this.drivePath = path;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
        this.throughPointList = throughPointList == null ? new ArrayList<LatLonPoint>() : throughPointList;
    }

    /** Adds the line, the node, through point, start and end markers. */
    public void addToMap() {
        List<LatLonPoint> points = drivePath.getPolyline();
        PolylineOptions options = new PolylineOptions().color(getDriveColor()).width(ROUTE_WIDTH);
        for (LatLonPoint point : points) {
            options.add(toLatLng(point));
        }
        routeLine = mAMap.addPolyline(options);

        // A node where each leg after the first begins.
        for (int i = 1; i < points.size() - 1; i++) {
            Marker node = mAMap.addMarker(new MarkerOptions().position(toLatLng(points.get(i)))
                    .icon(getDriveBitmapDescriptor()));
            node.setVisible(nodeIconVisible);
            stationMarkers.add(node);
        }
        for (LatLonPoint point : throughPointList) {
            Marker through = mAMap.addMarker(new MarkerOptions().position(toLatLng(point))
                    .icon(getThroughPointBitmapDescriptor()));
            through.setVisible(throughPointMarkerVisible);
            throughPointMarkerList.add(through);
        }
        addStartAndEndMarker();
    }

    protected void addStartAndEndMarker() {
        startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint).icon(getStartBitmapDescriptor()));
        endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).icon(getEndBitmapDescriptor()));
    }

    /** Takes everything addToMap added off the map. */
    public void removeFromMap() {
        if (routeLine != null) {
            routeLine.remove();
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        for (Marker marker : throughPointMarkerList) {
            marker.remove();
        }
        stationMarkers.clear();
        throughPointMarkerList.clear();
    }

    /** Moves the camera so the whole route is in view. */
    public void zoomToSpan() {
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(), SPAN_PADDING));
    }

    protected LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(startPoint);
        builder.include(endPoint);
        for (LatLonPoint point : throughPointList) {
            builder.include(toLatLng(point));
        }
        for (LatLonPoint point : drivePath.getPolyline()) {
            builder.include(toLatLng(point));
        }
        return builder.build();
    }

    /** Shows or hides the node markers, also those already on the map. */
    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
        for (Marker marker : stationMarkers) {
            marker.setVisible(visible);
        }
    }

    /** Shows or hides the through point markers, also those already on the map. */
    public void setThroughPointIconVisibility(boolean visible) {
        throughPointMarkerVisible = visible;
        for (Marker marker : throughPointMarkerList) {
            marker.setVisible(visible);
        }
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_strat);
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_des);
    }

    private BitmapDescriptor getThroughPointBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_mid);
    }

    protected BitmapDescriptor getDriveBitmapDescriptor() {
        return nodeIcon(getDriveColor());
    }

    protected BitmapDescriptor getBusBitmapDescriptor() {
        return nodeIcon(getBusColor());
    }

    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return nodeIcon(getWalkColor());
    }

    protected int getDriveColor() {
        return Color.parseColor("#537edc");
    }

    protected int getBusColor() {
        return Color.parseColor("#0066ff");
    }

    protected int getWalkColor() {
        return Color.parseColor("#6db74d");
    }

    /** A filled circle of the given colour with a white rim. */
    private static BitmapDescriptor nodeIcon(int color) {
        Bitmap bitmap = Bitmap.createBitmap(NODE_SIZE, NODE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(NODE_SIZE / 2f, NODE_SIZE / 2f, NODE_SIZE / 2f, paint);
        paint.setColor(color);
        canvas.drawCircle(NODE_SIZE / 2f, NODE_SIZE / 2f, NODE_SIZE / 2f - 3, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
