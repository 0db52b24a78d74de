/*
 * Settings screen whose rows open the change-phone, about and feedback screens, close the screen,
 * or start logout through a confirmation dialog. Every row goes through the same 350 ms click
 * guard. Logout runs from the confirm dialog to showOutDialog, then requestLogout, then
 * AccountRepository.logout. The event bus registered at startup delivers ChangeSuccessEvent, which
 * shows a success banner for 1.5 s.
 */
package jb.cn.llu.android.module.setting

import android.os.Bundle
import android.view.View

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import jb.cn.llu.android.R
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.AccountRepository
import jb.cn.llu.android.dialog.LogOutDialog
import jb.cn.llu.android.dialog.MyListener
import jb.cn.llu.android.entity.event.ChangeSuccessEvent
import jb.cn.llu.android.entity.event.EventLoginStatus

import kotlin.math.abs

import kotlinx.android.synthetic.main.acitivity_setting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : BaseActivity() {

    override fun initDataBeforeView() {
        super.initDataBeforeView()
        // Registering here, before the view is built, is what lets changeSuccess receive
        // ChangeSuccessEvent posted on mEventBus.
        mEventBus.register(this)
    }


    override fun getLayoutView() = R.layout.acitivity_setting

    override fun initView(savedInstanceState: Bundle?) {

        iv_back.setOnClickListener {
            // clickSaveTime is shared by all these handlers, so a click is ignored if any guarded
            // click happened within 350 ms. If the last accepted click was at 1000, a tap at 1200
            // gives 200 and is dropped, while one at 1400 gives 400 and runs. abs also drops taps
            // when the stored time is ahead of the clock.
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                finish()
            }
        }
        tv_change_phone.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                startAct(ChangePhoneActivity::class.java)
            }
        }

        tv_out.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                showOutDialog()
            }
        }

        tv_about_us.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                startAct(AboutUsActivity::class.java)
            }
        }
        tv_feedback.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                startAct(FeedbackActivity::class.java)
            }
        }
    }

    private fun showOutDialog() {
        // The dialog's string argument is ignored, and any confirm callback starts logout.
        val dialog = LogOutDialog(mContext, object : MyListener<String> {
            override fun call(t: String) {
                requestLogout()
            }
        })
        dialog.show()
    }

    private fun requestLogout() {
        showProgress("正在退出登录...")
        bindToast(AccountRepository.logout(),
                "退出成功",
                errorCall = null,
                tokenOut = null) {
            // Runs only in bindToast's success block. Local user state is cleared first, then
            // EventLoginStatus(false) is posted, then the screen closes.
            UserConfig.logout()

            mEventBus.post(EventLoginStatus(false))
            finish()
        }
    }

    /**
     * Pending hide timer for the success banner, kept so that a new event can cancel it.
     */
    private var mDis: Disposable? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeSuccess(event: ChangeSuccessEvent) {

        if (ll_set_success.visibility != View.VISIBLE) {
            ll_set_success.visibility = View.VISIBLE
        }
        // Disposing the previous timer restarts the countdown, so events at 0 ms and 1000 ms hide
        // the banner at 2500 ms rather than 1500 ms.
        mDis?.dispose()
        mDis = bindDestroy(Observable.timer(1500, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (ll_set_success.visibility == View.VISIBLE) {
                        ll_set_success.visibility = View.GONE
                    }
                }

    }


}
