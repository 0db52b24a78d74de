/*
 * Carries code 110 for a failed location permission, plus a caller-set showRetry flag.
 */
package cn.jb.ts.lib.miss

class LocPermissionMiss(val showRetry:Boolean) : BaseMiss(110, "获取定位权限失败")
