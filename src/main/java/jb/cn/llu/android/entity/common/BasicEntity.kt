/*
 * Holds a set of string settings and turns some of them into yes/no display flags and hour/minute
 * pairs. Each flag is true only when its string is exactly "1". The start and end times are read
 * from "H:M" text, and a fixed pair is returned when parsing fails. Parcelling writes all 17
 * fields in constructor order, and the Creator reads them back in that same order.
 */
package jb.cn.llu.android.entity.common

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property defaults to an empty string, so every flag is false when nothing is set.
 */
data class BasicEntity(
        var audio: String = "",
        /**
         * 司机app介绍
         */
        var driverAppService: String = "",
        /**
         * 司机app下载地址
         */
        var driverAppUrl: String = "",

        var driverServicePhone: String = "",

        /**
         * 时间
         */
        var endTime: String = "",

        /**
         * 首页是否展示司机服务
         */
        var indexDriverOpen: String = "",
        var indexInsureOpen: String = "",
        /**
         * 安全保障
         */
        var indexOpen: String = "",

        /**
         * 首页是否展示网络货运协议
         */
        var indexRuleOpen: String = "",

        var managePhone: String = "",
        /**
         * 订单是否展示网络货运
         */
        var orderInsureOpen: String = "",
        /**
         * 进入发货页是否展示司机管理协议
         */
        var sendDriverOpen: String = "",
        var startTime: String = "",
        /**
         * 个人中心客户app介绍
         */
        var userAppService: String = "",
        /**
         * 客户app下载地址
         */
        var userAppUrl: String = "",
        /**
         * 客服电话
         */
        var userServicePhone: String = "",
        /**
         * 小程序id
         */
        var wxno: String = ""

) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BasicEntity> = Creator()
    }

    /**
     * An exact match on "1" is needed, so values such as "true", "0" or an empty string all give
     * false.
     */
    val isShowSafety: Boolean
        get() = "1" == indexOpen
    val isShowOrderConcat: Boolean
        get() = "1" == orderInsureOpen
    val isShowHomeRule: Boolean
        get() = "1" == indexRuleOpen
    val isShowHomeInsure: Boolean
        get() = "1" == indexInsureOpen
    val isShowHomeDriver: Boolean
        get() = "1" == indexDriverOpen
    val isShowSendDriver: Boolean
        get() = "1" == sendDriverOpen

    // Falls back to 8:00 when the time cannot be parsed
    fun getStaTime(): Pair<Int, Int> {
        // "9:30" gives 9 to 30, and any parts after the second are ignored. "9" or "a:30" throws
        // an exception, which is caught here.
        return try {
            val list = startTime.split(':')
            list[0].toInt() to list[1].toInt()
        } catch (e: Exception) {
            8 to 0
        }
    }

    fun getEndHourMinute(): Pair<Int, Int> {
        return try {
            // This is parsed the same way as the start time, for example "18:05" gives 18 to 5.
            val list = endTime.split(':')
            list[0].toInt() to list[1].toInt()
        } catch (e: Exception) {
            8 to 0
        }
    }

    class Creator : Parcelable.Creator<BasicEntity> {
        override fun createFromParcel(parcel: Parcel): BasicEntity {
            // The reads are positional and must match the order of writeToParcel. A null string
            // read here throws through the !! operator.
            return BasicEntity(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BasicEntity?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(audio)
        parcel.writeString(driverAppService)
        parcel.writeString(driverAppUrl)
        parcel.writeString(driverServicePhone)
        parcel.writeString(endTime)
        parcel.writeString(indexDriverOpen)
        parcel.writeString(indexInsureOpen)
        parcel.writeString(indexOpen)
        parcel.writeString(indexRuleOpen)
        parcel.writeString(managePhone)
        parcel.writeString(orderInsureOpen)
        parcel.writeString(sendDriverOpen)
        parcel.writeString(startTime)
        parcel.writeString(userAppService)
        parcel.writeString(userAppUrl)
        parcel.writeString(userServicePhone)
        parcel.writeString(wxno)
    }
}
