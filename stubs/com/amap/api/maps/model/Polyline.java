// Stand-in for the AMap SDK's Polyline: a line on the map, made from its options; remove() takes it off the map.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {

    private final List<Polyline> owner;
    private final PolylineOptions options;

    /** owner is the map's line list this line has been added to. */
    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void remove() {
        owner.remove(this);
    }
}
