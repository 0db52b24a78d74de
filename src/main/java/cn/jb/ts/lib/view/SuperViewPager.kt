/*
 * A ViewPager with two switches: disabling touch stops all touch delivery, while disabling
 * scrolling only keeps the pager from intercepting or handling swipes, so its children still get
 * touches.
 */
package cn.jb.ts.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

class SuperViewPager(ctx: Context, att: AttributeSet? = null) : ViewPager(ctx, att) {
    constructor(context: Context) : this(context, null)

    var mLis: View.OnTouchListener? = null
    private var isTouchEnable = true
    private var isCanScroll = true


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        // mLis sees every event first, and returning true consumes it even when touch is disabled.
        if (mLis?.onTouch(this, ev) == true) return true

        return isTouchEnable && super.dispatchTouchEvent(ev)
    }

    fun setTouchEnable(enable: Boolean) {
        this.isTouchEnable = enable
    }

    fun setScrollable(enable: Boolean) {
        this.isCanScroll = enable
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return isCanScroll && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return isCanScroll && super.onTouchEvent(ev)
    }

}
