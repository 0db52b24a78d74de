/*
 * Shows the logged-in user's stored name, read-only ID number and ID image, with a "修改" button
 * that opens RealNameActivity. A skip button appears only when the activity was started with the
 * jump extra set. The onActivityResult path takes a path picked with Matisse, crops it with UCrop
 * to a fixed ratio, and loads the cropped file into the ID image view through GlideManager.
 */
package jb.cn.llu.android.module.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity

import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse

import java.io.File

import jb.cn.llu.android.R
import jb.cn.llu.android.config.ImageSize
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.utils.GlideManager
import jb.cn.llu.android.utils.UriUtil

/**
 * @描述 : 重新实名认证
 */
class ReRealNameActivity : BaseActivity() {

    /**
     * Read from the "jump" extra written by start; it is false when the extra is absent.
     */
    private var isJump = false

    private var mIdBg = ""


    companion object {
        /**
         * Height-to-width factor of the crop frame (1 by 0.65), which matches the 800 by 520
         * maximum result because 800 × 0.65 = 520.
         */
        private const val RATE = 0.65f
        private var REQUEST_CODE_SELECT = 666
        private const val REQUEST_CODE_THAKE = 1000

        fun start(act: Activity, showJump: Boolean) {
            val intent = Intent(act, ReRealNameActivity::class.java)
            intent.putExtra("jump", showJump)
            act.startActivity(intent)
        }
    }


    private fun checkLogin() {
        if (!UserConfig.isLogin()) {
            UpdatePersonActivity.start(mActivity)
        }
        // Runs whether or not UpdatePersonActivity was launched, so skipping always closes this
        // screen.
        finish()
    }

    override fun getLayoutView(): Any? {
        return R.layout.activity_real_name
    }

    override fun initView(state: Bundle?) {
        // The ID number is display-only; changes go through RealNameActivity.
        findViewById<EditText>(R.id.et_real_id).isEnabled = false

        isJump = intent.getBooleanExtra("jump", false)
        findViewById<TextView>(R.id.tv_jump).setVisibility(if (isJump) View.VISIBLE else View.GONE)
        findViewById<TextView>(R.id.tv_jump).setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                checkLogin()
            }
        }
        findViewById<TextView>(R.id.tv_real_submit).text = "修改"
        findViewById<TextView>(R.id.tv_real_submit).setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                RealNameActivity.start(mActivity, false)
            }
        }
        bindUserInfo()
    }


    private fun gotoCropImage(path: String) {
        val sourceUri = UriUtil.getUri(path)
        val destinationUri =
            Uri.fromFile(File(cacheDir, "crop_temp-${System.currentTimeMillis()}.jpg"))
        val options = UCrop.Options()
        options.setHideBottomControls(true)
        UCrop.of(sourceUri, destinationUri)
            .withOptions(options)
            .withAspectRatio(1f, RATE)
            .withMaxResultSize(800, 520)
            .start(mActivity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result delivered without an Intent stops here, whatever its request or result code.
        data ?: return
        if (requestCode == REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK) {
            val selected = Matisse.obtainPathResult(data)
            selected?.let {
                // Only the first selected path is sent to the cropper.
                gotoCropImage(selected[0])
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = UCrop.getOutput(data)
            // The cropped file's Uri is turned back into a path so it goes through the same loader
            // as the stored background.
            val path = UriUtil.getFilePathByUri(mActivity, resultUri)
            updateIdCardImage(path)
        }
    }

    private fun updateIdCardImage(path: String) {
        // The path goes through HttpConfig.imgUrl with LARGE_SIZE for both width and height before
        // GlideManager loads it into iv_real_id.
        GlideManager.loadImg(
            HttpConfig.imgUrl(
                path,
                ImageSize.LARGE_SIZE.size,
                ImageSize.LARGE_SIZE.size
            ), findViewById<ImageView>(R.id.iv_real_id)
        )
    }

    private fun bindUserInfo() {

        // When no user is cached, the fields keep their layout defaults.
        val userModel = UserConfig.mCurrentUser
        userModel?.let {
            findViewById<TextView>(R.id.tv_real_name).text = it.nikeName
            findViewById<EditText>(R.id.et_real_id).setText(it.idCard)
            updateIdCardImage(it.background)
        }
    }
}
