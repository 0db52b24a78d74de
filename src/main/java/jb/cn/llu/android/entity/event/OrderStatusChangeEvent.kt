package jb.cn.llu.android.entity.event

/**
 * 订单状态改变(推送)，收到后刷新订单
 */
class OrderStatusChangeEvent
