/*
 * Drives the home screen end to end under Robolectric: each test opens HomeActivity through
 * HomeSteps.openHome, which loads the open areas and waits for a start label, then moves the map,
 * taps views and hands child screens' results back by hand. Checks read labels, toasts, started
 * activities and the server's records through TaxiRepository or the server log. Tests that create
 * an order log in a new user first and cancel the order through the repository before finishing.
 * Shared state such as MapManager's location, CacheData and the screens opened by openHome carries
 * between calls, so close() runs after each test.
 */
package jb.cn.llu.android.home

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cn.jb.ts.lib.map.MapManager
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.home.HomeSteps.child
import jb.cn.llu.android.home.HomeSteps.giveBack
import jb.cn.llu.android.home.HomeSteps.openHome
import jb.cn.llu.android.home.HomeSteps.rows
import jb.cn.llu.android.home.HomeSteps.tap
import jb.cn.llu.android.home.HomeSteps.tapRow
import jb.cn.llu.android.home.HomeSteps.text
import jb.cn.llu.android.home.HomeSteps.type
import jb.cn.llu.android.module.adapter.PoiAdapter
import jb.cn.llu.android.module.common.AreaActivity
import jb.cn.llu.android.module.common.PoiSearchActivity
import jb.cn.llu.android.module.home.HomeActivity
import jb.cn.llu.android.module.home.TaxiOpenActivity
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.module.order.OrderDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The home jobs: the home screen against the replacement server and the map stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * Runs after every test, failed ones included, so each home and service that openHome
     * registered is destroyed before the next test opens its own.
     */
    @After
    fun close() = HomeSteps.closeAll()

    /** The user drags the map so that [to] is under the pin. */
    private fun drag(act: HomeActivity, to: LatLng) {
        // Setting the map status moves the centre under the pin; home answers the new centre
        // asynchronously, which is why every call is followed by a waitUntil on the labels.
        act.findViewById<MapView>(R.id.mapView).map.setMapStatus(MapStatusUpdateFactory.newLatLng(to))
    }

    @Test
    fun pickupFollowsTheFixAndTheMapCentre() {
        val act = openHome()
        // The start label first shows the description of MapManager's current location; the !!
        // fails the test outright if no location exists, since openHome only waits for a non-empty
        // label.
        assertEquals(MapManager.mLocation!!.locationDescribe, text(act, R.id.tv_home_sta))
        assertEquals("从这里上车", text(act, R.id.tv_home_tip))
        // the map settles on the fix: the pin's address
        waitUntil { text(act, R.id.tv_home_sta).startsWith("日坛公园附近") }
        drag(act, LatLng(39.9397, 116.4612))
        waitUntil { text(act, R.id.tv_home_sta).startsWith("三里屯太古里附近") }
        assertEquals("从这里上车", text(act, R.id.tv_home_tip))
        // the airport (顺义区) is in 北京市, but outside the open districts
        drag(act, LatLng(40.0799, 116.6031))
        waitUntil { text(act, R.id.tv_home_tip) == "目前城市未开通顺风车" }
        // On an unserved centre the start label is cleared to an empty string, so the tip is the
        // only text worth waiting on.
        assertEquals("", text(act, R.id.tv_home_sta))
    }

    @Test
    fun searchPagesRefusesUnservedPicksAndKeepsHistory() {
        val act = openHome()
        tap(act.findViewById(R.id.tv_home_end))
        // The intent is kept so that giveBack can later deliver the search screen's result to home
        // as the request it answered.
        val (intent, poi) = child(act, PoiSearchActivity::class.java)
        assertEquals("北京市", text(poi, R.id.tv_poi_city))
        type(poi, R.id.et_poi_content, "路")
        val list = poi.findViewById<RecyclerView>(R.id.rv_content)
        waitUntil { list.adapter!!.itemCount >= 10 }
        assertFalse(poi.findViewById<View>(R.id.rv_history).isShown)
        // pages of 10; the last row asks for the next: 15 places of 北京市 have 路 in their name or address
        list.scrollToPosition(9)
        waitUntil { list.adapter!!.itemCount == 15 }
        // The second page holds only five rows, fewer than ten, so reaching row 14 requests
        // nothing more; pass(300) gives any stray request time to land before the count is checked
        // again.
        list.scrollToPosition(14)
        TestSupport.pass(300)
        assertEquals(15, list.adapter!!.itemCount)
        tapRow(list, "首都国际机场")
        assertEquals("该地址在服务器未开通区域，请选择其它地址", TestSupport.lastToast())
        // An unserved pick only toasts: the search screen stays open instead of returning a
        // result.
        assertFalse(poi.isFinishing)

        // another city, from the list grouped by initial
        tap(poi.findViewById(R.id.ll_poi_city))
        // AreaActivity is started for a result by the search screen, not by home, so poi is its
        // parent.
        val (areaIntent, area) = child(poi, AreaActivity::class.java)
        assertEquals("北京市-朝阳区", text(area, R.id.tv_area_city))
        assertTrue(area.findViewById<View>(R.id.ll_area_city).isEnabled)
        val cities = area.findViewById<RecyclerView>(R.id.rv_content)
        assertEquals(listOf("B", "S"), rows(cities, R.id.tv_area_code))
        type(area, R.id.cet_area_content, "上海")
        // Typing filters the grouped list to the single matching city.
        assertEquals(1, cities.adapter!!.itemCount)
        tapRow(cities, "上海市")
        giveBack(poi, areaIntent, area)
        assertEquals("上海市", text(poi, R.id.tv_poi_city))
        // The key is searched again in the new city, so the list is polled until a place of that
        // city appears.
        waitUntil { (list.adapter as PoiAdapter).data.any { it.name == "外滩" } }

        tapRow(list, "外滩")
        giveBack(act, intent, poi)
        assertEquals("外滩", text(act, R.id.tv_home_end))
        // the pick is kept: an empty key shows it first in the history
        tap(act.findViewById(R.id.tv_home_end))
        val (_, again) = child(act, PoiSearchActivity::class.java)
        val history = again.findViewById<RecyclerView>(R.id.rv_history)
        // History is loaded asynchronously once the search screen opens with an empty key.
        waitUntil { history.adapter!!.itemCount > 0 }
        assertTrue(history.isShown)
        assertEquals("外滩", rows(history, R.id.tv_poi_name)[0])
    }

    /** Picks [name] as the destination through the search screen. */
    private fun pickEnd(act: HomeActivity, key: String, name: String) {
        tap(act.findViewById(R.id.tv_home_end))
        val (intent, poi) = child(act, PoiSearchActivity::class.java)
        type(poi, R.id.et_poi_content, key)
        val list = poi.findViewById<RecyclerView>(R.id.rv_content)
        // At least one result must be in before tapRow runs, because tapRow walks the current rows
        // and throws if none matches the name.
        waitUntil { list.adapter!!.itemCount > 0 }
        tapRow(list, name)
        giveBack(act, intent, poi)
    }

    @Test
    fun publishARide() {
        TestSupport.loginNewUser()
        // Home is opened without the splash, so the basic data it would have cached is fetched
        // here.
        CacheData.mBasicEntity = CommonRepository.obtainBasic().blockingFirst()
        val act = openHome()
        pickEnd(act, "三里屯", "三里屯太古里")
        // A served destination picked from a served start makes home start TaxiOpenActivity
        // straight away.
        val open = TestSupport.next(act, TaxiOpenActivity::class.java)
        assertEquals("三里屯太古里", text(open, R.id.tv_open_end))
        assertFalse(open.findViewById<View>(R.id.btn_open_submit).isEnabled)

        tap(open.findViewById(R.id.tv_open_time))
        val time = ShadowDialog.getLatestDialog()
        val chosen = text(open, R.id.tv_open_time)
        // Opening the time dialog already fills the label with a default choice; chosen is read
        // here and matched against the server's startTime at the end.
        assertTrue(chosen, chosen.matches(Regex("\\d\\d月\\d\\d日 \\d\\d:\\d\\d")))
        tap(time.findViewById(R.id.tv_login_submit))
        TestSupport.pass(400)
        assertFalse(time.isShowing)

        tap(open.findViewById(R.id.tv_open_num))
        val person = ShadowDialog.getLatestDialog()
        val seats = person.findViewById<RecyclerView>(R.id.rv_person_num)
        // Waits until the row at index 1 exists so tapRow can find the "2" row.
        waitUntil { seats.findViewHolderForAdapterPosition(1) != null }
        tapRow(seats, "2")
        tap(person.findViewById(R.id.tv_login_submit))
        assertEquals("2人", text(open, R.id.tv_open_num))

        val tags = open.findViewById<RecyclerView>(R.id.rv_open_tag)
        waitUntil { tags.adapter!!.itemCount == 5 }
        tapRow(tags, "可带行李")
        tap(open.findViewById(R.id.btn_open_submit))
        // Submitting goes through the server first, so the started activity appears only once the
        // answer has arrived.
        waitUntil { shadowOf(open).peekNextStartedActivity() != null }
        assertEquals(OrderDetailsActivity::class.java.name, shadowOf(open).nextStartedActivity.component!!.className)
        assertTrue(open.isFinishing)
        // EventOrderRelease reached home: its card shows the new order
        assertTrue(act.findViewById<View>(R.id.cv_home_has_order).isVisible)

        val order = TaxiRepository.exitOrderDoing().blockingFirst()
        // Cancelling before the assertions clears the order even when one of them fails.
        TaxiRepository.cancelOrder(order.orderId).blockingFirst()
        assertEquals(2, order.num)
        assertEquals("可带行李", order.tags)
        assertTrue(order.orderName, order.orderName.endsWith("-三里屯太古里"))
        // "MM月dd日 HH:mm" as chosen, "yyyy-MM-dd HH:mm:ss" on the server
        assertTrue(order.startTime, order.startTime.contains(chosen.replace("月", "-").replace("日", "")))
    }

    @Test
    fun sendGoodsFromTheStartPoint() {
        TestSupport.loginNewUser()
        val userId = UserConfig.mCurrentUser!!.userId
        val act = openHome()
        tap(act.findViewById(R.id.tv_home_sel_tab2))
        assertTrue(act.findViewById<View>(R.id.fl_home_send).isShown)
        tap(act.findViewById(R.id.tv_home_send))
        val confirm = ShadowDialog.getLatestDialog()
        // find walks the dialog's view tree for a shown TextView with exactly this text.
        assertTrue(HomeSteps.find(confirm.window!!.decorView, "确认发布寄物需求吗?") != null)
        tap(confirm.findViewById(R.id.tv_call))
        waitUntil { TestSupport.lastToast() == "寄物请求发布成功, 请等待司机与你联系" }
        val log = File(System.getProperty("server.log") ?: "target/server.log").readLines()
        // The server writes one line per recorded request; a line starting with "record " whose
        // JSON has kind send and this user's id proves the request reached it.
        assertTrue(log.any { it.startsWith("record ") && it.contains("\"kind\":\"send\"") && it.contains("\"userId\":\"$userId\"") })
    }

    @Test
    fun resumeTheSearchingOrderFromTheCard() {
        TestSupport.loginNewUser()
        // The order is created before home opens, so home finds it on load and shows the card.
        val order = TaxiRepository.releaseOrder("", LatLng(39.9219, 116.4436), LatLng(39.9397, 116.4612), "北京市朝阳区",
                "北京市朝阳区三里屯路19号", "丰联广场", "三里屯太古里", 1, System.currentTimeMillis() + 3600000, emptyList()).blockingFirst()
        try {
            val act = openHome()
            val card = act.findViewById<View>(R.id.cv_home_has_order)
            waitUntil { card.isVisible }
            tap(card)
            waitUntil { shadowOf(act).peekNextStartedActivity() != null }
            val started = shadowOf(act).nextStartedActivity
            assertEquals(OrderDetailsActivity::class.java.name, started.component!!.className)
            // The details screen receives the order as the serializable extra "data".
            assertEquals(order.orderId, (started.getSerializableExtra("data") as OrderEntity).orderId)
        } finally {
            // finally cancels the order even when an assertion fails.
            TaxiRepository.cancelOrder(order.orderId).blockingFirst()
        }
    }
}
