/*
 * A data class around one OrderEntity, so its equality and hashCode follow the wrapped model.
 */
package jb.cn.llu.android.entity.event

import jb.cn.llu.android.entity.order.OrderEntity

data class EventOrderRelease(val model: OrderEntity)
