package cn.jb.ts.lib.internal

interface IProgress {
    fun showProgress(msg: String)
    fun hideProgress()
}
