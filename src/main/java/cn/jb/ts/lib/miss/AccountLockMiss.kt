/*
 * Fixed BaseMiss with code 203 and a message that the account is locked.
 */
package cn.jb.ts.lib.miss

class AccountLockMiss : BaseMiss(203, "您已经被锁定 请联系管理员")
