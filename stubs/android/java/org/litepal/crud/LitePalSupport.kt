// Replacement of LitePal (org.litepal): only what this app calls.
// A model stored as a row of the table named after its class; its fields are the columns.
package org.litepal.crud

import android.os.Handler
import android.os.Looper
import org.litepal.LitePal
import org.litepal.crud.callback.SaveCallback

open class LitePalSupport {

    /** Updates the rows matching conditions[0] (with the rest as its arguments), or inserts one. */
    fun saveOrUpdate(vararg conditions: String): Boolean = try {
        val db = LitePal.database()
        val table = LitePal.table(javaClass)
        val values = LitePal.values(this)
        val args = conditions.drop(1).toTypedArray()
        (conditions.isNotEmpty() && db.update(table, values, conditions[0], args) > 0) || db.insert(table, null, values) != -1L
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    fun saveOrUpdateAsync(vararg conditions: String): SaveExecutor {
        val executor = SaveExecutor()
        Thread {
            val saved = saveOrUpdate(*conditions)
            Handler(Looper.getMainLooper()).post { executor.callback?.onFinish(saved) }
        }.start()
        return executor
    }
}

class SaveExecutor {
    internal var callback: SaveCallback? = null

    fun listen(callback: SaveCallback) {
        this.callback = callback
    }
}
