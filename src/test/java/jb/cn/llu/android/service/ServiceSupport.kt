package jb.cn.llu.android.service

import android.app.Activity
import android.content.Intent
import android.view.View
import com.baidu.mapapi.model.LatLng
import com.google.gson.Gson
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.entity.common.BasicEntity
import jb.cn.llu.android.entity.order.OrderEntity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Starts a screen with the plain intent its start() builds. */
internal fun <T : Activity> start(cls: Class<T>): T =
    Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

/** A tap after a person's pause (the screens ignore taps within 350 ms of the last one). */
internal fun tap(v: View) {
    TestSupport.pass(400)
    v.performClick()
}

/** Confirms the dialog on top (every dialog of the app has its confirm button tv_call). */
internal fun confirmDialog() = tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_call))

/** The basic settings the TCP channel would have cached, taken from the app's own repository. */
internal fun fillBasic(): BasicEntity = CommonRepository.obtainBasic().blockingFirst().also { CacheData.mBasicEntity = it }

/** A new order of the logged-in user, from Beijing Chaoyang to Haidian, in one hour. */
internal fun releaseOrder(): OrderEntity = TaxiRepository.releaseOrder("", LatLng(39.9219, 116.4436), LatLng(39.9841, 116.3076),
    "北京市朝阳区工人体育场北路", "北京市海淀区中关村大街", "工人体育场", "中关村", 1, System.currentTimeMillis() + 3600_000, emptyList()).blockingFirst()

/** The server's last record of this kind (complain, suggest...), as the server logged it. */
internal fun serverRecord(kind: String): Map<*, *> =
    File(System.getProperty("server.log") ?: "target/server.log").readLines().filter { it.startsWith("record ") }
        .map { Gson().fromJson(it.removePrefix("record "), Map::class.java) }.last { it["kind"] == kind }
