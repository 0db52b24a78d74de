// Replacement of the maker's push module's payload (cn.jb.widget.push.push.PushBean): the JSON of a push message.
package cn.jb.widget.push.push

import java.io.Serializable

data class PushBean(
        val type: String? = null,
        val orderId: String? = null,
        val status: Int = 0,
        val title: String? = null,
        val content: String? = null
) : Serializable
