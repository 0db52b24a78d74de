/*
 * Paged reply that uses ZQData's success status; data starts as Page.empty, and the Page decides
 * whether there is data.
 */
package cn.jb.ts.lib.bean

class ZQPage<T> : DataSource<Page<T>> {

    var status: Int = 0
        private set
    val msg: String = ""
    var data = Page.empty<T>()


    override fun data(): Page<T> = data

    override fun code(): Int = status

    override fun message(): String = msg

    override fun success(): Boolean = status == ZQData.SUCCESS_STATUS

    override fun notEmptyData(): Boolean = data.notEmptyData()

}
