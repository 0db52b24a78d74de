// Stand-in for the Baidu map SDK's Polyline: a line overlay through its points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    private List<LatLng> points;
    private boolean focus;

    Polyline(BaiduMap map, List<LatLng> points, boolean focus) {
        super(map);
        this.points = points;
        this.focus = focus;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }
}
