package jb.cn.llu.android.entity.event

/**
 * 实名认证通知
 */
data class EventRealName(val success: Boolean)
