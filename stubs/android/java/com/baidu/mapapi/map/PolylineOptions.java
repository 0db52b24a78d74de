// Stand-in for the Baidu map SDK's PolylineOptions: the line's points and focus; the look is accepted
// and ignored, as nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private boolean focus;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions focus(boolean focus) {
        this.focus = focus;
        return this;
    }

    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions dottedLine(boolean dotted) {
        return this;
    }

    public PolylineOptions keepScale(boolean keepScale) {
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions customTexture(BitmapDescriptor texture) {
        return this;
    }

    @Override
    Overlay toOverlay(BaiduMap map) {
        return new Polyline(map, points, focus);
    }
}
