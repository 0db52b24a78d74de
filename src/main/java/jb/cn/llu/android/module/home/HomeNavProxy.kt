/*
 * Binds click handlers to the home drawer's menu entries and fills the drawer header with the
 * current user's name and avatar. initView must run after the drawer layout is inflated: it
 * attaches every entry through doLoginClick, then renders UserConfig.mCurrentUser. updateUserInfo
 * can be called again whenever the user changes. Each click passes the same gate, a 350 ms
 * debounce on clickSaveTime followed by a login check that sends logged-out users to
 * LoginActivity. The drawer's context is held weakly, so clicks arriving after it is cleared do
 * nothing.
 */
package jb.cn.llu.android.module.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.common.ShareFriendsActivity

import com.allen.library.CircleImageView

import java.lang.ref.WeakReference

import jb.cn.llu.android.R
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.entity.account.UserEntity
import jb.cn.llu.android.module.account.ApplyActivity
import jb.cn.llu.android.module.account.LoginActivity
import jb.cn.llu.android.module.account.PersonActivity
import jb.cn.llu.android.module.account.ServiceActivity
import jb.cn.llu.android.module.order.TaxiOrderActivity
import jb.cn.llu.android.module.safety.SafetyCenterActivity
import jb.cn.llu.android.module.setting.SettingActivity
import jb.cn.llu.android.utils.GlideManager

import kotlin.math.abs

/**
 * Wires the drawer's menu entries and user header. Each id below must exist in the drawer layout,
 * or initView throws.
 */
class HomeNavProxy(val drawer: DrawerLayout) {

    /**
     * Weak so the proxy does not keep the context alive; each click handler reads it afresh and
     * skips the action if it has been cleared.
     */
    private val mAct = WeakReference<Context>(drawer.context)

    /**
     * Most handlers cast the context to Activity, so the drawer must be inflated from an Activity
     * or those clicks throw.
     */
    fun initView() {
        drawer.findViewById<View>(R.id.cl_home_header).doLoginClick {
            mAct.get()?.let { PersonActivity.start(it as Activity) }
        }
        drawer.findViewById<View>(R.id.ll_home_record).doLoginClick {
            mAct.get()?.let { TaxiOrderActivity.start(it as Activity) }
        }
        drawer.findViewById<View>(R.id.ll_home_share).doLoginClick {
            mAct.get()?.let { ShareFriendsActivity.start(it as Activity) }
        }
        drawer.findViewById<View>(R.id.ll_home_service).doLoginClick {
            mAct.get()?.let { ServiceActivity.start(it as Activity) }
        }
        drawer.findViewById<View>(R.id.ll_home_safety).doLoginClick {
            mAct.get()?.let { SafetyCenterActivity.start(it as Activity) }
        }
        drawer.findViewById<View>(R.id.ll_home_setting).doLoginClick {
            mAct.get()?.startActivity(Intent(mAct.get(), SettingActivity::class.java))
        }
        drawer.findViewById<View>(R.id.cl_home_master).doLoginClick {
            mAct.get()?.let { ApplyActivity.start(it as Activity) }
        }

        // Renders the header at once from the cached user, so it matches the login state before
        // any click.
        updateUserInfo(UserConfig.mCurrentUser)
    }

    /**
     * A null user shows the login prompt text in place of nikeName and passes an empty avatar URL
     * instead of head.
     */
    fun updateUserInfo(user: UserEntity?) {
        if (user != null) {
            drawer.findViewById<TextView>(R.id.tv_home_username).text = user.nikeName
            GlideManager.loadAvatar(user.head, drawer.findViewById<CircleImageView>(R.id.civ_home_avatar1))
        } else {
            drawer.findViewById<TextView>(R.id.tv_home_username).text = "请登录"
            GlideManager.loadAvatar("", drawer.findViewById<CircleImageView>(R.id.civ_home_avatar1))
        }
    }

    // Debounced click that requires login; otherwise opens the login screen
    private fun View.doLoginClick(onClick: (View) -> Unit) {
        setOnClickListener {
            val cur = System.currentTimeMillis()
            // With the last accepted click at 1000 ms, a tap at 1300 gives 300 and is dropped,
            // while a tap at 1400 gives 400 and passes; abs also lets a backward clock jump past
            // 350 through.
            if (abs(cur - clickSaveTime) > 350) {
                // Set before the login check, so a tap that only opens the login screen still
                // starts a new 350 ms window.
                clickSaveTime = cur
                if (UserConfig.isLogin()) {
                    onClick(it)
                } else {
                    mAct.get()?.let { act -> LoginActivity.start(act as Activity) }
                }
            }
        }
    }
}
