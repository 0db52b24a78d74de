/*
 * Collects a new name in a bottom sheet whose keyboard opens with it, and passes the typed text to
 * the MyListener on confirm. The dialog is its own TextWatcher on the name field: each edit
 * re-checks the text, so the confirm button is enabled only while the field is non-empty. The old
 * name is shown only as a hint, so the field starts empty and confirm starts disabled.
 */
package jb.cn.llu.android.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.utils.ChineseFilter
import jb.cn.llu.android.R

/**
 * 修改姓名的对话框
 */
class ChangeNameDialog(context: Context, oldName: String, listener: MyListener<String>) : Dialog(context, R.style.AlertDialog_style), TextWatcher {

    init {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)   //设置EditText键盘默认弹出

        setContentView(R.layout.dialog_change_name)

        val window = window!!
        window.setGravity(Gravity.BOTTOM) // 设置dialog显示在底部
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        val call = this.findViewById(R.id.tv_call) as TextView
        // Starts disabled to match the empty field; onTextChanged turns it on once text exists.
        call.isEnabled = false
        call.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()

                val name = this.findViewById(R.id.et_name) as EditText
                listener.call(name.text.toString())

                dismiss()
            }
        }

        this.findViewById<EditText>(R.id.et_name).apply {
            this.hint = oldName
            // Input passes through ChineseFilter first, then the length filter caps the text at 15
            // characters.
            filters = arrayOf(ChineseFilter(), InputFilter.LengthFilter(15))// 限制只能输入中文
        }
        this.findViewById<EditText>(R.id.et_name).addTextChangedListener(this)
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        try {
            val name = this.findViewById(R.id.et_name) as EditText
            val strName = name.text.toString()
            // Example: deleting the last character leaves an empty string, which disables confirm
            // again.
            findViewById<View>(R.id.tv_call)?.isEnabled = strName.isNotEmpty()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
