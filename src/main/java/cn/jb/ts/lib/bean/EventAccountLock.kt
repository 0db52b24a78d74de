package cn.jb.ts.lib.bean

/**
 * 账号被锁
 */
class EventAccountLock
