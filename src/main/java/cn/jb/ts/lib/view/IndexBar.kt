/*
 * Splits the view's height into 26 equal cells, draws one letter near the bottom of each, centred
 * across the width, and maps each touch's y position to a cell. During one gesture the listener is
 * called only when the touched cell changes; lifting the finger resets that.
 */
package cn.jb.ts.lib.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 字母索引条: A-Z 竖排, 触摸到的字母交给 listener
 */
class IndexBar(ctx: Context, att: AttributeSet? = null) : View(ctx, att) {
    constructor(context: Context) : this(context, null)

    private val mLetters = ('A'..'Z').map { it.toString() }
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mListener: ((String) -> Unit)? = null
    private var mLast = -1

    init {
        mPaint.color = Color.DKGRAY
        mPaint.textAlign = Paint.Align.CENTER
    }

    fun setListener(listener: (String) -> Unit) {
        mListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val cell = height.toFloat() / mLetters.size
        mPaint.textSize = cell * 0.8f
        // Baselines sit at 0.8 of each cell: with a height of 520 the cell is 20, the text size 16
        // and letter C's baseline 56.
        mLetters.forEachIndexed { i, s -> canvas.drawText(s, width / 2f, cell * (i + 0.8f), mPaint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With a height of 520, y = 130 gives 130 / 520 * 26 = 6.5, cut to 6, letter G; touches
        // above or below the view are clamped to A or Z.
        val index = (event.y / height * mLetters.size).toInt().coerceIn(0, mLetters.size - 1)
        if (event.action == MotionEvent.ACTION_UP) {
            // Resetting on lift means the next touch reports its letter even if it is the same
            // one.
            mLast = -1
        } else if (index != mLast) {
            mLast = index
            mListener?.invoke(mLetters[index])
        }
        // Consuming every event keeps the move events of the gesture coming.
        return true
    }
}
