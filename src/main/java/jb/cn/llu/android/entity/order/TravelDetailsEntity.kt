/*
 * Holds one trip's driver, route and time fields with empty or zero defaults, and derives a few
 * display values from them on each read. The sex flag comes from Const.SEX, and the avatar URL is
 * built by HttpConfig at the avatar size. The departure label is built from startTime. Identity
 * rests only on travelId.
 */
package jb.cn.llu.android.entity.order

import cn.jb.ts.lib.config.HttpConfig

import java.io.Serializable

import jb.cn.llu.android.config.Const
import jb.cn.llu.android.config.ImageSize
import jb.cn.llu.android.utils.DateUtils

data class TravelDetailsEntity(//行程详情
		var ctime: String = "",
		var ctimestamp: Long = 0,
		var driverHeadurl: String = "",
		var driverId: String = "",
		var driverName: String = "",
		var driverPhone: String = "",
		var driverSex: Int = 0,
		var endArea: String = "",
		var endCity: String = "",
		var endProvince: String = "",
		var num: Int = 0,
		var orderStatus: Boolean = false,
		var plate: String = "",
		var realEndTime: String = "",
		var realStartTime: String = "",
		var startArea: String = "",
		var startCity: String = "",
		var startProvince: String = "",
		var startTime: String = "", //行程开始时间
		var status: Int = 0,
		var travelId: String = "",
		var travelName: String = "",
		var uid: String = "",
		var utime: String = "",
		var valid: Boolean = false): Serializable {

	val isMan: Boolean
		get() = Const.SEX.isMan(driverSex)

	val avatar: String
		get() = HttpConfig.imgUrl(driverHeadurl, ImageSize.AVATAR.size, ImageSize.AVATAR.size)

	/**
	 * Two instances with the same travelId are equal even if every other field differs; the
	 * exact-class check means subclass instances are never equal.
	 */
	override fun equals(obj: Any?): Boolean {
		if (this === obj) {
			return true
		}
		if (obj == null || javaClass != obj.javaClass) {
			return false
		}

		val entity = obj as TravelDetailsEntity
		return travelId == entity.travelId
	}

	/**
	 * Hashes only travelId, matching equals, so sets and maps keep one entry per trip.
	 */
	override fun hashCode(): Int {
		return travelId.hashCode()
	}

	/*获取 发车时间描述*/
	fun getTimeDesc(): CharSequence {
		// startTime must follow the pattern yyyy-MM-dd HH:mm:ss; it is reformatted as month, day,
		// hour and minute, and the departure suffix is appended.
		return DateUtils.dateToString(DateUtils.date2time(startTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日 HH:mm") + "出发"
	}

}
