/*
 * Runs the home screen: a Baidu map with a centre pin, pick-up and drop-off selection, a bottom
 * sheet of action cards with taxi and send tabs, a card for an order in progress, and a navigation
 * drawer. The start point comes from three places: the first location fix delivered through the
 * TripStateListener callback, a reverse geocode of the pin after the user drags the map, and the
 * POI search screen. Each of these goes through updateStartLocation, while the end point goes
 * through updateEndLocation, and checkAndGotoTaxi opens the trip screen once both points are set.
 * Programmatic map moves go through silentMapStatus, which raises mMapChangeLock so the map
 * listener does not treat them as user drags. EventBus subscribers keep the order card, the user
 * info and the push service in step with login and order events.
 */
package jb.cn.llu.android.module.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.core.view.GravityCompat
import androidx.core.view.isVisible

import cn.jb.ts.android.internal.push.JPushManager
import cn.jb.ts.lib.bean.ErrorBean
import cn.jb.ts.lib.bean.EventAccountLock
import cn.jb.ts.lib.bean.EventMoveCurrent
import cn.jb.ts.lib.config.ShareConfig
import cn.jb.ts.lib.data.DefResult
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.map.MapManager
import cn.jb.ts.lib.map.toLatLng
import cn.jb.ts.lib.miss.EmptyDataMiss
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.DensityUtils
import cn.jb.ts.lib.utils.NotifyHelper
import cn.jb.ts.lib.utils.ToastUtils

import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdate
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.UiSettings
import com.baidu.mapapi.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.config.Const
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.dialog.MsgDialog
import jb.cn.llu.android.entity.account.UserEntity
import jb.cn.llu.android.entity.common.BasicEntity
import jb.cn.llu.android.entity.event.BasicChangeEvent
import jb.cn.llu.android.entity.event.EventLoginStatus
import jb.cn.llu.android.entity.event.EventOrderCancel
import jb.cn.llu.android.entity.event.EventOrderRelease
import jb.cn.llu.android.entity.event.EventUpdateUser
import jb.cn.llu.android.entity.event.OrderStatusChangeEvent
import jb.cn.llu.android.entity.event.SelectHistoryEvent
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.module.account.ApplyActivity
import jb.cn.llu.android.module.account.LoginActivity
import jb.cn.llu.android.module.common.PoiSearchActivity
import jb.cn.llu.android.module.order.OrderDetailsActivity
import jb.cn.llu.android.module.safety.SafetyCenterActivity
import jb.cn.llu.android.netty.NettyClient
import jb.cn.llu.android.netty.TripStateListener
import jb.cn.llu.android.utils.GlideManager
import jb.cn.llu.android.utils.H5Helper

import kotlinx.android.synthetic.main.activity_home.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the location listener so NettyClient can deliver fixes to onLoadLocationSuccess; it
 * is registered in initView.
 */
class HomeActivity : BaseActivity(), TripStateListener.LoadLocationListener {

    companion object {

        /**
         * RC_SELECT_STA and RC_SELECT_END are the request codes passed to PoiSearchActivity.start
         * for the start and end searches.
         */
        const val RC_SELECT_STA = 100
        const val RC_SELECT_END = 101
        const val RC_QR = 102

        /**
         * Values held in mActionMode; the tabs switch between them through switchActionMode.
         */
        const val MODE_TAXI = 1
        const val MODE_SEND = 2

        /**
         * Sentinel meaning "no point chosen": start and end are reset to it, and checkAndGotoTaxi
         * compares against it.
         */
        val EMPTY_LOC = LatLng(0.0, 0.0)

        val EMPTY_BASIC = BasicEntity()

        fun start(act: Activity) {
            act.startActivity(Intent(act, HomeActivity::class.java))
        }

        /**
         * With NEW_TASK and CLEAR_TOP, the activities stacked above an existing HomeActivity in
         * the task are cleared.
         */
        fun backHome(act: Activity) {
            val intent = Intent(act, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            act.startActivity(intent)
        }

    }

    /**
     * The setter keeps the in-progress card in step with the value: it is visible only when the
     * order reports isDoing, and a null value hides it. Because the setter touches a view, the
     * property may only be assigned after the layout exists.
     */
    private var mOrderEntity: OrderEntity? = null
        set(value) {
            field = value
            if (value != null) {
                val target = value.isDoing
                if (cv_home_has_order.isVisible != target) {
                    cv_home_has_order.isVisible = target
                }
            } else {
                if (cv_home_has_order.isVisible) {
                    cv_home_has_order.isVisible = false
                }
            }
        }

    /**
     * Shared client; it provides location loading and is started and stopped by this screen.
     */
    private val nettyClient by lazy { NettyClient.getInstance() }

    private lateinit var mHomeNavProxy: HomeNavProxy
    private lateinit var mBottomSheet: BottomSheetBehavior<View>
    private lateinit var mMap: BaiduMap
    /**
     * Holds the latest reverse-geocode request so a new drag can dispose of the previous one
     * before it delivers a stale address.
     */
    private var mGeoDisposable: Disposable? = null
    /**
     * Timer that clears mMapChangeLock after a silent map animation; it is replaced on each call
     * to silentMapStatus.
     */
    private var mLockDisposable: Disposable? = null
    /**
     * True while a map move started in code is running; the map listener skips status changes
     * while it is set.
     */
    private var mMapChangeLock: Boolean = false

    /**
     * Last sheet state that switchBottomState applied. It starts as HIDDEN so the first request
     * for COLLAPSED is not skipped as a no-op.
     */
    private var mBottomState: Int = BottomSheetBehavior.STATE_HIDDEN
    /**
     * Starts at -1, so the first switchActionMode(MODE_TAXI) in initView is not short-circuited.
     */
    private var mActionMode = -1
    private var mStaAddressName = ""
    private var mStaAddressDesc = ""
    private var mEndAddressName = ""
    private var mEndAddressDesc = ""
    private var mStaSelectArea = ""
    private var mEndSelectArea = ""

    /**
     * Last non-empty start city; it is used as the search city for both POI searches.
     */
    private var mRealCity: String = ""

    private var mEndSelectCity: String = ""
    /**
     * A non-empty value also becomes mRealCity and is passed to CacheData.bindCity; an empty value
     * leaves mRealCity unchanged.
     */
    private var mStaSelectCity: String = ""
        set(value) {
            field = value
            if (value.isNotEmpty()) {
                mRealCity = value
                CacheData.bindCity(value)
            }
        }

    /**
     * Read lazily from the launching intent; initView forwards "freeze" and "login_need" to
     * LoginActivity.
     */
    private val action by lazy { intent.getStringExtra("action") }
    private var mStaLatLng = EMPTY_LOC
    private var mEndLatLng = EMPTY_LOC

    /**
     * Only the first non-null fix centres the map and fills the start address; later fixes are
     * ignored here.
     */
    private var isFirstLocation = true
    /**
     * True while the sheet is expanded. compareAndSet in switchBottomState reports a real
     * transition, and moveToCurrentLocation reads the flag to choose the zoom direction.
     */
    private val mBottomLock = AtomicBoolean()
    /**
     * Map padding while the sheet is expanded: 56dp at the top and 300dp at the bottom. The bottom
     * value is raised to the measured sheet height after layout if the sheet is taller.
     */
    private val mBottomShowRect = Rect(0, DensityUtils.dip2px(56f), 0, DensityUtils.dip2px(300f))
    /**
     * Map padding while the sheet is collapsed: the same 56dp at the top and 172dp at the bottom.
     */
    private val mBottomHideRect = Rect(0, DensityUtils.dip2px(56f), 0, DensityUtils.dip2px(172f))
    /**
     * Set to false by switchBottomAction when the current mode shows no action card; the sheet
     * callback then keeps the sheet collapsed.
     */
    private var isTaxiExpandable = true
    private var isSendExpandable = true

    override fun getLayoutView(): Any = R.layout.activity_home

    override fun initDataBeforeView() {
        super.initDataBeforeView()
        ShareConfig.mCallback = HomeShareDispatcher
        mEventBus.register(this)
    }

    override fun initView(state: Bundle?) {
        // The login screen is opened on top with the same action extra, and the home screen stays
        // underneath.
        if ("freeze" == action) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("action", "freeze")
            startActivity(intent)
        } else if ("login_need" == action) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("action", "login_need")
            startActivity(intent)
        }
        mHomeNavProxy = HomeNavProxy(drawer_layout)
        mHomeNavProxy.initView()
        // The listener is registered before initMapView, which calls nettyClient.loadLocation, so
        // the first fix has somewhere to go.
        nettyClient.addLoadLocationListener(this)
        // Forwards the lifecycle to the MapView; it is paired with the calls in onResume, onPause
        // and onDestroy.
        mapView.onCreate(mActivity, state)

        // Must run before any switchBottomState call, because that method uses the lateinit mMap.
        initMapView(mapView)

        // every click below is ignored if it comes within 350 ms of the last one
        fl_home_avatar.setOnClickListener {
            // clickSaveTime is one shared timestamp, so the debounce spans all these buttons: a
            // tap on one blocks a tap on another within 350 ms. Math.abs also lets a tap through
            // when the clock has moved backwards by more than 350 ms.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                // The drawer opens only for a signed-in user; otherwise the login screen is shown.
                if (UserConfig.isLogin()) {
                    drawer_layout.openDrawer(GravityCompat.START)
                } else {
                    LoginActivity.start(mActivity)
                }
            }
        }
        iv_home_scan.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                tryGotoScan()
            }
        }
        iv_home_message.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                if (UserConfig.isLogin()) {
                    MessageActivity.start(mActivity)
                } else {
                    LoginActivity.start(mActivity)
                }
            }
        }
        tv_home_send.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                if (UserConfig.isLogin()) {
                    requestSendGoods()
                } else {
                    LoginActivity.start(mActivity)
                }
            }
        }
        tv_home_sta.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                onSelectStart()
            }
        }
        tv_home_end.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                onSelectEnd()
            }
        }

        cv_home_action1.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                H5Helper.gotoUserRule(mActivity)
            }
        }
        cv_home_action2.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                H5Helper.gotoUserConcat(mActivity)
            }
        }
        cv_home_action3.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                ApplyActivity.start(mActivity)
            }
        }

        // 有订单处理。。。
        if (cv_home_has_order.isVisible) {
            // The card starts hidden and appears only when mOrderEntity receives an order that is
            // in progress.
            cv_home_has_order.isVisible = false
        }
        // A tap fetches fresh order details through tryGotoOrder. With no order held, a toast is
        // shown and the card is hidden through the setter.
        cv_home_has_order.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                val order = mOrderEntity
                if (order != null) {
                    tryGotoOrder(order)
                } else {
                    ToastUtils.show(ContextUtils.getContext(), "无效的订单信息")
                    mOrderEntity = null
                }
            }
        }
        // The sheet starts collapsed. State changes are filtered by mode so that a mode without
        // action cards cannot be expanded.
        mBottomSheet = BottomSheetBehavior.from<View>(nsv_home_bottom).apply {
            this.state = BottomSheetBehavior.STATE_COLLAPSED
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(v: View, state: Int) {
                    // When no action card is shown for the current mode (isTaxiExpandable or
                    // isSendExpandable false), the sheet is forced back to collapsed, whatever the
                    // user dragged it to.
                    if (mActionMode == MODE_TAXI) {
                        if (isTaxiExpandable) {
                            switchBottomState(state)
                        } else {
                            // Setting the state is skipped when the sheet already reports
                            // collapsed, so no extra state change is started.
                            if (mBottomSheet.state != BottomSheetBehavior.STATE_COLLAPSED) {
                                mBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                            }
                            // switchBottomState returns early when the state is already collapsed,
                            // so repeating this call is harmless.
                            switchBottomState(BottomSheetBehavior.STATE_COLLAPSED)
                        }
                    }
                    if (mActionMode == MODE_SEND) {
                        if (isSendExpandable) {
                            switchBottomState(state)
                        } else {
                            if (mBottomSheet.state != BottomSheetBehavior.STATE_COLLAPSED) {
                                mBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                            }
                            switchBottomState(BottomSheetBehavior.STATE_COLLAPSED)
                        }
                    }
                }

                override fun onSlide(v: View, pro: Float) {

                }

            })
        }
        // mBottomState is still HIDDEN here, so the collapsed padding and the pin margin are
        // applied. mBottomLock is false, so compareAndSet(true, false) fails and the map recentres
        // instead of zooming; with no fix yet, nothing moves.
        switchBottomState(BottomSheetBehavior.STATE_COLLAPSED)
        // Recentres on the device and resets the start point to it.
        fbn_home_location.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                moveCurrent()
            }
        }
        cl_home_safety.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                if (UserConfig.isLogin()) {
                    SafetyCenterActivity.start(mActivity)
                } else {
                    LoginActivity.start(mActivity)
                }
            }
        }
        // post runs after layout, when the sheet height is known. The expanded padding only grows
        // to fit the sheet and never drops below 300dp.
        nsv_home_bottom.post {
            mBottomShowRect.bottom = Math.max(nsv_home_bottom.height, mBottomShowRect.bottom)
        }
        // Sets the initial tab selection and the card set. It works because mActionMode is still
        // -1.
        switchActionMode(MODE_TAXI)
        tv_home_sel_tab1.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                switchActionMode(MODE_TAXI)
            }
        }
        tv_home_sel_tab2.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                switchActionMode(MODE_SEND)
            }
        }
        // 初始化用户信息
        initUserInfo()
        // 初始化配置信息
        initConfigData()
        // The dialog appears on each creation while notifications are off; its positive action
        // opens the system notification settings.
        if (!NotifyHelper.checkNotify(this)) {
            MsgDialog(
                mContext, "提示", "检测到您未开启通知推送", "开启", "取消"
            ) { NotifyHelper.toSystemNotify(this@HomeActivity) }.show()
        }
        // Requests the permissions and then starts the service for a signed-in user.
        bindNettyService()
    }

    /**
     * The map moves silently, so the drag listener does not geocode again. locationDescribe is
     * used as both address and description, and nothing is updated without a stored fix.
     */
    private fun moveCurrent() {
        moveToCurrentLocation()
        MapManager.mLocation?.let {
            updateStartLocation(
                it.toLatLng(),
                it.locationDescribe ?: "",
                it.locationDescribe,
                it.city,
                it.district
            )
        }

    }

    /**
     * A locally known order in progress blocks scanning. Otherwise the scanner's result string is
     * checked, and an empty result is ignored.
     */
    private fun tryGotoScan() {
        val order = mOrderEntity
        if (order != null && order.isDoing) {
            ToastUtils.show(ContextUtils.getContext(), "你有未完成的订单, 不能重新创建")
        } else {
            bindDestroy(
                ScanQrActivity.start(mActivity, 1)
            ).subscribe { result ->
                if (result.isNotEmpty()) {
                    tryGotoScanResult(result)
                }
            }
        }
    }

    /**
     * For a signed-in user the server is asked first. A returned order means one is still running,
     * so the scan is refused and the order is stored, which shows the card. An EmptyDataMiss
     * failure means no order is running, so binding proceeds; other errors get the default
     * handling. Signed-out users go straight to binding.
     */
    private fun tryGotoScanResult(url: String) {
        if (UserConfig.isLogin()) {
            showProgress("正在检查订单信息...")
            bindDestroy(TaxiRepository.exitOrderDoing())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DefResult<OrderEntity>() {
                    override fun doSuccess(t: OrderEntity) {
                        ToastUtils.show(ContextUtils.getContext(), "你有未完成的订单, 不能重新创建")
                        mOrderEntity = t
                    }

                    override fun doFailure(eBean: ErrorBean) {
                        if (eBean.error is EmptyDataMiss) {
                            BindTravelActivity.start(mActivity, url)
                        } else {
                            super.doFailure(eBean)
                        }
                    }

                    override fun doFinish(errorFinish: Boolean) {
                        hideProgress()
                    }

                })
        } else {
            BindTravelActivity.start(mActivity, url)
        }
    }

    /**
     * Does nothing until basic config is cached. It shows or hides the safety entry and rebuilds
     * the cards for the current mode; a mode of -1 counts as taxi.
     */
    private fun initConfigData() {
        val basic = CacheData.mBasicEntity
        if (null != basic) {
            val isShowSafety = basic.isShowSafety
            if (cl_home_safety.isVisible != isShowSafety) {
                cl_home_safety.isVisible = isShowSafety
            }
            switchBottomAction(mActionMode != MODE_SEND)
        }
    }

    /**
     * Without config, taxi mode shows cards 1 and 2, card 3 is shown in both modes, and the
     * expandable flags keep their values. With config, the flags are recomputed. For example, if
     * the rule, insure and driver flags are all false, isTaxiExpandable becomes false and the
     * sheet stays collapsed in taxi mode.
     */
    private fun switchBottomAction(isTaxi: Boolean) {
        val basic = CacheData.mBasicEntity
        if (null == basic) {
            cv_home_action1.isVisible = isTaxi
            cv_home_action2.isVisible = isTaxi
            cv_home_action3.isVisible = true
            return
        }
        if (isTaxi) {
            val isShowRule = basic.isShowHomeRule
            val isShowConcat = basic.isShowHomeInsure
            val isShowDriver = basic.isShowHomeDriver
            isTaxiExpandable = isShowRule || isShowConcat || isShowDriver
            cv_home_action1.isVisible = isShowRule
            cv_home_action2.isVisible = isShowConcat
            cv_home_action3.isVisible = isShowDriver
        } else {
            val isShowDriver = basic.isShowSendDriver
            isSendExpandable = isShowDriver
            cv_home_action1.isVisible = false
            cv_home_action2.isVisible = false
            cv_home_action3.isVisible = isShowDriver
        }
    }

    /**
     * Routes on the server's current status. FINDING opens the details screen, both set-out states
     * open the wait screen, and CANCEL or OVER clear the card with a toast. Any other status does
     * nothing.
     */
    private fun tryGotoOrder(entity: OrderEntity) {
        this@HomeActivity.showProgress("正在获取订单详情...")
        bindSub(TaxiRepository.orderDetails(entity.orderId)) {
            when (it.status) {
                Const.OrderStatus.FINDING.mode -> OrderDetailsActivity.start(mActivity, it)
                Const.OrderStatus.NOT_SET_OUT.mode -> TaxiWaitActivity.start(mActivity, it)
                Const.OrderStatus.HAS_SET_OUT.mode -> TaxiWaitActivity.start(mActivity, it)
                Const.OrderStatus.CANCEL.mode -> {
                    mOrderEntity = null
                    ToastUtils.show(ContextUtils.getContext(), "订单已取消")
                }
                Const.OrderStatus.OVER.mode -> {
                    mOrderEntity = null
                    ToastUtils.show(ContextUtils.getContext(), "订单已完成")
                }
            }
        }
    }

    /**
     * A signed-in user gets a push alias bound to their userId, drawer info and an avatar. With no
     * user, the drawer and avatar are reset with an empty URL. Exceptions are printed and
     * swallowed so startup continues.
     */
    private fun initUserInfo() {
        val user = UserConfig.mCurrentUser
        try {
            if (user != null) {
                tryChangePushStatus(user)
                mHomeNavProxy.updateUserInfo(user)
                GlideManager.loadAvatar(user.head, civ_home_avatar)
            } else {
                mHomeNavProxy.updateUserInfo(null)
                GlideManager.loadAvatar("", civ_home_avatar)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * mStaAddressName is non-empty only after updateStartLocation has accepted a valid start, so a
     * send request needs a valid pick-up. The request runs only after the dialog is confirmed, and
     * its result goes to SendGoodsResultHandler.
     */
    private fun requestSendGoods() {
        if (mStaAddressName.isEmpty()) {
            ToastUtils.show(ContextUtils.getContext(), "该区域尚未开通")
            return
        }
        MsgDialog(
            mContext,
            "提示",
            "确认发布寄物需求吗?",
            "确定",
            "取消"
        ) {
            showProgress("正在请求...")
            bindSub(
                TaxiRepository.requestSend(mStaLatLng, mStaAddressName)
            ) { SendGoodsResultHandler(it) }
        }.show()
    }

    /**
     * The search needs the device's current position as its anchor and fails with a toast without
     * one. The chosen POI's address and name become the start, and the map moves silently so the
     * drag listener does not geocode over the choice.
     */
    private fun onSelectStart() {
        val sLatLng = MapManager.getCurrentLatLng()
        if (sLatLng == null) {
            ToastUtils.show(ContextUtils.getContext(), "获取定位信息失败")
            return
        }
        bindDestroy(
            PoiSearchActivity.start(
                mActivity, mRealCity, "", sLatLng, true, RC_SELECT_STA
            )
        ).subscribe({ result ->
            if (result.notEmptyData()) {
                val poiInfo = result.result!!
                updateStartLocation(
                    poiInfo.location,
                    poiInfo.address,
                    poiInfo.name,
                    poiInfo.getCity(),
                    poiInfo.getArea()
                )
                silentMapStatus(MapStatusUpdateFactory.newLatLng(poiInfo.location))
            }
        }, { it.printStackTrace() })

    }

    /**
     * The search city prefers the last start city and falls back to the last end city. Picking an
     * end leaves the map where it is.
     */
    private fun onSelectEnd() {
        val sLatLng = MapManager.getCurrentLatLng()
        if (sLatLng == null) {
            ToastUtils.show(ContextUtils.getContext(), "获取定位信息失败")
            return
        }
        val selectCity = if (mRealCity.isNotEmpty()) {
            mRealCity
        } else {
            mEndSelectCity
        }
        bindDestroy(
            PoiSearchActivity.start(
                mActivity, selectCity, "",
                sLatLng, false, RC_SELECT_END
            )
        ).subscribe({ result ->
            if (result.notEmptyData()) {
                val poiInfo = result.result!!
                updateEndLocation(
                    poiInfo.location,
                    poiInfo.address,
                    poiInfo.name,
                    poiInfo.city,
                    poiInfo.getArea()
                )
            }
        }, { it.printStackTrace() })
    }

    /**
     * Runs on every resume and after order and login events. A signed-out user has the card
     * cleared. Otherwise the server's order in progress is stored, and errors other than
     * EmptyDataMiss leave the current value in place.
     */
    override fun loadData() {
        super.loadData()
        if (!UserConfig.isLogin()) {
            mOrderEntity = null
            return
        }
        bindDestroy(TaxiRepository.exitOrderDoing())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<OrderEntity> {
                mOrderEntity = it
            }, Consumer<Throwable> {
                it.printStackTrace()
                // No order in progress any more: the card goes.
                if (it is EmptyDataMiss) mOrderEntity = null
            })
    }

    /**
     * Only the collapsed and expanded states are handled; dragging and settling are ignored. Each
     * branch applies the padding, moves the pin to match, and zooms only if compareAndSet reports
     * a real flip. For example, at zoom 17, expanding flips the lock to true and the zoom becomes
     * 16.5; collapsing flips it back and the zoom returns to 17.
     */
    private fun switchBottomState(newState: Int) {
        when (newState) {
            BottomSheetBehavior.STATE_COLLAPSED -> {
                if (mBottomState == BottomSheetBehavior.STATE_COLLAPSED) {
                    return
                }
                mBottomState = BottomSheetBehavior.STATE_COLLAPSED
                mMap.setPadding(
                    mBottomHideRect.left, mBottomHideRect.top,
                    mBottomHideRect.right, mBottomHideRect.bottom
                )
                resizeCenterLayout(true, mBottomHideRect.bottom)
                moveToCurrentLocation(mBottomLock.compareAndSet(true, false))
            }
            BottomSheetBehavior.STATE_EXPANDED -> {
                if (mBottomState == BottomSheetBehavior.STATE_EXPANDED) {
                    return
                }
                mBottomState = BottomSheetBehavior.STATE_EXPANDED
                mMap.setPadding(
                    mBottomShowRect.left, mBottomShowRect.top,
                    mBottomShowRect.right, mBottomShowRect.bottom
                )
                resizeCenterLayout(true, mBottomShowRect.bottom)
                moveToCurrentLocation(mBottomLock.compareAndSet(false, true))
            }
            else -> Unit
        }
    }

    /**
     * Selecting the current mode again does nothing. The send button area is INVISIBLE in taxi
     * mode, so it keeps its layout space.
     */
    private fun switchActionMode(newMode: Int) {
        if (mActionMode == newMode) {
            return
        }
        mActionMode = newMode
        val isTaxi = mActionMode == MODE_TAXI
        tv_home_sel_tab1.isSelected = isTaxi
        tv_home_sel_tab2.isSelected = !isTaxi
        switchBottomAction(isTaxi)
        fl_home_send.visibility = if (isTaxi) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Copies the map's bottom padding into the pin layout's bottom margin. Negative values are
     * ignored, and a relayout is requested only when the margin actually changes.
     */
    private fun resizeCenterLayout(show: Boolean, bottom: Int) {
        val params = cl_home_center.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            var needLayout = false
            if (bottom >= 0 && bottom != params.bottomMargin) {
                params.bottomMargin = bottom
                needLayout = true
            }
            if (needLayout) {
                cl_home_center.requestLayout()
            }
        }
    }

    /**
     * Does nothing without a stored fix. When needChangeZoom is true, only the zoom changes, by
     * half a level: outward while the sheet is expanded and inward after it collapses. Otherwise
     * the map recentres on the fix at the current zoom.
     */
    private fun moveToCurrentLocation(needChangeZoom: Boolean = false) {
        MapManager.mLocation?.also {
            val latLng = LatLng(it.latitude, it.longitude)
            if (needChangeZoom) {
                val zoomLevel = mMap.getMapStatus().zoom
                val statusUpdate = MapStatusUpdateFactory.zoomTo(
                    if (mBottomLock.get()) zoomLevel - 0.5f else zoomLevel + 0.5f
                )
                silentMapStatus(statusUpdate)
            } else {
                val statusUpdate = MapStatusUpdateFactory.newLatLng(latLng)
                silentMapStatus(statusUpdate)
            }
        }
    }

    /**
     * The lock is released by a 360 ms timer, 60 ms after the 300 ms animation ends. The previous
     * timer is disposed first, so an earlier call cannot release the lock during a newer
     * animation.
     */
    private fun silentMapStatus(update: MapStatusUpdate) {
        mMapChangeLock = true
        mLockDisposable?.dispose()
        mLockDisposable = bindDestroy(Observable.timer(360, TimeUnit.MILLISECONDS))
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                this@HomeActivity.mMapChangeLock = false
            }
        mMap.animateMapStatus(update, 300)
    }

    /**
     * Wires the map listener so a drag resets the start point when it begins and geocodes the pin
     * when it ends. Both are skipped for moves made through silentMapStatus.
     */
    private fun initMapView(mapView: MapView) {
        mMap = mapView.map
        mMap.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(p0: MapStatus, p1: Int) {

            }

            // The first finish after a silent move consumes the lock, so that animation does not
            // trigger a geocode.
            override fun onMapStatusChangeFinish(p0: MapStatus) {
                if (mMapChangeLock) {
                    mMapChangeLock = false
                    return
                }
                this@HomeActivity.onChangeMapStatus(p0)
            }

            override fun onMapStatusChangeStart(p0: MapStatus) {
                if (mMapChangeLock) return
                // Both branches of updateStartLocation leave mStaLatLng at EMPTY_LOC and the
                // address empty, so the start is blank while the map moves.
                this@HomeActivity.updateStartLocation(EMPTY_LOC, "", "", "", "")
            }

            override fun onMapStatusChange(p0: MapStatus) {

            }

        })
        mMap.setOnMapLoadedCallback(BaiduMap.OnMapLoadedCallback { })
        mMap.isMyLocationEnabled = true // 开启定位图层
        val uiSetting: UiSettings = mMap.uiSettings
        with(mapView) {
            showScaleControl(false)
            showZoomControls(false)
            uiSetting.isCompassEnabled = false
            uiSetting.isOverlookingGesturesEnabled = false
            uiSetting.isRotateGesturesEnabled = false
        }
        // The result comes back through onLoadLocationSuccess.
        nettyClient.loadLocation()
    }

    /**
     * Handles only the first non-null fix. mBottomState is forced to HIDDEN so the collapse is
     * reapplied now that a location exists. The fix is then drawn, the map zooms to it, and it
     * becomes the start.
     */
    override fun onLoadLocationSuccess(bdLocation: BDLocation?) {
        if (bdLocation != null) {
            if (isFirstLocation) {
                isFirstLocation = false
                mBottomState = BottomSheetBehavior.STATE_HIDDEN
                switchBottomState(BottomSheetBehavior.STATE_COLLAPSED)
                showMineLocation(bdLocation)
                showCurrentAddress(bdLocation)
            }
        }
    }

    /**
     * Reads the pin's on-screen centre and converts it to a LatLng through the map projection. Any
     * pending geocode is cancelled first. An address without 省 or 市 gets the city prefixed:
     * "<city>市" plus "<road>" gives "<city>市<road>".
     */
    private fun onChangeMapStatus(mapStatus: MapStatus) {
        val globalRect = Rect()
        iv_home_center.getGlobalVisibleRect(globalRect)
        val centerPoint = Point(globalRect.centerX(), globalRect.centerY())
        val centerLatLng = mMap.projection.fromScreenLocation(centerPoint)
        mGeoDisposable?.dispose()
        mGeoDisposable = bindDestroy(MapManager.getReverseGeoOb(centerLatLng))
            .subscribe({ result ->
                val city = result?.addressDetail?.city ?: ""
                val area = result?.addressDetail?.district ?: ""
                val address = result.address
                val addDesc = result.sematicDescription
                val newAddress = if (address.contains('省') || address.contains('市')) {
                    address
                } else {
                    city + address
                }
                this@HomeActivity.updateStartLocation(result.location, newAddress, addDesc, city, area)
            }, { it.printStackTrace() })
    }

    private fun updateStartLocation(
        latLng: LatLng, address: String,
        addDesc: String, cityName: String, areaName: String
    ) {
        // The tip warns that the city is not served only when a city name is known and the address
        // is invalid. An empty city, as during a drag, shows the pick-up prompt instead.
        val isValid = CacheData.checkValidAddress(cityName, areaName, latLng)
        if (cityName.isNotEmpty() && !isValid) {
            tv_home_tip.text = "目前城市未开通顺风车"
        } else {
            tv_home_tip.text = "从这里上车"
        }
        if (isValid) {
            tv_home_sta.text = addDesc
            mStaLatLng = latLng
            mStaAddressName = address
            mStaAddressDesc = addDesc
            mStaSelectArea = areaName
            mStaSelectCity = cityName
            // Passing true means a start change never opens the trip screen on its own; only
            // choosing an end does.
            checkAndGotoTaxi(true)
        } else {
            tv_home_sta.text = ""
            mStaLatLng = EMPTY_LOC
            mStaAddressName = ""
            mStaAddressDesc = ""
            // The city is kept when the city alone is valid, so the search city can still follow
            // it. An empty value leaves mRealCity as it was.
            mStaSelectCity = if (!CacheData.checkValidCity(cityName)) {
                ""
            } else {
                cityName
            }
            mStaSelectArea = ""
        }
    }

    /**
     * An invalid end shows a toast and keeps the previous end. A valid end is stored and may open
     * the trip screen.
     */
    private fun updateEndLocation(
        latLng: LatLng, address: String,
        addDesc: String, cityName: String, areaName: String
    ) {
        val isValid = CacheData.checkValidAddress(cityName, areaName, latLng)
        if (!isValid) {
            ToastUtils.show(ContextUtils.getContext(), "该区域尚未开通")
        } else {
            tv_home_end.text = addDesc
            mEndLatLng = latLng
            mEndAddressName = address
            mEndAddressDesc = addDesc
            mEndSelectArea = areaName
            mEndSelectCity = cityName
            checkAndGotoTaxi()
        }
    }

    /**
     * Opens the trip screen only when both points are set and the call did not come from a start
     * update. It checks the start city and area again before opening.
     */
    private fun checkAndGotoTaxi(isFrom: Boolean = false) {
        if (mStaLatLng != EMPTY_LOC && mEndLatLng != EMPTY_LOC && !isFrom) {
            if (!CacheData.checkValidAddress(mStaSelectCity, mStaSelectArea)) {
                ToastUtils.show(ContextUtils.getContext(), "该区域尚未开通")
                return
            }
            TaxiOpenActivity.max_count = 6
            TaxiOpenActivity.start(
                mActivity, mStaLatLng, mEndLatLng,
                mStaSelectCity, mStaSelectArea,
                mEndSelectCity, mEndSelectArea,
                mStaAddressName, mEndAddressName,
                mStaAddressDesc, mEndAddressDesc
            )
        }
    }

    /**
     * Returns without change when there is no location description. The description is appended to
     * the street address unless it already contains 省 or 市.
     */
    private fun showCurrentAddress(location: BDLocation) {
        val addDesc = location.locationDescribe ?: return
        var address = location.address?.address ?: ""
        if (!addDesc.contains('省') && !addDesc.contains('市')) {
            address += addDesc
        }
        val city = location.city
        val latLng = location.toLatLng()
        val area = location.district
        this@HomeActivity.updateStartLocation(latLng, address, addDesc, city, area)
    }

    /**
     * Feeds the fix into the location layer enabled in initMapView, then moves to it silently at
     * zoom 17.
     */
    private fun showMineLocation(location: BDLocation) {
        val locData = MyLocationData.Builder()
            .accuracy(location.radius)
            .direction(location.direction)
            .latitude(location.latitude)
            .longitude(location.longitude).build()
        mMap.setMyLocationData(locData)
        val latLng = location.toLatLng()
        silentMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 17.0f))
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // The order card is refreshed each time the screen returns to the foreground.
        loadData()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        nettyClient.stopService(this)
        // The location layer is turned off before the MapView itself is destroyed.
        mMap.isMyLocationEnabled = false
        mapView.onDestroy()
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * After the permission request emits, the subscriber waits one second, then starts the service
     * on the main thread only if a user is signed in.
     */
    private fun bindNettyService() {
        RxPermissions(this).request(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
        )
            .delay(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (UserConfig.mCurrentUser != null) {
                    nettyClient.bindAndStartService(this@HomeActivity)
                }
            }
    }

    private fun unBindNettyService() {
        nettyClient.stopService(this)
    }

    /**
     * initUserInfo runs first in both cases. Login reloads the order, refreshes the drawer and
     * starts the service; logout clears the card and stops the service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStatusChange(event: EventLoginStatus) {
        initUserInfo()
        if (event.isLogin) {
            loadData()
            mHomeNavProxy.updateUserInfo(UserConfig.mCurrentUser!!)
            bindNettyService()
        } else {
            mOrderEntity = null
            mHomeNavProxy.updateUserInfo(null)
            unBindNettyService()
        }
    }

    private fun tryChangePushStatus(user: UserEntity) {
        JPushManager.tryBindAliasAndStart(user.userId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateBasic(event: BasicChangeEvent) {
        initConfigData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserInfo(event: EventUpdateUser) {
        GlideManager.loadAvatar(event.user.head, civ_home_avatar)
        mHomeNavProxy.updateUserInfo(event.user)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun releaseOrder(event: EventOrderRelease) {
        // Storing the released order shows the card if the order is in progress.
        mOrderEntity = event.model
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cancelOrder(event: EventOrderCancel) {
        // The card is cleared at once, and loadData then restores it if the server still reports
        // an order in progress.
        mOrderEntity = null
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orderStatusChange(event: OrderStatusChangeEvent) {
        // Cleared and reloaded in the same way, so the card reflects the server's view after the
        // status change.
        mOrderEntity = null
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventAccountLock(event: EventAccountLock) {
        // CLEAR_TASK finishes this screen along with the rest of the task, leaving only the login
        // screen with the freeze action.
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("action", "freeze")
        startActivity(intent)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMoveCurrent(event: EventMoveCurrent) {
        // Same as the location button: recentres and resets the start point.
        moveCurrent()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectLoc(event: SelectHistoryEvent) {
    }

}
