package cn.jb.ts.lib.data

/**
 * The envelope of a message on the TCP channel: {"con":…,"method":…,"msg":…,"code":0}.
 */
class BasePushEntity<T> {
    var con: T? = null
    var method: String = ""
    var msg: String = ""
    var code: Int = 0
}
