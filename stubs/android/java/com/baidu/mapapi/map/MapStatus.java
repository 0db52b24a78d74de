// Stand-in for the Baidu map SDK's MapStatus: the map's centre, zoom level and window (pixels).
package com.baidu.mapapi.map;

import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final Rect winRound;

    MapStatus(LatLng target, float zoom, Rect winRound) {
        this.target = target;
        this.zoom = zoom;
        this.winRound = winRound;
    }
}
