// Replacement of LitePal (org.litepal): only what this app calls.
// Rows live in SQLite (litepal.db) through Android's SQLiteDatabase; a table per model class, made
// from its fields on first use; values always go in as SQL parameters.
package org.litepal

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.lang.reflect.Field
import java.lang.reflect.Modifier

object LitePal {

    @SuppressLint("StaticFieldLeak")
    private lateinit var context: Context
    private var db: SQLiteDatabase? = null
    private val tables = HashSet<String>()

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun order(column: String) = FluentQuery().order(column)

    /**
     * The file name is fixed here, while LitePal takes the database name and version from
     * litepal.xml in assets.
     */
    @Synchronized
    internal fun database(): SQLiteDatabase =
            db ?: context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null).also { db = it }

    internal fun fields(clazz: Class<*>): List<Field> = clazz.declaredFields
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .onEach { it.isAccessible = true }

    @Synchronized
    internal fun table(clazz: Class<*>): String {
        val name = clazz.simpleName.lowercase()
        if (tables.add(name)) {
            val columns = fields(clazz).joinToString("") { f ->
                val type = when (f.type) {
                    String::class.java -> "TEXT"
                    Double::class.javaObjectType, Double::class.javaPrimitiveType,
                    Float::class.javaObjectType, Float::class.javaPrimitiveType -> "REAL"
                    else -> "INTEGER"
                }
                ", ${f.name} $type"
            }
            // An existing table is never altered, so a field added to a model gets no column,
            // unlike LitePal, which upgrades the schema when the version rises.
            database().execSQL("CREATE TABLE IF NOT EXISTS $name (id INTEGER PRIMARY KEY AUTOINCREMENT$columns)")
        }
        return name
    }

    internal fun values(model: Any) = ContentValues().apply {
        fields(model.javaClass).forEach { f ->
            when (val v = f.get(model)) {
                null -> putNull(f.name)
                is String -> put(f.name, v)
                is Int -> put(f.name, v)
                is Long -> put(f.name, v)
                is Double -> put(f.name, v)
                is Float -> put(f.name, v)
                is Boolean -> put(f.name, v)
                else -> put(f.name, v.toString())
            }
        }
    }

    internal fun <T> read(clazz: Class<T>, c: Cursor): T {
        val model = clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        fields(clazz).forEach { f ->
            val i = c.getColumnIndex(f.name)
            if (i < 0 || c.isNull(i)) return@forEach
            f.set(model, when (f.type) {
                String::class.java -> c.getString(i)
                Int::class.javaObjectType, Int::class.javaPrimitiveType -> c.getInt(i)
                Long::class.javaObjectType, Long::class.javaPrimitiveType -> c.getLong(i)
                Double::class.javaObjectType, Double::class.javaPrimitiveType -> c.getDouble(i)
                Float::class.javaObjectType, Float::class.javaPrimitiveType -> c.getFloat(i)
                Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType -> c.getInt(i) != 0
                else -> return@forEach
            })
        }
        return model
    }
}

class FluentQuery internal constructor() {
    private var where: String? = null
    private var args: Array<String>? = null
    private var orderBy: String? = null
    private var limit: String? = null

    fun order(column: String) = apply { orderBy = column }

    /** conditions[0] is the WHERE clause, the rest its arguments. */
    fun where(vararg conditions: String) = apply {
        where = conditions.firstOrNull()
        args = conditions.drop(1).toTypedArray()
    }

    fun limit(value: Int) = apply { limit = value.toString() }

    fun <T> find(clazz: Class<T>): List<T> {
        val table = LitePal.table(clazz)
        LitePal.database().query(table, null, where, args, null, null, orderBy, limit).use { c ->
            val list = ArrayList<T>()
            while (c.moveToNext()) list += LitePal.read(clazz, c)
            return list
        }
    }
}
