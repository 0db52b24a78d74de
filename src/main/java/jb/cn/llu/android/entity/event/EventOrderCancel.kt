package jb.cn.llu.android.entity.event

/**
 * 订单取消成功
 */
data class EventOrderCancel(val id: String)
