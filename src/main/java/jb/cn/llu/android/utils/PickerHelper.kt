/*
 * Shows a one-column options picker filled from a list of strings, placed inside a given parent
 * view rather than in a dialog, and reports the chosen entry through OnSelectCallback. A custom
 * layout supplies a finish button, which commits the selection, and a cancel icon, which only
 * closes the picker. The picker is returned already showing, so the caller can keep it and dismiss
 * it later.
 */
package jb.cn.llu.android.utils

import android.content.Context
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.jb.ts.lib.utils.ContextUtils
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import jb.cn.llu.android.R

object PickerHelper {

    fun showSexPicker(
        context: Context,
        list: List<String>,
        parent: ViewGroup,
        listener: OnSelectCallback<String>
    ): OptionsPickerView<String> {
        // The picker is declared nullable and assigned in a separate step because the click
        // listeners below capture this variable while the builder is still constructing it. By the
        // time a click happens, it holds the built picker.
        var sexPicker: OptionsPickerView<String>? = null
        sexPicker = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(
                options1: Int,
                option2: Int,
                options3: Int,
                v: View?
            ) {
                // 返回的分别是三个级别的选中位置
                val label: String = list[options1]
                // Only the first-level position matters for a single column, so options1 indexes
                // list directly: choosing index 1 of [a, b] calls onSelect(1, "b").
                listener.onSelect(options1, label)
            }
        })
            .setLayoutRes(R.layout.layout_age_picker, object: CustomListener{
                override fun customLayout(v: View?) {
                    v?.let {
                        val tvSubmit = v.findViewById<TextView>(R.id.tv_finish)
                        val ivCancel = v.findViewById<ImageView>(R.id.iv_cancel)
                        val viewLine = v.findViewById<View>(R.id.view_line)

                        tvSubmit.setOnClickListener(object: View.OnClickListener{
                            override fun onClick(v: View?) {
                                // returnData sends the current wheel position to the
                                // OnOptionsSelectListener above, so the callback fires before the
                                // picker is dismissed.
                                sexPicker?.returnData()
                                sexPicker?.dismiss()
                            }
                        })
                        if (viewLine.visibility == View.VISIBLE) {
                            viewLine.visibility = View.GONE
                        }
                        val paint: TextPaint = tvSubmit.paint
                        // Fake bold makes the finish label bold through the paint alone, without
                        // needing a bold typeface.
                        paint.isFakeBoldText = true

                        ivCancel.setOnClickListener(object: View.OnClickListener{
                            override fun onClick(v: View?) {
                                sexPicker?.dismiss()
                            }
                        })
                    }
                }
            })
            .setOutSideCancelable(true)
            .isDialog(false)
            .setDecorView(parent)
            .setDividerColor(ContextUtils.getContext().resources.getColor(R.color.translucent_real))
            .setContentTextSize(18)
            .setOutSideColor(Int.MIN_VALUE)
            .setLineSpacingMultiplier(1.5f)
            .build<String>()

        // The list becomes the only wheel column, and it is loaded after build because the builder
        // sets only appearance and listeners.
        sexPicker.setPicker(list)

        sexPicker.show()

        sexPicker.getDialog()
        return sexPicker
    }

    /**
     * Receives the selected position and its value. showSexPicker passes the list element even
     * though data is typed nullable.
     */
    interface OnSelectCallback<T> {
        fun onSelect(
            position: Int,
            data: T?
        )
    }
}
