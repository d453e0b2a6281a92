package com.midedex.yuantong.view.loca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.service.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

/**
 * My location from the side menu: the last fix the app stored, as one marker on the map, moved
 * when the app takes a new fix.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationJobsTest {

    private ServiceController<MainService> service;

    @Before
    public void server() throws Exception {
        AppDriver.startServer();
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        AppDriver.stopServer();
    }

    @Test
    public void myLocationShowsTheStoredFixAndFollowsNewOnes() throws Exception {
        MainActivity main = AppDriver.loginToMain();
        service = AppDriver.service(MainService.class, 10000);
        main.showMenu();
        main.findViewById(R.id.home_menu_location_layout).performClick();
        // (past the notice board of the start)
        LocationActivity location = AppDriver.followPast(LocationActivity.class, 20000);
        AMap map = ((MapView) location.findViewById(R.id.map)).getMap();

        // The fix the start took.
        LatLng shown = onlyMarker(map);
        assertEquals(AppDriver.LAT, shown.latitude, 1e-6);
        assertEquals(AppDriver.LNG, shown.longitude, 1e-6);

        // The driver moves; the next fix the app takes (the broadcast its screens ask for a fix
        // with) moves the marker.
        AppDriver.fix(31.3001, 121.5002);
        AppDriver.app().sendBroadcast(new Intent("com.midedex.yuantong.service.PositioningBroadCastReceiver"));
        AppDriver.idleUntil(() -> Math.abs(onlyMarker(map).latitude - 31.3001) < 1e-6, 10000);
        assertEquals(121.5002, onlyMarker(map).longitude, 1e-6);

        location.findViewById(R.id.my_location_back).performClick();
        assertTrue(location.isFinishing());
    }

    /** The position of the map's one marker (the map stand-in keeps its markers to itself). */
    @SuppressWarnings("unchecked")
    private static LatLng onlyMarker(AMap map) {
        try {
            Field markers = AMap.class.getDeclaredField("markers");
            markers.setAccessible(true);
            List<Marker> list = (List<Marker>) markers.get(map);
            assertEquals(1, list.size());
            Field options = Marker.class.getDeclaredField("options");
            options.setAccessible(true);
            return ((MarkerOptions) options.get(list.get(0))).getPosition();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
