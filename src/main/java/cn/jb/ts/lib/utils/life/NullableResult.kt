package cn.jb.ts.lib.utils.life

/**
 * A screen's answer, null when it was cancelled or gave nothing.
 */
class NullableResult<T>(val result: T?) {
    fun notEmptyData(): Boolean = result != null
}
