// Replacement of Android-PickerView's wheel (com.contrarywind): only what this app calls.
package com.contrarywind.listener

fun interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
