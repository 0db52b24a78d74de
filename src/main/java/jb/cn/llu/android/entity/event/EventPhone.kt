package jb.cn.llu.android.entity.event

/**
 * 更新手机号
 */
data class EventPhone(val phone: String)
