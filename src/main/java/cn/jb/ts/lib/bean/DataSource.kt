/*
 * Common shape of a server reply: payload, status code, message, success flag.
 */
package cn.jb.ts.lib.bean

import java.io.Serializable

interface DataSource<T> : DataEmpty, Serializable {
    fun data(): T
    fun code(): Int
    fun message(): String
    fun success(): Boolean
}
