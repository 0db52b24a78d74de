/*
 * Shows a swipeable onboarding guide built from three bundled asset images, then sends the user
 * home. The pager adapter makes one page per entry in mGuideArr and loads its image through
 * GlideManager. The skip button and the last page's enter button share the clickSaveTime debounce,
 * and both end in gotoHome, which records the guide version, starts HomeActivity and finishes this
 * activity.
 */
package jb.cn.llu.android.module.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity

import jb.cn.llu.android.R
import jb.cn.llu.android.config.DataConfig
import jb.cn.llu.android.module.home.HomeActivity
import jb.cn.llu.android.utils.GlideManager

import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {

	companion object {

		/**
		 * Page order and page count both come from this array, so adding a path adds a page and
		 * moves the enter button to the new last index.
		 */
		private val mGuideArr = arrayOf(
			"file:///android_asset/img_guide1.jpg",
			"file:///android_asset/img_guide2.jpg",
			"file:///android_asset/img_guide3.jpg"
		)

		fun start(act: Activity) {
			val intent = Intent(act, GuideActivity::class.java)
			act.startActivity(intent)
		}

	}

	private var isEnd: Boolean = false

	override fun getLayoutView(): Any? {
		return R.layout.activity_guide
	}

	override fun initView(state: Bundle?) {
		vp_guide.adapter = Adapter()
		vp_guide.currentItem = 0
		val viewPager = vp_guide
		val listener = object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {

			}

			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

			}

			override fun onPageSelected(position: Int) {
				isEnd = position == mGuideArr.lastIndex
			}
		}
		viewPager.addOnPageChangeListener(listener)
		// Passes doOnDestroy a lambda that detaches the page listener added just above.
		doOnDestroy { viewPager.removeOnPageChangeListener(listener) }
		tv_jump.setOnClickListener {
			// Ignore repeated clicks within 350 ms
			if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
				clickSaveTime = System.currentTimeMillis()
				gotoHome()
			}
		}
	}

	private fun gotoHome() {
		// The guide version is saved before leaving, and finish then drops the guide from the back
		// stack, so Back from home does not return here.
		DataConfig.saveGuideVersion()
		HomeActivity.start(mActivity)
		finish()
	}

	inner class Adapter : PagerAdapter() {

		override fun isViewFromObject(view: View, obj: Any): Boolean {
			// instantiateItem returns the page view itself as its key, so a page matches only when
			// it is that same view.
			return view == obj
		}

		override fun getCount(): Int {
			return mGuideArr.size
		}

		override fun instantiateItem(container: ViewGroup, index: Int): Any {
			// The page is inflated without a parent, then added with MATCH_PARENT in both
			// directions so it fills the pager.
			val view = layoutInflater.inflate(R.layout.layout_guide, null)
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			val ivImg = view.findViewById<ImageView>(R.id.iv_img)
			GlideManager.loadImg(mGuideArr[index], ivImg)
			val tvGoTo = view.findViewById<TextView>(R.id.tv_goto)
			tvGoTo.setOnClickListener {
				// Shares clickSaveTime with the jump button, so a quick tap on both still calls
				// gotoHome once.
				if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
					clickSaveTime = System.currentTimeMillis()
					gotoHome()
				}
			}
			// Only the last page shows the enter button
			val isLast = index == mGuideArr.lastIndex
			// Visibility is written only when it disagrees with isLast. With three images, index 2
			// becomes VISIBLE and indexes 0 and 1 become GONE.
			if ((tvGoTo.visibility == View.VISIBLE) != isLast) {
				tvGoTo.visibility = if (isLast) View.VISIBLE else View.GONE
			}
			return view
		}

		override fun destroyItem(container: ViewGroup, index: Int, any: Any) {
			if (any is View) {
				container.removeView(any)
			}
		}
	}
}
