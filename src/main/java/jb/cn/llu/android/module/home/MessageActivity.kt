/*
 * Shows a paged list of messages from CommonRepository and lets the user delete single entries.
 * getAdapterTemp builds the adapter whose delete callback leads to requestDelete, and loadData
 * fills that same adapter page by page.
 */
package jb.cn.llu.android.module.home

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.jb.ts.lib.module.BaseListActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import jb.cn.llu.android.R
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.entity.common.MessageEntity
import jb.cn.llu.android.module.adapter.MessageAdapter

class MessageActivity : BaseListActivity() {

    companion object {

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context, such as an application context,
         * start this screen.
         */
        fun start(act: Context) {
            val intent = Intent(act, MessageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            act.startActivity(intent)
        }

    }

    /**
     * Assigned only in getAdapterTemp, so any use before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: MessageAdapter

    override fun getLayoutView(): Any {
        return R.layout.activity_message
    }

    override fun getAdapterTemp(): BaseQuickAdapter<out Any, out BaseViewHolder> {
        mAdapter = object : MessageAdapter() {
            override fun deleteMessage(item: MessageEntity) {
                requestDelete(item)
            }
        }
        // Deleting the last row through removeBy empties the adapter, and this callback then
        // switches the screen to the empty-data view.
        mAdapter.doRemoveToEmpty {
            showEmptyData()
        }
        return mAdapter
    }

    private fun requestDelete(item: MessageEntity) {
        showProgress("正在删除...")
        bindToast(CommonRepository.deleteMessage(item.messageId), "删除成功") {
            // Rows are matched by messageId, not by object identity, so every row with that id is
            // removed. This runs only after the delete request succeeds.
            mAdapter.removeBy {
                it.messageId == item.messageId
            }
        }
    }

    override fun initView(state: Bundle?) {
        showDataEmpty("您还没有收到消息哦！")
    }

    override fun loadData(loadMore: Boolean) {
        super.loadData(loadMore)
        bindPageSub(CommonRepository.obtainMessage(getPageParams()), loadMore) { list ->
            if (loadMore) {
                mAdapter.addData(list)
            } else {
                mAdapter.setNewData(list)
            }
        }
    }
}
