/*
 * Fixed BaseMiss with code 1202 and a message that the request path is wrong.
 */
package cn.jb.ts.lib.miss

class NotFoundUrlMiss : BaseMiss(1202, "请求路径出错, 请稍后再试!")
