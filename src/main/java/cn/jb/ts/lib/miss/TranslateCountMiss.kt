/*
 * BaseMiss with the fixed code 205 and a message supplied by the caller.
 */
package cn.jb.ts.lib.miss

class TranslateCountMiss (msg:String) : BaseMiss(205, msg)
