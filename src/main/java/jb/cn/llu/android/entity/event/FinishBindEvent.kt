package jb.cn.llu.android.entity.event

/**
 * 扫码下单完成，关闭绑定行程页
 */
class FinishBindEvent
