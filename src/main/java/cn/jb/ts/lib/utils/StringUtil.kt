package cn.jb.ts.lib.utils

object StringUtil {

    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()

    /**
     * Null-safe length: a CJK character counts as 2, any other as 1.
     */
    @JvmStatic
    fun getLength(s: String?): Int = s?.sumBy { if (it.toInt() in 0x4E00..0x9FA5) 2 else 1 } ?: 0
}
