/*
 * Shows a full-screen apply page with a background image loaded from the app's assets. On submit,
 * it opens the cached app download URL with whatever app handles ACTION_VIEW. BaseActivity drives
 * setup in two steps: initDataBeforeView makes the status bar transparent and reads an optional
 * serialized user, then initView binds the image and two buttons. Both buttons share the global
 * clickSaveTime stamp, so a tap on either one blocks both for 350 ms.
 */
package jb.cn.llu.android.module.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils

import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil

import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.entity.account.UserEntity

class ApplyActivity : BaseActivity() {

    private var mUser: UserEntity? = null

    override fun getLayoutView(): Any {
        return R.layout.activity_apply
    }

    override fun initDataBeforeView() {
        super.initDataBeforeView()
        StatusBarUtil.setTransparent(this)
        // The safe cast leaves mUser null when the "user" extra is missing or is not a UserEntity.
        mUser = intent.getSerializableExtra("user") as? UserEntity
    }

    override fun initView(state: Bundle?) {
        Glide.with(this).asBitmap()
            .load("file:///android_asset/" + "img_apply2.png")
            .into(findViewById<ImageView>(R.id.iv_apply_bg))
        findViewById<TextView>(R.id.btn_apply_submit).setOnClickListener {
            // ignore taps repeated within 350 ms
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                tryDownloadApp()
            }
        }
        findViewById<ImageView>(R.id.ic_back).setOnClickListener {
            // This uses the same shared timestamp as the submit button, so a back tap right after
            // submit is dropped.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                onBackPressed()
            }
        }
    }


    /**
     * The download link comes from CacheData.mBasicEntity. If that is not yet cached, a toast is
     * shown and nothing is launched.
     */
    private fun tryDownloadApp() {
        val basic = CacheData.mBasicEntity
        if (basic == null) {
            ToastUtils.show(ContextUtils.getContext(), "无效的下载路径")
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(basic.userAppUrl))
        // NEW_TASK lets the viewer open in its own task instead of stacking on this activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    companion object {
        /**
         * No "user" extra is added here, so pages opened this way always have a null mUser.
         */
        fun start(act: Activity) {
            val intent = Intent(act, ApplyActivity::class.java)
            act.startActivity(intent)
        }
    }
}
