/*
 * Keeps one Baidu map info window for a route's start point and one for its end point, each built
 * from info_window_layout with a label and an icon. The first call for a point inflates the
 * layout, sets the origin or terminus icon and shows the window with a y offset of 0. Later calls
 * reuse the stored window, moving it and replacing its label text without calling showInfoWindow
 * again.
 */
package jb.cn.llu.android.utils

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.model.LatLng

import jb.cn.llu.android.R

class MapInfoWindow(val context: Context, val mMap: BaiduMap) {
    /**
     * Null until the first start-point call; afterwards holds the window that later calls move and
     * relabel.
     */
    private var mStaOption: InfoWindow? = null
    private var mEndOption: InfoWindow? = null

    /**地图: 显示终点*/
    private fun showMapEndPoint(end: LatLng, name: String?) {
        if (mEndOption != null) {
            mEndOption?.position = end
            val tv = mEndOption?.view?.findViewById<TextView>(R.id.tv_label)
            tv?.text = name
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.info_window_layout, null, false)
            val label = view.findViewById<TextView>(R.id.tv_label)
            val icon = view.findViewById<ImageView>(R.id.iv_icon)
            label.text = name
            icon.setImageResource(R.drawable.ic_coord_terminus)
            mEndOption = InfoWindow(view, end, 0)
            mMap.showInfoWindow(mEndOption, false)
        }
    }

    /**地图: 显示起始点*/
    private fun showMapStaPoint(sta: LatLng, name: String?) {
        if (mStaOption != null) {
            mStaOption?.position = sta
            val tv = mStaOption?.view?.findViewById<TextView>(R.id.tv_label)
            tv?.text = name
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.info_window_layout, null, false)
            val label = view.findViewById<TextView>(R.id.tv_label)
            val icon = view.findViewById<ImageView>(R.id.iv_icon)
            label.text = name
            icon.setImageResource(R.drawable.ic_coord_origin)
            mStaOption = InfoWindow(view, sta, 0)
            mMap.showInfoWindow(mStaOption, false)
        }
    }
}
