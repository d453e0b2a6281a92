// Stand-in for the AMap location SDK's client: reads the device's position from Android's LocationManager (GPS provider, on the main looper) and hands each fix to its listener.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    /** Error codes of failed fixes. */
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_PROVIDER = 13;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean firstFixPending;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * As a device's location service does, the first fix comes some time after the start: the last
     * known GPS fix, if any, one option interval later (starts meanwhile wait for the same fix);
     * after it (or without it) updates come every option interval, or only the first one for a
     * once-only option.
     */
    public void startLocation() {
        try {
            final Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                if (!firstFixPending) {
                    firstFixPending = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            firstFixPending = false;
                            deliver(last);
                        }
                    }, option.getInterval());
                }
                if (option.isOnceLocation()) {
                    return;
                }
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0,
                    gpsListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            fail(ERROR_NO_PERMISSION, "no location permission: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            fail(ERROR_NO_PROVIDER, "no GPS provider: " + e.getMessage());
        }
    }

    /** Stops the updates, and a first fix that is still pending. */
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
        firstFixPending = false;
        locationManager.removeUpdates(gpsListener);
    }

    /** Releases the client: no fix reaches its listener any more. */
    public void onDestroy() {
        stopLocation();
    }

    private void deliver(Location location) {
        if (option.isOnceLocation()) {
            locationManager.removeUpdates(gpsListener);
        }
        AMapLocation result = new AMapLocation(location);
        // City and address come from the device's geocoder where it has one.
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(
                        location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    result.city = address.getLocality() == null ? "" : address.getLocality();
                    result.address = address.getAddressLine(0) == null ? "" : address.getAddressLine(0);
                }
            } catch (IOException e) {
                // no place names then
            }
        }
        listener.onLocationChanged(result);
    }

    private void fail(int code, String info) {
        final AMapLocation result = new AMapLocation(code, info);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(result);
            }
        });
    }
}
