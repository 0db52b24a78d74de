// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom, or a box to fit.
package com.baidu.mapapi.map;

import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    // Either the size (px) to fit the bounds into, or (fitPadding) the paddings inside the window.
    private final int left, top, right, bottom;
    private final boolean fitPadding;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds, int left, int top, int right, int bottom, boolean fitPadding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.fitPadding = fitPadding;
    }

    MapStatus apply(MapStatus old, Rect mapPadding) {
        if (bounds == null) {
            return new MapStatus(target != null ? target : old.target, zoom != null ? zoom : old.zoom, old.winRound);
        }
        int width = fitPadding ? old.winRound.width() - mapPadding.left - mapPadding.right - left - right : left;
        int height = fitPadding ? old.winRound.height() - mapPadding.top - mapPadding.bottom - top - bottom : top;
        LatLng center = bounds.getCenter();
        double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
        // On a Mercator map a degree of latitude is 1/cos(lat) times as long as one of longitude.
        double spanLat = (bounds.northeast.latitude - bounds.southwest.latitude) / Math.cos(Math.toRadians(center.latitude));
        double fit = Math.min(Math.max(width, 1) / Math.max(spanLng, 1e-9), Math.max(height, 1) / Math.max(spanLat, 1e-9));
        float z = (float) (Math.log(fit / Projection.PX_PER_DEGREE_AT_ZOOM_0) / Math.log(2));
        return new MapStatus(center, Math.max(4f, Math.min(21f, z)), old.winRound);
    }
}
