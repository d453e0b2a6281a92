// Stand-in for the AMap SDK's Marker: a marker on the map, made from its options; remove() takes it off the map.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> owner;
    private final MarkerOptions options;
    private boolean visible = true;

    /** owner is the map's marker list this marker has been added to. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
