/*
 * Carries one message with its sender and timing fields; identity rests on messageId alone, so
 * sets and maps treat two instances with the same messageId as one message.
 */
package jb.cn.llu.android.entity.common

import java.io.Serializable

data class MessageEntity(
        var content: String = "",
        var ctime: String = "",
        var headUrl: String = "",
        var ctimestamp: Long = 0,
        var messageId: String = "",
        var messageName: String = "",
        var name: String = "",
        var rid: String = "",
        var scan: Boolean = false,
        var type: String = "",
        var uid: String = "",
        var url: String = "",
        var userId: String = "",
        var utime: String = "",
        var valid: Boolean = false,
        var sex: Int = 2

)  : Serializable{
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MessageEntity

        if (messageId != other.messageId) return false

        return true
    }

    /**
     * Hashes only messageId to stay consistent with equals, so all messages with an empty
     * messageId collide and compare equal.
     */
    override fun hashCode(): Int {
        return messageId.hashCode()
    }


}
