/*
 * Maps each image use to the size passed with a request.
 */
package jb.cn.llu.android.config

/**
 * 图片请求尺寸(宽高同值)，0 为原图
 */
enum class ImageSize(val size: Int) {
    ALL_SIZE(0),
    AVATAR(200),
    LARGE_SIZE(800)
}
