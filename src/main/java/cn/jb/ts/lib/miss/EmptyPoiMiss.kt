/*
 * Fixed BaseMiss for a failed location search, sharing code -1 with EmptyKeyMiss.
 */
package cn.jb.ts.lib.miss

class EmptyPoiMiss : BaseMiss(-1, "位置搜索异常!")
