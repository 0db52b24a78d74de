/*
 * Drives each account job end to end. A test logs a fresh user in through TestSupport, builds the
 * screen with Robolectric, and types and taps through the helpers at the bottom. It then runs the
 * main looper until the server's answer lands and checks both what the screen shows and what the
 * server now returns. Screens that leave the app for the album, the camera or uCrop are answered
 * by handing back a result that points at a small JPEG written to the cache dir. The top-level
 * type, click and tap are shared with AccountRulesTest, and tap always lets 400 ms pass first, so
 * every click costs that much real time.
 */
package jb.cn.llu.android.account

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.miss.TokenFailureMiss
import cn.jb.ts.lib.view.VerificationCodeView
import cn.jpush.android.api.JPushInterface
import com.contrarywind.view.WheelView
import com.yalantis.ucrop.UCrop
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport
import jb.cn.llu.android.TestSupport.lastToast
import jb.cn.llu.android.TestSupport.loginNewUser
import jb.cn.llu.android.TestSupport.newPhone
import jb.cn.llu.android.TestSupport.smsCode
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.AccountRepository
import jb.cn.llu.android.module.account.LoginActivity
import jb.cn.llu.android.module.account.PersonActivity
import jb.cn.llu.android.module.account.ReRealNameActivity
import jb.cn.llu.android.module.account.RealNameActivity
import jb.cn.llu.android.module.account.UpdatePersonActivity
import jb.cn.llu.android.module.common.VideoRecordActivity
import jb.cn.llu.android.module.home.HomeActivity
import jb.cn.llu.android.module.setting.ChangePhoneActivity
import jb.cn.llu.android.module.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The account jobs, each through the app's own screens against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {

    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** FileProvider keeps the first test's (per-test) cache dir in a static cache; drop it. */
    @Before
    fun resetFileProvider() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * The user is registered through the repository and then logged out, so the login screen gets
     * a phone the server already knows. That path finishes the login screen itself instead of
     * opening registration, and the push alias must end up equal to the userId.
     */
    @Test
    fun loginExistingUser() {
        val phone = loginNewUser("老用户")
        val userId = UserConfig.mCurrentUser!!.userId
        UserConfig.logout()
        val act = enterPhoneAndCode(phone)
        waitUntil { act.isFinishing }
        assertEquals("登录成功", lastToast())
        assertEquals(phone, UserConfig.mCurrentUser!!.phone)
        assertTrue(HttpConfig.token.isNotEmpty())
        assertEquals(userId, pushAlias())
    }

    /**
     * An unseen phone takes the login screen on to UpdatePersonActivity instead of finishing it.
     * The three fields are compared as one list, and the woman choice comes back as sex 1.
     */
    @Test
    fun registerNewPhone() {
        val phone = newPhone()
        val login = enterPhoneAndCode(phone)
        val update = TestSupport.next(login, UpdatePersonActivity::class.java)
        type(update, R.id.et_update_name, "新人")
        click(update, R.id.ll_update_check_woman)
        click(update, R.id.tv_update_submit)
        waitUntil { update.isFinishing }
        val user = UserConfig.mCurrentUser!!
        assertEquals(listOf(phone, "新人", 1), listOf(user.phone, user.nikeName, user.sex))
        // Registration goes on to real-name verification, where a new user gets the visible
        // tv_jump link to skip it.
        val real = TestSupport.next(update, RealNameActivity::class.java)
        assertEquals(View.VISIBLE, real.findViewById<View>(R.id.tv_jump).visibility)
    }

    /**
     * The avatar goes album pick, then crop, then upload. The pick is answered with a file: Uri of
     * a generated JPEG, crop hands back another, and the test waits for the toast that follows the
     * upload.
     */
    @Test
    fun changeAvatarFromAlbum() {
        loginNewUser()
        val act = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        click(act, R.id.civ_person_avatar)
        sheetItem("从相册选择")
        val pick = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg("album.jpg"))))
        crop(act)
        waitUntil { lastToast() == "修改成功" }
        // The server's head is read fresh: it must end in .jpg and equal the cached user's head,
        // so both the upload and the local update are checked.
        val head = AccountRepository.obtainUser().blockingFirst().head
        assertTrue(head.toString().endsWith(".jpg"))
        assertEquals(head, UserConfig.mCurrentUser!!.head)
    }

    /**
     * The avatar row (cl_person_avatar, not the image civ_person_avatar) opens the name dialog,
     * and its tv_call button sends the change. The new name must show on the screen and come back
     * from the server.
     */
    @Test
    fun changeNickname() {
        loginNewUser("旧名")
        val act = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        click(act, R.id.cl_person_avatar)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_name).setText("新名字")
        tap(dialog.findViewById(R.id.tv_call))
        waitUntil { lastToast() == "修改成功" }
        assertEquals("新名字", act.findViewById<TextView>(R.id.tv_person_name).text.toString())
        assertEquals("新名字", AccountRepository.obtainUser().blockingFirst().nikeName)
    }

    @Test
    fun changeSex() {
        loginNewUser()
        val act = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        click(act, R.id.ll_person_sex)
        // The wheel lives in the activity's own view tree. Item 1 is the second option, which the
        // screen labels as female and the server stores as 1.
        act.findViewById<WheelView>(R.id.options1).currentItem = 1
        click(act, R.id.tv_finish)
        waitUntil { lastToast() == "修改成功" }
        assertEquals("女", act.findViewById<TextView>(R.id.tv_person_sex).text.toString())
        assertEquals(1, AccountRepository.obtainUser().blockingFirst().sex)
    }

    /**
     * The camera branch goes through the app's VideoRecordActivity, whose result carries the photo
     * paths as a string list under IMG_PATH. It then goes through the same crop step as the album.
     */
    @Test
    fun realNameWithCameraPhoto() {
        loginNewUser()
        val act = Robolectric.buildActivity(RealNameActivity::class.java).setup().get()
        // The id is typed with a lower-case x, and the check below expects it back from the server
        // with an upper-case X.
        type(act, R.id.et_real_id, "11010519491231002x")
        click(act, R.id.iv_real_id)
        sheetItem("拍照")
        val camera = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals(VideoRecordActivity::class.java.name, camera.component!!.className)
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(VideoRecordActivity.IMG_PATH, arrayListOf(jpeg("camera.jpg").path)))
        crop(act)
        click(act, R.id.tv_real_submit)
        waitUntil { act.isFinishing }
        assertEquals("实名成功", lastToast())
        val user = AccountRepository.obtainUser().blockingFirst()
        assertEquals("11010519491231002X", user.idCard)
        // background holds the uploaded photo's path, and the cached user must carry the same
        // value.
        assertTrue(user.background.endsWith(".jpg"))
        assertEquals(user.background, UserConfig.mCurrentUser!!.background)
    }

    @Test
    fun viewVerifiedIdentity() {
        loginNewUser("实名者")
        // Verification is done through the repository, and UserConfig.update copies the server's
        // user in before PersonActivity is built, so the screen starts from a verified user.
        AccountRepository.realName("110105194912310021", "upload/id.jpg").blockingFirst()
        UserConfig.update(AccountRepository.obtainUser().blockingFirst())
        val person = Robolectric.buildActivity(PersonActivity::class.java).setup().get()
        assertEquals("已认证", person.findViewById<TextView>(R.id.tv_person_real_name).text.toString())
        click(person, R.id.ll_person_real_name)
        val act = TestSupport.next(person, ReRealNameActivity::class.java)
        val id = act.findViewById<EditText>(R.id.et_real_id)
        assertEquals("110105194912310021", id.text.toString())
        // The verified id is shown locked, and submitting from here opens RealNameActivity to
        // verify again.
        assertFalse(id.isEnabled)
        assertEquals("实名者", act.findViewById<TextView>(R.id.tv_real_name).text.toString())
        click(act, R.id.tv_real_submit)
        TestSupport.next(act, RealNameActivity::class.java)
    }

    /**
     * A successful change logs the user out: the token is cleared, HomeActivity is started, and
     * the server then knows the new phone and no longer the old one.
     */
    @Test
    fun changePhone() {
        val old = loginNewUser()
        val act = Robolectric.buildActivity(ChangePhoneActivity::class.java).setup().get()
        val phone = newPhone()
        type(act, R.id.et_phone, phone)
        click(act, R.id.tv_get_code)
        // The countdown label is awaited before the log is read, because it only appears once the
        // code request has gone out.
        waitUntil { act.findViewById<TextView>(R.id.tv_get_code).text.endsWith("s后重新获取") }
        type(act, R.id.et_code, smsCode(phone))
        click(act, R.id.tv_submit)
        waitUntil { UserConfig.mCurrentUser == null }
        assertEquals("", HttpConfig.token)
        assertEquals(HomeActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertTrue(AccountRepository.checkPhone(phone).blockingFirst())
        assertFalse(AccountRepository.checkPhone(old).blockingFirst())
    }

    @Test
    fun logOut() {
        loginNewUser()
        val token = HttpConfig.token
        val act = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(act, R.id.tv_out)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_call))
        waitUntil { act.isFinishing }
        assertEquals("退出成功", lastToast())
        assertNull(UserConfig.mCurrentUser)
        assertEquals("", HttpConfig.token)
        HttpConfig.saveToken(token)
        // The old token is put back by hand and used once more, and the server must refuse it with
        // TokenFailureMiss, so the logout ended the session on the server too. materialize turns
        // the error into an item, so blockingFirst returns it instead of throwing.
        assertTrue(AccountRepository.obtainUser().materialize().blockingFirst().error is TokenFailureMiss)
    }

    /** Opens the login screen, enters [phone], asks for the code and types it in. */
    private fun enterPhoneAndCode(phone: String): LoginActivity {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(act, R.id.et_login_phone, phone)
        click(act, R.id.tv_login_submit)
        // The second pager page holds the code boxes.
        waitUntil { act.findViewById<ViewPager>(R.id.vp_content).currentItem == 1 }
        // Putting the whole code into the boxes' EditText is all that is done; no button is
        // tapped.
        codeInput(act).setText(smsCode(phone))
        // The wait stops when the screen finishes (a known phone) or starts another screen (a new
        // phone), and each caller checks which one happened.
        waitUntil { act.isFinishing || shadowOf(act).peekNextStartedActivity() != null }
        return act
    }

    /** The digits field inside the code boxes. */
    private fun codeInput(act: Activity): EditText {
        val boxes = act.findViewById<VerificationCodeView>(R.id.vcv_login_vcode)
        // The digits are typed into an EditText among the view's direct children; first throws if
        // there is none.
        return (0 until boxes.childCount).map { boxes.getChildAt(it) }.first { it is EditText } as EditText
    }

    /** Hands back uCrop's result for the crop the screen asked for. */
    private fun crop(act: Activity) {
        // The crop is started only after the picked image comes back, so the test waits for it.
        // The result is a file: Uri under UCrop.EXTRA_OUTPUT_URI, the extra that uCrop's own
        // result uses.
        waitUntil { shadowOf(act).peekNextStartedActivityForResult() != null }
        val crop = shadowOf(act).nextStartedActivityForResult.intent
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.component!!.className)
        shadowOf(act).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(jpeg("cropped.jpg"))))
    }

    private fun sheetItem(text: String) {
        // The permissions are granted before the tap, so any check on the way to the camera or
        // album passes. The item is then found by its exact text anywhere in the latest dialog,
        // and the short pass lets the tap's work run.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        tap(find(dialog.window!!.decorView) { it is TextView && it.text.toString() == text }!!)
        TestSupport.pass(100)
    }

    /**
     * Depth-first, parent before children; returns the first match, or null if none matches.
     */
    private fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun jpeg(name: String): File {
        val file = File(app.cacheDir, name)
        // An 8×8 bitmap saved as JPEG gives a real, decodable image file small enough for any
        // upload.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /**
     * Reads JPushInterface's static alias field by reflection; null if nothing set it.
     */
    private fun pushAlias(): String? =
            JPushInterface::class.java.getDeclaredField("alias").apply { isAccessible = true }.get(null) as String?
}

/**
 * setText puts the whole text in at once, so the field's watchers see a single change.
 */
fun type(act: Activity, id: Int, text: String) = act.findViewById<EditText>(id).setText(text)

/**
 * Goes through tap, so the 400 ms wait applies here as well.
 */
fun click(act: Activity, id: Int) = tap(act.findViewById(id))

/** A tap after the app's 350 ms guard against repeated taps. */
fun tap(v: View) {
    // 400 ms clears the 350 ms guard with a margin. pass runs the looper over that time, so work
    // posted earlier also runs before the tap.
    TestSupport.pass(400)
    v.performClick()
}
