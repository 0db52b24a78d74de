/*
 * Checks how JPush pushes, delivered as broadcasts to the app's own receiver, reach the screens.
 * An order message makes the wait screen reload its order, while the second test expects only an
 * opened order notification to post to the EventBus and start MessageActivity. The push helper
 * sends the broadcast and idles the main looper, so the receiver and what it posts run before the
 * next line. The first test takes the push text from the server log instead of writing it, so the
 * server's push format is checked too.
 */
package jb.cn.llu.android.channel

import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import jb.cn.llu.android.TestSupport
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.module.home.MessageActivity
import jb.cn.llu.android.module.home.TaxiWaitActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    /** JPush hands a push to the app as a broadcast to its receiver. */
    private fun push(action: String, extra: String, json: String) {
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra(extra, json))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun orderPushMakesTheWaitScreenReReadTheOrder() {
        TestSupport.loginNewUser()
        val userId = UserConfig.mCurrentUser!!.userId
        val order = orderWithDriver()
        val wait = Robolectric.buildActivity(TaxiWaitActivity::class.java,
                Intent(app, TaxiWaitActivity::class.java).putExtra("data", order)).setup()
        // The screen must show its first state before the cancel, so the later change can only
        // come from the push.
        waitUntil { TestSupport.visibleTexts(wait.get()).contains("待出发") }
        // the order is cancelled outside this screen; the server records the push it sends
        TaxiRepository.cancelOrder(order.orderId).blockingFirst()
        val log = File(System.getProperty("server.log"))
        val prefix = "push $userId "
        var json: String? = null
        // The server logs each push as push, the userId, then the JSON. The last line for this
        // order with status 5 is taken, and its prefix is cut so only the JSON is broadcast.
        waitUntil { json = log.readLines().lastOrNull { it.startsWith(prefix) && it.contains(order.orderId) && it.contains("\"status\":5") }?.removePrefix(prefix); json != null }
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, json!!)
        waitUntil { TestSupport.visibleTexts(wait.get()).contains("已取消") }
        wait.pause().stop().destroy()
    }

    @Test
    fun onlyOrderPushesReachTheScreensAndAnOpenedNotificationOpensMessages() {
        // The recorder is unregistered in finally so it cannot catch events from later tests in
        // the same JVM.
        val seen = SeenEvents().also { EventBus.getDefault().register(it) }
        try {
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, """{"type":"notice","title":"公告","content":"春节快乐"}""")
            // A received notification, even one for an order, does not reach the bus.
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, """{"type":"order","orderId":"1","status":4}""")
            // an opened notification with broken extras, or none, is dropped
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{broken")
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, "none", "")
            assertEquals(listOf<String>(), seen.got)
            // None of the pushes so far started any screen.
            assertNull(shadowOf(app).nextStartedActivity)
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, """{"type":"order","orderId":"1","status":4}""")
            assertEquals(listOf("order"), seen.got)
            assertEquals(MessageActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        } finally {
            EventBus.getDefault().unregister(seen)
        }
    }
}
