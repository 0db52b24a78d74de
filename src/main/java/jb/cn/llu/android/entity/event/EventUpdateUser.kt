/*
 * A plain class, not a data class, wrapping a UserEntity, so two instances are equal only if they
 * are the same object.
 */
package jb.cn.llu.android.entity.event

import jb.cn.llu.android.entity.account.UserEntity

class EventUpdateUser(val user: UserEntity)
