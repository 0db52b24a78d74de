/*
 * Fixed BaseMiss with code -1 and a message that the search condition is empty.
 */
package cn.jb.ts.lib.miss

class EmptyKeyMiss : BaseMiss(-1, "搜索条件为空")
