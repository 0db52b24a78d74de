/*
 * Fixed codes shared with the server: order states with their labels and whether they count as
 * ongoing, and the two sex codes with their labels.
 */
package jb.cn.llu.android.config

object Const {

    /**
     * 订单状态：mode 服务端状态码，desc 显示文字，select 进行中(高亮)
     */
    enum class OrderStatus(val mode: Int, val desc: String, val select: Boolean) {
        FINDING(1, "等待接单", true),
        NOT_SET_OUT(2, "待出发", true),
        HAS_SET_OUT(3, "行程中", true),
        OVER(4, "已完成", false),
        CANCEL(5, "已取消", false);

        companion object {
            //未知状态按已取消处理
            fun getStatus(mode: Int): OrderStatus = values().firstOrNull { it.mode == mode } ?: CANCEL
        }
    }

    /**
     * 性别：2 男，1 女
     */
    object SEX {
        const val MAN = 2
        const val WOMAN = 1

        fun isMan(sex: Int): Boolean = sex == MAN

        /**
         * Any other code, 0 for example, gives an empty label.
         */
        fun getDesc(sex: Int): String = when (sex) {
            MAN -> "男"
            WOMAN -> "女"
            else -> ""
        }
    }
}
