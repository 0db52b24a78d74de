// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, info windows, the location layer and the
// map status in memory and calls the app's listeners as the SDK would; draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, which shows the location data on the map, this stub only stores what
 * setMyLocationData is given, and nothing reads it.
 */
public class BaiduMap {
    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new ArrayList<>();
    private final List<InfoWindow> infoWindows = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    // The SDK opens on Beijing at zoom 12.
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    final Rect padding = new Rect();
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private boolean loaded;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /**
     * The SDK has setOnMarkerClickListener and setOnPolylineClickListener, but this stub does not,
     * so these listeners are never called.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    void onLoaded() {
        if (loaded) return;
        loaded = true;
        if (loadedCallback != null) loadedCallback.onMapLoaded();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, new Rect(0, 0, view.getWidth(), view.getHeight()));
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update, 0);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update, 300);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        changeStatus(update, durationMs);
    }

    // The new status holds at once; the listener hears start and change now and finish once the
    // animation time has passed, all on the main looper.
    private void changeStatus(MapStatusUpdate update, int durationMs) {
        MapStatus status = update.apply(getMapStatus(), padding);
        target = status.target;
        zoom = status.zoom;
        final OnMapStatusChangeListener listener = statusListener;
        if (listener == null) return;
        handler.post(() -> {
            listener.onMapStatusChangeStart(status);
            listener.onMapStatusChangeStart(status, 3); // 3: REASON_DEVELOPER_CHANGE
            listener.onMapStatusChange(status);
        });
        handler.postDelayed(() -> listener.onMapStatusChangeFinish(status), durationMs);
    }

    public Projection getProjection() {
        return new Projection(view, getMapStatus(), padding);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.toOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    public void showInfoWindow(InfoWindow window, boolean hideOthers) {
        if (hideOthers) infoWindows.clear();
        infoWindows.add(window);
    }

    public void hideInfoWindow() {
        infoWindows.clear();
    }

    public void clear() {
        overlays.clear();
        infoWindows.clear();
    }
}
