/*
 * About screen that shows the app version, a WeChat account and a customer-service phone, all
 * taken from the cached basic config in CacheData. The activity registers on the event bus before
 * its views are built, so each BasicChangeEvent re-runs updateViewData on the main thread and
 * refreshes the fields. The service number is held in userServicePhone and is the only input to
 * the call dialog. Two other rows open web pages through H5Helper, and every tap is filtered by
 * the shared 350 ms clickSaveTime window.
 */
package jb.cn.llu.android.module.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.SystemUtil
import cn.jb.ts.lib.utils.ToastUtils

import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.dialog.CallPhoneDialog
import jb.cn.llu.android.dialog.MyListener
import jb.cn.llu.android.entity.event.BasicChangeEvent
import jb.cn.llu.android.utils.H5Helper

import kotlinx.android.synthetic.main.acitivity_about_us.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AboutUsActivity : BaseActivity() {
    /**
     * Stays empty until cached config has been read; showCallDialog refuses to continue while it
     * is empty.
     */
    private var userServicePhone: String = ""

    override fun initDataBeforeView() {
        super.initDataBeforeView()
        // Registering here, before initView, means a config change posted while the screen is open
        // updates it.
        mEventBus.register(this)
    }

    override fun initView(state: Bundle?) {
        iv_back.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                finish()
            }
        }
        ll_call_phone.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                showCallDialog()
            }
        }
        tv_baoxian.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                H5Helper.gotoUserConcat(mActivity)
            }
        }
        tv_xieyi.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                H5Helper.gotoUserRule(mActivity)
            }
        }
        // Fills the views once on creation; later updates arrive through configChange.
        updateViewData()
    }

    private fun updateViewData() {
        // When no config is cached yet, nothing changes: the labels keep their layout text and the
        // phone number stays empty.
        CacheData.mBasicEntity?.let {
            tv_us_version.text = SystemUtil.getAppVersionName()
            tv_us_wchat.text = it.wxno
            userServicePhone = it.userServicePhone
            tv_us_phone.text = userServicePhone
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun configChange(event: BasicChangeEvent) {
        updateViewData()
    }

    override fun getLayoutView(): Any = R.layout.acitivity_about_us

    private fun showCallDialog() {
        // An empty number shows a toast instead of the dialog.
        if (userServicePhone.isEmpty()) {
            ToastUtils.show(ContextUtils.getContext(), "服务电话为空")
            return
        }
        val dialog = CallPhoneDialog(
            mContext, userServicePhone,
            object : MyListener<String> {
                override fun call(t: String) {
                    // Uses the field's value at the moment of confirmation, not the listener's
                    // argument. ACTION_DIAL only opens the dialer with the number filled in.
                    val intent =
                        Intent(Intent.ACTION_DIAL, Uri.parse("tel:$userServicePhone"))
                    startActivity(intent)
                }
            })
        dialog.setOkText("呼叫")
        dialog.show()
    }


}
