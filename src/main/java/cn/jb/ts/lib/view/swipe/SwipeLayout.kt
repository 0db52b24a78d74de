/*
 * Lets ViewDragHelper move the surface only horizontally, between minus the under-view's width and
 * zero. Every position change stores the offset in mLeft, reports it to the listeners and derives
 * a Close, Open or Middle status, firing one callback per listener when the status changes. On
 * release the surface settles fully open or closed through smoothSlideViewTo, and computeScroll
 * keeps the slide going frame by frame. onLayout reapplies the stored offset, as the existing
 * comment there says, so relayouts do not snap the surface back.
 */
package cn.jb.ts.lib.view.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * A row that is swiped to the left to reveal what lies under it. The last child is the surface
 * that moves; the first child is laid under it at the right edge and its width is how far the
 * surface opens.
 */
class SwipeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class Status { Open, Close, Middle }

    interface SwipeListener {
        fun onStartOpen(layout: SwipeLayout?)
        fun onOpen(layout: SwipeLayout?)
        fun onStartClose(layout: SwipeLayout?)
        fun onClose(layout: SwipeLayout?)
        fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int)
        fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float)
    }

    /**
     * Listeners are called in the order they were added.
     */
    private val mListeners = mutableListOf<SwipeListener>()
    /**
     * The surface's last left offset, 0 when closed and negative when open.
     */
    private var mLeft = 0
    private var mStatus = Status.Close

    val surfaceView: View
        get() = getChildAt(childCount - 1)

    /**
     * With an under-view 180 px wide the surface moves between -180 and 0.
     */
    private val dragRange: Int
        get() = getChildAt(0).width

    val openStatus: Status
        get() = mStatus

    private val mDragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = child === surfaceView

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            // Stops a scrolling parent, such as a list, from taking over the gesture once the drag
            // has begun.
            parent.requestDisallowInterceptTouchEvent(true)
        }

        // A positive range lets the helper treat horizontal motion as a drag.
        override fun getViewHorizontalDragRange(child: View) = dragRange

        // With a range of 180, a proposed left of 20 becomes 0 and -250 becomes -180.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = left.coerceIn(-dragRange, 0)

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            mLeft = left
            mListeners.forEach { it.onUpdate(this@SwipeLayout, left, top) }
            val status = if (left == 0) Status.Close else if (left == -dragRange) Status.Open else Status.Middle
            if (status == mStatus) return
            val last = mStatus
            mStatus = status
            mListeners.forEach {
                // At the ends Open or Close is reported; in between, leaving Close gives
                // onStartOpen and leaving Open gives onStartClose.
                when {
                    status == Status.Open -> it.onOpen(this@SwipeLayout)
                    status == Status.Close -> it.onClose(this@SwipeLayout)
                    last == Status.Close -> it.onStartOpen(this@SwipeLayout)
                    else -> it.onStartClose(this@SwipeLayout)
                }
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            mListeners.forEach { it.onHandRelease(this@SwipeLayout, xvel, yvel) }
            // Any leftward fling opens and any rightward fling closes; without velocity the
            // half-way mark decides, so with a range of 180 a left of -100 opens and -60 closes.
            if (xvel < 0 || (xvel == 0f && mLeft < -dragRange / 2)) open() else close()
        }
    })

    fun addSwipeListener(l: SwipeListener) {
        mListeners.add(l)
    }

    fun removeAllSwipeListener() {
        mListeners.clear()
    }

    fun open() = slideTo(-dragRange)

    fun close() = slideTo(0)

    private fun slideTo(left: Int) {
        // The helper returns true when the surface still has distance to cover; the invalidation
        // starts the computeScroll loop.
        if (mDragHelper.smoothSlideViewTo(surfaceView, left, surfaceView.top)) ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun computeScroll() {
        // Each frame advances the slide and schedules the next one until it has settled.
        if (mDragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    // A new layout pass keeps the surface where it was dragged to.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Moves the under-view so its right edge lines up with the inner right edge.
        getChildAt(0).let { it.offsetLeftAndRight(width - paddingRight - it.right) }
        surfaceView.offsetLeftAndRight(mLeft)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = mDragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        mDragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming to the drag helper.
        return true
    }
}
