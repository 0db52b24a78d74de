/*
 * Runs the splash screen: it shows a welcome image, asks for runtime permissions and refreshes the
 * cached area list, then opens the guide or the home screen. initView zips the permission result,
 * a two second timer and the area request, so tryGotoMain runs only once all three have emitted,
 * and never sooner than two seconds.
 */
package jb.cn.llu.android.module.guide

import android.Manifest
import android.os.Bundle

import cn.jb.ts.lib.module.BaseActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.config.DataConfig
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.entity.common.AreaEntity
import jb.cn.llu.android.entity.common.BasicEntity
import jb.cn.llu.android.module.home.HomeActivity
import jb.cn.llu.android.utils.GlideManager

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

	companion object {

		val mPermission = arrayOf(
				Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		)

	}

	override fun getLayoutView(): Any? {
		return R.layout.activity_main
	}

	override fun initView(state: Bundle?) {
		// The permission flag is passed through both zips, but tryGotoMain ignores it, so a denied
		// permission still moves on.
		rxPermissions.request(*mPermission)
				.zipWith(Observable.timer(2, TimeUnit.SECONDS),
						BiFunction<Boolean, Long, Boolean> { t1, _ -> t1 })
				.zipWith(obtainArea(),
						BiFunction<Boolean, List<AreaEntity>, Boolean> { t1, _ -> t1 }
				).bindSub { tryGotoMain() }
		GlideManager.loadImg("file:///android_asset/img_welcome.jpg", iv_wel_bg)
	}

	// needGuide picks the next screen, and finish removes the splash so Back does not return to
	// it.
	private fun tryGotoMain() {
		if (DataConfig.needGuide()) {
			GuideActivity.start(mActivity)
		} else {
			HomeActivity.start(mActivity)
		}
		finish()
	}

	private fun obtainArea(): Observable<List<AreaEntity>> {
		// The cache is replaced on the main thread, after observeOn. A failed request keeps the
		// cache as it is, so the splash still moves on.
		return CommonRepository.obtainArea().observeOn(AndroidSchedulers.mainThread())
				.doOnNext { t ->
					CacheData.mAreaList.clear()
					// clear then addAll changes the shared list in place, so the onErrorReturnItem
					// fallback is that same list object.
					CacheData.mAreaList.addAll(t)
				}
				.onErrorReturnItem(CacheData.mAreaList)
	}

	private fun obtainBasic(): Observable<BasicEntity> {
		return CommonRepository.obtainBasic().observeOn(AndroidSchedulers.mainThread())
				.doOnNext { t ->
					CacheData.mBasicEntity = t
				}
	}

}
