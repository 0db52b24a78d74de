/*
 * Real-name verification screen: the user enters an ID number and supplies an ID-card photo, and
 * submitting uploads the photo and then sends both to the server. A photo comes from the camera
 * through IntentHelper, or from the Matisse gallery picker through onActivityResult. Either way it
 * is cropped with UCrop, and the crop result returns in onActivityResult and goes to
 * updateIdCardImage. mUserIdCard and mIdCardPath are shared state that checkUserInput reads to
 * enable the submit button. The "jump" extra decides whether the screen offers a skip link or a
 * back button.
 */
package jb.cn.llu.android.module.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.View

import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.expand.doOnTextChange
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils

import com.orhanobut.logger.Logger
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import jb.cn.llu.android.R
import jb.cn.llu.android.config.ImageSize
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.AccountRepository
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.entity.event.EventRealName
import jb.cn.llu.android.entity.event.EventUpdateUser
import jb.cn.llu.android.utils.AlertHelper
import jb.cn.llu.android.utils.GlideManager
import jb.cn.llu.android.utils.IntentHelper
import jb.cn.llu.android.utils.UriUtil
import jb.cn.llu.android.utils.core.GlideEngineV4

import kotlinx.android.synthetic.main.activity_real_name.*

/**
 * 实名认证页
 */
class RealNameActivity : BaseActivity() {

	// Read from the "jump" extra; when true the skip link shows and the back icon is hidden.
	private var isJump = false
	private var mIdCardPath = ""
	private var mUserIdCard = ""
	private var mIdBg = ""//身份证地址

	override fun getLayoutView() = R.layout.activity_real_name

	override fun initView(state: Bundle?) {
		//身份证号统一转为大写
		doOnTextChange(et_real_id) {
			// Only the stored value is uppercased, so a typed ending "x" is kept as "X" while the
			// field shows what was typed.
			mUserIdCard = it.toUpperCase()
			checkUserInput()
		}
		et_real_id.filters = arrayOf(InputFilter.LengthFilter(18))

		isJump = intent.getBooleanExtra("jump", false)
		val showBack = !isJump
		// Visibility is written only when it differs from the wanted state.
		if ((iv_back.visibility == View.VISIBLE) != showBack) {
			iv_back.visibility = if (showBack) View.VISIBLE else View.GONE
		}
		if ((tv_jump.visibility == View.VISIBLE) != isJump) {
			tv_jump.visibility = if (isJump) View.VISIBLE else View.GONE
		}
		//跳过实名认证
		tv_jump.setOnClickListener {
			// clickSaveTime is one shared top-level value, so a tap here also blocks the other two
			// buttons for 350 ms.
			if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
				clickSaveTime = System.currentTimeMillis()
				checkLogin()
			}
		}

		//提交实名认证
		tv_real_submit.isEnabled = false
		// Submit starts disabled and is enabled only by checkUserInput.
		tv_real_submit.setOnClickListener {
			if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
				clickSaveTime = System.currentTimeMillis()
				requestRealName()
			}
		}
		iv_real_id.setOnClickListener {
			if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
				clickSaveTime = System.currentTimeMillis()
				AlertHelper.showSelect(mActivity, { takePhoto() }) { selectImg() }
			}
		}
		bindUserInfo()
	}

	/**
	 * 校验登录
	 */
	private fun checkLogin() {
		// The screen closes either way; a logged-out user is sent to UpdatePersonActivity first.
		if (!UserConfig.isLogin()) {
			UpdatePersonActivity.start(mActivity)
		}
		finish()
	}

	/**
	 * 实名认证
	 */
	private fun requestRealName() {
		showProgress("正在实名...")
		// The upload runs first, and its returned image string feeds realName; mIdBg is set inside
		// the chain so the success block can store it on the user.
		val observable = CommonRepository.uploadOnceImage(mIdCardPath).flatMap {
			mIdBg = it
			val size = ImageSize.ALL_SIZE
			Logger.e(HttpConfig.imgUrl(it, size.size, size.size))
			AccountRepository.realName(mUserIdCard, it)
		}
		bindSub(observable) {
			//实名成功
			ToastUtils.show(ContextUtils.getContext(), "实名成功")
			//变更用户
			val user = UserConfig.mCurrentUser!!
			// The user is changed locally, saved through UserConfig and announced on the event bus
			// before the screen closes.
			user.idCard = mUserIdCard
			user.background = mIdBg
			UserConfig.update(user)
			mEventBus.post(EventUpdateUser(user))
			mEventBus.post(EventRealName(true))
			finish()
		}
	}

	fun takePhoto() {
		IntentHelper.gotoRecordVideoOrImage(mActivity, REQUEST_CODE_THAKE, false).subscribe({ result ->
			if (result.isSuccess)
				// The camera result goes straight to cropping and does not pass through
				// onActivityResult.
				gotoCropImage(result.path)
		}, { e -> e.printStackTrace() })
	}

	private fun gotoCropImage(path: String) {
		val uri = UriUtil.getUri(path)

		//裁剪路径
		val destinationUri = Uri.fromFile(File(this.cacheDir, "crop_temp-${System.currentTimeMillis()}.jpg"))

		//裁剪参数
		val options = UCrop.Options()

		//隐藏底部控制栏
		options.setHideBottomControls(true)

		// Width to height is 1 to 0.65, so the result is capped at 800 × 520 (800 × 0.65).
		UCrop.of(uri, destinationUri)
			.withOptions(options)
			.withAspectRatio(1F, RATE)
			.withMaxResultSize(800, (800 * RATE).toInt())
			.start(mActivity)
	}

	fun selectImg() {
		// The picker opens only if every requested permission is granted.
		rxPermissions
			.request(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE)
			.subscribe { aBoolean ->
				if (!aBoolean) return@subscribe
                Matisse.from(this@RealNameActivity)
                    .choose(MimeType.ofImage()) // 选择 mime 的类型
                    .capture(true)
                    .captureStrategy(CaptureStrategy(true, "jb.cn.llu.android.FileProvider"))
                    .countable(true)
                    .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                    .maxSelectable(1)
                    .imageEngine(GlideEngineV4())
                    .forResult(REQUEST_CODE_SELECT)
			}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Null data ends handling even when the result is OK.
		if (data == null) return
		if (requestCode == REQUEST_CODE_SELECT && resultCode == RESULT_OK) {
			//相册
			val list = Matisse.obtainPathResult(data)
			if (list != null) {
				// maxSelectable(1) makes the first path the only pick; the cropped image then
				// comes back under UCrop.REQUEST_CROP.
				gotoCropImage(list[0])
			}
		}else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
			val resultUri = UCrop.getOutput(data)
			val filePathByUri = UriUtil.getFilePathByUri(mActivity, resultUri)
			// The cropped file's path becomes mIdCardPath.
			updateIdCardImage(filePathByUri) //设置身份证图片
		}
	}

	private fun updateIdCardImage(path: String) {
		mIdCardPath = path
		GlideManager.loadImg(path, iv_real_id)
		checkUserInput()
	}

	private fun checkUserInput() {
		// Both the ID number and the cropped image path must be non-empty.
		tv_real_submit.isEnabled = mUserIdCard.isNotEmpty() && mIdCardPath.isNotEmpty()
	}

	private fun bindUserInfo() {
		UserConfig.mCurrentUser?.let {
			tv_real_name.text = it.nikeName
		}
	}

	companion object {

		private const val RATE = 0.65F
		private var REQUEST_CODE_THAKE = 1000
		private var REQUEST_CODE_SELECT = 666

		/**
		 * showJump becomes the "jump" extra that initView reads.
		 */
		fun start(act: Activity, showJump: Boolean) {
			val intent = Intent(act, RealNameActivity::class.java)
			intent.putExtra("jump", showJump)
			act.startActivity(intent)
		}

	}
}
