// Stand-in for the Baidu map SDK's Projection: maps screen pixels to LatLng around the map centre
// (Web-Mercator scale: 256 px show 360 degrees of longitude at zoom 0).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    static final double PX_PER_DEGREE_AT_ZOOM_0 = 256 / 360.0;
    private final MapView view;
    private final MapStatus status;
    private final Rect padding;

    Projection(MapView view, MapStatus status, Rect padding) {
        this.view = view;
        this.status = status;
        this.padding = padding;
    }

    public LatLng fromScreenLocation(Point point) {
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        // The centre sits in the middle of the padded window.
        double cx = origin[0] + (padding.left + view.getWidth() - padding.right) / 2.0;
        double cy = origin[1] + (padding.top + view.getHeight() - padding.bottom) / 2.0;
        double degPerPx = 1 / (PX_PER_DEGREE_AT_ZOOM_0 * Math.pow(2, status.zoom));
        double lat = status.target.latitude - (point.y - cy) * degPerPx * Math.cos(Math.toRadians(status.target.latitude));
        return new LatLng(lat, status.target.longitude + (point.x - cx) * degPerPx);
    }
}
