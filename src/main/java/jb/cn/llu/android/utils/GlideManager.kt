/*
 * Loads images into ImageViews through Glide, and every request decodes as a Bitmap. Each public
 * loader clones the shared, locked defOption, adds its own placeholder, crop, corner or blur
 * transform, and passes it to loadImgNormal, which builds and starts the request. In autoSize mode
 * the request is submitted rather than bound to the view, and a listener resizes the view to the
 * bitmap's aspect ratio before showing it.
 */
package jb.cn.llu.android.utils

import android.graphics.Bitmap
import android.widget.ImageView
import cn.jb.ts.lib.utils.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import jb.cn.llu.android.R
import jp.wasabeef.glide.transformations.BlurTransformation

object GlideManager {
    /**
     * Drawable used on failure; together with CACHE_IMAGE it is read only once, when defOption is
     * first accessed.
     */
    private var ERROR_IMAGE = R.drawable.draw_default_img
    private var CACHE_IMAGE = R.drawable.draw_default_img

    /**
     * 基础配置
     */
    val defOption: RequestOptions by lazy(LazyThreadSafetyMode.NONE) {
        // lock() makes these options immutable, so every caller clones them before adding a
        // placeholder or transform, because changing the locked instance would throw.
        RequestOptions()
            .error(ERROR_IMAGE)
            .placeholder(CACHE_IMAGE)
            .lock()
    }

    fun loadImg(obj: Any?, iv: ImageView, autoSize: Boolean = false) {
        loadImgNormal(obj, iv, defOption, autoSize = autoSize)
    }

    fun loadImgPlaceholder(obj: Any?, iv: ImageView, id: Int) {
        // The given drawable replaces both the placeholder and the error image.
        val options = defOption.clone().placeholder(id).error(id)
        loadImgNormal(obj, iv, options)
    }

    fun loadCircleImg(obj: Any, iv: ImageView) {
        val options = defOption.clone()
        options.circleCrop()
        loadImgNormal(obj, iv, options, ignoreGif = true)
    }

    fun loadRoundImg(obj: Any, iv: ImageView, round: Int) {
        val options = defOption.clone()
        options.transform(RoundedCorners(round))
        loadImgNormal(obj, iv, options,ignoreGif = true)
    }

    fun loadAvatar(obj: Any?, iv: ImageView) {
        val options = defOption.clone().placeholder(R.drawable.avatar).error(R.drawable.avatar)
        loadImgNormal(obj, iv, options, ignoreGif = true)
    }

    fun loadBlurImg(obj: Any?, iv: ImageView) {
        // override(200) asks for a 200 by 200 target size, so the radius 14 blur runs on a small
        // bitmap.
        val options = defOption.clone()
            .transform(BlurTransformation(14))
            .override(200)
        loadImgNormal(obj, iv, options,ignoreGif = true)
    }


    /**
     * thumbnail asks for a preview at 0.4 of the size first, and autoSize swaps binding into iv
     * for a submitted request whose listener sizes and fills the view.
     */
    fun loadImgNormal(obj: Any?,
                      iv: ImageView,
                      options: RequestOptions,
                      rw: Int = 0, rh: Int = 0,
                      thumbnail: Boolean = false,
                      ignoreGif:Boolean = false,
                      autoSize: Boolean = false) {
        // The options are cloned again before they become the default options of the request
        // manager for the view's context.
        val builder = Glide.with(iv.context)
            .applyDefaultRequestOptions(options.clone())
            .asBitmap().load(obj)
        if (autoSize) {
            // Resize the view to the bitmap's aspect ratio, width clamped to 48..160dp
            builder.listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?,
                                          model: Any?,
                                          target: Target<Bitmap>?,
                                          isFirstResource: Boolean)
                        : Boolean {
                    // Returning false leaves the failure to Glide's normal handling.
                    return false
                }

                override fun onResourceReady(bitmap: Bitmap?,
                                             model: Any?,
                                             target: Target<Bitmap>?,
                                             dataSource: DataSource?,
                                             isFirstResource: Boolean)
                        : Boolean {
                    // Glide calls this on its own thread with submit(), so the view is changed on
                    // the main thread.
                    iv.post {
                        if (bitmap != null) {
                            var w = bitmap.width
                            val ratio = w.toFloat() / bitmap.height.toFloat()
                            var h = 0
                            var dip48 = DensityUtils.dip2px(48)
                            var dip160 = DensityUtils.dip2px(160)
                            if (w < dip48) {
                                w = dip48
                            }
                            if (w > dip160) {
                                w = dip160
                            }
                            // Example: if 48dp is 96px and 160dp is 320px, a 600x200 bitmap has a
                            // ratio of 3, w is clamped to 320 and h becomes 106; h is only raised
                            // to 48dp, never capped.
                            h = (w / ratio).toInt()
                            if (h < dip48) {
                                h = dip48
                            }
                            var notifyLayout = false
                            val layoutParams = iv.layoutParams
                            if (layoutParams != null) {
                                if (w > -3 && layoutParams.width != w) {
                                    layoutParams.width = w
                                    notifyLayout = true
                                }
                                if (h > -3 && layoutParams.height != h) {
                                    layoutParams.height = h
                                    notifyLayout = true
                                }
                                if (notifyLayout) {
                                    iv.requestLayout()
                                }
                            }
                        }
                        // This runs even when bitmap is null, which clears the image.
                        iv.setImageBitmap(bitmap)
                    }
                    // Returning true marks the resource as handled, so Glide does not pass it on
                    // to a target.
                    return true
                }
            })
        }
        if (thumbnail) {
            builder.thumbnail(0.4f)
        }
        if (autoSize) {
            // submit() has no view target, so the listener's post is the only path that puts the
            // bitmap into iv.
            builder.submit()
        } else {
            builder.into(iv)
        }
    }
}
