/*
 * BaseMiss whose code and message are both supplied by the caller.
 */
package cn.jb.ts.lib.miss

class DefMiss(code:Int, msg:String) : BaseMiss(code, msg)
