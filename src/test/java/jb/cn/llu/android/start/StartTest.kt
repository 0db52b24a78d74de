/*
 * Robolectric tests of how the app starts and of how failed server answers become typed errors.
 * The splash screen opens the guide on the first run and opens home once the guide has been seen.
 * A missing token, a locked account, a wrong code and having no network each map to their own miss
 * class. A token the server rejects logs the user out and offers a login button. failureOf
 * subscribes to a repository call and waits for its ErrorBean. The test instance registers itself
 * on EventBus only around the lock check, so onLock can set locked.
 */
package jb.cn.llu.android.start

import android.net.ConnectivityManager
import android.view.View
import cn.jb.ts.lib.bean.ErrorBean
import cn.jb.ts.lib.bean.EventAccountLock
import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.data.BaseResult
import cn.jb.ts.lib.miss.AccountLockMiss
import cn.jb.ts.lib.miss.DefMiss
import cn.jb.ts.lib.miss.NetMiss
import cn.jb.ts.lib.miss.TokenFailureMiss
import jb.cn.llu.android.App
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.AccountRepository
import jb.cn.llu.android.module.account.LoginActivity
import jb.cn.llu.android.module.guide.GuideActivity
import jb.cn.llu.android.module.guide.MainActivity
import jb.cn.llu.android.module.home.HomeActivity
import jb.cn.llu.android.module.order.TaxiOrderActivity
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * The app shadow is used to grant permissions, read started activities and change network
     * state.
     */
    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun splashOpensTheGuideOnFirstRunThenHome() {
        // Granting every permission the splash asks for keeps it from stopping at a permission
        // request.
        shadowOf(app).grantPermissions(*MainActivity.mPermission)
        // The area cache is emptied so that the check below proves the splash itself loaded the
        // areas.
        CacheData.mAreaList.clear()
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertTrue("areas loaded", CacheData.mAreaList.isNotEmpty())
        val guide = TestSupport.next(splash, GuideActivity::class.java)
        assertTrue(splash.isFinishing)
        // tv_jump skips the guide and goes straight home.
        guide.findViewById<View>(R.id.tv_jump).performClick()
        TestSupport.next(guide, HomeActivity::class.java)

        // the guide was seen: the next start goes home
        while (shadowOf(app).nextStartedActivity != null) continue
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.waitUntil { shadowOf(again).peekNextStartedActivity() != null }
        TestSupport.next(again, HomeActivity::class.java)
    }

    /**
     * Only failures are recorded, and doSuccess does nothing, so this returns a result only for a
     * request that fails.
     */
    private fun failureOf(ob: Observable<*>): ErrorBean {
        var bean: ErrorBean? = null
        ob.subscribe(object : BaseResult<Any?>() {
            override fun doSuccess(data: Any?) {}
            override fun doFailure(eBean: ErrorBean) {
                bean = eBean
            }
        })
        TestSupport.waitUntil { bean != null }
        return bean!!
    }

    private var locked = false

    /**
     * EventBus calls this with EventAccountLock only while this instance is registered.
     */
    @Subscribe
    fun onLock(e: EventAccountLock) {
        locked = true
    }

    @Test
    fun serverStatusesBecomeMisses() {
        // Clearing the token makes the user request fail as a token failure.
        HttpConfig.resetToken()
        assertTrue(failureOf(AccountRepository.obtainUser()).error is TokenFailureMiss)

        // Registration has to come before the request so that the lock event it posts is caught.
        EventBus.getDefault().register(this)
        HttpConfig.saveToken("passenger-token-10002")   // the seed's locked user
        assertTrue(failureOf(AccountRepository.obtainUser()).error is AccountLockMiss)
        assertTrue("lock posted", locked)
        EventBus.getDefault().unregister(this)

        // "0000" is a wrong code, so the failure is a DefMiss that carries the server's message.
        val wrongCode = failureOf(AccountRepository.requestRegister(TestSupport.newPhone(), "0000"))
        assertTrue(wrongCode.error is DefMiss)
        assertTrue(wrongCode.msg.isNotEmpty())

        // offline: no request is sent
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // With no active network, obtainCode fails with NetMiss.
        assertTrue(failureOf(AccountRepository.obtainCode("13700000000")).error is NetMiss)
    }

    @Test
    fun aFailedTokenLogsOutAndItsButtonOpensLogin() {
        TestSupport.loginNewUser()
        // The fresh user's token is replaced with one the server does not know, so the screen's
        // first request is refused.
        HttpConfig.saveToken("no-such-token")
        val screen = Robolectric.buildActivity(TaxiOrderActivity::class.java).setup().get()
        TestSupport.waitUntil { !UserConfig.isLogin() }
        // Logging out also empties the saved token.
        assertEquals("", HttpConfig.token)
        val login = app.getString(R.string.click_login)
        // The login action is found by its visible text anywhere in the window; if no such view
        // exists, !! fails the test.
        val action = findText(screen.window.decorView, login)!!
        action.performClick()
        // The pause lets the click's handling run before the app-wide launch queue is read.
        TestSupport.pass(200)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /**
     * A depth-first walk that returns the first shown TextView whose text equals the argument
     * exactly, or null when there is none.
     */
    private fun findText(v: View, text: String): View? {
        if (v is android.widget.TextView && v.text.toString() == text && v.isShown) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
