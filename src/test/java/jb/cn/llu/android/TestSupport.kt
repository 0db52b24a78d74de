package jb.cn.llu.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.jb.ts.lib.config.HttpConfig
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.AccountRepository
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.random.Random

/** Helpers of the tests: they run the app against the replacement server started by build-tools/test.sh. */
object TestSupport {

    /** A phone number that the server has not seen yet. */
    fun newPhone(): String = "137" + (10000000 + Random.nextInt(89999999))

    /** The SMS code the server printed to its log for this phone (there is no SMS gateway). */
    fun smsCode(phone: String): String {
        val log = File(System.getProperty("server.log") ?: "target/server.log")
        var code: String? = null
        waitUntil {
            code = log.readLines().lastOrNull { it.startsWith("vcode $phone ") }?.substringAfterLast(' ')
            code != null
        }
        return code!!
    }

    /** Runs the main looper and lets real time pass until [done] holds. */
    fun waitUntil(timeoutMs: Long = 20000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** Runs the main looper for [ms] of real and looper time. */
    fun pass(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitUntil(ms + 5000) { System.currentTimeMillis() >= end }
    }

    /** Logs a new user in through the app's repository, as the login screens do. */
    fun loginNewUser(name: String = "测试"): String {
        val phone = newPhone()
        AccountRepository.obtainCode(phone).blockingFirst()
        val user = AccountRepository.requestRegister(phone, smsCode(phone), name, "2").blockingFirst()
        UserConfig.login(user)
        return phone
    }

    fun token(): String = HttpConfig.token

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The texts that a person sees on the screen. */
    fun visibleTexts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun visibleTexts(act: Activity): List<String> = visibleTexts(act.window.decorView)

    /** The activity that [act] started last, built and resumed. */
    fun <T : Activity> next(act: Activity, cls: Class<T>): T {
        val intent = shadowOf(act).nextStartedActivity ?: throw AssertionError("no activity started")
        if (intent.component?.className != cls.name) throw AssertionError("started ${intent.component?.className}")
        return org.robolectric.Robolectric.buildActivity(cls, intent).setup().get()
    }
}
