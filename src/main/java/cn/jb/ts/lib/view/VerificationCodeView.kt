/*
 * Lays a row of four equal boxes under an EditText of the same size whose text, background and
 * cursor are hidden. Each text change copies character i of the input into box i and tells the
 * listener; when the length reaches four it also reports completion. The input's length filter
 * uses the same count as the number of boxes, so each digit always has a box.
 */
package cn.jb.ts.lib.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cn.jb.ts.lib.expand.doOnTextChange
import cn.jb.ts.lib.utils.DensityUtils

/**
 * Boxes for an SMS code of 4 digits. The digits go into a transparent EditText lying over the
 * boxes; each box shows one of them.
 */
class VerificationCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnCodeFinishListener {
        /** All digits are in. */
        fun onComplete(view: View, content: String?)

        fun onTextChange(view: View, content: String?)
    }

    /**
     * Sets both the number of boxes built and the input's length limit.
     */
    private val mCount = 4
    private val mBoxes = LinearLayout(context)
    private val mInput = EditText(context)
    private var mListener: OnCodeFinishListener? = null

    init {
        repeat(mCount) {
            mBoxes.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 22f
                setTextColor(Color.BLACK)
                background = GradientDrawable().apply { setStroke(DensityUtils.dip2px(1), Color.LTGRAY) }
            }, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply {
                setMargins(DensityUtils.dip2px(8), 0, DensityUtils.dip2px(8), 0)
            })
        }
        addView(mBoxes, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mInput.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setTextColor(Color.TRANSPARENT)
            isCursorVisible = false
            inputType = InputType.TYPE_CLASS_NUMBER
            filters = arrayOf(InputFilter.LengthFilter(mCount))
        }
        // Added after the boxes, so it lies on top and receives the taps and key input.
        addView(mInput, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        doOnTextChange(mInput) { code ->
            for (i in 0 until mCount) (mBoxes.getChildAt(i) as TextView).text = code.getOrNull(i)?.toString() ?: ""
            mListener?.onTextChange(this, code)
            // Comes after onTextChange, so a listener sees the full code in both calls; a fifth
            // digit never arrives because the filter stops at four.
            if (code.length == mCount) mListener?.onComplete(this, code)
        }
    }

    fun setOnCodeFinishListener(l: OnCodeFinishListener) {
        mListener = l
    }

    /** Clears the digits, e.g. after a wrong code. */
    fun setEmpty() {
        // Clearing the input rather than the boxes leaves it to the text-change handler to update
        // the boxes and the listener.
        mInput.setText("")
    }
}
