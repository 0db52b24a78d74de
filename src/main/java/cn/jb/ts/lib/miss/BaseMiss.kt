package cn.jb.ts.lib.miss

/**
 * A typed app failure: the code tells the kind, the message is what the user is shown.
 */
open class BaseMiss(val code: Int, msg: String) : RuntimeException(msg)
