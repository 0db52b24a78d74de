/*
 * Checks the input rules and branches of the login, registration, phone-change and nickname
 * screens. Most checks type into a field and read back whether the submit view is enabled, what
 * the toast says, or what a dialog shows. Each test builds its screen fresh and uses type, click
 * and tap from AccountJobsTest's file, so every click first lets 400 ms pass. Where the server's
 * view matters, a test reads the server log through sentCodes or asks the repository. The
 * countdown test alone runs for more than half a minute of real time.
 */
package jb.cn.llu.android.account

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.view.VerificationCodeView
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport.lastToast
import jb.cn.llu.android.TestSupport.loginNewUser
import jb.cn.llu.android.TestSupport.newPhone
import jb.cn.llu.android.TestSupport.pass
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.AccountRepository
import jb.cn.llu.android.module.account.LoginActivity
import jb.cn.llu.android.module.account.PersonActivity
import jb.cn.llu.android.module.account.UpdatePersonActivity
import jb.cn.llu.android.module.setting.ChangePhoneActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The checks and branches the account jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {

    /** Phone length and prefix; a code asked again within 30 s is not sent again; the countdown. */
    @Test
    fun loginPhoneChecksAndCountdown() {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val submit = act.findViewById<View>(R.id.tv_login_submit)
        // Ten digits, one short of a phone, so submit stays off.
        type(act, R.id.et_login_phone, "1381234567")
        assertFalse(submit.isEnabled)
        // Eleven digits, but the number does not start with 1.
        type(act, R.id.et_login_phone, "23812345678")
        assertFalse(submit.isEnabled)
        val phone = newPhone()
        // A twelfth digit is cut off by the field, leaving the valid eleven-digit phone.
        type(act, R.id.et_login_phone, phone + "9")
        assertEquals(phone, act.findViewById<EditText>(R.id.et_login_phone).text.toString())
        assertTrue(submit.isEnabled)
        click(act, R.id.tv_login_submit)
        val pager = act.findViewById<ViewPager>(R.id.vp_content)
        waitUntil { pager.currentItem == 1 }
        assertEquals("验证码已发送至 $phone", act.findViewById<TextView>(R.id.tv_login_phone).text.toString())
        val down = act.findViewById<TextView>(R.id.tv_login_down)
        assertFalse(down.isEnabled)
        // The label may already have ticked once, so both 30 and 29 are accepted.
        assertTrue(down.text.matches(Regex("(30|29)秒后重新获取")))
        click(act, R.id.iv_login_back)
        assertEquals(0, pager.currentItem)
        click(act, R.id.tv_login_submit)
        assertEquals(1, pager.currentItem)
        // Going back and submitting again within the 30 s switches the page without a new request,
        // so the server still logged one code for this phone.
        assertEquals(1, sentCodes(phone))
        pass(1500)
        // After 1.5 s more, the count must be in the twenties.
        assertTrue(down.text.matches(Regex("2[0-9]秒后重新获取")))
        // once the 30 s are over a new code is asked for, and its progress closes
        waitUntil(35000) { down.isEnabled }
        click(act, R.id.tv_login_down)
        waitUntil { lastToast() == "获取验证码成功" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /** A wrong code shows the server's message and logs nobody in. */
    @Test
    fun wrongCodeShowsServerMessage() {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(act, R.id.et_login_phone, newPhone())
        click(act, R.id.tv_login_submit)
        waitUntil { act.findViewById<ViewPager>(R.id.vp_content).currentItem == 1 }
        val boxes = act.findViewById<VerificationCodeView>(R.id.vcv_login_vcode)
        (0 until boxes.childCount).map { boxes.getChildAt(it) }.filterIsInstance<EditText>().first().setText("0000")
        waitUntil { lastToast() != null }
        assertEquals("验证码错误或已过期", lastToast())
        assertFalse(act.isFinishing)
        // Nothing is stored on failure: the token is empty and there is no user.
        assertEquals("", HttpConfig.token)
        assertNull(UserConfig.mCurrentUser)
    }

    /** Opened for a frozen account or a login on another device, the screen says so. */
    @Test
    fun loginNotices() {
        // Each action extra brings up its own alert, which is read from the dialog's message view.
        for ((action, msg) in listOf(LoginActivity.FREEZE to "您的账号已被冻结", LoginActivity.LOGIN_NEED to "您的账号已经在别的设备上登录，请妥善保管您到账号密码")) {
            val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtra("action", action)
            Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertEquals(msg, dialog.findViewById<TextView>(R.id.tv_alert_message).text.toString())
        }
    }

    /** Registration needs a name; leaving it without registering drops the token. */
    @Test
    fun registrationNeedsNameAndLeavingResetsToken() {
        // A token is saved first, so that clearing it on leaving can be seen.
        HttpConfig.saveToken("half-done")
        val controller = Robolectric.buildActivity(UpdatePersonActivity::class.java).setup()
        val act = controller.get()
        val submit = act.findViewById<View>(R.id.tv_update_submit)
        assertFalse(submit.isEnabled)
        type(act, R.id.et_update_name, "名")
        assertTrue(submit.isEnabled)
        // Clearing the name turns submit off again, so the check runs on every change, not once.
        type(act, R.id.et_update_name, "")
        assertFalse(submit.isEnabled)
        // Leaving without registering is simulated by running the lifecycle down by hand.
        controller.pause().stop().destroy()
        assertEquals("", HttpConfig.token)
    }

    /** Change phone: length/prefix, the same phone, a phone already registered, the code length. */
    @Test
    fun changePhoneChecks() {
        val mine = loginNewUser()
        val act = Robolectric.buildActivity(ChangePhoneActivity::class.java).setup().get()
        val getCode = act.findViewById<View>(R.id.tv_get_code)
        val submit = act.findViewById<View>(R.id.tv_submit)
        type(act, R.id.et_phone, "1380000000")
        assertFalse(getCode.isEnabled)
        type(act, R.id.et_phone, "23800000001")
        assertFalse(getCode.isEnabled)
        type(act, R.id.et_phone, mine)
        click(act, R.id.tv_get_code)
        // Your own phone is refused on the spot with no request, so the toast is read right after
        // the click without waiting.
        assertEquals("新手机号不能与原手机号相同", lastToast())
        type(act, R.id.et_phone, "13800000001")
        click(act, R.id.tv_get_code)
        // The server reports this number as registered. The button then keeps its first label and
        // stays enabled, so no countdown started.
        waitUntil { lastToast() == "该手机号已注册" }
        assertEquals("获取验证码", (getCode as TextView).text.toString())
        assertTrue(getCode.isEnabled)
        type(act, R.id.et_code, "123")
        // The code needs four characters; with three, submit stays off.
        assertFalse(submit.isEnabled)
        type(act, R.id.et_code, "1234")
        assertTrue(submit.isEnabled)
    }

    /** The nickname: Chinese only, at most 15; an unchanged name sends nothing. */
    @Test
    fun nicknameRules() {
        loginNewUser("原名")
        val act = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        click(act, R.id.cl_person_avatar)
        val dialog = ShadowDialog.getLatestDialog()
        val name = dialog.findViewById<EditText>(R.id.et_name)
        val ok = dialog.findViewById<View>(R.id.tv_call)
        assertFalse(ok.isEnabled)
        name.setText("abc12")
        // Latin letters and digits are filtered out entirely, leaving the field empty.
        assertEquals("", name.text.toString())
        assertFalse(ok.isEnabled)
        name.setText("一二三四五六七八九十一二三四五六")
        // Sixteen characters are cut down to 15.
        assertEquals(15, name.text.length)
        name.setText("原名")
        tap(ok)
        pass(2500)
        assertFalse(dialog.isShowing)
        // The name is set back to the current one. After the tap the dialog closes, but there is
        // no toast and the server's name is unchanged, so nothing was sent. The 2.5 s pass gives a
        // request time to answer if one had been made.
        assertNull(lastToast())
        assertEquals("原名", AccountRepository.obtainUser().blockingFirst().nikeName)
    }

    /**
     * Counts the code lines the server logged for the phone. The log path comes from the
     * server.log property, with no default here.
     */
    private fun sentCodes(phone: String) =
            File(System.getProperty("server.log")).readLines().count { it.startsWith("vcode $phone ") }
}
