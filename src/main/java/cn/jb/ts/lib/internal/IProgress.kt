package cn.jb.ts.lib.internal

import android.view.View
import androidx.annotation.StringRes
import cn.jb.ts.lib.R

/**
 * A screen's progress dialog and its state views (content, loading, empty, error, no network).
 */
interface IProgress {
    fun showProgress(msg: String)
    fun hideProgress()

    fun bindHolderView(view: View)
    fun showLoading()
    fun showContent()
    fun showEmptyData()
    fun showDataError(@StringRes btnText: Int = R.string.click_retry, @StringRes errorMessage: Int = R.string.service_exception)
    fun showDataEmpty(emptyMessage: String)
    fun showNoNetwork()
    fun showViewByStatus(status: Int)
    fun dispatchFailure(t: Throwable, msg: String)
}
