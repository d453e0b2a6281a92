// Stand-in's own: the small place list (com/amap/api/services/places.txt) that input tips and POI search look words up in.
package com.amap.api.services.core;

import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceList {

    private static List<PoiItem> places;

    private PlaceList() {
    }

    /** The places, read once: one a line, tab-separated name, address, lat, lng, city, district. */
    public static synchronized List<PoiItem> all() {
        if (places == null) {
            List<PoiItem> read = new ArrayList<PoiItem>();
            InputStream in = PlaceList.class.getResourceAsStream("/com/amap/api/services/places.txt");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    read.add(new PoiItem(f[0], f[1], new LatLonPoint(Double.parseDouble(f[2]),
                            Double.parseDouble(f[3])), f[4], f[5]));
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the place list", e);
            }
            places = Collections.unmodifiableList(read);
        }
        return places;
    }

    /** True when city is empty or names the place's city ("上海" matches "上海市"). */
    public static boolean inCity(PoiItem place, String city) {
        return city == null || city.isEmpty() || place.getCityName().contains(city)
                || city.contains(place.getCityName());
    }

    /** Great-circle distance in metres. */
    public static float distance(LatLonPoint a, LatLonPoint b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }
}
