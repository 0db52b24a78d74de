/*
 * BaseMiss with the fixed code 204 and a message supplied by the caller.
 */
package cn.jb.ts.lib.miss

class TranslateMiss (msg:String) : BaseMiss(204, msg)
