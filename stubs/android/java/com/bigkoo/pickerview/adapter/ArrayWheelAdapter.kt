// Replacement of Android-PickerView (com.bigkoo.pickerview): only what this app calls.
package com.bigkoo.pickerview.adapter

class ArrayWheelAdapter<T>(val items: List<T>) {
    val itemsCount: Int get() = items.size
    fun getItem(index: Int): T = items[index]
}
