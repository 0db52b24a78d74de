// Replacement of UIWidget's action sheet (com.aries.ui): only what this app calls.
// A bottom sheet (no title row: the app sets none): the items (a tap reports the position and closes the sheet),
// and a cancel row when a cancel text is set.
package com.aries.ui.widget.action.sheet

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.aries.ui.widget.BasisDialog

class UIActionSheetDialog(context: Context) : BasisDialog<UIActionSheetDialog>(context) {

    interface OnItemClickListener {
        fun onClick(dialog: BasisDialog<BasisDialog<*>>?, view: View?, position: Int)
    }

    class ListIOSBuilder(private val context: Context) {
        private val items = mutableListOf<CharSequence>()
        private var itemsColor = Color.BLACK
        private var cancel: CharSequence? = null
        private var cancelMarginTop = 0
        private var cancelColor = Color.BLACK
        private var listener: OnItemClickListener? = null

        fun addItems(@ArrayRes res: Int) = apply { items += context.resources.getTextArray(res) }
        fun setItemsTextColorResource(@ColorRes res: Int) = apply { itemsColor = ContextCompat.getColor(context, res) }
        /**
         * setTitle ignores its text, so this stub never builds a title row, unlike UIWidget's
         * builder, which shows the title above the items.
         */
        fun setTitle(text: CharSequence?) = this
        fun setCancel(@StringRes res: Int) = apply { cancel = context.getText(res) }
        fun setCancelMarginTop(px: Int) = apply { cancelMarginTop = px }
        fun setCancelTextColorResource(@ColorRes res: Int) = apply { cancelColor = ContextCompat.getColor(context, res) }
        fun setOnItemClickListener(l: OnItemClickListener) = apply { listener = l }

        @Suppress("UNCHECKED_CAST")
        fun create(): UIActionSheetDialog {
            val dialog = UIActionSheetDialog(context)
            val density = context.resources.displayMetrics.density
            fun row(text: CharSequence, color: Int, size: Float) = TextView(context).apply {
                this.text = text
                setTextColor(color)
                textSize = size
                gravity = Gravity.CENTER
                minHeight = (50 * density).toInt()
            }
            fun card() = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 12 * density }
            }
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                val pad = (10 * density).toInt()
                setPadding(pad, pad, pad, pad)
            }
            val list = card()
            items.forEachIndexed { position, text ->
                list.addView(row(text, itemsColor, 17f).apply {
                    setOnClickListener {
                        listener?.onClick(dialog as BasisDialog<BasisDialog<*>>, it, position)
                        dialog.dismiss()
                    }
                })
            }
            root.addView(list)
            cancel?.let {
                val cancelCard = card()
                cancelCard.addView(row(it, cancelColor, 17f).apply { setOnClickListener { dialog.dismiss() } })
                root.addView(cancelCard, LinearLayout.LayoutParams(-1, -2).apply { topMargin = cancelMarginTop })
            }
            dialog.setContentView(root)
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return dialog
        }
    }
}
