/*
 * Fixed BaseMiss with code 1199 and a message that no network connection is available.
 */
package cn.jb.ts.lib.miss

class NetMiss : BaseMiss(1199, "无法获取网络连接, 请求后重试")
