package jb.cn.llu.android.entity.common

/**
 * @description 规则
 */
data class Rule (
        var open: Boolean = false,
        var content: String = "",
            var name: String = "")
