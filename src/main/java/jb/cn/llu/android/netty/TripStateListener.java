/*
 * Callback types for location results handed out by NettyClient.
 */
package jb.cn.llu.android.netty;

import com.baidu.location.BDLocation;

public interface TripStateListener {

    interface LoadLocationListener {
        void onLoadLocationSuccess(BDLocation bdLocation);

    }
}
