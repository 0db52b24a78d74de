/*
 * Fixed BaseMiss with code 1200 and a message that no data is available yet.
 */
package cn.jb.ts.lib.miss

class EmptyDataMiss : BaseMiss(1200, "暂无数据, 请稍后再试!")
