package cn.jb.ts.lib.utils

import java.nio.charset.Charset

object FirstCharUtil {

    private const val LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ"

    /**
     * Where each initial starts in the GB2312 level-1 characters, which are sorted by pinyin; the
     * last value ends the level. I, U and V begin no syllable.
     */
    private val STARTS = intArrayOf(0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
            0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA)

    /**
     * The upper-case pinyin initial of the first character, e.g. "北京" gives "B". A character
     * outside the level-1 set falls back to the first Latin letter of s, else "#".
     */
    @JvmStatic
    fun first(s: String): String {
        if (s.isNotEmpty()) {
            val b = s.substring(0, 1).toByteArray(Charset.forName("GBK"))
            if (b.size == 2) {
                val code = (b[0].toInt() and 0xFF shl 8) or (b[1].toInt() and 0xFF)
                val i = STARTS.indexOfLast { code >= it }
                if (i in LETTERS.indices) return LETTERS[i].toString()
            }
        }
        return s.firstOrNull { it in 'a'..'z' || it in 'A'..'Z' }?.uppercase() ?: "#"
    }
}
