// Stand-in for the Baidu map SDK's Marker: a point overlay.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;

    Marker(BaiduMap map, LatLng position) {
        super(map);
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    // MarkerOptions takes no extra info from the app, so there is none.
    public Bundle getExtraInfo() {
        return null;
    }
}
