// Stand-in for the Baidu map SDK's MapView: a plain View holding a BaiduMap; draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The map counts as loaded once the view is on screen.
        post(map::onLoaded);
    }

    // The lifecycle calls have nothing to start or stop: there are no tiles, no renderer.
    public void onCreate(Context context, Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    // No controls are drawn, so there is nothing to show or hide.
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }
}
