/*
 * Mutable trip summary carrying driver and route fields, with empty or zero defaults.
 */
package jb.cn.llu.android.entity.order

import jb.cn.llu.android.config.Const

class TravelEntity {
	var driverHeadurl: String = ""
	var driverName: String = ""
	var driverPhone: String = ""
	var driverSex: Int = 0
	var endArea: String = ""
	var endCity: String = ""
	var endProvince: String = ""
	var num: Int = 0
	var orderStatus: Boolean = false
	var plate: String = ""
	var startArea: String = ""
	var startCity: String = ""
	var startProvince: String = ""
	var startTime: String = ""
	var status: Int = 0
	var travelId: String = ""
	/**
	 * Recomputed from driverSex through Const.SEX on every read, so it tracks later changes to
	 * driverSex.
	 */
	val isMan: Boolean
		get() = Const.SEX.isMan(driverSex)
}
