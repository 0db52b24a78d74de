// Replacement of Android-PickerView (com.bigkoo.pickerview): only what this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(val context: Context, val listener: OnOptionsSelectListener) {
    var layoutRes = 0
    var customListener: CustomListener? = null
    var cancelable = true
    var parentView: ViewGroup? = null
    var divider: Int? = null
    var textSize = 18
    var maskColor = 0
    var lineSpacing = 1.6f

    fun setLayoutRes(@LayoutRes res: Int, listener: CustomListener) = apply { layoutRes = res; customListener = listener }
    fun setOutSideCancelable(outSide: Boolean) = apply { cancelable = outSide }
    fun isDialog(dialog: Boolean) = this
    fun setDecorView(view: ViewGroup) = apply { parentView = view }
    fun setDividerColor(color: Int) = apply { divider = color }
    fun setContentTextSize(size: Int) = apply { textSize = size }
    fun setOutSideColor(color: Int) = apply { maskColor = color }
    fun setLineSpacingMultiplier(multiplier: Float) = apply { lineSpacing = multiplier }
    fun <T> build() = OptionsPickerView<T>(this)
}
