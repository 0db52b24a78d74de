// Replacement of Android-PickerView (com.bigkoo.pickerview): only what this app calls.
package com.bigkoo.pickerview.listener

import android.view.View

interface CustomListener {
    fun customLayout(v: View?)
}
