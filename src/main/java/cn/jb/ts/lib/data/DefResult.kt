package cn.jb.ts.lib.data

import cn.jb.ts.lib.bean.ErrorBean
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils

abstract class DefResult<T> : BaseResult<T>() {

    // Shows the error message as a toast when there is one
    override fun doFailure(eBean: ErrorBean) {
        val msg = eBean.msg
        if (!msg.isNullOrEmpty())
            ToastUtils.show(ContextUtils.getContext(), msg)
    }

    /**
     * Does nothing, whether or not the call ended in an error.
     */
    override fun doFinish(errorFinish: Boolean) {

    }

}
