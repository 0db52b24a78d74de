/*
 * Same code 110 and message as LocPermissionMiss, but with no showRetry flag.
 */
package cn.jb.ts.lib.miss

class NoLocationServiceMiss : BaseMiss(110, "获取定位权限失败")
