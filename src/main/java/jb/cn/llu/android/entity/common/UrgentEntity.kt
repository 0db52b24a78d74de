/*
 * Plain mutable holder for one emergency contact record; it overrides no equals, so instances
 * compare by reference only.
 */
package jb.cn.llu.android.entity.common

/**
 * @description 紧急联系人数据类型
 */
class UrgentEntity {
     var ctimestamp: Int = 0
     var valid: Boolean = false
     var ctime: String = ""
     var name: String = ""
     var uid: String = ""
     var urgentId: String = ""
     var urgentName: String = ""
     var urgentPhone: String = ""
     var userId: String = ""
     var utime: String = ""

}
