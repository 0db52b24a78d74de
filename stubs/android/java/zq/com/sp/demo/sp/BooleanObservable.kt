// Replacement of the maker's SharedPreferences delegates (zq.com.sp.demo.sp): only what this app calls.
package zq.com.sp.demo.sp

import android.content.SharedPreferences

class BooleanObservable(private val def: Boolean) : SPObservable<Boolean>() {
    override fun read(prefs: SharedPreferences, key: String) = prefs.getBoolean(key, def)
    override fun write(editor: SharedPreferences.Editor, key: String, value: Boolean) {
        editor.putBoolean(key, value)
    }
}
