/*
 * Shows bottom action sheets for choosing between taking a photo and picking an image, plus a
 * police-call dialog. Both sheet builders read their item labels from
 * R.array.arrays_select_resource, so that array's order decides which callback each row triggers.
 * Callers pass lambdas that run when the matching item is tapped. The sheets keep no state between
 * calls.
 */
package jb.cn.llu.android.utils

import android.app.Activity
import android.content.Context
import android.view.View

import cn.jb.ts.lib.utils.DensityUtils

import com.aries.ui.widget.BasisDialog
import com.aries.ui.widget.action.sheet.UIActionSheetDialog

import jb.cn.llu.android.R
import jb.cn.llu.android.dialog.CallPoliceDialog
import jb.cn.llu.android.dialog.MyListener

object AlertHelper {

    /**
     * 选择上传方式
     */
    fun showSelectResource(mContext: Activity, onTakePhoto: () -> Unit, onSelectImg: () -> Unit) {
        // Unlike showSelect, this sheet sets a cancel label from R.string.cancel and a 16 dp gap
        // above it.
        UIActionSheetDialog.ListIOSBuilder(mContext)
                .addItems(R.array.arrays_select_resource)
                .setItemsTextColorResource(R.color.text_minor)
                .setTitle(null)
                .setCancel(R.string.cancel)
                .setCancelMarginTop(DensityUtils.dip2px(16f))
                .setCancelTextColorResource(R.color.text_minor)
                .setOnItemClickListener(object : UIActionSheetDialog.OnItemClickListener {
                    override fun onClick(dialog: BasisDialog<BasisDialog<*>>?, view: View?, position: Int) {
                        // Position 0 runs onTakePhoto and position 1 runs onSelectImg. Any other
                        // position, if the array holds more items, does nothing.
                        when (position) {
                            0 -> {
                                onTakePhoto()
                            }
                            1 -> {
                                onSelectImg()
                            }
                        }
                    }
                })
                .create()
                .setDimAmount(0.6f)
                .setAlpha(1f)
                .show()
    }

    /**
     * 选择照片来源
     */
    fun showSelect(mContext: Activity, onTakePhoto: () -> Unit, onSelectImg: () -> Unit) {
        UIActionSheetDialog.ListIOSBuilder(mContext)
                .addItems(R.array.arrays_select_resource)
                .setItemsTextColorResource(R.color.text_minor)
                .setTitle(null)
                .setCancelMarginTop(DensityUtils.dip2px(4f))
                .setCancelTextColorResource(R.color.text_minor)
                .setOnItemClickListener(object : UIActionSheetDialog.OnItemClickListener {
                    override fun onClick(dialog: BasisDialog<BasisDialog<*>>?, view: View?, position: Int) {
                        when (position) {
                            0 -> {
                                onTakePhoto()
                            }
                            1 -> {
                                onSelectImg()
                            }
                        }
                    }
                })
                .create()
                .setDimAmount(0.6f)
                .setAlpha(1f)
                .show()
    }


    /**
     * 拨打报警电话
     */
    fun showAlert(context: Context, message: String, runOK: (String) -> Unit) {
        // The listener forwards whatever string the dialog reports to runOK unchanged, and message
        // is passed straight to the dialog.
        val dialog = CallPoliceDialog(context, message, "", object : MyListener<String> {
            override fun call(t: String) {
                runOK(t)
            }
        })
        dialog.show()
    }
}
