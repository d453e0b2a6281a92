// Stand-in for the AMap SDK's AMap: keeps the markers, lines, camera and settings of one MapView and calls the touch and click listeners set on it. The camera uses the Web Mercator projection with 256-pixel tiles.
package com.amap.api.maps;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;
    /** A touch that moves less than this many pixels between down and up is a tap. */
    private static final float TAP_SLOP = 16;

    private final View view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    LatLng target = new LatLng(39.909187, 116.397455);
    float zoom = 10;
    private boolean myLocationEnabled;
    private int myLocationType;
    private OnMapTouchListener touchListener;
    private OnMapClickListener clickListener;
    private float downX;
    private float downY;

    AMap(View view) {
        this.view = view;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.clickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
        this.myLocationType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /** With moveToCenter the camera is moved to fit all the new markers. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> optionsList, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<Marker>();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (MarkerOptions options : optionsList) {
            added.add(addMarker(options));
            bounds.include(options.getPosition());
        }
        if (moveToCenter && !optionsList.isEmpty()) {
            animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 0));
        }
        return added;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void animateCamera(CameraUpdate update) {
        if (update.bounds == null) {
            target = update.target;
            zoom = update.zoom;
            return;
        }
        LatLng sw = update.bounds.southwest;
        LatLng ne = update.bounds.northeast;
        // Size of the bounds in pixels at zoom 0, against the free part of the view.
        double spanX = Math.max(x(ne.longitude) - x(sw.longitude), 1e-9);
        double spanY = Math.max(y(sw.latitude) - y(ne.latitude), 1e-9);
        double fit = Math.min((width() - 2 * update.padding) / spanX, (height() - 2 * update.padding) / spanY);
        zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
    }

    /** Passes every touch to the touch listener and a tap, as a map point, to the click listener. */
    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && clickListener != null
                && Math.hypot(event.getX() - downX, event.getY() - downY) < TAP_SLOP) {
            clickListener.onMapClick(fromScreen(event.getX(), event.getY()));
        }
    }

    private LatLng fromScreen(float sx, float sy) {
        double scale = Math.pow(2, zoom);
        double px = x(target.longitude) + (sx - width() / 2.0) / scale;
        double py = y(target.latitude) + (sy - height() / 2.0) / scale;
        double lng = px / 256 * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / 256))));
        return new LatLng(lat, lng);
    }

    /** Web Mercator x and y, in pixels of a 256-pixel world at zoom 0. */
    private static double x(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    private static double y(double latitude) {
        double phi = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * 256;
    }

    /** The view's size, or the screen's before the view has been laid out. */
    private int width() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
    }

    private int height() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
    }
}
