/*
 * Robolectric tests that drive the passenger ride screens end to end. Before each test, login()
 * registers a fresh user. Each test then creates orders through Ride and TaxiRepository and opens
 * an activity. It polls the visible texts with waitUntil, then checks toasts, started intents and
 * the order as read back from the server. waitScreen() gives most tests their starting point: an
 * order bound to a trip, shown on TaxiWaitActivity. Tests that leave an order open cancel it at
 * the end, so the trip's seats are free again for the next test.
 */
package jb.cn.llu.android.ride

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.Polyline
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport
import jb.cn.llu.android.TestSupport.lastToast
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.config.Const.OrderStatus
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.module.home.BindTravelActivity
import jb.cn.llu.android.module.home.HomeActivity
import jb.cn.llu.android.module.home.ScanQrActivity
import jb.cn.llu.android.module.home.TaxiOpenActivity
import jb.cn.llu.android.module.home.TaxiWaitActivity
import jb.cn.llu.android.module.order.OrderDetailsActivity
import jb.cn.llu.android.module.order.TaxiOrderActivity
import jb.cn.llu.android.ride.Ride.texts
import jb.cn.llu.android.utils.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The ride jobs: a new user joins, waits, cancels, lists, tracks, calls, shares and alarms. */
@RunWith(RobolectricTestRunner::class)
class RideJobsTest {
    /**
     * The shadow of this application queues the activities that get started, and dialed() and
     * shareTheTrip take the dial and SMS intents from that queue.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun login() {
        // These three steps run in this order before every test. Because the user is brand new
        // each time, the order lists hold only what the test itself creates, which is what the
        // exact row counts in myTripsPagedAndTapped depend on.
        Ride.phone()
        TestSupport.loginNewUser()
        Ride.appData()
    }

    /** An order bound to a trip, with the wait screen showing it. */
    private fun waitScreen(boarded: Boolean = false): Pair<OrderEntity, TaxiWaitActivity> {
        // Giving the order a new Ride.trip() binds it to a driver's trip, so the wait screen opens
        // on "待出发". When boarded is true, okBoarding is applied before the screen opens, so the
        // test waits for "行程中" instead.
        val order = Ride.order(Ride.trip())
        if (boarded) Ride.driver("okBoarding", order)
        val act = Ride.open(TaxiWaitActivity::class.java, order)
        waitUntil { texts(act).contains(if (boarded) "行程中" else "待出发") }
        return order to act
    }

    /**
     * Takes the next queued started activity, asserts that it is ACTION_DIAL and returns its data
     * string, such as "tel:110". Taking it removes it from the queue, so each call sees only the
     * intent that follows the previous one.
     */
    private fun dialed(): String = shadowOf(app).nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); it.dataString!! }

    @Test
    fun scanTripAndJoin() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Ride.waitFix()
        TestSupport.pass(2000)
        Ride.tap(home.findViewById(R.id.iv_home_scan))
        // The scan intent is kept so that receiveResult can hand the scanner's result code and
        // intent back to home against that same request.
        val scanIntent = shadowOf(home).nextStartedActivity
        val scan = Robolectric.buildActivity(ScanQrActivity::class.java, scanIntent).setup().get()
        scan.onQRCodeRead("30001", null)
        waitUntil { scan.isFinishing }
        shadowOf(home).receiveResult(scanIntent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val bind = TestSupport.next(home, BindTravelActivity::class.java)
        waitUntil { texts(bind).contains("王师傅") }
        // The expected departure is the trip's startTime, parsed with "yyyy-MM-dd HH:mm:ss" and
        // re-formatted as "MM月dd日 HH:mm". The screen shows it followed by "出发".
        val departs = DateUtils.dateToString(DateUtils.date2time(TaxiRepository.obtainTravel("30001").blockingFirst().startTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm")
        assertTrue(texts(bind).containsAll(listOf("京A12345", "北京市-朝阳区", "北京市-海淀区", departs + "出发")))
        Ride.pick(bind, R.id.tv_create_sta, "日坛")
        Ride.pick(bind, R.id.tv_create_end, "北京大学")
        Ride.tap(bind.findViewById(R.id.btn_create_submit))
        val time = Ride.dialog()
        Ride.tap(time.findViewById(R.id.view_bg)) // cancelled: no seats asked for
        TestSupport.pass(500)
        // The latest dialog is still the time picker, which shows that cancelling it did not move
        // on to the seat picker.
        assertEquals(time, Ride.dialog())
        Ride.tap(bind.findViewById(R.id.btn_create_submit))
        Ride.tap(Ride.dialog().findViewById(R.id.tv_login_submit)) // the first time offered
        TestSupport.pass(500)
        val person = Ride.dialog()
        // Row 0 of the seat list stands for one passenger, and the saved order is later checked
        // for num == 1.
        Ride.tap(person.findViewById<RecyclerView>(R.id.rv_person_num).findViewHolderForAdapterPosition(0)!!.itemView)
        Ride.tap(person.findViewById(R.id.tv_login_submit))
        val open = TestSupport.next(bind, TaxiOpenActivity::class.java)
        assertTrue(texts(open).containsAll(listOf("日坛公园", "北京大学")))
        Ride.tap(open.findViewById(R.id.btn_open_submit))
        waitUntil { open.isFinishing }
        val wait = TestSupport.next(open, TaxiWaitActivity::class.java)
        // The order is passed on in the "data" extra and read again with Ride.details, so its
        // status, seat count and trip id come from the server rather than from the intent.
        val saved = Ride.details(wait.intent.getSerializableExtra("data") as OrderEntity)
        assertEquals(listOf(OrderStatus.NOT_SET_OUT.mode, 1, "30001"), listOf(saved.status, saved.num, saved.travelId))
        assertTrue(bind.isFinishing)
        TaxiRepository.cancelOrder(saved.orderId).blockingFirst() // the seats go back to the trip
    }

    @Test
    fun waitAndInviteDriver() {
        val order = Ride.order() // 朝阳 → 海淀, searching
        val act = Ride.open(OrderDetailsActivity::class.java, order)
        waitUntil { texts(act).contains("王师傅") }
        // A searching order's details list the drivers, and row 0 is the one being invited.
        Ride.tap(Ride.row(act, R.id.rv_content, 0).findViewById(R.id.btn_travel_inv))
        Ride.tap(Ride.dialog().findViewById(R.id.tv_call)) // 确认邀请接单吗?
        waitUntil { act.isFinishing }
        assertEquals("邀请成功", lastToast())
        TestSupport.next(act, TaxiWaitActivity::class.java)
        // After a successful invite, the order has left the searching state and is NOT_SET_OUT.
        assertEquals(OrderStatus.NOT_SET_OUT.mode, Ride.details(order).status)
        TaxiRepository.cancelOrder(order.orderId).blockingFirst()
    }

    @Test
    fun cancelFromDetailsAndFromWaitScreen() {
        val finding = Ride.order()
        val details = Ride.open(OrderDetailsActivity::class.java, finding)
        // iv_right is the cancel action on a searching order. RideRulesTest checks that it is
        // hidden once the order is cancelled.
        Ride.tap(details.findViewById(R.id.iv_right))
        Ride.tap(Ride.dialog().findViewById(R.id.tv_call))
        waitUntil { details.isFinishing }
        assertEquals("取消成功", lastToast())
        assertEquals(OrderStatus.CANCEL.mode, Ride.details(finding).status)

        val (bound, wait) = waitScreen()
        Ride.tap(wait.findViewById(R.id.tv_wait_cancel)) // 取消订单
        Ride.tap(Ride.dialog().findViewById(R.id.tv_cancel)) // 已通知车主
        waitUntil { texts(wait).contains("已取消") }
        assertEquals("取消成功", lastToast())
        // The wait screen stays open after cancelling. It shows "已取消" and no longer offers "取消订单".
        assertFalse(texts(wait).contains("取消订单"))
        assertEquals(OrderStatus.CANCEL.mode, Ride.details(bound).status)
    }

    @Test
    fun myTripsPagedAndTapped() {
        // Eleven searching orders are created, one more than fits on the first page of the list.
        val ids = Ride.orders(11).map { it.orderId }
        val act = Robolectric.buildActivity(TaxiOrderActivity::class.java).setup().get()
        val count = { act.findViewById<RecyclerView>(R.id.rv_content)?.adapter?.itemCount }
        waitUntil { count() == 10 }
        Ride.row(act, R.id.rv_content, 9) // the last row of page 1 asks for page 2
        waitUntil { count() == 11 }
        Ride.tap(Ride.row(act, R.id.rv_content, 0).also { assertTrue(TestSupport.visibleTexts(it).contains("等待接单")) })
        val details = TestSupport.next(act, OrderDetailsActivity::class.java)
        // Only membership in ids is checked, because this test does not fix which order comes
        // first.
        assertTrue((details.intent.getSerializableExtra("data") as OrderEntity).orderId in ids)
    }

    @Test
    fun trackThroughBoardingAndFinish() {
        val (order, act) = waitScreen()
        // The driver is shown by the first character of the name plus "师傅". For example, a name
        // starting with 王 gives "王师傅".
        assertTrue(texts(act).containsAll(listOf(order.driverName.take(1) + "师傅", order.plate, "取消订单")))
        assertTrue(Ride.overlays(act) > 0)
        Ride.driver("okBoarding", order)
        Ride.deliverPush()
        // The status change reaches the screen only through the pushed message. After that, the
        // screen shows "行程中" and offers "我没上车".
        waitUntil { texts(act).contains("行程中") }
        assertTrue(texts(act).contains("我没上车"))
        Ride.driver("okFinishOrder", order)
        Ride.deliverPush()
        waitUntil { texts(act).contains("已完成") }
        assertFalse(texts(act).contains("我没上车"))
        // Exactly one Polyline after boarding and finishing means the route is not added again on
        // each status change.
        assertEquals(1, Ride.overlays(act, Polyline::class.java)) // the track, drawn once
    }

    @Test
    fun callTheDriver() {
        val (order, act) = waitScreen()
        Ride.tap(act.findViewById(R.id.tv_wait_submit))
        val dialog = Ride.dialog()
        // The confirm text embeds the driver's phone, and the same number must come back in the
        // dial intent.
        assertEquals("确定拨打${order.driverPhone}吗？", dialog.findViewById<TextView>(R.id.tv_phone).text)
        Ride.tap(dialog.findViewById(R.id.tv_call))
        assertEquals("tel:" + order.driverPhone, dialed())
        TaxiRepository.cancelOrder(order.orderId).blockingFirst()
    }

    @Test
    fun notInTheCarCallsService() {
        val (_, act) = waitScreen(boarded = true)
        // Once the passenger is aboard, tv_wait_cancel reads "我没上车", and it calls customer service
        // instead of cancelling.
        Ride.tap(act.findViewById(R.id.tv_wait_cancel)) // 我没上车
        val dialog = Ride.dialog()
        assertEquals("确定拨打电话，联系客服吗？", dialog.findViewById<TextView>(R.id.tv_phone).text)
        Ride.tap(dialog.findViewById(R.id.tv_call))
        assertEquals("tel:400-000-0000", dialed())
    }

    @Test
    fun shareTheTrip() {
        val (order, act) = waitScreen()
        Ride.tap(act.findViewById(R.id.ll_wait_share))
        Ride.tap(Ride.dialog().findViewById(R.id.iv_wechat))
        // No WeChat is installed under Robolectric, so sharing that way ends in this toast.
        assertEquals("请安装微信后重试", lastToast())
        Ride.tap(act.findViewById(R.id.ll_wait_share))
        Ride.tap(Ride.dialog().findViewById(R.id.iv_note))
        val sms = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SENDTO, "smsto:"), listOf(sms.action, sms.dataString))
        val text = sms.getStringExtra("sms_body")!!
        // The SMS body must contain the last four digits of the driver's phone and the plate, and
        // must end with the order id.
        assertTrue(text, text.contains("车主尾号${order.driverPhone.takeLast(4)}、车牌号【${order.plate}】") && text.endsWith("orderId=" + order.orderId))
        TaxiRepository.cancelOrder(order.orderId).blockingFirst()
    }

    @Test
    fun alarm() {
        val (order, act) = waitScreen()
        Ride.tap(act.findViewById(R.id.ll_wait_police))
        val dialog = Ride.dialog()
        assertEquals("确定拨打电话，110吗？", dialog.findViewById<TextView>(R.id.tv_phone).text)
        Ride.tap(dialog.findViewById(R.id.tv_call))
        assertEquals("tel:110", dialed())
        // The server log path comes from the "server.log" system property and falls back to
        // target/server.log.
        val log = File(System.getProperty("server.log") ?: "target/server.log")
        // The alarm reaches the server on its own schedule, so the log is polled until a "record "
        // line carries both this orderId and kind "alarm".
        waitUntil { log.readLines().any { it.startsWith("record ") && it.contains("\"orderId\":\"${order.orderId}\"") && it.contains("\"kind\":\"alarm\"") } }
        TaxiRepository.cancelOrder(order.orderId).blockingFirst()
    }
}
