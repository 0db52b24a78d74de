package jb.cn.llu.android.entity.event

/**
 * 用户登录状态更改
 */
data class EventLoginStatus(val isLogin: Boolean)
