/*
 * Function object that returns NettyClient.getInstance() on each invocation.
 */
package jb.cn.llu.android.module.home

import jb.cn.llu.android.netty.NettyClient

internal object NettyClientProvider : () -> NettyClient {
    override fun invoke(): NettyClient = NettyClient.getInstance()
}
