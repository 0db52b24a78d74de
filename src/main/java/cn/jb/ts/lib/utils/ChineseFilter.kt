package cn.jb.ts.lib.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps only Chinese characters of the typed or pasted text.
 */
class ChineseFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filter { it in '\u4E00'..'\u9FA5' }
        // null keeps the source as it is
        return if (kept.length == end - start) null else kept
    }
}
