/*
 * Fixed BaseMiss with code 201 and a message that the token is no longer valid.
 */
package cn.jb.ts.lib.miss

class TokenFailureMiss : BaseMiss(201, "token失效")
