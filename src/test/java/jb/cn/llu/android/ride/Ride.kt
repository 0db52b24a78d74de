package jb.cn.llu.android.ride

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import cn.jb.ts.lib.map.MapManager
import cn.jpush.android.api.JPushInterface
import cn.sinata.rxnetty.ZCoreService
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import io.reactivex.Observable
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.module.common.PoiSearchActivity
import jb.cn.llu.android.module.guide.MainActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** What the ride tests share: orders through the app's repository, the driver's side over HTTP, pushes. */
object Ride {
    // points inside the server's districts (朝阳 is where the location stand-in puts the user)
    val CHAOYANG = LatLng(39.9219, 116.4436)
    val HAIDIAN = LatLng(39.9986, 116.3169)
    val DONGCHENG = LatLng(39.9147, 116.4175)

    /** A phone with a camera whose user allows what the app asks. */
    fun phone() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*MainActivity.mPermission, Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        // Robolectric binds no service by itself: the TCP channel gets the real ZCoreService's binder
        val service = Robolectric.buildService(ZCoreService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ZCoreService::class.java), service.onBind(Intent()))
    }

    /** What the splash and the TCP channel's BASIC message fill in. */
    fun appData() {
        CacheData.mAreaList.clear()
        CacheData.mAreaList.addAll(CommonRepository.obtainArea().blockingFirst())
        CacheData.mBasicEntity = CommonRepository.obtainBasic().blockingFirst()
    }

    /** An order of the logged-in user; with a travel id it is bound to that trip (not set out). */
    fun order(travelId: String = "", num: Int = 1, end: LatLng = HAIDIAN): OrderEntity =
        TaxiRepository.releaseOrder(travelId, CHAOYANG, end, "北京市朝阳区日坛北路6号", "北京市海淀区颐和园路5号",
            "日坛公园", "北京大学", num, System.currentTimeMillis() + 3600000L, emptyList()).blockingFirst()

    fun orders(n: Int): List<OrderEntity> = Observable.merge((1..n).map {
        TaxiRepository.releaseOrder("", CHAOYANG, HAIDIAN, "北京市朝阳区", "北京市海淀区", "a$it", "b$it", 1,
            System.currentTimeMillis() + 3600000L, emptyList())
    }).toList().blockingGet()

    /** A Beijing trip that still has a seat (30001 is kept for the scan and invite jobs, 30003 for the seat rules). */
    fun trip(): String = listOf("30005", "30002", "30004", "30001").first { TaxiRepository.obtainTravel(it).blockingFirst().num > 0 }

    fun details(o: OrderEntity): OrderEntity = TaxiRepository.orderDetails(o.orderId).blockingFirst()

    /** A driver's app: /api/driver/okBoarding or okFinishOrder for the order. */
    fun driver(path: String, o: OrderEntity) {
        val key = if (path == "okBoarding") "realStart" else "realEnd"
        val body = FormBody.Builder().add("orderId", o.orderId).add(key + "Lat", "39.93").add(key + "Lng", "116.40")
            .add(key + "Address", "北京市").build()
        val req = Request.Builder().url("http://127.0.0.1:18080/api/driver/$path").post(body)
            .header("Authorization", "driver-token-" + o.driverId).build()
        val answer = OkHttpClient().newCall(req).execute().body()!!.string()
        assertTrue(answer, answer.contains("\"status\":200"))
    }

    /** The push service delivering the server's last push for this user, as the broadcast the SDK sends. */
    fun deliverPush() {
        val log = File(System.getProperty("server.log") ?: "target/server.log")
        val line = log.readLines().last { it.startsWith("push " + UserConfig.mCurrentUser!!.userId + " ") }
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
            .setPackage(RuntimeEnvironment.getApplication().packageName)
            .addCategory(RuntimeEnvironment.getApplication().packageName).putExtra(JPushInterface.EXTRA_MESSAGE, line.substringAfter("{").let { "{$it" }))
    }

    fun waitFix() = TestSupport.waitUntil { MapManager.getCurrentLatLng() != null }

    fun <T : Activity> open(cls: Class<T>, o: OrderEntity): T =
        Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("data", o)).setup().get()

    /** A tap as a person makes it (the app drops taps within 350 ms of the last one). */
    fun tap(v: View) {
        TestSupport.pass(400)
        assertTrue(v.performClick())
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { layout(it.window!!.decorView) }

    fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 720, 1280)
    }

    /** Row [i] of a list, laid out as on the screen. */
    fun row(act: Activity, rvId: Int, i: Int): View {
        val rv = act.findViewById<RecyclerView>(rvId)
        layout(act.window.decorView)
        rv.scrollToPosition(i)
        layout(act.window.decorView)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Picks a place on the search screen [id] opens, by typing [key] and tapping the first result. */
    fun pick(act: Activity, id: Int, key: String) {
        tap(act.findViewById(id))
        val intent = shadowOf(act).nextStartedActivity
        val poi = Robolectric.buildActivity(PoiSearchActivity::class.java, intent).setup().get()
        poi.findViewById<EditText>(R.id.et_poi_content).setText(key)
        TestSupport.waitUntil { (poi.findViewById<RecyclerView>(R.id.rv_content)?.adapter?.itemCount ?: 0) > 0 }
        tap(row(poi, R.id.rv_content, 0))
        assertTrue(poi.isFinishing)
        shadowOf(act).receiveResult(intent, shadowOf(poi).resultCode, shadowOf(poi).resultIntent)
    }

    /** The markers and lines on the map, or those of one [kind]. */
    fun overlays(act: Activity, kind: Class<*> = Any::class.java): Int = BaiduMap::class.java.getDeclaredField("overlays").let {
        it.isAccessible = true
        (it.get(act.findViewById<MapView>(R.id.mapView).map) as List<*>).count { o -> kind.isInstance(o) }
    }

    fun texts(act: Activity) = TestSupport.visibleTexts(act)
}
