/*
 * Checks the rules behind home's flows with as few screens as possible: destinations are fed to
 * home directly as a search result, history rows are written straight to the local store, and
 * orders are created or cancelled through TaxiRepository before or while home is open. Most tests
 * open home through HomeSteps, and close() tears it down after each one. The seat test instead
 * starts TaxiOpenActivity from a bare activity with the static seat limit set first.
 */
package jb.cn.llu.android.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cn.jb.ts.lib.bean.HistoryAddress
import cn.jb.ts.lib.utils.life.RxActivityResult
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.home.HomeSteps.child
import jb.cn.llu.android.home.HomeSteps.openHome
import jb.cn.llu.android.home.HomeSteps.rows
import jb.cn.llu.android.home.HomeSteps.tap
import jb.cn.llu.android.home.HomeSteps.text
import jb.cn.llu.android.module.common.PoiSearchActivity
import jb.cn.llu.android.module.home.HomeActivity
import jb.cn.llu.android.module.home.TaxiOpenActivity
import jb.cn.llu.android.module.home.TaxiWaitActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.random.Random

/** The rules under the home jobs: served areas, the search history, the order card, the seat limit. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {

    @After
    fun close() = HomeSteps.closeAll()

    /**
     * Builds the place the search screen would return: address repeats the name, area picks the
     * district and location decides whether the point lies inside that district's boundary.
     */
    private fun poi(name: String, area: String, at: LatLng) = PoiInfo().apply {
        this.name = name
        address = name
        province = "北京市"
        city = "北京市"
        this.area = area
        location = at
    }

    /** Picks [pick] as the destination: the search screen hands it back. */
    private fun pickEnd(home: HomeActivity, pick: PoiInfo) {
        tap(home.findViewById(R.id.tv_home_end))
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        // The same start is also drained from the plain queue, so later nextStartedActivity checks
        // see only what home starts after the result.
        shadowOf(home).nextStartedActivity
        // Delivers RESULT_OK with the place under RxActivityResult.KEY_RESULT without building the
        // search screen at all.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra(RxActivityResult.KEY_RESULT, pick))
        TestSupport.pass(100)
    }

    @Test
    fun aRideNeedsBothPointsInsideAnOpenDistrict() {
        val home = openHome()
        // Gives the map time to settle on the starting centre before any pick.
        TestSupport.pass(500)
        // 朝阳区 is open, but this point lies outside its boundary
        pickEnd(home, poi("远处", "朝阳区", LatLng(39.70, 116.50)))
        assertEquals("该区域尚未开通", TestSupport.lastToast())
        assertEquals("", text(home, R.id.tv_home_end))
        // A rejected destination leaves the end label empty and starts nothing.
        assertNull(shadowOf(home).nextStartedActivity)

        // the start is cleared where no district is open: a valid destination then opens nothing
        home.findViewById<MapView>(R.id.mapView).map.setMapStatus(MapStatusUpdateFactory.newLatLng(LatLng(40.0799, 116.6031)))
        waitUntil { text(home, R.id.tv_home_tip) == "目前城市未开通顺风车" }
        pickEnd(home, poi("三里屯太古里", "朝阳区", LatLng(39.9397, 116.4612)))
        assertEquals("三里屯太古里", text(home, R.id.tv_home_end))
        // The destination is accepted into the label, but with no served start no screen is
        // started.
        assertNull(shadowOf(home).nextStartedActivity)

        // back on an open start, the same destination opens the ride
        home.findViewById<MapView>(R.id.mapView).map.setMapStatus(MapStatusUpdateFactory.newLatLng(LatLng(39.9219, 116.4436)))
        waitUntil { text(home, R.id.tv_home_tip) == "从这里上车" && text(home, R.id.tv_home_sta).isNotEmpty() }
        pickEnd(home, poi("三里屯太古里", "朝阳区", LatLng(39.9397, 116.4612)))
        assertEquals(TaxiOpenActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun historyShowsTheTenNewestOfTheSameDirection() {
        // A random run number makes the names unique in a store kept across runs; it also nudges
        // the longitude by run/1e9.
        val run = Random.nextInt(100000)
        fun save(isFrom: Int, i: Int) {
            var done = false
            // The pause keeps consecutive saves apart in time, so their newest-first order is well
            // defined.
            Thread.sleep(3)
            HistoryAddress(isFrom, "地址$run-$i", "北京市", "北京市", "朝阳区", 39.9 + i / 1000.0, 116.45 + run / 1e9, "地点$run-$i")
                    .saveOrUpdateAsync { done = it }
            // Saving is asynchronous; the callback's flag is polled until it reports completion.
            waitUntil { done }
        }
        for (i in 1..11) save(0, i)
        save(1, 12)
        // picking place 3 again makes it the newest, without a second row
        save(0, 3)

        val home = openHome()
        tap(home.findViewById(R.id.tv_home_end))
        val (_, search) = child(home, PoiSearchActivity::class.java)
        val history = search.findViewById<RecyclerView>(R.id.rv_history)
        // Eleven direction-0 rows 1..11 are saved, then row 12 in direction 1, which must not
        // appear, and row 3 again; newest first this gives 3, 11 down to 4, then 2, and row 1
        // falls off as the eleventh.
        val expected = listOf(3, 11, 10, 9, 8, 7, 6, 5, 4, 2).map { "地点$run-$it" }
        assertEquals(expected, rows(history, R.id.tv_poi_name))
    }

    /** An order of the new user on a seeded trip that still has seats: the driver has taken it. */
    private fun acceptedOrder() = TaxiRepository.releaseOrder(
            listOf("30004", "30002", "30005", "30007", "30006").first { TaxiRepository.obtainTravel(it).blockingFirst().num > 0 },
            LatLng(39.9219, 116.4436), LatLng(39.9147, 116.4175), "北京市朝阳区", "北京市东城区王府井大街",
            "丰联广场", "王府井步行街", 1, System.currentTimeMillis() + 3600000, emptyList()).blockingFirst()

    @Test
    fun theOrderCardOpensTheScreenOfTheOrdersStatus() {
        TestSupport.loginNewUser()
        // The order is bound to a trip that still has seats, which makes it an accepted one.
        val order = acceptedOrder()
        val home = openHome()
        val card = home.findViewById<View>(R.id.cv_home_has_order)
        waitUntil { card.isVisible }
        tap(card)
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        // An order on a driver's trip opens TaxiWaitActivity, while a plain searching order opens
        // OrderDetailsActivity.
        assertEquals(TaxiWaitActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // cancelled meanwhile: the card says so and goes
        TaxiRepository.cancelOrder(order.orderId).blockingFirst()
        // The tap checks the order again: the cancelled order hides the card and toasts instead of
        // starting a screen.
        tap(card)
        waitUntil { !card.isVisible }
        assertEquals("订单已取消", TestSupport.lastToast())
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun passengersStopAtTheSeatsLeft() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // max_count is a static field and must be set before the screen starts.
        TaxiOpenActivity.max_count = 3
        TaxiOpenActivity.start(host, LatLng(39.9219, 116.4436), LatLng(39.9397, 116.4612), "北京市", "朝阳区", "北京市", "朝阳区",
                "北京市朝阳区", "北京市朝阳区三里屯路19号", "丰联广场", "三里屯太古里")
        val open = TestSupport.next(host, TaxiOpenActivity::class.java)
        tap(open.findViewById(R.id.tv_open_num))
        val seats = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_person_num)
        // Six rows are waited for although only three seats are left; seat(n) maps a count n to
        // position n - 1, so count 3 is position 2 and count 4 is position 3.
        waitUntil { seats.findViewHolderForAdapterPosition(5) != null }
        fun seat(n: Int) = seats.findViewHolderForAdapterPosition(n - 1)!!.itemView.findViewById<TextView>(R.id.tv_person_num)
        assertTrue(seat(3).isEnabled)
        assertFalse(seat(4).isEnabled)
        tap(seat(3))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_submit))
        // The confirmed choice of three seats appears in the label.
        assertEquals("3人", text(open, R.id.tv_open_num))
    }
}
