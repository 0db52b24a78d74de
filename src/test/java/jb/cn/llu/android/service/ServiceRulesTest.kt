/*
 * Robolectric tests that drive the app's real screens to check the contact form's filters, the
 * 500-character limit on complaints and feedback, and the fallbacks shown when no basic settings
 * or orders exist. They use this package's start, tap and confirmDialog helpers together with
 * TestSupport's login, toast and wait helpers. Screens that load user data are opened only after
 * loginNewUser, so their requests run as a logged-in user.
 */
package jb.cn.llu.android.service

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport.lastToast
import jb.cn.llu.android.TestSupport.loginNewUser
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.module.account.ApplyActivity
import jb.cn.llu.android.module.account.ServiceActivity
import jb.cn.llu.android.module.account.ServiceReportActivity
import jb.cn.llu.android.module.safety.CreateContactActivity
import jb.cn.llu.android.module.setting.AboutUsActivity
import jb.cn.llu.android.module.setting.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The input checks and the fallbacks the service jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class ServiceRulesTest {

    @Test
    fun contactNameIsChineseUpTo15AndPhoneIs11DigitsStartingWith1() {
        loginNewUser()
        val act = start(CreateContactActivity::class.java)
        val name = act.findViewById<EditText>(R.id.et_contact_name)
        val phone = act.findViewById<EditText>(R.id.et_contact_phone)
        val submit = act.findViewById<TextView>(R.id.tv_contact_submit)
        // The name field's filter drops the Latin letters and the digit, so only the three Chinese
        // characters remain.
        name.setText("Tom王5小明")
        assertEquals("王小明", name.text.toString())
        // Sixteen characters are typed and one more than the limit is cut, leaving 15.
        name.setText("一二三四五六七八九十一二三四五六")
        assertEquals(15, name.text.length)
        // The name still holds 15 valid characters, so only the phone decides the button. Ten
        // digits fail, eleven digits starting with 2 fail, and twelve digits are cut to eleven
        // (see the next assertion) and pass.
        for ((typed, enabled) in listOf("1391234567" to false, "23912345678" to false, "139123456789" to true)) {
            phone.setText(typed)
            // The typed text is the assertion message, so a failure names the case.
            assertEquals(typed, enabled, submit.isEnabled)
        }
        assertEquals("13912345678", phone.text.toString())
        // Emptying the name disables submit even though the phone is valid.
        name.setText("")
        assertFalse(submit.isEnabled)
    }

    @Test
    fun complaintAndFeedbackTakeUpTo500CharactersAndRefuseEmptyText() {
        val order = OrderEntity().apply { orderId = "1"; startAddress = "起点" }
        // The report screen needs an order in the "data" extra, so it is built with its own intent
        // rather than with start().
        val report = Robolectric.buildActivity(ServiceReportActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ServiceReportActivity::class.java).putExtra("data", order)).setup().get()
        val feedback = start(FeedbackActivity::class.java)
        // Both screens go through the same checks; only their edit and submit ids differ.
        for ((act, ids) in listOf<Pair<Activity, List<Int>>>(report to listOf(R.id.et_report_content, R.id.btn_submit),
                feedback to listOf(R.id.et_content, R.id.tv_submit))) {
            val edit = act.findViewById<EditText>(ids[0])
            val submit = act.findViewById<TextView>(ids[1])
            // Both layouts share the counter id tv_report_num.
            val counter = act.findViewById<TextView>(R.id.tv_report_num)
            assertEquals("0/500", counter.text.toString())
            assertFalse(submit.isEnabled)
            // 600 characters are typed, the field keeps 500, and the counter reads "500/500".
            edit.setText("好".repeat(600))
            assertEquals("500/500", counter.text.toString())
            assertTrue(submit.isEnabled)
            edit.setText("")
            assertFalse(submit.isEnabled)
        }
    }

    @Test
    fun withoutSettingsOrOrdersTheScreensSaySo() {
        // With no cached basic settings there is no service phone for About Us and no download
        // path for Apply, so each screen shows a toast and starts nothing.
        CacheData.mBasicEntity = null
        val about = start(AboutUsActivity::class.java)
        tap(about.findViewById(R.id.ll_call_phone))
        assertEquals("服务电话为空", lastToast())
        assertNull(shadowOf(about).nextStartedActivity)

        val apply = start(ApplyActivity::class.java)
        tap(apply.findViewById(R.id.btn_apply_submit))
        assertEquals("无效的下载路径", lastToast())
        assertNull(shadowOf(apply).nextStartedActivity)

        // ServiceActivity requests the user's orders, so a fresh user is logged in first, which
        // leaves the order list empty.
        loginNewUser()
        val service = start(ServiceActivity::class.java)
        // the order request has ended when its progress closes
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(View.VISIBLE, service.findViewById<View>(R.id.tv_order_empty).visibility)
        // With no order loaded, the report card shows an error toast instead of opening the report
        // screen.
        tap(service.findViewById(R.id.cv_order_report))
        assertEquals("数据异常", lastToast())
        assertNull(shadowOf(service).nextStartedActivity)
        // the call falls back to the fixed service number
        tap(service.findViewById(R.id.btn_call))
        // The call button first asks in a dialog. The dial intent is checked only after that
        // dialog is confirmed.
        confirmDialog()
        assertEquals("tel:400-000-0000", shadowOf(service).nextStartedActivity.dataString)
    }
}
