/*
 * Reply wrapping a single payload; success means status equals SUCCESS_STATUS.
 */
package cn.jb.ts.lib.bean

class ZQData<T> : DataSource<T> {

    companion object {
        const val SUCCESS_STATUS = 200
    }

    var data: T? = null
        private set
    var status: Int = 0
        private set
    val msg = ""

    /**
     * Throws NullPointerException when data is null, so check notEmptyData first.
     */
    override fun data(): T = data!!

    override fun code(): Int = status

    override fun message(): String = msg

    override fun success(): Boolean = status == SUCCESS_STATUS

    /**
     * A DataEmpty payload decides for itself; any other non-null payload counts as data.
     */
    override fun notEmptyData(): Boolean {
        return if (data != null) {
            if (data is DataEmpty) {
                (data as DataEmpty).notEmptyData()
            } else {
                true
            }
        } else {
            false
        }
    }

}
