/*
 * Shows the send-goods toast, telling the user to wait for the driver, and shows it whatever the
 * success flag holds.
 */
package jb.cn.llu.android.module.home

import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils

internal object SendGoodsResultHandler : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        ToastUtils.show(ContextUtils.getContext(), "寄物请求发布成功, 请等待司机与你联系")
    }
}
