/*
 * Pairs a caught Throwable with the message to show for it.
 */
package cn.jb.ts.lib.bean

data class ErrorBean(val error: Throwable, val msg: String)
