/*
 * Number-to-text helpers: grouped decimal formatting, distance labels (10 or less gives "<10 m",
 * 2500 gives "2.5 km", a million or more gives "999+ km") and a phone-number pattern check.
 */
package cn.jb.ts.android.util

import java.text.DecimalFormat
import java.util.regex.Pattern

object NumUtil {

    /**
     * Groups thousands and keeps at most two decimals, so 1234.5 gives "1,234.5" where commas
     * group digits.
     */
    fun formatXXX_X(count: Double): String = DecimalFormat(",###.##").format(count)

    fun formatXXX_XX(count: Double): String = DecimalFormat(",###.##").format(count)

    /**
     * 距离转文本
     */
    fun distance(num: Int) =
        if (num <= 10) "<10 m" else if (num < 1000) "$num m" else if (num < 1000000) "${formatXXX_X(
            (num / 1000f).toDouble()
        )} km" else "999+ km"


    /**
     * 验证手机格式
     */
    fun isPhoneNumber(input: String): Boolean =
        Pattern.compile("(1[0-9][0-9]|15[0-9]|18[0-9])\\d{8}").matcher(input).matches()

}
