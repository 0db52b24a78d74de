// Replacement of UIWidget's title bar (com.aries.ui): only what this app calls.
// A row with a back text on the left and the title (android:text) in the middle.
package com.aries.ui.view.title

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class TitleBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val leftText = TextView(context).apply {
        text = "‹"
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
        setPadding(dp(12), 0, dp(12), 0)
        gravity = Gravity.CENTER_VERTICAL
    }
    private val titleText = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            text = getText(0)
            recycle()
        }
    }

    init {
        addView(leftText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
        addView(titleText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        minimumHeight = dp(48)
    }

    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    fun setOnLeftTextClickListener(l: OnClickListener): TitleBarView {
        leftText.setOnClickListener(l)
        return this
    }
}
