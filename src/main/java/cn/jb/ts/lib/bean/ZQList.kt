/*
 * List reply that uses ZQData's success status; its list starts empty, and it counts as having
 * data only when the list has items.
 */
package cn.jb.ts.lib.bean

class ZQList<T> : DataSource<List<T>> {

    var status: Int = 0
        private set
    val msg: String = ""
    val data: MutableList<T> = mutableListOf()

    override fun data(): MutableList<T> = data

    override fun code(): Int = status

    override fun message(): String = msg

    override fun success(): Boolean = status == ZQData.SUCCESS_STATUS

    override fun notEmptyData(): Boolean {
        return data.isNotEmpty()
    }
}
