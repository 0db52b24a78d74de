// Replacement of Android-PickerView (com.bigkoo.pickerview): only what this app calls.
// One wheel of options in the custom layout (the first WheelView in it), shown at the bottom of
// the decor view over an outside area that dismisses it (the app shows no picker in a Dialog).
package com.bigkoo.pickerview.view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.contrarywind.view.WheelView

class OptionsPickerView<T>(private val options: OptionsPickerBuilder) {

    private val content: View = LayoutInflater.from(options.context).inflate(options.layoutRes, null)
    private val wheel: WheelView? = findWheel(content)
    private val outside = FrameLayout(options.context).apply {
        setBackgroundColor(options.maskColor)
        setOnClickListener { if (options.cancelable) dismiss() }
    }

    init {
        content.isClickable = true
        wheel?.apply {
            textSize = options.textSize.toFloat()
            lineSpacingMultiplier = options.lineSpacing
            options.divider?.let { setDividerColor(it) }
        }
        options.customListener?.customLayout(content)
        outside.addView(content, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
    }

    private fun findWheel(v: View): WheelView? = when (v) {
        is WheelView -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findWheel(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    fun setPicker(items: List<T>) {
        wheel?.adapter = ArrayWheelAdapter(items)
        wheel?.currentItem = 0
    }

    fun show() {
        if (outside.parent != null) return
        val parent = options.parentView ?: (options.context as Activity).window.decorView as ViewGroup
        parent.addView(outside, ViewGroup.LayoutParams(-1, -1))
    }

    fun dismiss() {
        (outside.parent as? ViewGroup)?.removeView(outside)
    }

    /** Reports the wheel's current item to the select listener. */
    fun returnData() {
        options.listener.onOptionsSelect(wheel?.currentItem ?: 0, 0, 0, content)
    }

    fun getDialog(): Dialog? = null
}
