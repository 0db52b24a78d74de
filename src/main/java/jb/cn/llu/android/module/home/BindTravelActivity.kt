/*
 * Shows one posted travel and lets the user join it by building a ride request from its details.
 * Travel details are fetched in loadData() and stored in mEntity, which the start and end searches
 * and every submit step need. After both endpoints are picked, submit runs a fixed chain: seat
 * check, time picker, then person picker on dismissal, then launch of TaxiOpenActivity with the
 * gathered values. Order-release and finish-bind events from the event bus close the screen.
 */
package jb.cn.llu.android.module.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.map.MapManager
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils

import com.baidu.mapapi.search.core.PoiInfo

import jb.cn.llu.android.R
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.entity.event.EventOrderRelease
import jb.cn.llu.android.entity.event.FinishBindEvent
import jb.cn.llu.android.entity.order.TravelDetailsEntity
import jb.cn.llu.android.module.common.PoiSearchActivity
import jb.cn.llu.android.utils.GlideManager
import jb.cn.llu.android.utils.dialog.SelectPersonDialog
import jb.cn.llu.android.utils.dialog.SelectTimeDialog1

import kotlinx.android.synthetic.main.activity_bind_travel.*

import kotlin.math.abs

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindTravelActivity : BaseActivity() {
    /**
     * Reads the "id" extra written by start(); it is resolved on first use in loadData().
     */
    private val mTravelId by lazy {
        intent.getStringExtra("id")
    }
    private var mEntity: TravelDetailsEntity? = null
    private var mStaLoc: PoiInfo? = null
    private var mEndLoc: PoiInfo? = null
    private var mSelectNum: Int = 1
    private var mSelectTime: String = ""
    /**
     * Zero means no time has been confirmed; the time picker's dismiss listener relies on this.
     */
    private var mSelectStamp: Long = 0

    private var mPersonPicker: SelectPersonDialog? = null
    private var mTimePicker: SelectTimeDialog1? = null

    override fun getLayoutView(): Any {
        return R.layout.activity_bind_travel
    }


    override fun initDataBeforeView() {
        super.initDataBeforeView()
        // Registration here is what lets the @Subscribe handlers below receive events.
        mEventBus.register(this)

    }

    override fun initView(state: Bundle?) {
        tv_create_sta.setOnClickListener {
            // The three listeners share the imported clickSaveTime, so a tap within 350 ms of an
            // earlier tap on any of them is ignored; e.g. taps at 1000 and 1200 ms differ by 200,
            // so the second does nothing.
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                requestSelectSta()
            }
        }
        tv_create_end.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                requestSelectEnd()
            }
        }
        // Stays disabled until checkUserInput() sees both endpoints.
        btn_create_submit.isEnabled = false
        btn_create_submit.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                tryGotoCreate()
            }
        }
    }

    /**
     * 能不能跳去新建订单   如果可以跳去选择时间
     */
    private fun tryGotoCreate() {
        // Silently does nothing while details are still loading or an endpoint is missing.
        if (mStaLoc == null || mEndLoc == null) return
        val entity = mEntity ?: return
        if (entity.num <= 0) {
            ToastUtils.show(ContextUtils.getContext(), "当前订单乘客已满")
            return
        }

        showTimePicker()
    }


    private var isInit = true

    /**
     * 选择几人同行
     */
    private fun showPersonPicker() {
        if (mPersonPicker == null) {
            mPersonPicker = SelectPersonDialog(mContext, false, mSelectNum)
            // The callback is set only when the dialog is first built, so later shows reuse it and
            // the first mSelectNum passed in.
            mPersonPicker!!.mNumCallback = io.reactivex.functions.Consumer {
                mSelectNum = it
                actualGotoOpen()
            }
        }
        // Caps the choice at the remaining seats, or at 6 when details are absent.
        mPersonPicker!!.setMaxCount(mEntity?.num ?: 6)
        mPersonPicker!!.show()
    }

    /**
     * 跳去订单创建页
     */
    private fun actualGotoOpen() {
        val staLoc = mStaLoc ?: return
        val endLoc = mEndLoc ?: return
        val entity = mEntity ?: return
        // Seats are checked again here because this runs after the two dialogs, not right after
        // the first check.
        if (entity.num <= 0) {
            ToastUtils.show(ContextUtils.getContext(), "当前订单乘客已满")
            return
        }
        // Set before start() so the next screen can read the seat limit from its companion.
        TaxiOpenActivity.max_count = entity.num
        TaxiOpenActivity.start(mActivity,
                staLoc.location, endLoc.location,
                staLoc.city, staLoc.area, endLoc.city, endLoc.area,
                staLoc.address, endLoc.address, staLoc.name, endLoc.name
                , entity.travelId, mSelectTime, mSelectNum, mSelectStamp)
    }

    /**
     * 选择时间
     */
    private fun showTimePicker() {
        if (mTimePicker == null) {
            mTimePicker = SelectTimeDialog1(mContext)
        }
        // Records the timestamp and its display text together for actualGotoOpen().
        mTimePicker!!.mTimeCallback = io.reactivex.functions.Consumer {
            mSelectStamp = it.first
            mSelectTime = it.second
        }
        // Only a dismissal after a confirmed pick opens the person picker; a cancelled picker
        // leaves mSelectStamp at 0.
        mTimePicker!!.setOnDismissListener {
            if (isInit && mSelectStamp > 0) showPersonPicker()
        }
        mTimePicker!!.show()
        // show() hands the first offer to the callback at once, which is no pick yet.
        mSelectStamp = 0
    }

    /**
     * 选择始发地
     */
    private fun requestSelectSta() {
        // Both searches need the loaded details and a current position; without a position the
        // user gets a toast and no search opens.
        val entity = mEntity ?: return
        val location = MapManager.getCurrentLatLng()
        if (location == null) {
            ToastUtils.show(ContextUtils.getContext(), "获取定位信息失败")
            return
        }
        // The search is limited to the travel's start city and area; the end search uses the
        // travel's end city and area and a different flag and number pair.
        bindDestroy(PoiSearchActivity.start(mActivity, entity.startCity, entity.startArea, location, true, 1, true)).subscribe({ result ->
            if (result.notEmptyData()) {
                mStaLoc = result.result!!
                tv_create_sta.text = mStaLoc?.name
                checkUserInput()
            }
        },
                { it.printStackTrace() }
        )
    }

    /**
     * 选择目的地
     */
    private fun requestSelectEnd() {
        val entity = mEntity ?: return
        val location = MapManager.getCurrentLatLng()
        if (location == null) {
            ToastUtils.show(ContextUtils.getContext(), "获取定位信息失败")
            return
        }
        bindDestroy(PoiSearchActivity.start(mActivity, entity.endCity, entity.endArea, location, false, 2, true)).subscribe({ result ->
            if (result.notEmptyData()) {
                mEndLoc = result.result!!
                tv_create_end.text = mEndLoc?.name
                checkUserInput()
            }
        },
                { it.printStackTrace() }
        )
    }

    private fun checkUserInput() {
        // Enabling depends only on the endpoints; seats and time are checked after submit.
        btn_create_submit.isEnabled = mStaLoc != null && mEndLoc != null
    }

    override fun loadData() {
        super.loadData()
        showLoading()
        // Shows the content only on success; the view is filled from the same entity kept in
        // mEntity.
        bindSub(TaxiRepository.obtainTravel(mTravelId), successAction = {
            showContent()
            mEntity = it
            updateView(it)

        })
    }

    private fun updateView(entity: TravelDetailsEntity) {
        GlideManager.loadAvatar(entity.avatar, civ_travel_avatar)
        // Shows only the first character of the driver name followed by a fixed suffix.
        tv_travel_name.text = entity.driverName.substring(0, 1) + "师傅"
        iv_travel_sex.isSelected = entity.isMan
        tv_travel_num.text = entity.plate
        tv_order_end.text = entity.endCity + "-" + entity.endArea
        tv_order_sta.text = entity.startCity + "-" + entity.startArea
        tv_travel_time.text = entity.getTimeDesc()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun releaseOrder(event: EventOrderRelease) {
        // Either event ends this screen, as the join flow no longer applies.
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishOrder(event: FinishBindEvent) {
        finish()
    }


    companion object {
        /**
         * The id passed here is what mTravelId reads back.
         */
        fun start(act: Activity, id: String) {
            val intent = Intent(act, BindTravelActivity::class.java).apply {
                this.putExtra("id", id)
            }
            act.startActivity(intent)
        }
    }
}
