/*
 * Receives the start point, end point and names from start, plus an optional preset time,
 * passenger count and trip id. The user picks a departure time and a passenger count in dialogs
 * that are built once and reused, and tags are loaded from the server. Submit stays disabled until
 * a time exists, then sends everything to TaxiRepository. A plain ride opens the order details; a
 * joined trip also closes the bind screen and opens the waiting screen. The screen finishes either
 * way.
 */
package jb.cn.llu.android.module.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity

import com.baidu.mapapi.model.LatLng
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager

import io.reactivex.functions.Consumer

import jb.cn.llu.android.R
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.entity.event.EventOrderRelease
import jb.cn.llu.android.entity.event.FinishBindEvent
import jb.cn.llu.android.module.adapter.TagAdapter
import jb.cn.llu.android.module.order.OrderDetailsActivity
import jb.cn.llu.android.utils.dialog.SelectPersonDialog
import jb.cn.llu.android.utils.dialog.SelectTimeDialog1

import kotlinx.android.synthetic.main.activity_taxi_open.*

import kotlin.math.abs

/**
 * 确认行程: departure time, passengers and tags, then publishes the order.
 */
class TaxiOpenActivity : BaseActivity() {
    // Empty for a plain ride from Home; a driver's trip id when joining a scanned trip.
    private val mTravelId by lazy { intent.getStringExtra("travelId") ?: "" }
    /**
     * Defaults to one passenger when the caller passes none.
     */
    private var mSelectNum = 1
    // 0 until a time is chosen; submit stays disabled until then.
    private var mSelectStamp = 0L
    private val mTagAdapter = TagAdapter()
    private var mTimePicker: SelectTimeDialog1? = null
    private var mPersonPicker: SelectPersonDialog? = null

    override fun getLayoutView(): Any = R.layout.activity_taxi_open

    override fun initView(state: Bundle?) {
        mSelectNum = intent.getIntExtra("selectNum", 1)
        mSelectStamp = intent.getLongExtra("selectStamp", 0)
        // The preset time label is shown only with a real stamp, so a stamp of 0 leaves the field
        // empty.
        if (mSelectStamp > 0) tv_open_time.text = intent.getStringExtra("selectTime")
        tv_open_num.text = getString(R.string.taxi_open_num, mSelectNum)
        tv_open_sta.text = intent.getStringExtra("staName")
        tv_open_end.text = intent.getStringExtra("endName")

        // Chips lay the tags in rows that wrap onto further lines.
        rv_open_tag.layoutManager = ChipsLayoutManager.newBuilder(mContext)
            .setOrientation(ChipsLayoutManager.HORIZONTAL)
            .build()
        rv_open_tag.adapter = mTagAdapter

        tv_open_time.setOnClickListener {
            // clickSaveTime is one shared value from the lib's expand package, so a tap on any of
            // these three views within 350 ms of the last accepted tap is ignored: a time tap at t
            // blocks submit until t + 350.
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                showTimePicker()
            }
        }
        tv_open_num.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                showPersonPicker()
            }
        }
        btn_open_submit.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                releaseOrder()
            }
        }
        checkUserInput()
    }

    override fun loadData() {
        super.loadData()
        // Tags arrive after the screen is shown; until then the list is empty.
        CommonRepository.obtainTag().bindSub {
            mTagAdapter.setNewData(it)
        }
    }

    private fun showTimePicker() {
        if (mTimePicker == null) {
            // The initial stamp is taken only when the dialog is first built; later opens reuse
            // it.
            mTimePicker = SelectTimeDialog1(mContext, mSelectStamp)
            mTimePicker!!.mTimeCallback = Consumer {
                mSelectStamp = it.first
                tv_open_time.text = it.second
                // A chosen time enables submit.
                checkUserInput()
            }
        }
        mTimePicker!!.show()
    }

    private fun showPersonPicker() {
        if (mPersonPicker == null) {
            mPersonPicker = SelectPersonDialog(mContext, false, mSelectNum)
            mPersonPicker!!.mNumCallback = Consumer {
                mSelectNum = it
                tv_open_num.text = getString(R.string.taxi_open_num, it)
            }
        }
        // Set on every show, so a change to max_count after the dialog was built still applies.
        mPersonPicker!!.setMaxCount(max_count)
        mPersonPicker!!.show()
    }

    private fun checkUserInput() {
        btn_open_submit.isEnabled = mSelectStamp > 0
    }

    private fun releaseOrder() {
        showProgress("正在发布行程...")
        // Missing coordinates default to 0.0 and missing texts to empty strings.
        TaxiRepository.releaseOrder(mTravelId,
                LatLng(intent.getDoubleExtra("staLat", 0.0), intent.getDoubleExtra("staLng", 0.0)),
                LatLng(intent.getDoubleExtra("endLat", 0.0), intent.getDoubleExtra("endLng", 0.0)),
                intent.getStringExtra("staAddress") ?: "", intent.getStringExtra("endAddress") ?: "",
                intent.getStringExtra("staName") ?: "", intent.getStringExtra("endName") ?: "",
                mSelectNum, mSelectStamp, mTagAdapter.tagNames()).bindSub {
            // Subscribers hear of the new order before this screen goes away.
            mEventBus.post(EventOrderRelease(it))
            // A joined trip is bound to its driver at once; a plain ride waits for one.
            if (mTravelId.isEmpty()) {
                OrderDetailsActivity.start(mActivity, it)
            } else {
                mEventBus.post(FinishBindEvent())
                TaxiWaitActivity.start(mActivity, it)
            }
            finish()
        }
    }

    companion object {
        // Passenger limit, set by the caller before start().
        var max_count = 6

        /**
         * An empty travelId means a plain ride; a selectStamp of 0 means no time was chosen yet.
         */
        fun start(act: Activity, staLatLng: LatLng, endLatLng: LatLng,
                  staCity: String, staArea: String, endCity: String, endArea: String,
                  staAddress: String, endAddress: String, staName: String, endName: String,
                  travelId: String = "", selectTime: String = "", selectNum: Int = 1, selectStamp: Long = 0) {
            val intent = Intent(act, TaxiOpenActivity::class.java).apply {
                putExtra("staLat", staLatLng.latitude)
                putExtra("staLng", staLatLng.longitude)
                putExtra("endLat", endLatLng.latitude)
                putExtra("endLng", endLatLng.longitude)
                putExtra("staAddress", staAddress)
                putExtra("endAddress", endAddress)
                putExtra("staName", staName)
                putExtra("endName", endName)
                putExtra("travelId", travelId)
                putExtra("selectTime", selectTime)
                putExtra("selectNum", selectNum)
                putExtra("selectStamp", selectStamp)
            }
            act.startActivity(intent)
        }
    }
}
