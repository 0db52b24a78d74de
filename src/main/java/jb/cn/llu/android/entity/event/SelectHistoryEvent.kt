package jb.cn.llu.android.entity.event

import jb.cn.llu.android.entity.common.LocEntity

/**
 * 选择历史地点
 */
class SelectHistoryEvent(val loc: LocEntity)
