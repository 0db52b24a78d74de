// Replacement of LitePal (org.litepal): only what this app calls.
package org.litepal.crud.callback

fun interface SaveCallback {
    fun onFinish(success: Boolean)
}
