/*
 * Extends the platform AlertDialog with overloads that set the message, the negative button or the
 * positive button from a string resource, resolved through the dialog's own context, or from a
 * text. Each button overload ends in setButton with the matching button constant, so a later call
 * for the same button replaces the earlier one.
 */
package cn.jb.ts.lib.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import androidx.annotation.StringRes

/**
 * The alert dialog of DialogUtils; buttons take either a text or a string resource.
 */
class ZqkhDialog(act: Activity) : AlertDialog(act) {

    fun setMessage(@StringRes id: Int) = setMessage(context.getString(id))

    fun setNegativeButton(text: CharSequence, l: DialogInterface.OnClickListener?) = setButton(BUTTON_NEGATIVE, text, l)

    fun setNegativeButton(@StringRes id: Int, l: DialogInterface.OnClickListener?) = setNegativeButton(context.getString(id), l)

    fun setPositiveButton(text: CharSequence, l: DialogInterface.OnClickListener?) = setButton(BUTTON_POSITIVE, text, l)

    fun setPositiveButton(@StringRes id: Int, l: DialogInterface.OnClickListener?) = setPositiveButton(context.getString(id), l)
}
