// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: nothing is drawn, so the sources
// (resource, asset, view) are not loaded; only a given Bitmap is kept.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(null);
    }

    public static BitmapDescriptor fromAsset(String name) {
        return new BitmapDescriptor(null);
    }

    public static BitmapDescriptor fromAssetWithDpi(String name) {
        return new BitmapDescriptor(null);
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
