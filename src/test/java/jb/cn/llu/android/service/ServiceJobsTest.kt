/*
 * Robolectric tests of the account, service and settings screens. Each test starts a screen, acts
 * on it by typing and tapping, and then checks one of three things: the next started intent, the
 * last toast, or the record the server kept, which serverRecord returns by kind. Where expected
 * values come from fillBasic(), the same entity is compared against the texts and the intents.
 * clearBasic() empties the process-wide basic-settings cache after each test.
 */
package jb.cn.llu.android.service

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.TestSupport.lastToast
import jb.cn.llu.android.TestSupport.loginNewUser
import jb.cn.llu.android.TestSupport.next
import jb.cn.llu.android.TestSupport.visibleTexts
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.module.account.ApplyActivity
import jb.cn.llu.android.module.account.ServiceActivity
import jb.cn.llu.android.module.account.ServiceReportActivity
import jb.cn.llu.android.module.common.H5WebViewActivity
import jb.cn.llu.android.module.setting.AboutUsActivity
import jb.cn.llu.android.module.setting.ChangePhoneActivity
import jb.cn.llu.android.module.setting.FeedbackActivity
import jb.cn.llu.android.module.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The service jobs: complaint, agreement pages, customer service, about, feedback, settings, become a driver. */
@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {

    /** The basic settings are a process-wide cache: leave none behind for other tests. */
    @After
    fun clearBasic() {
        CacheData.mBasicEntity = null
    }

    @Test
    fun complaintAboutTheLastTripReachesTheServer() {
        loginNewUser()
        val order = releaseOrder()
        val service = start(ServiceActivity::class.java)
        // The last-trip card only becomes visible once the order has loaded, so the test waits for
        // it before tapping its report action.
        waitUntil { service.findViewById<View>(R.id.cv_order_content).visibility == View.VISIBLE }
        tap(service.findViewById(R.id.cv_order_report))
        val report = next(service, ServiceReportActivity::class.java)
        assertEquals(order.startAddress, report.findViewById<TextView>(R.id.tv_order_sta).text.toString())
        report.findViewById<EditText>(R.id.et_report_content).setText("司机绕路")
        // The counter shows characters typed against the limit. "司机绕路" has 4 characters, giving
        // "4/500".
        assertEquals("4/500", report.findViewById<TextView>(R.id.tv_report_num).text.toString())
        tap(report.findViewById(R.id.btn_submit))
        waitUntil { report.isFinishing }
        assertEquals("投诉提交成功", lastToast())
        val record = serverRecord("complain")
        // The server's "complain" record must carry this order's id and the typed text as
        // complainName.
        assertEquals(listOf(order.orderId, "司机绕路"), listOf(record["orderId"], record["complainName"]))
    }

    @Test
    fun agreementAndServiceTermsShowTheServersRules() {
        // The page contents are fetched straight from the repository first, so that each page can
        // be compared against them.
        val web = CommonRepository.obtainWeb().blockingFirst()
        val about = start(AboutUsActivity::class.java)
        for ((id, title, rule) in listOf(Triple(R.id.tv_xieyi, "用户协议", web.userRule), Triple(R.id.tv_baoxian, "服务说明", web.userInsure))) {
            tap(about.findViewById(id))
            val page = next(about, H5WebViewActivity::class.java)
            assertEquals(title, page.findViewById<TextView>(R.id.tv_web_title).text.toString())
            val view = shadowOf(page.findViewById<WebView>(R.id.wv_web_content))
            // The page loads its HTML after the activity has started, so the test polls until
            // loadDataWithBaseURL has been called.
            waitUntil { view.lastLoadDataWithBaseURL != null }
            assertEquals(rule.content, view.lastLoadDataWithBaseURL.data)
        }
    }

    @Test
    fun customerServiceShowsItsTextDialsItsPhoneAndShowsTheLastTrip() {
        loginNewUser()
        val basic = fillBasic()
        val order = releaseOrder()
        val service = start(ServiceActivity::class.java)
        // The description text comes from the cached basic settings and is shown without waiting,
        // unlike the last-trip card that follows.
        assertEquals(basic.userAppService, service.findViewById<TextView>(R.id.tv_service_desc).text.toString())
        waitUntil { service.findViewById<View>(R.id.cv_order_content).visibility == View.VISIBLE }
        assertEquals(View.GONE, service.findViewById<View>(R.id.tv_order_empty).visibility)
        assertEquals(order.endAddress, service.findViewById<TextView>(R.id.tv_order_end).text.toString())
        tap(service.findViewById(R.id.btn_call))
        confirmDialog()
        val dial = shadowOf(service).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + basic.userServicePhone, dial.dataString)
    }

    @Test
    fun aboutUsShowsVersionWechatAndDialsTheServicePhone() {
        val basic = fillBasic()
        val about = start(AboutUsActivity::class.java)
        val texts = visibleTexts(about)
        // The version is compared with the versionName that the package manager reports for this
        // app.
        assertTrue(texts.containsAll(listOf(basic.wxno, basic.userServicePhone, about.packageManager.getPackageInfo(about.packageName, 0).versionName)))
        tap(about.findViewById(R.id.ll_call_phone))
        confirmDialog()
        assertEquals("tel:" + basic.userServicePhone, shadowOf(about).nextStartedActivity.dataString)
    }

    @Test
    fun feedbackIsSentWithTheUsersPhone() {
        // loginNewUser() returns the phone the user registered with, and the "suggest" record on
        // the server must carry that same phone.
        val phone = loginNewUser()
        val feedback = start(FeedbackActivity::class.java)
        feedback.findViewById<EditText>(R.id.et_content).setText("希望增加夜间班次")
        // "希望增加夜间班次" has 8 characters, giving "8/500".
        assertEquals("8/500", feedback.findViewById<TextView>(R.id.tv_report_num).text.toString())
        tap(feedback.findViewById(R.id.tv_submit))
        waitUntil { feedback.isFinishing }
        assertEquals("意见反馈提交成功", lastToast())
        val record = serverRecord("suggest")
        assertEquals(listOf("希望增加夜间班次", phone), listOf(record["content"], record["phone"]))
    }

    @Test
    fun settingsOpenTheirScreensAndShowTheBannerAfterFeedback() {
        loginNewUser()
        val setting = start(SettingActivity::class.java)
        // The banner is looked up on the settings screen before the feedback is sent. It starts
        // hidden, is visible once the feedback screen closes, and must hide again without further
        // input.
        val banner = setting.findViewById<View>(R.id.ll_set_success)
        assertEquals(View.GONE, banner.visibility)
        tap(setting.findViewById(R.id.tv_about_us))
        next(setting, AboutUsActivity::class.java)
        tap(setting.findViewById(R.id.tv_change_phone))
        // Each tap opens a further screen while SettingActivity stays open, so next() is checked
        // against the same setting activity every time.
        next(setting, ChangePhoneActivity::class.java)
        tap(setting.findViewById(R.id.tv_feedback))
        val feedback = next(setting, FeedbackActivity::class.java)
        feedback.findViewById<EditText>(R.id.et_content).setText("好用")
        tap(feedback.findViewById(R.id.tv_submit))
        waitUntil { feedback.isFinishing }
        assertEquals(View.VISIBLE, banner.visibility)
        waitUntil { banner.visibility == View.GONE }
    }

    @Test
    fun becomeADriverOpensTheDownloadLink() {
        val basic = fillBasic()
        val apply = start(ApplyActivity::class.java)
        tap(apply.findViewById(R.id.btn_apply_submit))
        val view = shadowOf(apply).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Applying to become a driver opens basic.userAppUrl with ACTION_VIEW.
        assertEquals(basic.userAppUrl, view.dataString)
    }

}
