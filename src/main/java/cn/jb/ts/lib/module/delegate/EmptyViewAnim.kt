/*
 * Animates an empty-state layout into view over 300 ms with deceleration. The icon iv_status_icon
 * and the message tv_status_msg fade from transparent to opaque while sliding 56 dp into place,
 * the icon down from above and the message up from below. Each instance keeps one animator, and
 * each call cancels the previous one. The listeners are removed when an animation ends or is
 * cancelled.
 */
package cn.jb.ts.lib.module.delegate

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

import cn.jb.ts.lib.R
import cn.jb.ts.lib.utils.DensityUtils

/**
 * 空布局动画
 */
class EmptyViewAnim : (View) -> Unit {

    /**
     * Slide distance in pixels, computed once when the instance is created.
     */
    private val mOffsetY = DensityUtils.dip2px(56)
    private var mAnimator: ValueAnimator? = null

    override fun invoke(emptyRoot: View) {
        val topView = emptyRoot.findViewById<View>(R.id.iv_status_icon)
        val botView = emptyRoot.findViewById<View>(R.id.tv_status_msg)
        // If either view is missing from the layout, nothing animates and both views keep their
        // current alpha and offset.
        if (null != topView && null != botView) {
            // Cancelling first stops an earlier run from still writing alpha and translation to
            // views that the new run now drives.
            mAnimator?.cancel()
            mAnimator = ValueAnimator.ofFloat(0f, 1f)
            mAnimator?.addUpdateListener { animator ->
                val value = animator.animatedFraction
                topView.alpha = value
                botView.alpha = value
                // Example with an offset of 168 px: at fraction 0.25 the icon sits 126 px above
                // its place and the message 126 px below it, and both reach 0 at fraction 1.
                topView.translationY = -(1 - value) * mOffsetY
                botView.translationY = (1 - value) * mOffsetY
            }
            mAnimator?.let { animator ->
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationEnd(animation: Animator?) {
                        // Removing this listener and the update listeners lets the finished
                        // animator drop its references to the views.
                        animator.removeListener(this)
                        mAnimator?.removeAllUpdateListeners()
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        animator.removeListener(this)
                        mAnimator?.removeAllUpdateListeners()
                    }

                    override fun onAnimationStart(animation: Animator?) {}
                })
            }
            mAnimator?.duration = 300
            mAnimator?.interpolator = DecelerateInterpolator()
            mAnimator?.start()
        }
    }
}
