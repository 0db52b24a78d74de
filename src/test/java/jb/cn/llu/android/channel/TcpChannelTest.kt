/*
 * Tests the TCP channel that ZCoreService keeps to the server, and how NettyClient turns its
 * frames into app state and EventBus events. The first test binds the real service, opens
 * HomeActivity and the wait screen for a booked order, and has a fake driver write a LOCATION
 * frame to the server's socket; the car marker must then move to that point. The second binds a
 * binder that only keeps the message listener and feeds it frames directly, so the dispatch by
 * method and by error code is checked without a server. SeenEvents and orderWithDriver are shared
 * with PushTest.
 */
package jb.cn.llu.android.channel

import android.Manifest
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.view.isVisible
import cn.sinata.rxnetty.MessageAidlInterface
import cn.sinata.rxnetty.NotificationProvider
import cn.sinata.rxnetty.OnConnectListener
import cn.sinata.rxnetty.OnMessageListener
import cn.sinata.rxnetty.ZCoreService
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.model.LatLng
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.entity.event.BasicChangeEvent
import jb.cn.llu.android.entity.event.LocationChangeEvent
import jb.cn.llu.android.entity.event.OrderStatusChangeEvent
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.module.home.HomeActivity
import jb.cn.llu.android.module.home.TaxiWaitActivity
import jb.cn.llu.android.netty.NettyClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.DataOutputStream
import java.net.Socket
import kotlin.random.Random

/** The events a test saw on the app's EventBus, as text. */
class SeenEvents {
    /**
     * Filled in delivery order by the subscriber methods below, and tests compare the whole list.
     * With no threadMode given, EventBus calls them on the posting thread.
     */
    val got = ArrayList<String>()

    @Subscribe
    fun basic(e: BasicChangeEvent) { got.add("basic") }

    @Subscribe
    fun location(e: LocationChangeEvent) { got.add("${e.orderId} ${e.lngLat.lat} ${e.lngLat.lng}") }

    @Subscribe
    fun order(e: OrderStatusChangeEvent) { got.add("order") }
}

/** Books one seat on trip 30005 (driver 20002), leaving in 10 minutes: the order is NOT_SET_OUT. */
fun orderWithDriver(): OrderEntity = TaxiRepository.releaseOrder("30005", LatLng(39.9219, 116.4436), LatLng(39.93, 116.46),
        "北京市朝阳区三里屯", "北京市朝阳区团结湖", "三里屯", "团结湖", 1, System.currentTimeMillis() + 600000, emptyList()).blockingFirst()

@RunWith(RobolectricTestRunner::class)
class TcpChannelTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun loggedInUserGetsBasicSettingsAndTheDriversPosition() {
        // Granted before the home screen is built, which may ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        // Robolectric binds no service by itself: the app's bindService gets the real ZCoreService's binder
        val service = Robolectric.buildService(ZCoreService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ZCoreService::class.java), service.get().onBind(Intent()))
        TestSupport.loginNewUser()
        val order = orderWithDriver()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        try {
            // OK and BASIC go 10 s after the connect; the server's BASIC shows the safety centre
            waitUntil(40000) { home.get().findViewById<View>(R.id.cl_home_safety).isVisible }
            // The settings come from the server's BASIC frame, and this is the service phone that
            // server sends.
            assertEquals("400-000-0000", CacheData.mBasicEntity!!.userServicePhone)
            // The service has gone to the foreground, and the text of its notification is read
            // from its shadow.
            assertEquals("示例拼车正在后台运行", shadowOf(service.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT))

            TaxiWaitActivity.start(home.get(), order)
            val wait = Robolectric.buildActivity(TaxiWaitActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup()
            waitUntil { TestSupport.visibleTexts(wait.get()).contains("待出发") }
            // Random offsets under 0.01 degrees give each run a new position, so a marker left at
            // an earlier position cannot pass the check.
            val lat = 39.9 + Random.nextInt(1, 9999) / 1e6
            val lon = 116.45 + Random.nextInt(1, 9999) / 1e6
            driverSends("20002", lat, lon)
            // The doubles are compared exactly, so the app must pass the frame's numbers through
            // without rounding.
            waitUntil { car(wait.get())?.position?.let { it.latitude == lat && it.longitude == lon } == true }
            wait.pause().stop().destroy()
        } finally {
            // Cancelled in finally, so a failed run leaves no open order on the seeded trip for
            // later tests.
            TaxiRepository.cancelOrder(order.orderId).blockingFirst()
            home.pause().stop().destroy()
            service.destroy()
        }
    }

    @Test
    fun serverMessagesAreDispatchedByMethodUnlessTheCodeIsAnError() {
        var onMessage: OnMessageListener? = null
        // Only the message listener is kept; every other call is accepted and ignored.
        val binder = object : MessageAidlInterface.Stub() {
            override fun configInit(host: String, port: Int, foreground: Boolean) {}
            override fun setOnConnectListener(listener: OnConnectListener) {}
            override fun registerMessageListener(listener: OnMessageListener) { onMessage = listener }
            override fun setNotificationProvider(provider: NotificationProvider) {}
            override fun sendMessage(message: String) {}
        }
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ZCoreService::class.java), binder)
        val client = NettyClient.getInstance()
        client.bindAndStartService(app)
        // Idling runs any bind work that was posted before onMessage is used.
        shadowOf(Looper.getMainLooper()).idle()
        // Cleared so that only a frame accepted here can set it.
        CacheData.mBasicEntity = null
        val seen = SeenEvents().also { EventBus.getDefault().register(it) }
        fun receive(json: String) {
            onMessage!!.onMessageReceived(json)
            shadowOf(Looper.getMainLooper()).idle()
        }
        try {
            // A nonzero code turns msg into a toast, and the frame is not applied.
            receive("""{"con":{"indexOpen":"1"},"method":"BASIC","msg":"账号异常","code":1}""")
            assertEquals("账号异常", TestSupport.lastToast())
            assertNull(CacheData.mBasicEntity)
            // no code counts as success
            receive("""{"con":{"indexOpen":"1"},"method":"BASIC"}""")
            assertTrue(CacheData.mBasicEntity!!.isShowSafety)
            // A LOCATION frame without lat adds nothing. The one with lon and lat as strings is
            // posted and recorded as 7 39.9 116.5.
            receive("""{"con":{"orderId":"7","lon":116.5},"method":"LOCATION","code":0}""")
            receive("""{"con":{"orderId":"7","lon":"116.5","lat":"39.9"},"method":"LOCATION","code":0}""")
            // NEWS adds nothing to the recorded list.
            receive("""{"con":{},"method":"NEWS","code":0}""")
            assertEquals(listOf("basic", "7 39.9 116.5"), seen.got)
            // LOCK stops the service and unbinds it: one stopped ZCoreService and one unbound
            // connection.
            receive("""{"con":{},"method":"LOCK","msg":"SUCCESS","code":0}""")
            assertEquals(ZCoreService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
            assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        } finally {
            EventBus.getDefault().unregister(seen)
            // Stopped in finally so the NettyClient singleton's service is not left running.
            client.stopService(app)
        }
    }

    /** The car marker of the wait screen. */
    private fun car(act: TaxiWaitActivity) =
            TaxiWaitActivity::class.java.getDeclaredField("mCarMarker").apply { isAccessible = true }.get(act) as Marker?

    /** A driver's app on the TCP channel: type 2, a seeded driver's userId, a LOCATION frame. */
    private fun driverSends(driverId: String, lat: Double, lon: Double) {
        // Each frame is a 4-byte big-endian length followed by the UTF-8 JSON, as
        // DataOutputStream.writeInt and write produce it. The socket is closed right after the one
        // frame.
        Socket("127.0.0.1", 8888).use {
            val b = """{"con":{"userId":"$driverId","type":2,"lon":$lon,"lat":$lat},"method":"LOCATION","msg":"SUCCESS","code":0}""".toByteArray()
            DataOutputStream(it.getOutputStream()).apply { writeInt(b.size); write(b); flush() }
        }
    }
}
