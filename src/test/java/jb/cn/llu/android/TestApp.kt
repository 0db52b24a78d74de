package jb.cn.llu.android

import android.content.ComponentName
import cn.jb.ts.lib.map.MapManager
import cn.sinata.rxnetty.MessageAidlInterface
import cn.sinata.rxnetty.NotificationProvider
import cn.sinata.rxnetty.OnConnectListener
import cn.sinata.rxnetty.OnMessageListener
import cn.sinata.rxnetty.ZCoreService
import jb.cn.llu.android.netty.NettyClient
import org.greenrobot.eventbus.EventBus
import org.robolectric.Shadows.shadowOf

/**
 * The app as each test starts it (robolectric.properties names it). Robolectric runs all tests in one
 * JVM and keeps static state, so what a new process starts without is reset here: the EventBus
 * subscribers and the TCP client of screens left from earlier tests, and the location client (a new
 * process gets a new fix). Robolectric binds no service by itself: the TCP service's bind gets an
 * idle channel here; the tests of the channel hand it the real ZCoreService.
 */
class TestApp : App() {

    override fun onCreate() {
        val bus = EventBus.getDefault()
        for (name in listOf("subscriptionsByEventType", "typesBySubscriber", "stickyEvents"))
            EventBus::class.java.getDeclaredField(name).let { it.isAccessible = true; (it.get(bus) as MutableMap<*, *>).clear() }
        NettyClient::class.java.getDeclaredField("INSTANCE").let { it.isAccessible = true; it.set(null, null) }
        MapManager::class.java.getDeclaredField("mClient").let { it.isAccessible = true; it.set(null, null) }
        super.onCreate()
        shadowOf(this).setComponentNameAndServiceForBindService(ComponentName(this, ZCoreService::class.java), object : MessageAidlInterface.Stub() {
            override fun configInit(host: String, port: Int, foreground: Boolean) {}
            override fun setOnConnectListener(listener: OnConnectListener) {}
            override fun registerMessageListener(listener: OnMessageListener) {}
            override fun setNotificationProvider(provider: NotificationProvider) {}
            override fun sendMessage(message: String) {}
        })
    }
}
