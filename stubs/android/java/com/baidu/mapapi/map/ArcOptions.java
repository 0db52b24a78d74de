// Stand-in for the Baidu map SDK's ArcOptions: an arc through three points; as nothing is drawn,
// it becomes a plain Overlay and its look is ignored.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class ArcOptions extends OverlayOptions {
    public ArcOptions points(LatLng start, LatLng middle, LatLng end) {
        return this;
    }

    public ArcOptions color(int color) {
        return this;
    }

    public ArcOptions width(int width) {
        return this;
    }

    @Override
    Overlay toOverlay(BaiduMap map) {
        return new Overlay(map);
    }
}
