/*
 * Holds one ride order as a serializable record of plain fields, plus read-only views computed
 * from them on each access. Latitude and longitude pairs become Baidu LatLng objects, time strings
 * are parsed by DateUtils with one fixed pattern, and the integer status is mapped through
 * Const.OrderStatus. Identity depends on orderId alone, so copies of the same order match in sets
 * and maps even when their other fields differ.
 */
package jb.cn.llu.android.entity.order

import com.baidu.mapapi.model.LatLng
import java.io.Serializable
import jb.cn.llu.android.config.Const
import jb.cn.llu.android.utils.DateUtils

class OrderEntity : Serializable {

    var orderId: String = ""
    var uid: String = ""
    var driverId: String = ""
    var status: Int = 0
    var startCity: String = ""
    var startArea: String = ""
    var endArea: String = ""
    var startAddress: String = ""
    var startTime: String = ""
    var endCity: String = ""
    var endAddress: String = ""
    var num: Int = 0
    var realEndTime: String = ""
    var realEndAddress: String = ""
    var startLng: Double = 0.toDouble()
    var startLat: Double = 0.toDouble()
    var endLng: Double = 0.toDouble()
    var endLat: Double = 0.toDouble()
    var realStartAddress: String = ""
    var realStartTime: String = ""
    var realEndLng: Int = 0
    var realEndLat: Int = 0
    var realStartLng: Int = 0
    var realStartLat: Int = 0
    var directType: Int = 0
    var utime: String = ""
    var ctime: String = ""
    var ctimestamp: Long = 0
    var valid: Boolean = false
    var orderJoinTime: String = ""
    var driverHeadurl: String = ""
    var driverSex: Int = 0
    var driverPhone: String = ""
    var driverName: String = ""
    var driverLng: Double = 0.toDouble()
    var driverLat: Double = 0.toDouble()
    var tags: String = ""
    var orderName: String = ""
    var travelId: String = ""
    /**
     * Starts as an empty mutable list rather than null, so callers can add points without first
     * creating the list.
     */
    var lngLatList: MutableList<LngLat> = arrayListOf()
    var phone: String = ""
    var type: Int = 0
    var plate: String = ""
    var sex: Int = 0
    var headUrl: String = ""
    var userId: String = ""
    /**
     * 下单时间戳
     */
    val startStamp: Long
        get() = DateUtils.date2time(startTime, "yyyy-MM-dd HH:mm:ss")

    /**
     * 结束时间
     */
    val endTimeStamp: Long
        get() = DateUtils.date2time(realEndTime, "yyyy-MM-dd HH:mm:ss")

    /**
     * Recomputed from status on every read, so it follows any later change to status.
     */
    val orderStatus: Const.OrderStatus
        get() = Const.OrderStatus.getStatus(status)

    var name: String = ""

    /**
     * LatLng takes latitude first, so each helper passes the lat field before the lng field.
     */
    fun navStaLatLng(): LatLng {
        return LatLng(startLat, startLng)
    }

    fun navEndLatLng(): LatLng {
        return LatLng(endLat, endLng)
    }

    fun driverLatLng(): LatLng {
        return LatLng(driverLat, driverLng)
    }

    /**
     * 当前活动的订单（未出发或已出发）
     */
    val isActive: Boolean
        get() = status == Const.OrderStatus.NOT_SET_OUT.mode || status == Const.OrderStatus.HAS_SET_OUT.mode

    /**
     * 是否在进行中
     */
    val isDoing: Boolean
        get() = status == Const.OrderStatus.FINDING.mode || status == Const.OrderStatus.HAS_SET_OUT.mode || status == Const.OrderStatus.NOT_SET_OUT.mode

    /**
     * Reads driverSex, while isMan reads the rider's own sex field; both leave the meaning of the
     * code to Const.SEX.isMan.
     */
    val isDriverMan: Boolean
        get() = Const.SEX.isMan(driverSex)

    val isMan: Boolean
        get() = Const.SEX.isMan(sex)

    /**
     * The exact-class check means an instance of a subclass never equals an OrderEntity, even with
     * the same orderId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as OrderEntity
        return orderId == that.orderId
    }

    /**
     * Hashes only orderId, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return orderId.hashCode()
    }
}
