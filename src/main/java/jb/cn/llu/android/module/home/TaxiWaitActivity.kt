/*
 * Shows one ride order on a Baidu map with the driver's details and the actions allowed at its
 * current status. The order comes in through the launching intent and is then refetched from
 * TaxiRepository, and each fresh copy replaces mEntity and goes through initViewData. initViewData
 * fills the text views, sets the cancel button for the status, then calls drawLine and places the
 * start and end labels. EventBus delivers driver location updates, which redraw the route without
 * moving the camera, and status changes, which refetch the order. mMap and mRouteMap are created
 * in initMapView, so initMapView must run before any drawing.
 */
package jb.cn.llu.android.module.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.transition.TransitionManager

import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.map.MapManager
import cn.jb.ts.lib.map.RouteManager
import cn.jb.ts.lib.map.route.DrivingRouteOverlay
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.DensityUtils
import cn.jb.ts.lib.utils.ToastUtils
import cn.jb.ts.lib.view.dialog.ShareDialog
import cn.jb.ts.lib.view.slide.DensityUtil

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.android.schedulers.AndroidSchedulers

import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.config.Const.OrderStatus
import jb.cn.llu.android.config.ImageSize
import jb.cn.llu.android.core.MapHomeHelper
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.dialog.CallDialog
import jb.cn.llu.android.dialog.CallPoliceDialog
import jb.cn.llu.android.dialog.MsgDialog
import jb.cn.llu.android.dialog.MyListener
import jb.cn.llu.android.entity.event.EventOrderCancel
import jb.cn.llu.android.entity.event.LocationChangeEvent
import jb.cn.llu.android.entity.event.OrderStatusChangeEvent
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.module.account.ServiceReportActivity
import jb.cn.llu.android.module.adapter.TagShowAdapter
import jb.cn.llu.android.utils.DateUtils
import jb.cn.llu.android.utils.GlideManager
import jb.cn.llu.android.utils.ShareUtil

import kotlinx.android.synthetic.main.activity_taxi_wait.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaxiWaitActivity : BaseActivity() {

    private lateinit var mMap: BaiduMap

    /**
     * Assigned inside initView when the tag RecyclerView adapter is built; initViewData relies on
     * that having happened.
     */
    private lateinit var mTagAdapter: TagShowAdapter
    /**
     * Draws the route returned by RouteManager and the recorded track; restMap clears it before
     * each redraw.
     */
    private lateinit var mRouteMap: DrivingRouteOverlay
    private var mapHomeHelper: MapHomeHelper? = null
    /**
     * The end and start label windows are created once and then moved in place, so repeated
     * redraws never add more windows.
     */
    private var mEndOption: InfoWindow? = null
    private var mStaOption: InfoWindow? = null
    /**
     * The single car marker; drawDriver removes the old one before adding its replacement.
     */
    private var mCarMarker: Overlay? = null
    private val mOverlayList = mutableListOf<Overlay>()
    /**
     * Makes the location seeding in initMapView happen only once.
     */
    private var isFirstLocation: Boolean = true
    private var mEntity: OrderEntity? = null
    /**
     * Size in pixels passed to newLatLngBounds in autoMapStatus: 85% of the display width, so 1080
     * px gives 918.
     */
    private var boundWidth: Int = 0
    private val mTagList = mutableListOf<String>()
    /**
     * Posts the delayed camera fits from drawLine; onDestroy drops anything still pending.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutView(): Any = R.layout.activity_taxi_wait

    // 防止重复点击,两次点击间隔需超过350毫秒
    private inline fun View.setOnSingleClickListener(crossinline onClick: (View) -> Unit) {
        setOnClickListener {
            // clickSaveTime is an imported top-level value, so the 350 ms window is shared across
            // every view using this helper. A tap on one button blocks a tap on another within
            // that window. Math.abs also lets a click through if the clock moved backwards.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                onClick(it)
            }
        }
    }

    private fun showCancelAlert() {
        // The trailing empty lambda does nothing; cancellation happens only through mCallback
        // below.
        val dialog = MsgDialog(mContext, "提示", "是否已通知车主取消订单？", "还没有通知", "已通知车主") {}
        dialog.mCallback = {
            cancelOrder()
        }
        dialog.show()
    }

    private fun cancelOrder() {
        showProgress("正在取消订单...")
        // Captured before the request so the success callback posts the id that was cancelled.
        val id = mEntity!!.orderId
        bindToast(TaxiRepository.cancelOrder(id), "取消成功") {
            mEventBus.post(EventOrderCancel(id))
            // Marks the local copy as cancelled and rebinds, which hides the cancel button through
            // the CANCEL branch of initViewData.
            mEntity?.status = OrderStatus.CANCEL.mode
            initViewData()
        }
    }

    private fun showCallPerson() {
        CallDialog(mContext, mEntity!!.driverPhone).show()

    }

    private fun showShare() {
        val entity = mEntity!!
        // The dialog reports the chosen index: 0 and 1 share through WeChat friends and moments, 2
        // through SMS, and any other value does nothing.
        ShareDialog(mContext) {
            when (it) {
                0 -> {
                    //微信好友
                    ShareUtil.shareTravel(mActivity, entity.orderId, entity.driverPhone, entity.plate, SHARE_MEDIA.WEIXIN)
                }
                1 -> {
                    ShareUtil.shareTravel(mActivity, entity.orderId, entity.driverPhone, entity.plate, SHARE_MEDIA.WEIXIN_CIRCLE)
                }
                2 -> {
                    ShareUtil.shareTravelSMS(mActivity, entity.driverPhone, entity.plate, entity.orderId)
                }
            }
        }.show()
    }

    private fun showCallPolice() {
        // The string passed to call is ignored; confirming always opens the dialer on the fixed
        // number, and ACTION_DIAL only pre-fills it without placing the call.
        CallPoliceDialog(mContext, mOrderId, object : MyListener<String> {
            override fun call(t: String) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "110"))
                startActivity(intent)
            }
        }).show()
    }

    companion object {

        fun start(act: Activity, entity: OrderEntity) {
            val intent = Intent(act, TaxiWaitActivity::class.java).apply {
                // Sent as a Serializable extra under "data", which initDataBeforeView reads back
                // with an unchecked cast.
                putExtra("data", entity)
            }
            act.startActivity(intent)
        }
    }

    /**
     * Kept apart from mEntity so it stays fixed while refreshes replace the entity; used to filter
     * location events and to refetch.
     */
    private var mOrderId: String = ""

    override fun initDataBeforeView() {
        super.initDataBeforeView()
        // Registered before the view exists so location and status events can reach the
        // subscribers below.
        mEventBus.register(this)
        mEntity = intent.getSerializableExtra("data") as OrderEntity
        mOrderId = mEntity!!.orderId
    }

    override fun initView(state: Bundle?) {
        // The MapView gets the saved state before initMapView reads its map.
        mapView.onCreate(mActivity, state)

        boundWidth = (DensityUtil.getDisplayWidth(this) * 0.85).toInt()
        initMapView(mapView)

        iv_taxi_back.setOnSingleClickListener {
            onBackPressed()
        }
        ll_wait_share.setOnSingleClickListener {
            showShare()
        }
        ll_wait_police.setOnSingleClickListener {
            showCallPolice()
        }
        ll_wait_report.setOnSingleClickListener {
            ServiceReportActivity.start(mActivity, mEntity!!)

        }
        rv_taxi_content.layoutManager = ChipsLayoutManager.newBuilder(mContext)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build()
        rv_taxi_content.adapter = TagShowAdapter().apply {
            mTagAdapter = this
            isSelect = false
        }
        iv_order_enum.setOnSingleClickListener {

            // Toggles the tag list. beginDelayedTransition on the parent animates the show or
            // hide, and the arrow turns 180 degrees while the list is shown.
            val isShowContent = rv_taxi_content.visibility == View.VISIBLE
            val willShow = !isShowContent
            val isChange = willShow != (rv_taxi_content.visibility == View.VISIBLE)
            if (isChange) {
                rv_taxi_content.apply {
                    val parent = rv_taxi_content.parent
                    if (parent != null) {
                        TransitionManager.beginDelayedTransition(parent as ViewGroup)
                    }
                    visibility = if (willShow) View.VISIBLE else View.GONE
                }
            }
            iv_order_enum.rotation = if (willShow) 180f else 0f
        }
        showProgress("加载中,请稍候")
        // The screen first shows the entity from the intent only for ids; the fetched copy fills
        // the views through initViewData.
        tryRefreshDetails(mOrderId)
    }

    private fun initViewData() {

        tv_order_sta.text = mEntity!!.startAddress
        tv_order_end.text = mEntity!!.endAddress

        GlideManager.loadAvatar(HttpConfig.imgUrl(mEntity!!.driverHeadurl, ImageSize.ALL_SIZE.size, ImageSize.ALL_SIZE.size), iv_wait_header)
        // Shows only the first character of the driver name followed by a fixed suffix.
        tv_wait_name.text = StringBuilder().append(mEntity!!.driverName.substring(0, 1)).append("师傅").toString()
        iv_wait_sex.isSelected = mEntity!!.isDriverMan
        tv_wait_num.text = mEntity!!.plate
        tv_wait_desc.text = StringBuilder().append(DateUtils.dateToString(mEntity!!.startStamp, "MM月dd日 HH:mm"))
                .append("出发   ${mEntity!!.num}人乘车").toString()
        if (mEntity!!.tags != null && mEntity!!.tags!!.isNotEmpty()) {
            // Tags arrive as one comma-separated string, so "a,b" becomes two chips. With no tags
            // the expand arrow is hidden.
            val strList = mEntity!!.tags!!.split(",")
            mTagList.clear()
            mTagList.addAll(strList)

            mTagAdapter.setNewData(mTagList)

            iv_order_enum.visibility = View.VISIBLE
        } else {
            iv_order_enum.visibility = View.GONE
        }


        val status = mEntity!!.orderStatus
        tv_wait_status.text = status.desc

        // Set again on every rebind; setOnClickListener replaces the previous listener, so
        // listeners never stack.
        tv_wait_submit.setOnSingleClickListener {
            tryShowCall()
        }
        when (status) {
            OrderStatus.FINDING -> {
                // An order still being matched has no driver to show, so the screen closes.
                finish()
            }
            OrderStatus.CANCEL, OrderStatus.OVER -> {
                if (tv_wait_cancel.visibility == View.VISIBLE) {
                    tv_wait_cancel.visibility = View.GONE
                }
            }
            // Before departure the passenger may cancel; after departure the same button contacts
            // customer service.
            OrderStatus.NOT_SET_OUT -> {
                if (tv_wait_cancel.visibility != View.VISIBLE) {
                    tv_wait_cancel.visibility = View.VISIBLE
                }
                tv_wait_cancel.text = "取消订单"
                tv_wait_cancel.setOnSingleClickListener {
                    showCancelAlert()
                }
            }
            OrderStatus.HAS_SET_OUT -> {
                if (tv_wait_cancel.visibility != View.VISIBLE) {
                    tv_wait_cancel.visibility = View.VISIBLE
                }
                tv_wait_cancel.text = "我没上车"
                tv_wait_cancel.setOnSingleClickListener {
                    showCallService()
                }
            }
            else -> {

            }
        }
        // Draws the route first, then positions the two label windows at the planned start and
        // end.
        drawLine(status)
        showMapStaPoint(mEntity!!.navStaLatLng())
        showMapEndPoint(mEntity!!.navEndLatLng())


    }

    /**
     * draw Line
     */
    private fun drawLine(status: OrderStatus, isAutoMap: Boolean = true) {
        // All three points come from the entity; a driver position of 0.0 latitude or longitude
        // counts as unknown.
        val sta = mEntity!!.navStaLatLng()
        val end = mEntity!!.navEndLatLng()
        val car = mEntity!!.driverLatLng()

        val waitLineColor = resources.getColor(R.color.map_line)
        val waitLineLongColor = resources.getColor(R.color.gray_8f)
        val points = mutableListOf<LatLng>()
        // The recorded driver track, passed to the overlay so the travelled part is drawn along
        // with the route.
        mEntity?.lngLatList?.let { it.mapTo(points) { LatLng(it.lat, it.lng) } }


        var finalSta = sta
        var finalEnd = end

        when (status) {
            OrderStatus.NOT_SET_OUT -> {
                // Routes driver to pickup only when the driver position is known and departure is
                // at most 1,800,000 ms (30 minutes) away or already past. Otherwise the planned
                // start-to-end line is drawn and the camera fits it after 500 ms. The method then
                // returns before drawing the car.
                if (car.latitude != 0.0 && car.longitude != 0.0 && mEntity!!.startStamp - System.currentTimeMillis() <= 1800000) {
                    finalSta = mEntity!!.driverLatLng()
                    finalEnd = mEntity!!.navStaLatLng()
                    // The route request finishes later, so restMap runs inside the callback and
                    // the old route stays visible until the new one is ready.
                    bindSub(RouteManager.obtainRoute(finalSta, finalEnd),
                            doOnNext = {
                                restMap()
                                val routeLines = it.routeLines
                                if (routeLines?.isNotEmpty() == true) {
                                    mRouteMap.setData(routeLines[0])
                                    mRouteMap.addToMap(waitLineLongColor, waitLineColor)
                                    if (isAutoMap)
                                        mRouteMap.zoomToSpan()
                                }
                            })

                } else {
                    mapHomeHelper?.showMapLine(sta, end)
                    handler.postDelayed({ autoMapStatus(finalSta, finalEnd, isAutoMap) }, 500)
                    return
                }
            }
            OrderStatus.HAS_SET_OUT -> {

                // Picks the route start. With more than one track point and no driver position,
                // start from the last track point. With more than one point and a known driver,
                // start from the driver. With zero or one point, start from the planned pickup.
                finalSta = if (mEntity!!.lngLatList.size > 1 && (car.latitude == 0.0 && car.longitude == 0.0)) {
                    mEntity!!.lngLatList.last().toLatLng()
                } else if (mEntity!!.lngLatList.size > 1) {
                    car
                } else {
                    mEntity!!.navStaLatLng()
                }
                finalEnd = mEntity!!.navEndLatLng()
                bindSub(RouteManager.obtainRoute(finalSta, finalEnd),
                        doOnNext = {
                            restMap()
                            val routeLines = it.routeLines
                            if (routeLines?.isNotEmpty() == true) {
                                mRouteMap.setData(routeLines[0])
                                mRouteMap.addToMap(waitLineLongColor, waitLineColor, points)
                                if (isAutoMap)
                                    mRouteMap.zoomToSpan()
                            }
                        })

            }
            // A finished trip shows only the recorded track, with no route data. The camera fits
            // the track when it has two or more points, and otherwise the planned start and end.
            OrderStatus.OVER -> {
                restMap()

                if (mEntity!!.lngLatList.size > 1) {
                    finalSta = mEntity!!.lngLatList[0].toLatLng()
                    finalEnd = mEntity!!.lngLatList[mEntity!!.lngLatList.size - 1].toLatLng()
                } else if (mEntity!!.lngLatList.size == 1) {
                    finalSta = mEntity!!.navStaLatLng()
                    finalEnd = car
                } else {
                    finalSta = mEntity!!.navStaLatLng()
                    finalEnd = mEntity!!.navEndLatLng()
                }
                mRouteMap.setData(null)
                mRouteMap.addToMap(waitLineLongColor, waitLineLongColor, points)
                if (points.size > 1)
                    mRouteMap.zoomToSpan()
                else
                    autoMapStatus(mEntity!!.navStaLatLng(), mEntity!!.navEndLatLng(), isAutoMap)

            }
            // A cancelled order clears the map lines and only frames the planned start and end.
            OrderStatus.CANCEL -> {
                restMap()
                handler.postDelayed({ autoMapStatus(finalSta, finalEnd, isAutoMap) }, 500)
                return
            }
            else -> {
            }
        }
        // Runs right away, before any route request above has finished, so the car marker can
        // appear before its route.
        drawDriver(car, status)

    }

    private fun drawDriver(driverLatLng: LatLng, status: OrderStatus) {
        // The car points toward the pickup before departure and toward the destination after. For
        // other statuses the method returns below before using the target.
        var carTarget: LatLng = mEntity!!.navEndLatLng()
        when (status) {
            OrderStatus.HAS_SET_OUT -> {
                carTarget = mEntity!!.navEndLatLng()

            }
            OrderStatus.NOT_SET_OUT -> {
                carTarget = mEntity!!.navStaLatLng()
            }
            else -> {
            }
        }
        // Any zero coordinate means the position is unknown, so no marker is drawn.
        if (driverLatLng.latitude == 0.0 || driverLatLng.longitude == 0.0) {
            return
        }
        if (status != OrderStatus.NOT_SET_OUT && status != OrderStatus.HAS_SET_OUT) {
            return
        }
        mCarMarker?.remove()
        // rotation gives degrees counterclockwise from east, such as 45 for a target to the
        // north-east. A fixed 105 is subtracted before the angle is applied to the icon.
        val rotate = rotation(driverLatLng, carTarget)
        val option = MarkerOptions().position(driverLatLng)
                .rotate(rotate - 105)
                .anchor(.5f, .5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_car))
                .zIndex(11)
        mCarMarker = mMap.addOverlay(option)
    }


    private fun showMapEndPoint(end: LatLng) {
        // Reuses the existing window by moving it and updating its label, so only one end window
        // ever exists.
        if (mEndOption != null) {
            mEndOption!!.position = end
            mEndOption?.view?.findViewById<TextView>(R.id.tv_label)?.apply {
                text = mEntity!!.endAddress
            }
        } else {
            val inflate = LayoutInflater.from(this).inflate(R.layout.info_window_layout, null, false)!!
            val tv_title = inflate.findViewById<TextView>(R.id.tv_label)
            val iv_icon = inflate.findViewById<ImageView>(R.id.iv_icon)
            tv_title.text = mEntity!!.endAddress
            iv_icon.setImageResource(R.drawable.ic_coord_terminus)
            mEndOption = InfoWindow(inflate, end, 0)
            // false is the hide-others flag, so the start window stays visible beside this one.
            mMap.showInfoWindow(mEndOption, false)
        }

    }

    private fun showMapStaPoint(sta: LatLng) {

        // Same reuse as showMapEndPoint, but for the pickup label with the origin icon.
        if (mStaOption != null) {
            mStaOption!!.position = sta
            mStaOption?.view?.findViewById<TextView>(R.id.tv_label)?.apply {
                text = mEntity!!.startAddress
            }
        } else {
            val inflate = LayoutInflater.from(this).inflate(R.layout.info_window_layout, null, false)!!
            val tv_title = inflate.findViewById<TextView>(R.id.tv_label)
            val iv_icon = inflate.findViewById<ImageView>(R.id.iv_icon)
            tv_title.text = mEntity!!.startAddress
            iv_icon.setImageResource(R.drawable.ic_coord_origin)
            mStaOption = InfoWindow(inflate, sta, 0)
            mMap.showInfoWindow(mStaOption, false)
        }

    }

    private var loadDetails = false

    private fun tryLoadDetails() {
        // The flag guards the fetch so it happens at most once through this path.
        if (loadDetails) {
            return
        }
        loadDetails = true
        tryRefreshDetails(mOrderId)
    }


    //求两个点　X,の角度
    private fun rotation(start: LatLng, end: LatLng): Float {
        // Both points are scaled by MUL; the same scale on both axes leaves the slope unchanged.
        val point1 = latlngLarger(start)
        val point2 = latlngLarger(end)
        val angle: Float
        // Worked values: a target north-east at slope 1 gives atan of 45 degrees and angle 45. A
        // target north-west at slope -1 gives reverse -(-45)+180 = 225 and angle -225, the same
        // heading as 135. Equal longitudes give 90 when the target is north and -90 when it is
        // south.
        if (point2.longitude != point1.longitude) {
            val slope = (point2.latitude - point1.latitude) / (point2.longitude - point1.longitude)
            val degrees = Math.atan(slope) * 360 / (Math.PI * 2)
            //得到相反数
            val reverse = if (point2.longitude < point1.longitude) {
                -degrees + 90 + 90
            } else {
                -degrees
            }
            angle = -reverse.toFloat()
        } else {
            angle = -(if (point2.latitude - point1.latitude > 0) -1 else 1) * 90f
        }
        return angle
    }

    private val MUL = 1000000
    private fun latlngLarger(latLng: LatLng): LatLng {
        return LatLng(latLng.latitude * MUL.toDouble(), latLng.longitude * MUL.toDouble())
    }

    private fun tryShowCall() {
        // endTimeStamp is in milliseconds; values of 1000 or less are treated as not set, so the
        // 48-hour check is skipped.
        val endT = mEntity!!.endTimeStamp

        if (mEntity!!.status == OrderStatus.CANCEL.mode) {
            ToastUtils.show(ContextUtils.getContext(), "订单已关闭，请联系客服帮助")
            return
        }
        if (endT > 1000) {
            // 172,800,000 ms is 48 hours after the trip ended; past that, calling the driver is
            // refused.
            if (System.currentTimeMillis() - endT > 172800000) {
                ToastUtils.show(ContextUtils.getContext(), "订单已结束超过48小时，请联系客服处理")

                return
            }
        }

        showCallPerson()
    }


    private fun restMap() {
        // Clears the helper's line and the route overlay, and ignores any exception from either.
        try {
            mapHomeHelper?.onDestory()
            mRouteMap.removeFromMap()
        } catch (e: Exception) {
        }
    }

    private fun showCallService() {
        // The service number comes from cached basic data; without it the dialog is not shown.
        val basic = CacheData.mBasicEntity
        if (basic == null) {
            ToastUtils.show(ContextUtils.getContext(), "无法获取客服电话")
            return
        }
        CallPoliceDialog(mContext, "确定拨打电话，联系客服吗？", mOrderId, object : MyListener<String> {
            override fun call(t: String) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + basic.userServicePhone))
                startActivity(intent)
            }
        }).show()
    }

    private fun initMapView(mapView: MapView) {

        mMap = mapView.map
        // Both overlays draw onto this map, so it must be set first.
        mRouteMap = DrivingRouteOverlay(mMap, true)
        mapHomeHelper = MapHomeHelper(mMap, this)
        // 开启定位图层
        mMap.setMyLocationEnabled(true)
        val uiSettings = mMap.uiSettings
        mapView.showScaleControl(false)
        mapView.showZoomControls(false)
        val padding = DensityUtils.dip2px(32)
        // 32 dp of padding on the left, top and right, and none at the bottom.
        mMap.setPadding(padding, padding, padding, 0)
        uiSettings.isCompassEnabled = false
        uiSettings.isOverlookingGesturesEnabled = false
        uiSettings.isRotateGesturesEnabled = false

        if (isFirstLocation) {
            isFirstLocation = false
            // 设置默认
            val location = MapManager.mLocation ?: return
            val locData = MyLocationData.Builder()
                    .accuracy(location.radius)
                    .direction(location.direction).latitude(location.latitude)
                    .longitude(location.longitude).build()
            mMap.setMyLocationData(locData)


        }

    }


    /**
     * Location-driven redraws pass false so the camera stays where the user moved it.
     */
    private fun autoMapStatus(staLatLng: LatLng, endLatLng: LatLng, isAutoMap: Boolean) {
        if (!isAutoMap) {
            return
        }
        val boundsBuilder = LatLngBounds.Builder()
        boundsBuilder.include(staLatLng)
        boundsBuilder.include(endLatLng)
        val bounds = boundsBuilder.build()// 新建经纬度范围构建器
        // Frames both points inside a square of boundWidth pixels.
        val newLatLngBounds = MapStatusUpdateFactory.newLatLngBounds(bounds, boundWidth, boundWidth)//设置查看范围
        mMap.animateMapStatus(newLatLngBounds)// 更新地图显示状态

    }

    /**
     * 司机位置改变
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun driverLocationChange(event: LocationChangeEvent) {
        // Events for other orders are ignored.
        if (event.orderId != mOrderId) {
            return
        }
        val lngLatList = mEntity!!.lngLatList
        mEntity!!.driverLat = event.lngLat.lat
        mEntity!!.driverLng = event.lngLat.lng
        when (mEntity!!.orderStatus) {
            OrderStatus.HAS_SET_OUT -> {
                // Adds the point only when it differs from the last track entry, so repeated
                // identical fixes do not grow the track or trigger redraws.
                if (lngLatList.size == 0 || (lngLatList.isNotEmpty() && lngLatList.last() != event.lngLat)) {
                    if (mEntity!!.orderStatus == OrderStatus.HAS_SET_OUT) {
                        lngLatList.add(event.lngLat)
                        drawLine(mEntity!!.orderStatus, false)
                    }
                }
            }
            OrderStatus.NOT_SET_OUT -> {
                drawLine(mEntity!!.orderStatus, false)
            }
            else -> {
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orderStatusChange(event: OrderStatusChangeEvent) {
        // The event's content is not read; any status change refetches this order and rebinds.
        tryRefreshDetails(mOrderId)
    }

    private var isRefresh: Boolean = false

    private fun tryRefreshDetails(orderId: String) {
        isRefresh = true
        // retry(3) resubscribes up to three times, so at most four attempts are made. Results
        // arrive on the main thread, and an error only hides the progress indicator.
        bindSub(bindDestroy(TaxiRepository.orderDetails(orderId).retry(3)).observeOn(AndroidSchedulers.mainThread())
                , doOnError = { hideProgress() }
                , doOnNext = {
            this.mEntity = it
            initViewData()

        })
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending camera fit must not reach the destroyed map.
        handler.removeCallbacksAndMessages(null)
        mapView.onDestroy()
        // Releases windows, helper lines and overlays; any exception during teardown is swallowed.
        try {
            mMap.hideInfoWindow()
            mapHomeHelper?.onDestory()
            mMap.clear()
            mCarMarker = null
            mStaOption = null
            mEndOption = null
        } catch (e: Exception) {
        }
    }

}
