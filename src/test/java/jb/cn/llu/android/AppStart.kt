package jb.cn.llu.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import jb.cn.llu.android.module.guide.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (not a test: it asserts nothing and is left out of the default run). Hosts the app in
 * Robolectric with its real Application, launches the launcher activity from the manifest against the
 * running replacement server, follows the screens it opens (skipping the guide as a new user would),
 * and prints what each screen shows; screenshots go to target/screens/.
 * Run: bash build-tools/start.sh
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // the user allows the permissions the splash asks for
        shadowOf(app).grantPermissions(*MainActivity.mPermission)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var act: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        for (step in 0 until 3) {
            show(act)
            val tap = act.findViewById<View>(R.id.tv_jump)
            if (tap != null && tap.visibility == View.VISIBLE) tap.performClick()
            var intent = shadowOf(act).nextStartedActivity
            val end = System.currentTimeMillis() + 15000
            while (intent == null && System.currentTimeMillis() < end) {
                TestSupport.pass(100)
                intent = shadowOf(act).nextStartedActivity
            }
            if (intent?.component == null) {
                if (intent != null) println("== opened outside the app: $intent")
                break
            }
            act = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            TestSupport.pass(1500)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun show(act: Activity) {
        println("== screen: ${act.javaClass.simpleName}")
        TestSupport.visibleTexts(act).forEach { println("   $it") }
        val root = act.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${act.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (screenshot ${file.path})")
    }
}
