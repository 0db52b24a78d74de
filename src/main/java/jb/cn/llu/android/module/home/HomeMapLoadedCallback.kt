/*
 * Singleton listener for the Baidu map load-complete event; onMapLoaded takes no action.
 */
package jb.cn.llu.android.module.home

import com.baidu.mapapi.map.BaiduMap

internal object HomeMapLoadedCallback : BaiduMap.OnMapLoadedCallback {
    override fun onMapLoaded() {
        // 地图加载完成
    }
}
