// Replacement of the maker's SharedPreferences delegates (zq.com.sp.demo.sp): only what this app calls.
// An object stored as JSON (Gson); null removes it. The Boolean argument's meaning is not visible
// from the app, so it is accepted and not used.
package zq.com.sp.demo.sp

import android.content.SharedPreferences
import com.google.gson.Gson

class AnyObservable<T>(private val clazz: Class<T>, @Suppress("UNUSED_PARAMETER") flag: Boolean) : SPObservable<T?>() {
    override fun read(prefs: SharedPreferences, key: String): T? =
            prefs.getString(key, null)?.let { Gson().fromJson(it, clazz) }

    override fun write(editor: SharedPreferences.Editor, key: String, value: T?) {
        if (value == null) editor.remove(key) else editor.putString(key, Gson().toJson(value))
    }
}
