/*
 * Fixed BaseMiss with code 1201 and a message that response data failed to parse.
 */
package cn.jb.ts.lib.miss

class ResponseParseMiss : BaseMiss(1201, "数据解析异常, 请稍后再试!")
