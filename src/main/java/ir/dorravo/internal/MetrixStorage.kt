/*
 * Turns SharedPreferences entries into Kotlin property delegates and a self-saving list. Every get
 * reads the key again and every set writes it with apply, so the delegate caches nothing. Objects
 * and lists are stored as JSON through the shared MetrixMoshi.
 */
package ir.dorravo.internal

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Values kept in SharedPreferences, objects as Moshi's JSON, so they survive a restart.
 */
internal class MetrixStorage(context: Context, private val metrixMoshi: MetrixMoshi) {
    private val preferences = context.getSharedPreferences("metrix_storage", Context.MODE_PRIVATE)

    /**
     * Wraps a read lambda and a write lambda as a delegate. The owner and the property are
     * ignored, so the key alone identifies the value.
     */
    private fun <T> stored(read: () -> T, write: (T) -> Unit) = object : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = read()
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = write(value)
    }

    fun storedBoolean(key: String, default: Boolean) = stored(
        { preferences.getBoolean(key, default) },
        { preferences.edit().putBoolean(key, it).apply() }
    )

    fun storedInt(key: String, defaultValue: Int) = stored(
        { preferences.getInt(key, defaultValue) },
        { preferences.edit().putInt(key, it).apply() }
    )

    /**
     * getString is nullable in its signature, so the default also covers a null result.
     */
    fun storedString(key: String, default: String) = stored(
        { preferences.getString(key, default) ?: default },
        { preferences.edit().putString(key, it).apply() }
    )

    inline fun <reified T : Any> storedObject(key: String, default: T) = storedObject(key, default, T::class.java)

    fun <T : Any> storedObject(key: String, default: T, type: Class<T>): ReadWriteProperty<Any?, T> {
        // Asking for an adapter builds MetrixMoshi's lazy Moshi if it does not exist yet, so any
        // later additions are left out.
        val adapter = metrixMoshi.moshi.adapter(type)
        // A missing key or a stored JSON null gives the default. Set writes the whole object as
        // JSON.
        return stored(
            { preferences.getString(key, null)?.let { adapter.fromJson(it) } ?: default },
            { preferences.edit().putString(key, adapter.toJson(it)).apply() }
        )
    }

    fun <T : Any> createStoredList(key: String, type: Class<T>): StoredList<T> {
        val adapter: JsonAdapter<List<T>> = metrixMoshi.moshi.adapter(Types.newParameterizedType(List::class.java, type))
        // The list is read only once, here. After that it lives in memory, and preferences are
        // written but never read again.
        val items = preferences.getString(key, null)?.let { adapter.fromJson(it) }.orEmpty()
        // Each write serializes the whole list; for example, adding a fourth item rewrites all
        // four.
        return StoredList(items.toMutableList()) { preferences.edit().putString(key, adapter.toJson(it)).apply() }
    }

    /**
     * Writes itself on add, remove and clear. A change made to an element in place is written by
     * [save].
     */
    class StoredList<T>(
        private val items: MutableList<T>,
        private val write: (List<T>) -> Unit
    ) : MutableList<T> by items {

        /**
         * Call this after any change not overridden below, such as set, addAll or removeAt,
         * because those go to the inner list without saving.
         */
        fun save() = write(items)

        override fun add(element: T) = items.add(element).also { save() }

        override fun remove(element: T) = items.remove(element).also { save() }

        override fun removeAll(elements: Collection<T>) = items.removeAll(elements).also { save() }

        override fun clear() = items.clear().also { save() }

        override fun toString() = items.toString()
    }
}
