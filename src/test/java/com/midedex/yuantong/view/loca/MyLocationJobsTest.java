package com.midedex.yuantong.view.loca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.service.MainService;
import com.talnorex.ormlite.dao.PathModelDao;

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
 * when the app takes a new fix; location tracking stores each fix once and sends it.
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

        // The driver moves; the next fix the app takes (MainService asks on its timer) moves the
        // marker, is stored once, and goes to the server with the user and car.
        AppDriver.fix(31.3001, 121.5002);
        AppDriver.idleUntil(() -> Math.abs(onlyMarker(map).latitude - 31.3001) < 1e-6, 30000);
        assertEquals(121.5002, onlyMarker(map).longitude, 1e-6);
        AppDriver.idle(1000);
        assertEquals(1, new PathModelDao(AppDriver.app()).countOf());
        AppDriver.idleUntil(() -> lastGps().has("latitude") && lastGps().get("latitude").getAsDouble() == 31.3001, 30000);
        assertEquals("101", lastGps().get("user_id").getAsString());
        assertEquals("201", lastGps().get("car_id").getAsString());
        assertEquals(121.5002, lastGps().get("longitude").getAsDouble(), 1e-6);

        location.findViewById(R.id.my_location_back).performClick();
        assertTrue(location.isFinishing());
    }

    /** The last position the server got on the push socket ({} before any). */
    private static JsonObject lastGps() {
        try {
            JsonElement last = AppDriver.dispatch("state").getAsJsonObject("data").get("lastGps");
            return last == null || last.isJsonNull() ? new JsonObject() : last.getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
