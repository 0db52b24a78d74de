/*
 * Robolectric tests of two things on the home screen: inviting friends through
 * ShareFriendsActivity, and the prompt to turn notifications on. home() grants the location and
 * phone-state permissions and registers the ZCoreService binder for bindService. Only after that
 * does it build and set up HomeActivity, so both are already in place while home starts. The first
 * test fills the basic settings and checks that the WeChat share ends in a toast and that the SMS
 * body ends with the app link. The second turns notifications off, so home opens its alert at
 * once, and confirming it must lead to this app's notification settings. clearBasic() empties the
 * basic-settings cache after each test.
 */
package jb.cn.llu.android.service

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import cn.jb.ts.lib.module.common.ShareFriendsActivity
import cn.sinata.rxnetty.ZCoreService
import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.TestSupport.lastToast
import jb.cn.llu.android.TestSupport.loginNewUser
import jb.cn.llu.android.TestSupport.next
import jb.cn.llu.android.module.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Inviting friends through the share set up by home, and the notification prompt on home. */
@RunWith(RobolectricTestRunner::class)
class HomeShareNotifyTest {

    /** The basic settings are a process-wide cache: leave none behind for other tests. */
    @After
    fun clearBasic() {
        CacheData.mBasicEntity = null
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun home(): ActivityController<HomeActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE)
        // Robolectric binds no service by itself: home's TCP channel gets the real ZCoreService's binder
        val service = Robolectric.buildService(ZCoreService::class.java).create().get()
        // The binder from service.onBind(Intent()) is registered under ZCoreService's component
        // name, so that when home binds to that component it connects to this created service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ZCoreService::class.java), service.onBind(Intent()))
        return Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    @Test
    fun inviteFriendsSharesByWechatOrSms() {
        loginNewUser()
        val basic = fillBasic()
        val controller = home()
        val home = controller.get()
        tap(home.findViewById(R.id.ll_home_share))
        // Tapping ll_home_share opens ShareFriendsActivity, and the share dialog is opened from
        // there.
        val share = next(home, ShareFriendsActivity::class.java)

        tap(share.findViewById(R.id.btn_share))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_wechat))
        assertEquals("请安装微信后重试", lastToast())

        tap(share.findViewById(R.id.btn_share))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_note))
        val sms = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        // The SMS body ends with basic.userAppUrl, the same value that fillBasic() put into the
        // cache before home was built.
        assertTrue(sms.getStringExtra("sms_body")!!.endsWith(basic.userAppUrl))
        // Takes home through pause, stop and destroy at the end of the test, with the service
        // binder registered in home() still in place.
        controller.pause().stop().destroy()
    }

    @Test
    fun homeAsksToTurnOnNotificationsAndOpensTheSystemSettings() {
        // Notifications are switched off before home is built, so the alert is the latest dialog
        // as soon as setup returns.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val home = home().get()
        assertEquals("检测到您未开启通知推送", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_alert_message).text.toString())
        confirmDialog()
        val settings = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        // The settings intent names this app's package in EXTRA_APP_PACKAGE, so that the settings
        // screen opens for this app.
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
