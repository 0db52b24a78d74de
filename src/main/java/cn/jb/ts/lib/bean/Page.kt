package cn.jb.ts.lib.bean

/**
 * One page of a paged response; total is the number of rows over all pages.
 */
class Page<T>(val list: List<T> = emptyList(), val total: Int = 0) : DataEmpty {

    companion object {
        fun <T> empty(): Page<T> = Page()
    }

    override fun notEmptyData(): Boolean = list.isNotEmpty()
}
