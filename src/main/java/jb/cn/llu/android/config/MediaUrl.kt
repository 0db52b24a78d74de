/*
 * Turns a path string into image or video URLs through HttpConfig.
 */
package jb.cn.llu.android.config

import cn.jb.ts.lib.config.HttpConfig

fun String.tsImageUrl(size: ImageSize = ImageSize.ALL_SIZE): String =
    HttpConfig.imgUrl(this, size.size, size.size)

fun String.tsVideoUrl(): String = HttpConfig.videoUrl(this)
