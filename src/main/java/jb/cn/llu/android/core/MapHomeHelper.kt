/*
 * Draws a start point, an end point and a curved line between them on a Baidu map, then animates
 * the camera to fit both. The set methods store a point and draw everything only once both points
 * are present. The update methods redraw the changed marker at once and rebuild the arc whenever
 * the other point is known. Each point is an InfoWindow rendered from an inflated layout, kept in
 * a field and reused on later redraws. Click callbacks read the latest stored coordinates, and
 * onDestory drops the line and both coordinates.
 */
package jb.cn.llu.android.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.view.slide.DensityUtil

import com.baidu.mapapi.map.ArcOptions
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.Polyline
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds

import jb.cn.llu.android.R

class MapHomeHelper(val mMap: BaiduMap, val context: Context) {

    // 标记对象
    private var mStaWindow: InfoWindow? = null
    private var mEndWindow: InfoWindow? = null
    /**
     * Null means no arc is on the map; showMapLine only builds a new arc while this is null.
     */
    private var mLineOverlay: Overlay? = null

    // 起始点经纬度记录
    private var mStaLatLng: LatLng? = null
    private var mEndLatLng: LatLng? = null

    // 起始点点击回调
    private var startClickListener: View.OnClickListener? = null
    private var endClickListener: View.OnClickListener? = null

    // 起始点名称
    private var mStaName: String = ""
    private var mEndName: String = ""

    //计算屏幕宽度
    private var boundWidth: Int = 0

    /**
     * For example, a 1080 px wide screen gives boundWidth 918, used as both width and height of
     * the fitted map area.
     */
    init {
        val displayWidth = DensityUtil.getDisplayWidth(context).toDouble()
        boundWidth = (displayWidth * 0.85).toInt()
    }

    fun setStartClickListener(listener: (latLng: LatLng?) -> Unit) {
        // The lambda reads the field at click time, so the callback gets the current start point,
        // or null if it was cleared.
        startClickListener = View.OnClickListener { listener.invoke(mStaLatLng) }
    }

    fun setEndClickListener(listener: (latLng: LatLng?) -> Unit) {
        endClickListener = View.OnClickListener { listener.invoke(mEndLatLng) }
    }

    /**
     * 设置起点坐标
     */
    fun setStaLatLng(sta: LatLng, mStaName: String) {
        // On the first call with only one point, nothing is drawn yet; drawing waits until the
        // other setter has run too.
        mStaLatLng = sta
        this.mStaName = mStaName
        checkAndShow()
    }

    /**
     * 设置终点坐标
     */
    fun setEndLatLng(end: LatLng, mEndName: String) {
        mEndLatLng = end
        this.mEndName = mEndName
        checkAndShow()
    }

    /**
     * 更新起点坐标
     */
    fun updateStaLatLng(sta: LatLng, mStaName: String) {
        mStaLatLng = sta
        this.mStaName = mStaName
        // The old arc is removed and the field nulled, because showMapLine would otherwise not add
        // a fresh arc through the new point.
        mLineOverlay?.remove()
        mLineOverlay = null
        showMapStaPoint(sta)
        mEndLatLng?.let {
            showMapLine(sta, it)
            autoMapStatus(sta, it)
        }
    }

    /**
     * 更新终点坐标
     */
    fun updateEndLatLng(end: LatLng, mEndName: String) {
        mEndLatLng = end
        this.mEndName = mEndName
        mLineOverlay?.remove()
        mLineOverlay = null
        showMapEndPoint(end)
        mStaLatLng?.let {
            showMapLine(it, end)
            autoMapStatus(it, end)
        }
    }

    private fun checkAndShow() {
        if (checkFromAndTo()) {
            showFromAndTo()
        }
    }

    private fun showFromAndTo() {
        // Local copies let the nullable mutable fields be smart-cast to non-null for the drawing
        // calls.
        val staLatLng = mStaLatLng
        val endLatLng = mEndLatLng
        if (staLatLng != null && endLatLng != null) {
            showMapLine(staLatLng, endLatLng)
            showMapStaPoint(staLatLng)
            showMapEndPoint(endLatLng)
            autoMapStatus(staLatLng, endLatLng)
        }
    }

    /**
     * 自动缩放到合适范围
     *
     * @param staLatLng
     * @param endLatLng
     */
    private fun autoMapStatus(staLatLng: LatLng, endLatLng: LatLng) {
        // The bounds cover just the two points, and the camera animates to fit them inside the
        // boundWidth square.
        val latLngBounds = LatLngBounds.Builder()
            .include(staLatLng)
            .include(endLatLng)
            .build()
        val update = MapStatusUpdateFactory.newLatLngBounds(latLngBounds, boundWidth, boundWidth)
        mMap.animateMapStatus(update)
    }

    /**
     * 显示终点坐标图标
     *
     * @param end
     */
    private fun showMapEndPoint(end: LatLng) {
        // A new view is inflated on each call because the bitmap is a snapshot of the view with
        // the current label.
        val old = mEndWindow
        val view = LayoutInflater.from(context).inflate(R.layout.info_window_layout, null, false)
        val tvLabel = view.findViewById<TextView>(R.id.tv_label)
        view.findViewById<ImageView>(R.id.iv_icon)
            .setImageResource(R.drawable.ic_coord_terminus)
        tvLabel.text = mEndName
        val bitmapDescriptor = BitmapDescriptorFactory.fromView(view)
        // An existing window is moved and given the new bitmap in place; showInfoWindow runs only
        // when the window is first created.
        if (old != null) {
            old.position = end
            old.bitmapDescriptor = bitmapDescriptor
        } else {
            // The click handler keeps the view inflated on this first call, even after later
            // redraws replace the bitmap.
            mEndWindow = InfoWindow(bitmapDescriptor, end, 0) {
                endClickListener?.onClick(view)
            }
            mMap.showInfoWindow(mEndWindow, false)
        }
    }

    /**
     * 显示起始点位图标
     *
     * @param sta
     */
    private fun showMapStaPoint(sta: LatLng) {
        val old = mStaWindow
        val view = LayoutInflater.from(context).inflate(R.layout.info_window_layout, null, false)
        view.setOnClickListener { v -> startClickListener?.onClick(v) }
        val tvLabel = view.findViewById<TextView>(R.id.tv_label)
        view.findViewById<ImageView>(R.id.iv_icon)
            .setImageResource(R.drawable.ic_coord_origin)
        tvLabel.text = mStaName
        val bitmapDescriptor = BitmapDescriptorFactory.fromView(view)
        if (old != null) {
            old.position = sta
            old.bitmapDescriptor = bitmapDescriptor
        } else {
            mStaWindow = InfoWindow(bitmapDescriptor, sta, 0) {
                startClickListener?.onClick(view)
            }
            mMap.showInfoWindow(mStaWindow, false)
        }
    }

    /**
     * 展示两点和中间的弧形
     *
     * @param sta
     * @param end
     */
    fun showMapLine(
        sta: LatLng,
        end: LatLng,
        color: Int = ContextUtils.getContext().resources.getColor(R.color.map_line)
    ) {
        // The arc runs through start, the offset midpoint and end, so it bows to one side of the
        // straight chord.
        val line = mLineOverlay
        if (line == null) {
            val mid = getMidPoint(sta, end)
            val ao = ArcOptions()
                .points(sta, mid, end)
                .color(color)
                .width(4)
            mLineOverlay = mMap.addOverlay(ao)
        } else if (line is Polyline) {
            line.points = mutableListOf(sta, end)
        }
    }

    /**
     * 根据一个线段两个端点求取中点
     *
     * @return 中点点坐标
     */
    private fun getMidPoint(start: LatLng, end: LatLng): LatLng {
        var startLon = start.longitude
        var endLon = end.longitude
        val startLat = start.latitude
        val endLat = end.latitude
        // If the points straddle ±180 longitude, the negative one is shifted by 360; for example,
        // start -170 and end 170 makes start 190, a gap of 20 degrees.
        if (endLon > startLon && endLon - startLon > 180 && startLon < 0) {
            startLon += 360.0
        }
        if (startLon > endLon && startLon - endLon > 180 && endLon < 0) {
            endLon += 360.0
        }
        val distance: Double
        val angle: Double
        // Horizontal and vertical chords are handled apart, which keeps the atan branch from
        // dividing by a zero longitude difference.
        if (endLat == startLat) {
            distance = endLon - startLon
            angle = 0.0
        } else if (endLon == startLon) {
            distance = endLat - startLat
            angle = Math.PI / 2
        } else {
            angle = Math.atan((endLat - startLat) / (endLon - startLon))
            // This is the signed chord length, so the sign of the latitude change also sets which
            // side the midpoint bows to.
            distance = (endLat - startLat) / Math.sin(angle)
        }
        val halfDistance = distance / 2
        // Turning the chord by π/10 moves the midpoint off the line. For example, start (0,0) and
        // end (lat 0, lon 10) give half 5, lon 5·cos18°≈4.76 and lat 5·sin18°≈1.55.
        val arc = angle + Math.PI / 10
        val lon = startLon + halfDistance * Math.cos(arc)
        val lat = startLat + halfDistance * Math.sin(arc)
        return LatLng(lat, lon)
    }


    private fun getFromIcon(): BitmapDescriptor =
            BitmapDescriptorFactory.fromResource(R.drawable.ic_coord_origin)

    private fun getToIcon(): BitmapDescriptor =
            BitmapDescriptorFactory.fromResource(R.drawable.ic_coord_terminus)

    /**
     * 判断起始点和终点坐标是否都有值
     *
     * @return true 都有值；false 缺少任一值
     */
    fun checkFromAndTo(): Boolean = mStaLatLng != null && mEndLatLng != null

    /**
     * After this, a single set call only stores its point; both points must be set again before
     * anything is redrawn.
     */
    fun onDestory() {
        mLineOverlay?.remove()
        mLineOverlay = null
        mEndLatLng = null
        mStaLatLng = null
    }
}
