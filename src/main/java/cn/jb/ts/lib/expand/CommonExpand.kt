/*
 * Top-level helpers shared across the app: logging no-op callbacks, a screen size cached on first
 * read, number clamping and unit conversion, resource lookups, toasts, collection conveniences and
 * RxJava shortcuts. Resource and toast helpers read the context from ContextUtils, so that context
 * must be available before any of them runs. Thread helpers compare the current Looper with the
 * main Looper and either run work at once or post it to the main thread.
 */
package cn.jb.ts.lib.expand

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.DensityUtils
import cn.jb.ts.lib.utils.ToastUtils
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.text.DecimalFormat
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode

/**
 * Default callbacks that only write a debug log line, so a caller can hold a non-null function
 * before a real one is set.
 */
val DEF_FUN: () -> Unit = {
    Log.d("no impl", "null impl function")
}
val DEF_FUN_1: (Any) -> Unit = {
    Log.d("no impl", "null impl function")
}
val DEF_FUN_2: (Any, Any) -> Unit = { _: Any, _: Any ->
    Log.d("no impl", "null impl function")
}
val DEF_FUN_3: (Any, Any, Any) -> Unit = { _: Any, _: Any, _: Any ->
    Log.d("no impl", "null impl function")
}

/**
 * Computed once on first access and then kept, so later size changes are not seen; lazy with NONE
 * mode does no locking.
 */
val SCREEN_W: Int by lazy(LazyThreadSafetyMode.NONE) {
    DensityUtils.getScreenWidth()
}
val SCREEN_H: Int by lazy(LazyThreadSafetyMode.NONE) {
    DensityUtils.getScreenHeight()
}


/**
 * The receiver is a delay in milliseconds, truncated by toLong, so 1500.9.timer posts after 1500
 * ms; Handler() uses the calling thread's Looper, so it must be called on a thread that has one.
 */
public fun <T : Number> T.timer(runTimer: () -> Unit) {
    android.os.Handler().postDelayed(runTimer, this.toLong())
}

/**
 * Clamps into [lower, upper]: 15.limit(0, 10) gives 10, -3.limit(0, 10) gives 0, and 5.limit(10,
 * 0) throws.
 */
fun Int.limit(lower: Int = Int.MIN_VALUE, upper: Int = Int.MAX_VALUE): Int {
    if (upper < lower) throw IllegalArgumentException("upper must more than lower")
    var temp = this
    when {
        temp > upper -> temp = upper
        temp < lower -> temp = lower
    }
    return temp
}

fun checkUIThread(): Boolean {
    return Looper.getMainLooper() == Looper.myLooper()
}

fun currentTime(): Long {
    return System.currentTimeMillis()
}

public fun <T : Number> T.dp2px(): Int {
    return DensityUtils.dip2px(this.toFloat())
}

public fun <T : Number> T.px2dp(): Int {
    return DensityUtils.px2dip(this.toFloat())
}

public fun <T : Number> T.sp2px(): Int {
    return DensityUtils.sp2px(this.toFloat())
}

public fun <T : Number> T.px2sp(): Int {
    return DensityUtils.px2sp(this.toFloat())
}

/**
 * The pattern has no fraction digits, so 1234567 gives "1,234,567" and fractions are rounded
 * half-even; the grouping symbol follows the default locale.
 */
public fun <T : Number> T.format3Comma(): String {
    return DecimalFormat("#,###").format(this)
}

public fun zqString(idRes: Int): String {
    val resources = ContextUtils.getContext().resources
    return resources.getString(idRes)
}

public fun zqString(idRes: Int, vararg data: Any): String {
    val resources = ContextUtils.getContext().resources
    return resources.getString(idRes, *data)
}

public fun zqColor(idRes: Int): Int {
    val resources = ContextUtils.getContext().resources
    return resources.getColor(idRes)
}

public fun zqDrawable(idRes: Int): Drawable {
    val resources = ContextUtils.getContext().resources
    return resources.getDrawable(idRes)
}

public fun zqDimen(idRes: Int): Int {
    val resources = ContextUtils.getContext().resources
    return resources.getDimensionPixelSize(idRes)
}

public fun zqArray(idRes: Int): Array<String> {
    val resources = ContextUtils.getContext().resources
    return resources.getStringArray(idRes)
}

/**
 * True only for the caller whose call moves the value from true to false, so only one of several
 * racing callers sees true.
 */
fun AtomicBoolean.T2F(): Boolean {
    return this.compareAndSet(true, false)
}

fun AtomicBoolean.F2T(): Boolean {
    return this.compareAndSet(false, true)
}

public fun <ACT : Activity> ACT.tsToast(msg: String?) {
    if (isFinishing) return
    if (msg != null && msg.isNotEmpty()) {
        ToastUtils.show(this, msg)
    }
}

/**
 * isFinishing is checked on the calling thread before any hop, so the activity can still finish
 * before the posted toast runs.
 */
public fun <ACT : Activity> ACT.safeToast(msg: String?) {
    if (isFinishing) return
    if (msg != null && msg.isNotEmpty()) {
        val show = fun() {
            ToastUtils.show(this, msg)
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            show()
        } else {
            runOnUiThread {
                show()
            }
        }
    }
}

/**
 * On the main thread the action runs before this returns; from any other thread it is queued and
 * runs later.
 */
public fun runMainThread(runAction: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        runAction.invoke()
    } else {
        Handler(Looper.getMainLooper()).post(runAction)
    }
}

public fun toast(msg: String?) {
    if (msg != null && msg.isNotEmpty()) {
        ToastUtils.show(ContextUtils.getContext(), msg)
    }
}

public fun toast(msgRes: Int) {
    ToastUtils.show(ContextUtils.getContext(), msgRes)
}

// The first item is always appended; later items are appended with the separator only when not empty.
public inline fun <T> Collection<T>?.join(midVal: String = "", itemVal: (T) -> String): String {
    if (this == null) {
        return ""
    }
    val iterator = iterator()
    val buffer = StringBuffer()
    // With separator ",", items "a", "", "b" give "a,b", but "", "b" gives ",b" because the first
    // item is kept even when empty.
    if (iterator.hasNext()) {
        buffer.append(itemVal(iterator.next()))
    }
    while (iterator.hasNext()) {
        val next = itemVal(iterator.next())
        if (next.isNotEmpty()) {
            buffer.append(midVal)
            buffer.append(next)
        }
    }
    return buffer.toString()
}

/**
 * A null result means either out of range or a stored null; the list alone does not say which.
 */
public fun <T> List<T>?.safeGet(i: Int): T? {
    if (this == null || this.isEmpty()) {
        return null
    }
    val size = this.size
    if (i < 0 || size <= i) {
        return null
    }
    return get(i)
}

public fun <T> List<T>?.nullOrEmpty(): Boolean {
    return null == this || this.isEmpty()
}

/**
 * Every event, including normal items and completion, is logged at error level.
 */
public fun Observable<*>.showLog(tag: String): Disposable {
    return this.subscribe({
                              Logger.e("$tag onNext ->$it")
                          },
                          {
                              Logger.e("$tag onError ->" + it.javaClass.simpleName +
                                       " " + it.message)
                          }, {
                              Logger.e("$tag onCompleted")
                          })
}

public fun <T> Observable<T>.runUIThread(): Observable<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
}

/**
 * Pairs items by position and emits only this stream's item, so output stops once the shorter
 * source ends.
 */
public fun <T, R> Observable<T>.zipAndIgnore(other: Observable<R>): Observable<T> {
    return this.zipWith(other, BiFunction { t1: T, _: R -> t1 })
}

public fun <T, R> Observable<T>.zipAndIgnore(other: Observable<R>, delayError: Boolean): Observable<T> {
    return this.zipWith(other, BiFunction { t1: T, _: R -> t1 }, delayError)
}

/**
 * Errors are only printed, and no completion handler is given.
 */
public fun <T> Observable<T>.ignoreErrorSub(runNext: (res: T) -> Unit): Disposable {
    return this.subscribe({
                              runNext(it)
                          },
                          {
                              it.printStackTrace()
                          })
}

public fun assetsPath(path: String): String {
    return "file:///android_asset/$path"
}

public fun toastSuccess(msg: String) {
    ToastUtils.showSuccessToast(msg)
}

/**
 * Milliseconds elapsed since time; negative if time is in the future.
 */
public fun offsetTime(time: Long): Long {
    return System.currentTimeMillis() - time
}

// True when any bit of num is set in this value.
infix fun Int.contains(num: Int): Boolean {
    return this.and(num) != 0
}


/**
 * Both values are evaluated before the call, whichever is returned.
 */
public inline fun <T> Boolean.ifElse(trueValue: T, falseValue: T): T {
    if (!this) {
        return falseValue
    }
    return trueValue
}
