package cn.jb.ts.lib.expand

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Time of the last accepted click, shared by every screen: a click within 350 ms of it is dropped.
 */
var clickSaveTime: Long = 0L

val BaseViewHolder.V: View
    get() = itemView

fun View.doOnClick(l: View.OnClickListener) {
    setOnClickListener {
        if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
            clickSaveTime = System.currentTimeMillis()
            l.onClick(it)
        }
    }
}

fun View.doOnClick(block: (View) -> Unit) = doOnClick(View.OnClickListener(block))

/**
 * Puts target where current is (same parent, index and layout params) and takes current out.
 * Nothing happens when current is not attached.
 */
fun replace(target: View, current: View) {
    val parent = current.parent as? ViewGroup ?: return
    val index = parent.indexOfChild(current)
    (target.parent as? ViewGroup)?.removeView(target)
    parent.removeViewAt(index)
    parent.addView(target, index, current.layoutParams)
}

/**
 * Calls onTick on the main thread with seconds, seconds - 1, ... 0, one a second.
 */
fun countDown(seconds: Int, onTick: (Int) -> Unit): Disposable =
    Observable.intervalRange(0, seconds + 1L, 0, 1, TimeUnit.SECONDS)
        .map { seconds - it.toInt() }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(onTick)

/**
 * Calls block with the text after every change.
 */
fun doOnTextChange(et: EditText, block: (String) -> Unit) {
    et.toObservable().skip(1).subscribe(block)
}

/**
 * The current text first, then the text after every change.
 */
fun EditText.toObservable(): Observable<String> = Observable.create { emitter ->
    emitter.onNext(text.toString())
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            emitter.onNext(s?.toString() ?: "")
        }
    }
    addTextChangedListener(watcher)
    emitter.setCancellable { removeTextChangedListener(watcher) }
}
