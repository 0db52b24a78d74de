package jb.cn.llu.android.service

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jb.ts.lib.bean.PageParam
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

/** Jobs 26 (emergency contacts) and 32 (messages). */
@RunWith(RobolectricTestRunner::class)
class SafetyMessageTest {

    private fun rows(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount).map { i ->
        val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(i))
        list.adapter!!.bindViewHolder(holder, i)
        visibleTexts(holder.itemView).joinToString(" ")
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
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("王小明 13912345678"), rows(list))
        assertEquals("", act.findViewById<EditText>(R.id.et_contact_name).text.toString())

        list.measure(0, 0)
        list.layout(0, 0, 720, 1280)
        tap(list.getChildAt(0).findViewById(R.id.iv_contact_del))
        confirmDialog()
        waitUntil { list.adapter!!.itemCount == 0 }
        assertTrue(SafetyRepository.obtainUrgent(PageParam(1, 10)).blockingFirst().list.isEmpty())
    }

    @Test
    fun messagesOfAnOrderAreListedAndDeletedUntilTheListIsEmpty() {
        loginNewUser()
        val order = releaseOrder()
        TaxiRepository.cancelOrder(order.orderId).blockingFirst()
        val act = start(MessageActivity::class.java)
        val list = act.findViewById<RecyclerView>(R.id.rv_content)
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("管理员 您的订单已取消", "管理员 正在为您寻找顺路车主"), rows(list))

        list.measure(0, 0)
        list.layout(0, 0, 720, 1280)
        val del = list.getChildAt(0).findViewById<TextView>(R.id.tv_message_del)
        tap(del)
        assertEquals("", del.text.toString())
        tap(del)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("删除成功", lastToast())
        assertEquals(1, CommonRepository.obtainMessage(PageParam()).blockingFirst().list.size)

        list.layout(0, 0, 720, 1280)
        val last = list.getChildAt(0).findViewById<TextView>(R.id.tv_message_del)
        tap(last)
        tap(last)
        waitUntil { list.adapter!!.itemCount == 0 }
        assertTrue(visibleTexts(act).contains("您还没有收到消息哦！"))
    }
}
