/*
 * Lets a value say whether it carries data; emptyData inverts notEmptyData.
 */
package cn.jb.ts.lib.bean

interface DataEmpty {

    fun notEmptyData(): Boolean

    fun emptyData(): Boolean = !notEmptyData()

}
