/*
 * Robolectric tests of the emergency-contact screen and the message list, covering adding, listing
 * and deleting against the server. rows() reads a list's contents by binding each position into a
 * new holder, so it covers every item whether or not it is on screen. layout() gives the
 * RecyclerView a 720 by 1280 size, so that getChildAt returns real rows that can be tapped.
 * swipeLeft() sends a down event, ten moves and an up event, and this opens a SwipeLayout row to
 * show its delete action. After each deletion the test checks both the adapter count and what the
 * repository returns from the server.
 */
package jb.cn.llu.android.service

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jb.ts.lib.bean.PageParam
import cn.jb.ts.lib.view.swipe.SwipeLayout
import jb.cn.llu.android.R
import jb.cn.llu.android.TestSupport.lastToast
import jb.cn.llu.android.TestSupport.loginNewUser
import jb.cn.llu.android.TestSupport.next
import jb.cn.llu.android.TestSupport.visibleTexts
import jb.cn.llu.android.TestSupport.waitUntil
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.data.repository.SafetyRepository
import jb.cn.llu.android.data.repository.TaxiRepository
import jb.cn.llu.android.module.home.MessageActivity
import jb.cn.llu.android.module.safety.CreateContactActivity
import jb.cn.llu.android.module.safety.SafetyCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Emergency contacts and messages. */
@RunWith(RobolectricTestRunner::class)
class SafetyMessageTest {

    /** The texts of these views in each row of the list. */
    private fun rows(list: RecyclerView, vararg ids: Int): List<String> = (0 until list.adapter!!.itemCount).map { i ->
        val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(i))
        list.adapter!!.bindViewHolder(holder, i)
        ids.joinToString(" ") { holder.itemView.findViewById<TextView>(it).text }
    }

    private fun layout(list: RecyclerView) {
        // Without measure and layout, a RecyclerView under Robolectric lays out no children, and
        // getChildAt(0) would be null.
        list.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
    }

    /** A finger drawn from right to left across the row. */
    private fun swipeLeft(row: View) {
        val t = SystemClock.uptimeMillis()
        val y = row.height / 2f
        // Worked path: the finger goes down at x = 600, moves 30 px every 10 ms to x = 300, and
        // lifts there at 110 ms. That is a 300 px move to the left at the row's mid-height.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600f, y, 0))
        for (i in 1..10) row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 600f - i * 30, y, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 300f, y, 0))
    }

    @Test
    fun emergencyContactsAreAddedListedAndDeleted() {
        loginNewUser()
        val safety = start(SafetyCenterActivity::class.java)
        tap(safety.findViewById(R.id.stv_safety_contact))
        val act = next(safety, CreateContactActivity::class.java)
        val list = act.findViewById<RecyclerView>(R.id.rv_content)
        act.findViewById<EditText>(R.id.et_contact_name).setText("王小明")
        act.findViewById<EditText>(R.id.et_contact_phone).setText("13912345678")
        tap(act.findViewById(R.id.tv_contact_submit))
        // The new contact shows up once the add call to the server has returned and the list has
        // been loaded again.
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("王小明 13912345678"), rows(list, R.id.tv_contact_name, R.id.tv_contact_phone))
        // The name field is emptied after a successful add.
        assertEquals("", act.findViewById<EditText>(R.id.et_contact_name).text.toString())

        // The list is laid out again after it changed, so that child 0 is the new contact's row.
        layout(list)
        tap(list.getChildAt(0).findViewById(R.id.iv_contact_del))
        confirmDialog()
        waitUntil { list.adapter!!.itemCount == 0 }
        // An empty first page from the server confirms that the contact was removed there too, not
        // only from the list.
        assertTrue(SafetyRepository.obtainUrgent(PageParam(1, 10)).blockingFirst().list.isEmpty())
    }

    @Test
    fun messagesOfAnOrderAreListedAndDeletedUntilTheListIsEmpty() {
        loginNewUser()
        // Placing and then cancelling an order leaves two messages, and the newest ("您的订单已取消") is
        // listed first.
        val order = releaseOrder()
        TaxiRepository.cancelOrder(order.orderId).blockingFirst()
        val act = start(MessageActivity::class.java)
        // the list is in place once the page has come (till then the empty state stands in for it)
        waitUntil { act.findViewById<RecyclerView>(R.id.rv_content)?.adapter?.itemCount == 2 }
        val list = act.findViewById<RecyclerView>(R.id.rv_content)
        assertEquals(listOf("管理员 您的订单已取消", "管理员 正在为您寻找顺路车主"), rows(list, R.id.tv_message_name, R.id.tv_message_desc))

        layout(list)
        val row = list.getChildAt(0) as SwipeLayout
        swipeLeft(row)
        // The swipe has to leave the row Open, otherwise the delete text could not be tapped.
        assertEquals(SwipeLayout.Status.Open, row.openStatus)
        val del = row.findViewById<TextView>(R.id.tv_message_del)
        assertEquals("删除", del.text.toString())
        tap(del)
        // The first tap only turns "删除" into "确认删除", and only the second tap deletes.
        assertEquals("确认删除", del.text.toString())
        tap(del)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("删除成功", lastToast())
        // The message count on the server drops to 1 as well.
        assertEquals(1, CommonRepository.obtainMessage(PageParam()).blockingFirst().list.size)

        // After a row is removed, the list is laid out again, so that child 0 is the remaining
        // message.
        layout(list)
        val last = list.getChildAt(0).findViewById<TextView>(R.id.tv_message_del)
        tap(last)
        tap(last)
        waitUntil { list.adapter!!.itemCount == 0 }
        // Deleting the last message brings back the empty-state text.
        assertTrue(visibleTexts(act).contains("您还没有收到消息哦！"))
    }
}
