/*
 * Binds order rows with the status label, start time and addresses, and on a throttled tap opens
 * the screen that matches the order's status. The status is resolved once per bind from
 * item.status, and that same value picks both the label and, inside the click handler, the
 * destination screen.
 */
package jb.cn.llu.android.module.adapter

import android.app.Activity
import android.widget.TextView
import cn.jb.ts.lib.expand.V
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseZqAdapter
import com.chad.library.adapter.base.BaseViewHolder
import jb.cn.llu.android.R
import jb.cn.llu.android.config.Const
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.module.home.TaxiWaitActivity
import jb.cn.llu.android.module.order.OrderDetailsActivity
import jb.cn.llu.android.utils.DateUtils
import kotlin.math.abs

/**
 * @desc : 我的订单 适配器
 */
class OrderAdapter : BaseZqAdapter<OrderEntity, BaseViewHolder>(R.layout.item_taxi_order) {

    override fun convert(helper: BaseViewHolder, item: OrderEntity) {
        // getStatus maps the raw status to a Const.OrderStatus entry, whose desc becomes the label
        // and whose select sets the view's selected state.
        val status = Const.OrderStatus.getStatus(item.status)

        helper.V.findViewById<TextView>(R.id.tv_order_status).text = status.desc
        helper.V.findViewById<TextView>(R.id.tv_order_status).setSelected(status.select)

        DateUtils.dateToString(item.startStamp, "MM月dd日 HH:mm")
            .also { helper.V.findViewById<TextView>(R.id.tv_order_time).text = it }

        helper.V.findViewById<TextView>(R.id.tv_order_sta).text = item.startAddress
        helper.V.findViewById<TextView>(R.id.tv_order_end).text = item.endAddress
        helper.V.setOnClickListener {
            // Uses the same 350 ms window as MessageAdapter.CLICK_INTERVAL.
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                // Without an Activity context the tap is still counted by the throttle but opens
                // nothing.
                val activity = mContext as? Activity
                activity?.let {

                    // FINDING opens the details screen; NOT_SET_OUT, HAS_SET_OUT and OVER open the
                    // waiting screen; any other status does nothing.
                    when (status) {
                        Const.OrderStatus.CANCEL -> {
                            // A cancelled order opens the waiting screen only when both driver
                            // phone and driver id are non-empty; if either is empty it goes to the
                            // details screen.
                            if (item.driverPhone.isNotEmpty() && item.driverId.isNotEmpty()) {
                                TaxiWaitActivity.start(it, item)
                            } else {
                                OrderDetailsActivity.start(it, item)
                            }
                        }
                        Const.OrderStatus.FINDING -> {
                            OrderDetailsActivity.start(it, item)
                        }
                        Const.OrderStatus.NOT_SET_OUT -> {
                            TaxiWaitActivity.start(it, item)
                        }
                        Const.OrderStatus.HAS_SET_OUT -> {
                            TaxiWaitActivity.start(it, item)
                        }
                        Const.OrderStatus.OVER -> {
                            TaxiWaitActivity.start(it, item)
                        }
                        else -> {
                        }
                    }


                }
            }
        }
    }
}
