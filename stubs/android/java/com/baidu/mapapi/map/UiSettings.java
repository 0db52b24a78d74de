// Stand-in for the Baidu map SDK's UiSettings: the gesture/compass switches, kept as values.
package com.baidu.mapapi.map;

/**
 * The SDK also has zoom and scroll gesture switches, which are left out here.
 */
public final class UiSettings {
    private boolean compassEnabled = true, overlookingGesturesEnabled = true, rotateGesturesEnabled = true;

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isOverlookingGesturesEnabled() {
        return overlookingGesturesEnabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
