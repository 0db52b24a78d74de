package jb.cn.llu.android.entity.event

import jb.cn.llu.android.entity.order.LngLat

/**
 * 定位信息更新
 */
class LocationChangeEvent(val orderId: String, val lngLat: LngLat)
