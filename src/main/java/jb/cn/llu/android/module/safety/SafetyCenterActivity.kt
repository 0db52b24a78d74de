/*
 * Safety center screen with three debounced entries: adding an emergency contact, instructions for
 * sharing a trip, and a prompt that opens the phone dialer for the police. Each button handler
 * checks the shared clickSaveTime before acting, then either starts CreateContactActivity or shows
 * a dialog. When order data is fetched from TaxiRepository, it feeds a share dialog that sends
 * trip details through WeChat, WeChat Moments or SMS via ShareUtil.
 */
package jb.cn.llu.android.module.safety

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.view.dialog.ShareDialog

import com.umeng.socialize.bean.SHARE_MEDIA

import jb.cn.llu.android.R
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.dialog.AlertDialog
import jb.cn.llu.android.dialog.CallPoliceDialog
import jb.cn.llu.android.dialog.MyListener
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.utils.ShareUtil

import kotlinx.android.synthetic.main.activity_safety_center.*

import kotlin.math.abs

class SafetyCenterActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen from any activity with a plain intent that carries no extras.
         */
        fun start(act: Activity) {
            act.startActivity(Intent(act, SafetyCenterActivity::class.java))
        }
    }

    override fun getLayoutView(): Any = R.layout.activity_safety_center

    override fun initDataBeforeView() {
        super.initDataBeforeView()
        setLightMode(0, false, true)
    }

    override fun initView(state: Bundle?) {
        stv_safety_contact.setOnClickListener {
            // clickSaveTime is shared through the library, so this 350 ms window spans every
            // guarded button. A tap at 1000 ms followed by one at 1200 ms (200 ms apart) is
            // dropped, while one at 1400 ms goes through; abs keeps the check working if the clock
            // moves backwards.
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                CreateContactActivity.start(mActivity)
            }
        }
        // The share entry only shows the instructions dialog; it does not fetch or share an order
        // here.
        stv_safety_share.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                showShareAlert()
            }
        }
        stv_safety_police.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                onCallPhone()
            }
        }
    }


    // 分享行程
    private fun tryShareOrder() {
        // The progress text appears before the request. The callback that receives an OrderEntity
        // opens the share dialog, and the other one shows the instructions alert instead.
        showProgress("正在获取订单信息...")
        bindSub(TaxiRepository.exitStartedOrder(), {
            showShareAlert()
        }, {
            actualShare(it)
        })
    }

    private fun actualShare(entity: OrderEntity) {
        // Position 0 shares to WeChat chats, 1 to WeChat Moments and 2 by SMS; any other position
        // does nothing. The SMS call takes phone, plate and order id in a different order than
        // shareTravel.
        ShareDialog(mContext) { pos ->
            when (pos) {
                0 -> {
                    ShareUtil.shareTravel(
                        mActivity,
                        entity.orderId,
                        entity.driverPhone,
                        entity.plate,
                        SHARE_MEDIA.WEIXIN
                    )
                }
                1 -> {
                    ShareUtil.shareTravel(
                        mActivity,
                        entity.orderId,
                        entity.driverPhone,
                        entity.plate,
                        SHARE_MEDIA.WEIXIN_CIRCLE
                    )
                }
                2 -> {
                    ShareUtil.shareTravelSMS(
                        mActivity,
                        entity.driverPhone,
                        entity.plate,
                        entity.orderId
                    )
                }
            }
        }.show()
    }

    private fun showShareAlert() {
        val dialog = AlertDialog(
            mActivity,
            "司机接单后使用\n可将行程信息分享给亲友",
            "进入想分享的订单，选择行程分享，即可分享行程信息",
            "我知道了"
        ) {
            // do nothing
        }
        // The message text is set smaller than the title; the button callback does nothing beyond
        // closing.
        dialog.setMessageSize(12)
        dialog.show()
    }

    private fun onCallPhone() {
        CallPoliceDialog(mContext, "", object : MyListener<String> {
            override fun call(t: String) {
                // ACTION_DIAL only fills in the dialer, so the user must still press call; the
                // string passed to the listener is ignored.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:110"))
                startActivity(intent)
            }
        }).show()
    }


}
