/*
 * Shows a customer service screen with a button that dials a support number, a description taken
 * from cached basic config, and one order card whose tap opens ServiceReportActivity. When data
 * loads, a page of orders comes from TaxiRepository.obtainOverOrder. On success the first item is
 * drawn through updateOrderData, which also keeps it in mEntity for the card's click handler.
 * Until that happens, tapping the card only shows a toast. Basic config changes arrive as
 * BasicChangeEvent through the event bus registered in initDataBeforeView and re-run initConfig,
 * so the description text follows the cache.
 */
package jb.cn.llu.android.module.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import cn.jb.ts.lib.bean.PageParam
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity

import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.dialog.CallPhoneDialog
import jb.cn.llu.android.dialog.MyListener
import jb.cn.llu.android.entity.event.BasicChangeEvent
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.utils.DateUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 联系客服
 */
class ServiceActivity : BaseActivity() {

    override fun getLayoutView(): Any = R.layout.activity_service


    override fun initDataBeforeView() {
        super.initDataBeforeView()
        mEventBus.register(this)
    }

    companion object {
        fun start(act: Activity) {
            act.startActivity(Intent(act, ServiceActivity::class.java))
        }
    }

    private var mEntity: OrderEntity? = null

    override fun initView(state: Bundle?) {
        findViewById<TextView>(R.id.btn_call).setOnClickListener {
            // Debounces taps at 350 ms against clickSaveTime, a property imported from the shared
            // library rather than a field of this screen, so a tap on either button within 350 ms
            // of the last accepted tap is ignored. For example, an accepted tap at 1000 ms blocks
            // a tap at 1200 ms (gap 200) but not one at 1400 ms (gap 400).
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                // A fixed number is used when the basic config cache is still empty.
                val phone = CacheData.mBasicEntity?.userServicePhone ?: "400-000-0000"
                showCallDialog(phone)
            }
        }
        findViewById<CardView>(R.id.cv_order_report).setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                // Copied to a local so the null check smart-casts; mEntity is a mutable property.
                val entity = mEntity
                if (entity != null) {
                    ServiceReportActivity.start(mActivity, entity)
                } else {
                    Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show()
                }
            }
        }
        initConfig()
    }

    /**
     * When the cache is null, the description keeps whatever text it already has.
     */
    private fun initConfig() {
        val basic = CacheData.mBasicEntity
        if (basic != null) {
            findViewById<TextView>(R.id.tv_service_desc).text = basic.userAppService
        }
    }

    /**
     * Runs on the main thread because initConfig writes to a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun configChange(event: BasicChangeEvent) {
        initConfig()
    }

    /**
     * 打电话
     */
    private fun showCallDialog(phone: String) {
        val dialog = CallPhoneDialog(mContext, phone, object : MyListener<String> {
            override fun call(t: String) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call itself.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$t"))
                startActivity(intent)
            }
        })
        dialog.setOkText("呼叫")
        dialog.show()
    }

    override fun loadData() {
        super.loadData()
        showProgress("正在加载数据...")
        val param = PageParam()
        // Ten orders are requested, but only the first is displayed.
        param.size = 10
        // On error, the empty hint is shown and the order content is hidden, the reverse of the
        // success branch below.
        bindSub(TaxiRepository.obtainOverOrder(param), error = {
            val tv = findViewById<TextView>(R.id.tv_order_empty)
            if (tv.visibility != View.VISIBLE) {
                tv.visibility = View.VISIBLE
            }
            val cv = findViewById<FrameLayout>(R.id.cv_order_content)
            if (cv.visibility == View.VISIBLE) {
                cv.visibility = View.GONE
            }
        }) {
            val entity = it.list[0]
            val tv = findViewById<TextView>(R.id.tv_order_empty)
            // Visibility is only written when it differs from the target state.
            if (tv.visibility == View.VISIBLE) {
                tv.visibility = View.GONE
            }
            val cv = findViewById<FrameLayout>(R.id.cv_order_content)
            if (cv.visibility != View.VISIBLE) {
                cv.visibility = View.VISIBLE
            }
            updateOrderData(entity)
        }
    }

    private fun updateOrderData(entity: OrderEntity) {
        // Stored so the report card can hand this order to ServiceReportActivity.
        mEntity = entity
        val date = DateUtils.dateToString(entity.ctimestamp, "MM月dd日 HH:mm")
        findViewById<TextView>(R.id.tv_order_time).text = date
        findViewById<TextView>(R.id.tv_order_sta).text = entity.startAddress
        findViewById<TextView>(R.id.tv_order_end).text = entity.endAddress
    }

}
