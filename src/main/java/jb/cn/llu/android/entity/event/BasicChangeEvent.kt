/*
 * An empty class with no members, so an instance conveys only its type.
 */
package jb.cn.llu.android.entity.event

class BasicChangeEvent
