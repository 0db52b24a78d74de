/*
 * Shows one ride order (departure, passenger count, addresses, tags) and, while the order is still
 * searching, a paged list of matching drivers' trips. The order arrives as a serialized extra
 * through start, is held in mEntity and rendered by initViewData. loadData fetches trips only for
 * the FINDING status. Tapping a trip asks for confirmation, sends an invite, and on success opens
 * the waiting screen and closes this one. An OrderStatusChangeEvent refetches the order, renders
 * it again, clears the list and reloads it.
 */
package jb.cn.llu.android.module.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseListActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

import jb.cn.llu.android.R
import jb.cn.llu.android.config.Const
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.dialog.CallPoliceDialog
import jb.cn.llu.android.dialog.CancelDialog
import jb.cn.llu.android.dialog.MyListener
import jb.cn.llu.android.entity.event.EventOrderCancel
import jb.cn.llu.android.entity.event.OrderStatusChangeEvent
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.entity.order.TravelEntity
import jb.cn.llu.android.module.adapter.TagShowAdapter
import jb.cn.llu.android.module.adapter.TravelAdapter
import jb.cn.llu.android.module.home.TaxiWaitActivity
import jb.cn.llu.android.utils.DateUtils

import kotlinx.android.synthetic.main.activity_order_details.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 订单详情
 */
class OrderDetailsActivity : BaseListActivity() {

    /**
     * Stays true from the start of a details request until one succeeds, so any loadData call made
     * in between requests the details again.
     */
    private var isRefresh: Boolean = false
    private lateinit var mEntity: OrderEntity
    private lateinit var mAdapter: TravelAdapter
    private lateinit var mTagAdapter: TagShowAdapter
    private val mTagList = mutableListOf<String>()
    private var orderId = ""
    /**
     * Cycles through 1, 2 and 3 to choose how many dots the searching indicator shows.
     */
    private var pointCount = 1


    override fun getLayoutView() = R.layout.activity_order_details

    /**
     * The trip click reads mEntity when it is tapped, so an invite always uses the most recently
     * loaded order.
     */
    override fun getAdapterTemp(): BaseQuickAdapter<*, out BaseViewHolder> {
        mAdapter = object : TravelAdapter() {
            override fun onClickTravel(item: TravelEntity) {
                requestInvite(item, mEntity)
            }
        }
        return mAdapter
    }

    private fun requestInvite(item: TravelEntity, entity: OrderEntity) {
        CallPoliceDialog(mActivity, "确认邀请接单吗?", "", object : MyListener<String> {
            override fun call(t: String) {
                actualInvite(item, entity)
            }
        }).show()
    }

    /**
     * On failure the server message is shown only if it is non-empty and the list is reloaded. On
     * success the returned value is handed to TaxiWaitActivity and this screen finishes.
     */
    private fun actualInvite(item: TravelEntity, entity: OrderEntity) {
        showProgress("正在邀请接单...")
        TaxiRepository.inviteOrder(entity.orderId, item.travelId).defSub(onFailure = {
            val msg = it.msg
            if (!msg.isNullOrEmpty()) {
                ToastUtils.show(ContextUtils.getContext(), msg)
            }
            loadData()
        }, onSuccess = {
            ToastUtils.show(ContextUtils.getContext(), "邀请成功")
            TaxiWaitActivity.start(mActivity, it)
            finish()
        })
    }

    override fun initDataBeforeView() {
        super.initDataBeforeView()
        mEventBus.register(this)
        // A missing extra or one of another type makes this cast throw before any view is built.
        mEntity = intent.getSerializableExtra("data") as OrderEntity
        orderId = mEntity.orderId
    }

    override fun initView(state: Bundle?) {
        showDataEmpty("没有顺路车主，过会儿再来看看吧")
        iv_order_enum.setOnClickListener {
            // 防止重复点击
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                // The new state is the opposite of the current one: a GONE tag list becomes
                // VISIBLE and the arrow turns to 180 degrees.
                val nextExpand = rv_tags.visibility != View.VISIBLE
                if ((rv_tags.visibility == View.VISIBLE) != nextExpand) {
                    rv_tags.visibility = if (nextExpand) View.VISIBLE else View.GONE
                }
                iv_order_enum.rotation = if (nextExpand) 180f else 0f
            }
        }
        rv_tags.layoutManager = ChipsLayoutManager.newBuilder(mContext)
            .setOrientation(ChipsLayoutManager.HORIZONTAL)
            .build()
        // The adapter must be assigned before initViewData below, which pushes the tags into it.
        rv_tags.adapter = TagShowAdapter().apply {
            mTagAdapter = this
        }
        initViewData(mEntity)
    }

    private fun cancelOrder() {
        showProgress("正在取消订单...")
        // The id is captured here so the cancel event names the order that was cancelled even if
        // mEntity is replaced meanwhile.
        val orderId = mEntity.orderId
        TaxiRepository.cancelOrder(orderId).bindToast("取消成功", runSuccess = {
            mEventBus.post(EventOrderCancel(orderId))
            finish()
        })
    }

    private fun initPointShow() {
        // Ticks every 500 ms. When pointCount goes from 3 to 4 it wraps to 1, so the text cycles
        // ".", "..", "...".
        Observable.interval(500, TimeUnit.MILLISECONDS)
            .bindDestroy()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                pointCount++
                if (pointCount > 3) pointCount = 1
                when (pointCount) {
                    1 -> tv_travel_loading.text = "."
                    2 -> tv_travel_loading.text = ".."
                    3 -> tv_travel_loading.text = "..."
                }
            }
    }

    private fun initViewData(entity: OrderEntity) {
        val sta = DateUtils.dateToString(entity.startStamp, "MM月dd日 HH:mm")
        tv_order_desc.text = "${sta}出发   ${entity.num}人乘车"
        tv_order_sta.text = entity.startAddress
        tv_order_end.text = entity.endAddress
        val tags = entity.tags
        // The tags string is split on commas, so "a,b" gives two chips. With no tags the expand
        // arrow is hidden.
        if (!tags.isNullOrEmpty()) {
            mTagList.clear()
            mTagList.addAll(tags.split(","))
            mTagAdapter.setNewData(mTagList)
            if (iv_order_enum.visibility != View.VISIBLE) {
                iv_order_enum.visibility = View.VISIBLE
            }
        } else {
            if (iv_order_enum.visibility == View.VISIBLE) {
                iv_order_enum.visibility = View.GONE
            }
        }
        // The dots are hidden first and shown again only in the FINDING branch below.
        if (tv_travel_loading.visibility == View.VISIBLE) {
            tv_travel_loading.visibility = View.GONE
        }

        // Only ongoing orders get the menu button. Its dialog calls cancelOrder.
        if (entity.isDoing) {
            setRightButton(R.drawable.ic_lib_more, View.OnClickListener {
                CancelDialog(mContext, this::cancelOrder).show()
            })
        }

        // Statuses not listed here leave tv_order_status unchanged.
        when (entity.status) {
            Const.OrderStatus.FINDING.mode -> {
                initPointShow()
                if (tv_travel_loading.visibility != View.VISIBLE) {
                    tv_travel_loading.visibility = View.VISIBLE
                }
            }
            Const.OrderStatus.OVER.mode -> {
                tv_order_status.text = "行程已结束"
            }
            Const.OrderStatus.CANCEL.mode -> {
                tv_order_status.text = "行程已取消"
            }
        }
    }


    override fun loadData(loadMore: Boolean) {
        if (isRefresh) tryRefreshDetails()
        // Only a searching order fetches driver trips. A load-more page is appended, and a first
        // page replaces the list.
        if (mEntity.status == Const.OrderStatus.FINDING.mode) {
            super.loadData(loadMore)
            TaxiRepository.obtainTravel(mEntity.orderId, getPageParams()).bindPageSub(loadMore, onSuccess = {
                if (loadMore) {
                    mAdapter.addData(it)
                } else {
                    mAdapter.setNewData(it)
                }
            })
        } else {
            // 非寻找中的行程不再获取车主列表
            completeLoadStatus(loadMore, false)
            // Ends the pending refresh or load-more state with no further pages and shows the page
            // content.
            showContent()
        }
    }

    /**
     * Delivered on the main thread because the refresh touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orderStatusChange(event: OrderStatusChangeEvent) {
        tryRefreshDetails()
    }

    private fun tryRefreshDetails() {
        isRefresh = true
        showLoading()
        // Only the success path clears isRefresh, so after a failure the next loadData tries the
        // details again.
        TaxiRepository.orderDetails(mEntity.orderId)
            .bindDestroy()
            .observeOn(AndroidSchedulers.mainThread())
            .bindSub(onSuccess = {
                mEntity = it
                initViewData(it)
                mAdapter.setNewData(null)
                // Cleared first, so this reload does not fetch the details once more.
                isRefresh = false
                loadData(false)
            })
    }

    companion object {
        /**
         * The order travels as a Serializable extra under "data", which initDataBeforeView reads
         * back.
         */
        fun start(act: Activity, entity: OrderEntity) {
            val intent = Intent(act, OrderDetailsActivity::class.java)
            intent.putExtra("data", entity)
            act.startActivity(intent)
        }
    }
}
