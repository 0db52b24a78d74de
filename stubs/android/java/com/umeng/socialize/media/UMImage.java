// Stand-in for the Umeng share SDK's UMImage: an image (drawable resource) to share; nothing is shared.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
