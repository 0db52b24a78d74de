package jb.cn.llu.android.home

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jb.ts.lib.expand.clickSaveTime
import cn.sinata.rxnetty.ZCoreService
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.module.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps the home tests share. */
object HomeSteps {

    /** The open areas, as the splash loads them from the server. */
    fun loadAreas() {
        CacheData.mAreaList.clear()
        CacheData.mAreaList.addAll(CommonRepository.obtainArea().blockingFirst())
    }

    private val opened = ArrayList<() -> Unit>()

    /** Home as the splash opens it, once the location fix has filled the start point. */
    fun openHome(): HomeActivity {
        loadAreas()
        val app = RuntimeEnvironment.getApplication()
        // the user allows what home asks for
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        // Robolectric binds no service by itself: home's TCP channel gets the real ZCoreService's binder
        val service = Robolectric.buildService(ZCoreService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ZCoreService::class.java), service.get().onBind(Intent()))
        val home = Robolectric.buildActivity(HomeActivity::class.java)
        opened.add { home.pause().stop().destroy(); service.destroy() }
        home.setup()
        waitUntil { text(home.get(), R.id.tv_home_sta).isNotEmpty() }
        return home.get()
    }

    /** Closes the screens and the service a test opened (the location and EventBus outlive a test). */
    fun closeAll() {
        // home binds its TCP channel 1 s after it asked for permissions
        TestSupport.pass(1200)
        opened.forEach { it() }
        opened.clear()
    }

    fun text(act: Activity, id: Int) = act.findViewById<TextView>(id).text.toString()

    /** A tap that comes more than 350 ms after the last one (the screens drop quicker taps). */
    fun tap(v: View) {
        clickSaveTime = 0
        assertTrue(v.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(act: Activity, id: Int, s: String) {
        act.findViewById<EditText>(id).setText(s)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The screen [parent] started for a result, built and shown. */
    fun <T : Activity> child(parent: Activity, cls: Class<T>): Pair<Intent, T> {
        val intent = shadowOf(parent).nextStartedActivityForResult.intent
        shadowOf(parent).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent to Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Hands the result of the finished [child] back to [parent], as the system does. */
    fun giveBack(parent: Activity, intent: Intent, child: Activity) {
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the row of the list [rv] that shows [text], scrolling it into view. */
    fun tapRow(rv: RecyclerView, text: String) {
        for (i in 0 until rv.adapter!!.itemCount) {
            rv.scrollToPosition(i)
            waitUntil { rv.findViewHolderForAdapterPosition(i) != null }
            var v = find(rv.findViewHolderForAdapterPosition(i)!!.itemView, text) ?: continue
            while (!v.hasOnClickListeners()) v = v.parent as View
            return tap(v)
        }
        throw AssertionError("no row $text")
    }

    /** The texts of the rows of [rv] (each row's first text), top to bottom. */
    fun rows(rv: RecyclerView, id: Int): List<String> = (0 until rv.adapter!!.itemCount).map { i ->
        rv.scrollToPosition(i)
        waitUntil { rv.findViewHolderForAdapterPosition(i) != null }
        rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    fun find(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text && v.isShown) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
