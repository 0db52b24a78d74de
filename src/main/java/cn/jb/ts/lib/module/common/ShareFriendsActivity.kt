/*
 * Shows a full-screen share page: the asset image img_friends_share.jpg is loaded with Glide into
 * iv_bg and scaled to the screen width, and two buttons either open a ShareDialog or go back. A
 * tap on either button is ignored unless more than 350 ms have passed since clickSaveTime, and the
 * two buttons share that value. The choice made in the dialog is passed to ShareConfig.mCallback
 * together with this activity.
 */
package cn.jb.ts.lib.module.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import cn.jb.ts.lib.R
import cn.jb.ts.lib.config.ShareConfig
import cn.jb.ts.lib.expand.SCREEN_W
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.view.dialog.ShareDialog

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.jaeger.library.StatusBarUtil

import kotlin.math.abs

/**
 * 分享界面
 */
class ShareFriendsActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {

        Glide.with(mActivity)
            .asBitmap()
            .load("file:///android_asset/" + "img_friends_share.jpg")
            .into(object : ImageViewTarget<Bitmap>(findViewById(R.id.iv_bg)) {
                override fun setResource(resource: Bitmap?) {
                    if (resource != null) {
                        // MATRIX scale type makes the view draw the bitmap through imageMatrix
                        // alone, so the width-fit scale below starts from the top-left corner with
                        // no centering or cropping. Example: SCREEN_W 1080 and a 720 px wide image
                        // give fix 1.5, so a 1600 px tall image is drawn 2400 px tall.
                        findViewById<ImageView>(R.id.iv_bg).scaleType = ImageView.ScaleType.MATRIX
                        val imageMatrix = findViewById<ImageView>(R.id.iv_bg).imageMatrix
                        // 按屏幕宽度缩放
                        val fix = SCREEN_W.toFloat() / resource.width
                        imageMatrix.postScale(fix, fix)
                        findViewById<ImageView>(R.id.iv_bg).imageMatrix = imageMatrix
                        findViewById<ImageView>(R.id.iv_bg).setImageBitmap(resource)
                    }

                }
            })
        findViewById<TextView>(R.id.btn_share).setOnClickListener {
            // abs keeps the check working if clickSaveTime is ahead of the clock. Example: a share
            // tap at t=1000 ms sets clickSaveTime, a back tap at t=1200 differs by 200 and is
            // dropped, and one at t=1400 goes through.
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                showShareAlert()
            }
        }
        findViewById<ImageView>(R.id.ic_back).setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                onBackPressed()
            }
        }
    }

    override fun initDataBeforeView() {
        super.initDataBeforeView()
        StatusBarUtil.setTransparent(this)
    }

    override fun getLayoutView(): Any = R.layout.activity_share_firends

    private fun showShareAlert() {
        // When ShareConfig.mCallback is null the dialog still shows, but a choice in it does
        // nothing.
        ShareDialog(mContext) {
            ShareConfig.mCallback?.invoke(mActivity, it, null)
        }.show()
    }

    companion object {

        /**
         * Starts the page with a plain Intent that carries no extras.
         */
        fun start(act: Activity) {
            act.startActivity(Intent(act, ShareFriendsActivity::class.java))
        }

    }


}
