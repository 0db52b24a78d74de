// Replacement of the maker's SharedPreferences delegates (zq.com.sp.demo.sp): only what this app calls.
// The common supertype: a property of an SPBase stored in its file under the property's name.
package zq.com.sp.demo.sp

import android.content.SharedPreferences
import com.zqkh.commlibrary.utilslibrary.sp.SPBase
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class SPObservable<T> : ReadWriteProperty<Any?, T> {

    protected abstract fun read(prefs: SharedPreferences, key: String): T
    protected abstract fun write(editor: SharedPreferences.Editor, key: String, value: T)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = read((thisRef as SPBase).prefs, property.name)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = (thisRef as SPBase).prefs.edit()
        write(editor, property.name, value)
        editor.apply()
    }
}
