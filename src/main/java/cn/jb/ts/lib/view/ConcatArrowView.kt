/*
 * Draws a filled disc with a stroked chevron over it into a cached bitmap, squared and centred in
 * the view, then copies that bitmap to the screen in onDraw, turned 180 degrees when open.
 * onSizeChanged and setColor rebuild the bitmap, while setOpenEnable only redraws the one already
 * cached. With empty set, the chevron is cut out of the disc instead of inked onto it.
 */
package cn.jb.ts.lib.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import cn.jb.ts.lib.R
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.DensityUtils

/**
 * 圆环箭头
 */
class ConcatArrowView(ctx: Context, att: AttributeSet? = null) : View(ctx, att) {
    constructor(context: Context) : this(context, null)

    private val mArPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mSizeRect = Rect()
    private var isOpen = false
    private var mSrcBitmap: Bitmap? = null

    private var isEmpty = false
    private var mLineColor = 0
    private var mBgColor = 0

    init {
        mArPaint.style = Paint.Style.STROKE
        mArPaint.strokeWidth = DensityUtils.dip2px(2).toFloat()
        mArPaint.strokeCap = Paint.Cap.ROUND
        mArPaint.strokeJoin = Paint.Join.ROUND
        mArPaint.color = ContextUtils.getContext().resources.getColor(R.color.md_white)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        isEmpty = true
        mBgColor = ContextUtils.getContext().resources.getColor(R.color.md_white)
        mLineColor = ContextUtils.getContext().resources.getColor(R.color.md_grey_300)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Shrinks the rect to a centred square on its longer axis; for 100x60, d is 20, giving
        // left 20 and right 80, a 60x60 square.
        mSizeRect.set(0, 0, w, h)
        if (mSizeRect.width() > mSizeRect.height()) {
            val d = (mSizeRect.width() - mSizeRect.height()) / 2
            mSizeRect.left += d
            mSizeRect.right -= d
        } else if (mSizeRect.height() > mSizeRect.width()) {
            val d = (mSizeRect.height() - mSizeRect.width()) / 2
            mSizeRect.top += d
            mSizeRect.bottom -= d
        }
        resolveBitmap()
    }

    private fun resolveBitmap() {
        // There is no bitmap to build until onSizeChanged supplies a non-empty square.
        if (mSizeRect.isEmpty) return
        try {
            // Frees the previous bitmap before replacing it, and ignores any exception thrown
            // while doing so.
            mSrcBitmap?.recycle()
        } catch (e: Exception) {
        }
        val sr = Rect(0, 0, mSizeRect.width(), mSizeRect.height())
        val b =
            Bitmap.createBitmap(sr.width(), sr.height(), Bitmap.Config.ARGB_8888)
        val c = Canvas(b)

        // s is a tenth of the side; for a 60 px square s is 6, so the chevron runs from (15, 24)
        // through (30, 39) to (45, 24), with its point downward.
        val s = sr.height() / 10.0f

        val p = Path()
        p.moveTo(sr.left + sr.width() / 4.0f, sr.exactCenterY() - s)
        p.lineTo(sr.exactCenterX(), sr.exactCenterY() + s + s / 2)
        p.lineTo(sr.right - sr.width() / 4.0f, sr.exactCenterY() - s)


        val stack = c.save()

        // One paint is shared by every step: fill for the disc, then stroke for the chevron.
        mArPaint.style = Paint.Style.FILL
        mArPaint.color = mBgColor
        c.drawCircle(sr.exactCenterX(), sr.exactCenterY(), sr.width() / 2.0f, mArPaint)

        mArPaint.style = Paint.Style.STROKE

        mArPaint.color = mLineColor
        // SRC_OUT keeps the stroke only where the disc is absent, so under the chevron the disc
        // becomes transparent and the arrow shows as a hole.
        if (isEmpty) {
            mArPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        } else {
            mArPaint.xfermode = null
        }
        c.drawPath(p, mArPaint)
        c.restoreToCount(stack)
        mSrcBitmap = b
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val stack = canvas.save()

        // Rebuilds when no bitmap exists yet or the cached one has been recycled.
        if (null == mSrcBitmap || mSrcBitmap!!.isRecycled) {
            resolveBitmap()
        }
        val sr = RectF(mSizeRect)
        // Open flips the arrow about the square's centre, so it points upward.
        if (isOpen) canvas.rotate(180.0f, sr.centerX(), sr.centerY())
        canvas.drawBitmap(mSrcBitmap!!, sr.left, sr.top, mArPaint)

        canvas.restoreToCount(stack)
    }

    fun isOpenEnable(): Boolean {
        return this.isOpen
    }

    fun setOpenEnable(enable: Boolean) {
        this.isOpen = enable
        // The cached bitmap does not change here, so a redraw is enough.
        invalidate()
    }

    fun setColor(empty: Boolean, lineColor: Int, bgColor: Int) {
        this.isEmpty = empty
        this.mLineColor = lineColor
        this.mBgColor = bgColor
        // Reruns the squaring and bitmap build at the current size so the new colours take effect.
        onSizeChanged(this.width, this.height, 0, 0)
        invalidate()
    }

}
