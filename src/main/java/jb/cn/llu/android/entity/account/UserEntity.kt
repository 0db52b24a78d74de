/*
 * Holds a user's profile and treats a blank nickname as a manager account. For that account,
 * nikeName and head return a fixed label and a bundled drawable instead of the stored name and
 * image.
 */
package jb.cn.llu.android.entity.account

import cn.jb.ts.lib.config.HttpConfig
import jb.cn.llu.android.R
import jb.cn.llu.android.config.ImageSize

/**
 * 用户信息实体
 */
class UserEntity {
    var userId: String = ""
    private var name: String = ""
    private var headUrl: String = ""

    //性别
    var sex: Int = 0

    //联系电话
    var phone: String = ""

    //背景
    var background: String = ""

    //身份证号
    var idCard: String = ""

    //没有昵称即视为管理员
    fun isManager() = name.isEmpty()

    val nikeName: String get() {
        return if (isManager()) {
            "管理员"
        } else {
            name
        }
    }

    fun setNickName(name: String) {
        this.name = name
    }

    val head: Any get() {
        return if (isManager()) {
            R.drawable.ic_lib_administrators
        } else {
            // Otherwise head returns whatever HttpConfig.imgUrl builds from headUrl, with the
            // avatar size passed as both width and height.
            val size = ImageSize.AVATAR
            HttpConfig.imgUrl(headUrl, size.size, size.size)
        }
    }

    fun setHead(url: String) {
        headUrl = url
    }
}
