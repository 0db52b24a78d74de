/*
 * Groups areas under one first letter; the list is left out of data-class equality.
 */
package jb.cn.llu.android.entity.common

import java.io.Serializable

data class AreaModel(val first: Char) : Serializable {
     val list: MutableList<AreaEntity> = mutableListOf()
}
