// Replacement of UIWidget's dialog base (com.aries.ui): only what this app calls.
package com.aries.ui.widget

import android.app.Dialog
import android.content.Context

@Suppress("UNCHECKED_CAST")
open class BasisDialog<T>(context: Context) : Dialog(context) {

    fun setDimAmount(amount: Float): T {
        window?.setDimAmount(amount)
        return this as T
    }

    fun setAlpha(alpha: Float): T {
        window?.let { it.attributes = it.attributes.apply { this.alpha = alpha } }
        return this as T
    }
}
