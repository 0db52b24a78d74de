/*
 * One activity result; isSuccess is true only for RESULT_OK.
 */
package cn.jb.ts.lib.utils.life

import android.app.Activity
import android.content.Intent

class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?) {
    val isSuccess: Boolean
        get() = resultCode == Activity.RESULT_OK
}
