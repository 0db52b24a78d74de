/*
 * Binds message rows held in a swipe layout: an admin or driver name and avatar, the message text,
 * and a delete button that needs two taps. The first tap arms the button through its tag and text,
 * onClose disarms it, and the second tap closes the row and hands the item to the subclass's
 * deleteMessage. Every tap is throttled through the library-wide clickSaveTime, which the other
 * adapters write too.
 */
package jb.cn.llu.android.module.adapter

import android.widget.TextView
import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.expand.V
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseZqAdapter
import cn.jb.ts.lib.view.swipe.SwipeLayout
import com.allen.library.CircleImageView
import com.chad.library.adapter.base.BaseViewHolder
import jb.cn.llu.android.R
import jb.cn.llu.android.config.ImageSize
import jb.cn.llu.android.entity.common.MessageEntity
import jb.cn.llu.android.utils.GlideManager
import kotlin.math.abs

/**
 * @desc : 消息界面 适配器
 */
abstract class MessageAdapter : BaseZqAdapter<MessageEntity, BaseViewHolder>(R.layout.item_message) {

    companion object {
        /**
         * Milliseconds between accepted taps: with the last accepted tap at 1000, a tap at 1200
         * (gap 200) is ignored and one at 1400 (gap 400) is accepted.
         */
        const val CLICK_INTERVAL = 350
    }

    override fun convert(helper: BaseViewHolder, item: MessageEntity) {
        // A null or empty name marks an admin message, which is shown with a fixed title and the
        // bundled avatar.
        if (item.name.isNullOrEmpty()) { // 管理员消息
            helper.V.findViewById<TextView>(R.id.tv_message_name).text = "管理员"
            helper.V.findViewById<CircleImageView>(R.id.civ_message_avatar)
                .setImageResource(R.mipmap.admin_head)
        } else { // 司机消息
            // Only the first character is kept, so "王五" shows as "王师傅"; the !! holds because the
            // null or empty case took the branch above.
            helper.V.findViewById<TextView>(R.id.tv_message_name).text =
                item.name!!.substring(0, 1).plus("师傅")
            val headUrl = item.headUrl
            val imgUrl = HttpConfig.imgUrl(
                headUrl, ImageSize.AVATAR.size, ImageSize.AVATAR.size
            )

            GlideManager.loadAvatar(
                imgUrl, helper.V.findViewById<CircleImageView>(R.id.civ_message_avatar)
            )
        }

        helper.V.findViewById<TextView>(R.id.tv_message_desc).text = item.content


        helper.V.findViewById<SwipeLayout>(R.id.swipe_root)
            .surfaceView
            .setOnClickListener {
                // Tapping the surface only closes an open row; it never opens one.
                if (abs(System.currentTimeMillis() - clickSaveTime) > CLICK_INTERVAL) {
                    clickSaveTime = System.currentTimeMillis()
                    val layout = helper.V.findViewById<SwipeLayout>(R.id.swipe_root)
                    if (layout.openStatus == SwipeLayout.Status.Open) {
                        helper.V.findViewById<SwipeLayout>(R.id.swipe_root).close()
                    }
                }
            }

        // A rebound row drops the listener of its earlier item first.
        helper.V.findViewById<SwipeLayout>(R.id.swipe_root).removeAllSwipeListener()
        helper.V.findViewById<SwipeLayout>(R.id.swipe_root)
            .addSwipeListener(object : SwipeLayout.SwipeListener {
                override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {

                }

                // Closing disarms the delete button, so after a close the next tap on it asks for
                // confirmation again.
                override fun onClose(layout: SwipeLayout?) {
                    helper.V.findViewById<TextView>(R.id.tv_message_del).tag = false
                    helper.V.findViewById<TextView>(R.id.tv_message_del).text = "删除"
                }

                override fun onStartClose(layout: SwipeLayout?) {

                }

                override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {

                }

                override fun onStartOpen(layout: SwipeLayout?) {

                }

                override fun onOpen(layout: SwipeLayout?) {

                }
            })


        helper.V.findViewById<TextView>(R.id.tv_message_del).setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > CLICK_INTERVAL) {
                clickSaveTime = System.currentTimeMillis()
                if (it is TextView) {
                    // the tag marks that the first tap has already been made; the next one deletes
                    val tag = it.tag
                    // Only a Boolean true tag counts as armed; a null tag or any other value takes
                    // the arming branch.
                    if (tag as? Boolean == true) {
                        val layout = helper.V.findViewById<SwipeLayout>(R.id.swipe_root)
                        if (layout.openStatus == SwipeLayout.Status.Open) {
                            helper.V.findViewById<SwipeLayout>(R.id.swipe_root).close()
                        }
                        deleteMessage(item)
                    } else {
                        it.tag = true
                        it.text = "确认删除"
                    }
                }
            }
        }
    }


    /**
     * Called with the bound item only on the confirming second tap.
     */
    abstract fun deleteMessage(item: MessageEntity)
}
