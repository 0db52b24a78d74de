// Replacement of the maker's SharedPreferences delegates (zq.com.sp.demo.sp): only what this app calls.
// The common supertype: a property of an SPBase stored in its file under the property's name.
package zq.com.sp.demo.sp

import android.content.SharedPreferences
import com.zqkh.commlibrary.utilslibrary.sp.SPBase
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class SPObservable<T> : ReadWriteProperty<Any?, T> {

    private var loaded = false
    private var value: T? = null

    protected abstract fun read(prefs: SharedPreferences, key: String): T
    protected abstract fun write(editor: SharedPreferences.Editor, key: String, value: T)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (!loaded) {
            value = read((thisRef as SPBase).prefs, property.name)
            loaded = true
        }
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        loaded = true
        val editor = (thisRef as SPBase).prefs.edit()
        write(editor, property.name, value)
        editor.apply()
    }

    fun reset() {
        loaded = false
        value = null
    }
}
