/*
 * Holds four Rule objects, each starting as a fresh Rule() instance.
 */
package jb.cn.llu.android.entity.common

class WebEntity {
    var userRule = Rule()
    var driverRule = Rule()
    var userInsure = Rule()
    var driverInsure = Rule()
}
