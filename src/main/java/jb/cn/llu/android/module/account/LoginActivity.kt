/*
 * Hosts a two-page login flow that cannot be swiped: page 0 is the phone fragment and page 1 is
 * the code fragment. The fragments report back through LoginCallback. codeCallback posts the phone
 * number on the default EventBus and moves to page 1. loginSuccess steps back a page or closes. An
 * EventLoginStatus arriving on the bus closes the activity at once from either page. An optional
 * "action" extra shows a notice dialog on entry. The top-left icon switches between close and back
 * to match the page.
 */
package jb.cn.llu.android.module.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.module.BaseFragment
import cn.jb.ts.lib.view.SuperViewPager

import jb.cn.llu.android.R
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.dialog.MsgDialog
import jb.cn.llu.android.entity.event.EventLoginStatus
import jb.cn.llu.android.entity.event.EventPhone

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity(), LoginCallback {
    /**
     * List order fixes the page indices, 0 for phone and 1 for code, which tryFinish, codeCallback
     * and onBackPressed depend on.
     */
    private val mFragments by lazy { mutableListOf<BaseFragment>( LoginPhoneFragment.newIns(), LoginCodeFragment.newIns()) }

    /**
     * This is null when no extra was given, so neither branch in initView matches and no dialog
     * appears.
     */
    private val action by lazy { intent.getStringExtra("action") }
    override fun initDataBeforeView() {
        super.initDataBeforeView()
        // Registering here lets the @Subscribe handler loginSuccess(EventLoginStatus) receive
        // events.
        mEventBus.register(this)
    }

    override fun getLayoutView(): Any {
        return R.layout.activity_login
    }

    override fun initView(state: Bundle?) {
        // With swiping disabled, pages change only through setCurrentItem calls in this class.
        findViewById<SuperViewPager>(R.id.vp_content).setScrollable(false)
        findViewById<SuperViewPager>(R.id.vp_content).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }

        }
        when {
            FREEZE == action -> {
                // The confirm callback is empty, so the dialog only informs and changes no state
                // here.
                MsgDialog(mContext, "提示", "您的账号已被冻结", "确定", "", {

                }).show()
            }
            LOGIN_NEED == action -> {
                MsgDialog(mContext, "提示", "您的账号已经在别的设备上登录，请妥善保管您到账号密码", "确定", "", {

                }).show()
            }
            else -> {
            }
        }
        findViewById<ImageView>(R.id.iv_login_back).setOnClickListener {
            // ignore taps repeated within 350 ms
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                tryFinish()
            }
        }
        val viewPager: ViewPager = findViewById<SuperViewPager>(R.id.vp_content)
        val listener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 0 shows a close icon because tapping it there closes the activity. Other pages
            // show a back icon because tapping returns to page 0.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    findViewById<ImageView>(R.id.iv_login_back).setImageResource(R.drawable.login_close)
                } else {
                    findViewById<ImageView>(R.id.iv_login_back).setImageResource(R.drawable.ic_back)
                }
            }

        }
        viewPager.addOnPageChangeListener(listener)
        // This detaches the listener when the activity is destroyed, pairing with the
        // addOnPageChangeListener call above.
        doOnDestroy {
            viewPager.removeOnPageChangeListener(listener)
        }
    }

    /**
     * The page index decides the action. From page 1 it animates back to page 0. From page 0 it
     * finishes and plays the exit animation.
     */
    private fun tryFinish() {
        if (findViewById<SuperViewPager>(R.id.vp_content).currentItem >= 1) {
            findViewById<SuperViewPager>(R.id.vp_content).setCurrentItem(0, true)
        } else {
            finish()
            overridePendingTransition(R.anim.activity_exit_anim, R.anim.activity_exit_anim_1)
        }
    }

    /**
     * The phone number is posted before the page switch, so the code page already holds it when
     * shown.
     */
    override fun codeCallback(phone: String) {
        EventBus.getDefault().post(EventPhone(phone))
        findViewById<SuperViewPager>(R.id.vp_content).setCurrentItem(1, true)
    }

    /**
     * Because this goes through tryFinish, a call from page 1 returns to page 0. It closes the
     * activity only when page 0 is current.
     */
    override fun loginSuccess() {
        tryFinish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginSuccess(event: EventLoginStatus) {
        finish()
        overridePendingTransition(R.anim.activity_exit_anim, R.anim.activity_exit_anim_1)
    }

    override fun onBackPressed() {
        // The guard stops a back press during an event-driven finish from acting a second time.
        if (isFinishing) {
            return
        }
        // On page 0 the default back handling runs, which skips the custom exit animation that
        // tryFinish applies.
        if (findViewById<SuperViewPager>(R.id.vp_content).currentItem == 0) {
            super.onBackPressed()
        } else {
            tryFinish()
        }
    }

    companion object {
        const val FREEZE = "freeze"
        const val LOGIN_NEED = "login_need"
        /**
         * If a user is already stored, this opens UpdatePersonActivity instead of login. No
         * "action" extra is set in either case.
         */
        fun start(act: Activity) {
            if (UserConfig.mCurrentUser != null) {
                val intent = Intent(act, UpdatePersonActivity::class.java)
                act.startActivity(intent)
            } else {
                val intent = Intent(act, LoginActivity::class.java)
                act.startActivity(intent)
            }
            act.overridePendingTransition(R.anim.activity_enter_anim, R.anim.activity_exit_anim)

        }
    }
}
