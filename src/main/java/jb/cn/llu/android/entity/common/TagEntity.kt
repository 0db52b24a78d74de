/*
 * Holds one tag record; equals and hashCode use only tagId, so sets and maps keep one tag per
 * tagId regardless of name or status.
 */
package jb.cn.llu.android.entity.common

/**
 * @description 标签类
 */
class TagEntity{
     var ctimestamp: Long = 0
     var status: Boolean = false
     var valid: Boolean = false
     var ctime: String = ""
     var remark: String = ""
     var tagId: String = ""
     var tagName: String = ""
     var uid: String = ""
     var utime: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TagEntity

        // Two tags with an empty tagId count as equal.
        if (tagId != other.tagId) return false

        return true
    }

    override fun hashCode(): Int {
        return tagId.hashCode()
    }
}
