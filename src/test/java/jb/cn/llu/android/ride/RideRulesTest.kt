/*
 * Robolectric tests of the rules behind the ride flows: which scanned texts are accepted, how
 * seats limit the passenger picker, the window of departure times, when cancelling is offered,
 * which screen each order in the list opens, and when calls are refused. Setup matches
 * RideJobsTest: a fresh user and app data before each test. Orders placed on trip 30003 are
 * cancelled again before the test ends, so each test reads the same free seat count from the
 * server. Some tests edit or clear CacheData.mBasicEntity directly to steer the screens.
 */
package jb.cn.llu.android.ride

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jb.ts.lib.utils.life.RxActivityResult
import io.reactivex.functions.Consumer
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport
import jb.cn.llu.android.TestSupport.lastToast
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.module.home.BindTravelActivity
import jb.cn.llu.android.module.home.ScanQrActivity
import jb.cn.llu.android.module.home.TaxiWaitActivity
import jb.cn.llu.android.module.order.OrderDetailsActivity
import jb.cn.llu.android.module.order.TaxiOrderActivity
import jb.cn.llu.android.ride.Ride.texts
import jb.cn.llu.android.utils.dialog.SelectPersonDialog
import jb.cn.llu.android.utils.dialog.SelectTimeDialog1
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
import org.robolectric.shadows.ShadowLog
import java.util.Calendar
import kotlin.math.abs

/** The rules the ride jobs rest on: the QR text, seats, the time window, cancelling, list routing, calls. */
@RunWith(RobolectricTestRunner::class)
class RideRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun login() {
        Ride.phone()
        TestSupport.loginNewUser()
        Ride.appData()
    }

    /**
     * Cancels on the server and blocks until the call returns. The tests use it both to release
     * seats and to make cancelled orders.
     */
    private fun cancel(o: OrderEntity) = TaxiRepository.cancelOrder(o.orderId).blockingFirst()

    @Test
    fun scanTakesOnlyDigitsOfATripWithSeats() {
        // If trip 30003 still has free seats, all of them go into one order so that the scan finds
        // the trip full. If none are free, nothing is taken and full stays null, so nothing is
        // cancelled at the end.
        val full = TaxiRepository.obtainTravel("30003").blockingFirst().num.let { if (it > 0) Ride.order("30003", it, Ride.DONGCHENG) else null }
        val scan = Robolectric.buildActivity(ScanQrActivity::class.java).setup().get()
        // A URL, digits with a space, and an empty string are each refused with the same toast.
        for (text in listOf("http://x.cn/30001", "30 001", "")) {
            scan.onQRCodeRead(text, null)
            assertEquals("无法识别的二维码", lastToast())
            TestSupport.pass(1600) // the reader is locked for 1.5 s after each code
        }
        scan.onQRCodeRead("30003", null)
        waitUntil { lastToast() == "该行程已无法下单" }
        TestSupport.pass(1600)
        // A full trip is refused without closing the scanner, so a later code can still be read.
        assertFalse(scan.isFinishing)
        scan.onQRCodeRead("30001", null)
        waitUntil { scan.isFinishing }
        // The accepted code goes back unchanged as the RxActivityResult.KEY_RESULT extra.
        assertEquals("30001", shadowOf(scan).resultIntent.getStringExtra(RxActivityResult.KEY_RESULT))
        full?.let { cancel(it) }
    }

    private fun bindTravel(trip: String): BindTravelActivity {
        // The trip id goes in as the "id" extra. "北京市-东城区" appearing shows that the trip has
        // loaded before the start and end points are picked.
        val act = Robolectric.buildActivity(BindTravelActivity::class.java, Intent(app, BindTravelActivity::class.java).putExtra("id", trip)).setup().get()
        waitUntil { texts(act).contains("北京市-东城区") }
        Ride.pick(act, R.id.tv_create_sta, "日坛")
        Ride.pick(act, R.id.tv_create_end, "王府井")
        return act
    }

    @Test
    fun seatsLimitThePassengersAndAFullTripIsRefused() {
        val free = TaxiRepository.obtainTravel("30003").blockingFirst().num
        CacheData.bindCity("北京市") // as the home screen does on the first fix
        Ride.waitFix()
        // Takes all seats but one. For example, with free = 4 the order takes 3, leaving a single
        // seat.
        val taken = Ride.order("30003", free - 1, Ride.DONGCHENG) // one seat left
        var act = bindTravel("30003")
        Ride.tap(act.findViewById(R.id.btn_create_submit))
        Ride.tap(Ride.dialog().findViewById(R.id.tv_login_submit))
        TestSupport.pass(500)
        val rv = Ride.dialog().findViewById<RecyclerView>(R.id.rv_person_num)
        // With one seat left, only row 0 (one passenger) of the six rows is enabled.
        assertEquals(listOf(true, false, false, false, false, false), (0..5).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.isEnabled })
        val last = Ride.order("30003", 1, Ride.DONGCHENG) // now the trip is full
        act = bindTravel("30003")
        Ride.tap(act.findViewById(R.id.btn_create_submit))
        // Once the trip is full, submitting is refused with a toast before any dialog opens.
        assertEquals("当前订单乘客已满", lastToast())
        cancel(taken)
        cancel(last)
        // a count chosen before the seats went down comes down with them
        var picked = 0
        // The callback records what confirm sends, so picked shows the count that results after
        // setMaxCount(3) is applied to a dialog constructed with 5.
        val person = SelectPersonDialog(act, false, 5).apply { mNumCallback = Consumer { picked = it } }
        person.show()
        person.setMaxCount(3)
        Ride.tap(person.findViewById(R.id.tv_login_submit))
        assertEquals(3, picked)
    }

    /** The first time the picker offers, or the [chosen] one it restores, confirmed at once. */
    private fun firstTime(host: Activity, chosen: Long = 0): Long {
        // got stays 0 unless the confirm tap fires the callback, which holds a pair whose first
        // value is the chosen time in milliseconds.
        var got = 0L
        val dialog = SelectTimeDialog1(host, chosen)
        dialog.mTimeCallback = Consumer { got = it.first }
        dialog.show()
        Ride.tap(dialog.findViewById(R.id.tv_login_submit))
        return got
    }

    /**
     * Clones the calendar so that base is left unchanged, and sets only the hour and minute.
     * Seconds and milliseconds are kept, which is why earliest has them zeroed.
     */
    private fun at(base: Calendar, hour: Int, min: Int) = (base.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, min) }

    @Test
    fun timeWindowStartsHalfAnHourAheadInsideServiceHours() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The earliest time that can be offered is now plus 30 minutes, cut to the whole minute.
        val earliest = Calendar.getInstance().apply { add(Calendar.MINUTE, 30); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // the server's service hours 06:00–22:00: before them the day's start, after them tomorrow's
        val open = at(earliest, 6, 0)
        // Examples: at 05:10 now, earliest is 05:40, which is before 06:00, so 06:00 today is
        // expected. At 21:50, earliest is 22:20, which is after 22:00, so 06:00 tomorrow is
        // expected. At 14:00, 14:30 is expected.
        val expected = when {
            earliest.before(open) -> open
            earliest.after(at(earliest, 22, 0)) -> open.apply { add(Calendar.DAY_OF_MONTH, 1) }
            else -> earliest
        }
        // One minute of slack allows for the clock moving on between computing earliest and
        // opening the picker.
        assertTrue(abs(firstTime(host) - expected.timeInMillis) <= 60000)
        // today is false when adding 30 minutes crosses midnight. The checks below that assume the
        // same day are then skipped.
        val today = earliest.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // a time chosen before, an hour on, is what the reopened picker confirms
        val later = (earliest.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 1) }
        // An hour in 7..21 keeps the restored time inside the service hours. For example, earliest
        // 14:30 gives later 15:30, which must come back exactly.
        if (today && later.get(Calendar.HOUR_OF_DAY) in 7..21) assertEquals(later.timeInMillis, firstTime(host, later.timeInMillis))
        // without service hours the whole day is open
        CacheData.mBasicEntity!!.startTime = ""
        CacheData.mBasicEntity!!.endTime = ""
        // With blank start and end times, the first offered time is earliest itself, within the
        // same one-minute slack.
        if (today) assertTrue(abs(firstTime(host) - earliest.timeInMillis) <= 60000)
        // service starting later today, at :10 of the next hour: its first minute is :10
        val hour = earliest.get(Calendar.HOUR_OF_DAY) + 1
        // (only while that hour is still today)
        if (hour <= 22 && today) {
            CacheData.mBasicEntity!!.startTime = "%02d:10".format(hour)
            CacheData.mBasicEntity!!.endTime = "23:00"
            // Example: earliest 14:30 gives hour 15, so service opens at 15:10 and exactly 15:10
            // is expected. The check hour <= 22 skips the case where the next hour would be 24.
            assertEquals(at(earliest, hour, 10).timeInMillis, firstTime(host))
        }
    }

    @Test
    fun cancelOfferedWhileSearchingAndDetailsRereadOnStatusChange() {
        val order = Ride.order()
        val act = Ride.open(OrderDetailsActivity::class.java, order)
        // While the order is still searching, the cancel action in the corner is shown.
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.iv_right).visibility)
        cancel(order) // on another phone of the same user
        Ride.deliverPush()
        // The screen learns of the cancel only from the pushed message, and then shows "行程已取消".
        waitUntil { texts(act).contains("行程已取消") }
        // the details are read again once, not over and over
        val reads = { ShadowLog.getLogs().count { it.msg.contains("queryData") && it.msg.contains(order.orderId) } }
        val once = reads()
        TestSupport.pass(1500)
        assertEquals(once, reads())
        val again = Ride.open(OrderDetailsActivity::class.java, Ride.details(order))
        // An order re-read after cancelling opens its details without the cancel action.
        assertEquals(View.GONE, again.findViewById<View>(R.id.iv_right).visibility)
    }

    @Test
    fun tripListRoutesEachStatus() {
        val details = OrderDetailsActivity::class.java.name
        val wait = TaxiWaitActivity::class.java.name
        // Orders with no trip open OrderDetailsActivity, whether they are searching or cancelled.
        // Every order bound to a trip opens TaxiWaitActivity, whatever its status.
        val expected = mapOf(
            Ride.order().orderId to details,
            Ride.order(Ride.trip()).orderId to wait,
            Ride.order(Ride.trip()).also { Ride.driver("okBoarding", it) }.orderId to wait,
            Ride.order(Ride.trip()).also { Ride.driver("okBoarding", it); Ride.driver("okFinishOrder", it) }.orderId to wait,
            Ride.order(Ride.trip()).also { cancel(it) }.orderId to wait, // cancelled after a driver took it
            Ride.order().also { cancel(it) }.orderId to details)
        val act = Robolectric.buildActivity(TaxiOrderActivity::class.java).setup().get()
        waitUntil { act.findViewById<RecyclerView>(R.id.rv_content)?.adapter?.itemCount == 6 }
        // Each row is tapped and its started intent read. The map is keyed by the order id in the
        // "data" extra, so the order of the rows does not matter.
        val routed = (0..5).associate {
            Ride.tap(Ride.row(act, R.id.rv_content, it))
            val started = shadowOf(act).nextStartedActivity
            (started.getSerializableExtra("data") as OrderEntity).orderId to started.component!!.className
        }
        assertEquals(expected, routed)
        // mapOf keeps insertion order, so elementAt(1) is the bound order that was left open. Its
        // current state is read back before it is cancelled.
        cancel(TaxiRepository.orderDetails(expected.keys.elementAt(1)).blockingFirst())
    }

    @Test
    fun callsRefusedOnAClosedOrderOrWithoutServicePhone() {
        val closed = Ride.order(Ride.trip()).also { cancel(it) }
        val act = Ride.open(TaxiWaitActivity::class.java, closed)
        waitUntil { texts(act).contains("已取消") }
        Ride.tap(act.findViewById(R.id.tv_wait_submit))
        // For a cancelled bound order, calling the driver is refused with a toast.
        assertEquals("订单已关闭，请联系客服帮助", lastToast())
        val departed = Ride.order(Ride.trip()).also { Ride.driver("okBoarding", it) }
        CacheData.mBasicEntity = null // the channel has not brought the basic settings yet
        val wait = Ride.open(TaxiWaitActivity::class.java, departed)
        waitUntil { texts(wait).contains("行程中") }
        // The order is in progress, so tv_wait_cancel is "我没上车", which needs the service phone
        // from the basic settings that were just cleared.
        Ride.tap(wait.findViewById<TextView>(R.id.tv_wait_cancel))
        assertEquals("无法获取客服电话", lastToast())
    }
}
