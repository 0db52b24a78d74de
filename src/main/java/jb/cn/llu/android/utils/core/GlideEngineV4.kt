/*
 * Adapts the Matisse ImageEngine to the project's GlideManager, so that every picker image load
 * goes through GlideManager.loadImgNormal with defOption. When isCrop is true, each load method
 * first switches the ImageView to CENTER_CROP; otherwise the view keeps its own scale type.
 */
package jb.cn.llu.android.utils.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import com.zhihu.matisse.engine.ImageEngine

import jb.cn.llu.android.utils.GlideManager

/**
 * 自定义Glide图片加载器
 * @param isCrop true（默认）时图片居中裁剪，false 时保持 ImageView 原有缩放方式
 */
class GlideEngineV4(val isCrop: Boolean = true) : ImageEngine {

    override fun loadImage(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri?) {
        if (isCrop) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // The full-size loads pass resizeX and resizeY through to the loader.
        GlideManager.loadImgNormal(uri, imageView, GlideManager.defOption, resizeX, resizeY)
    }

    override fun loadGifImage(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri?) {
        if (isCrop) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        GlideManager.loadImgNormal(uri, imageView, GlideManager.defOption, resizeX, resizeY)
    }

    /**
     * Animated GIFs are enabled, but they are loaded by the same call as still images.
     */
    override fun supportAnimatedGif(): Boolean {
        return true
    }

    override fun loadGifThumbnail(context: Context?, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri?) {
        if (isCrop) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Here resize and placeholder are dropped: only uri, imageView and defOption reach the
        // loader.
        GlideManager.loadImgNormal(uri, imageView, GlideManager.defOption)
    }

    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable, imageView: ImageView, uri: Uri?) {
        if (isCrop) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        GlideManager.loadImgNormal(uri, imageView, GlideManager.defOption)
    }
}
