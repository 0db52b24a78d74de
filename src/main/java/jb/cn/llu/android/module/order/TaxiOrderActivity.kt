/*
 * Shows the user's taxi orders as a paged list and keeps that list in step with order events
 * received through EventBus. The base list activity asks getAdapterTemp for the adapter, which is
 * also kept in mAdapter, and loadData then fills it from TaxiRepository a page at a time. A cancel
 * event edits the matching row in place, while any status-change event reloads the list.
 */
package jb.cn.llu.android.module.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.jb.ts.lib.bean.EventMoveCurrent
import cn.jb.ts.lib.module.BaseListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import jb.cn.llu.android.R
import jb.cn.llu.android.config.Const
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.entity.event.EventOrderCancel
import jb.cn.llu.android.entity.event.OrderStatusChangeEvent
import jb.cn.llu.android.module.adapter.OrderAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @description 我的行程
 */
class TaxiOrderActivity : BaseListActivity() {

    private lateinit var mAdapter: OrderAdapter

    companion object {
        fun start(act: Activity) {
            act.startActivity(Intent(act, TaxiOrderActivity::class.java))
        }
    }

    /**
     * mAdapter is set only here, so it must not be read before the base class has asked for the
     * adapter.
     */
    override fun getAdapterTemp(): BaseQuickAdapter<out Any, out BaseViewHolder> = OrderAdapter().also { mAdapter = it }

    override fun getLayoutView(): Any? {
        return R.layout.activity_taxi_order
    }


    override fun initDataBeforeView() {
        super.initDataBeforeView()
        // Registering here lets the two @Subscribe handlers below receive events on the main
        // thread.
        mEventBus.register(this)
    }

    override fun initView(state: Bundle?) {
        EventBus.getDefault().post(EventMoveCurrent())
        showDataEmpty("您还没有行程哦，快去叫车吧。")
    }

    override fun loadData(loadMore: Boolean) {
        super.loadData(loadMore)
        // When loadMore is true the new page is appended; when false the adapter's data is
        // replaced, so a reload never duplicates rows.
        bindPageSub(TaxiRepository.obtainOrderList(getPageParams()), loadMore) {
            if (loadMore) mAdapter.addData(it)
            else mAdapter.setNewData(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orderCancel(event: EventOrderCancel) {
        // The lambda marks only the row whose orderId equals the event id as cancelled and returns
        // true for it; every other row returns false and is left unchanged.
        mAdapter.updateBy {
            if (it.orderId == event.id) {
                it.status = Const.OrderStatus.CANCEL.mode
                true
            } else false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orderStatusChange(event: OrderStatusChangeEvent) {
        // A status change leads to a full reload rather than an in-place edit of one row.
        loadData()
    }
}
