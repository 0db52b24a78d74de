/*
 * Formats timestamps and parses dates with a new formatter for each call in the default locale, so
 * no formatter is shared between threads.
 */
package jb.cn.llu.android.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期格式化与解析
 */
object DateUtils {

    fun dateToString(time: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    /**
     * 解析失败返回0
     */
    fun date2time(date: String, pattern: String): Long =
        try {
            // A parse that returns null also gives 0.
            SimpleDateFormat(pattern, Locale.getDefault()).parse(date)?.time ?: 0
        } catch (e: Exception) {
            0
        }

    fun format_yMd_Hms(time: Long): String = dateToString(time, "yyyy-MM-dd HH:mm:ss")

    fun formatMonthDay(time: Long): String = dateToString(time, "MM月dd日")
}
