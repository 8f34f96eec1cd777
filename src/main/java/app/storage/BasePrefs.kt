package app.storage

import android.content.Context
import android.content.SharedPreferences
import app.network.NetworkClient
import com.google.gson.reflect.TypeToken
import com.norneno.domain.App
import com.norneno.domain.offers.ErrorLogger

/**
 * One SharedPreferences file per subclass, named by [prefName]. Objects are stored as JSON written
 * with [NetworkClient.gson], so a stored object decodes the same way as the server's JSON.
 */
abstract class BasePrefs {

    /**
     * The file name must be stable and unique among subclasses. A renamed file starts empty and
     * the old values are no longer read. Two subclasses sharing a name would see, and clear(),
     * each other's keys.
     */
    abstract fun prefName(): String

    /**
     * Looked up on every access through the application context; Android keeps one instance per
     * file name, so this is cheap.
     */
    private val prefs: SharedPreferences
        get() = App.getContext().getSharedPreferences(prefName(), Context.MODE_PRIVATE)

    protected fun putString(key: String, value: String?) {
        // A null value removes the key, so a later getString returns the caller's default. apply()
        // updates the in-memory values at once and writes to disk in the background.
        prefs.edit().putString(key, value).apply()
    }

    protected fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    /**
     * Int, Long, Boolean, Float and String are stored as themselves; a Map is stored as a JSON
     * object. Any other value is stored as its JSON.
     */
    protected fun putValue(key: String, value: Any) {
        val editor = prefs.edit()
        // Each getter must match the type written here. Reading an Int key with getLong throws
        // ClassCastException. A Double falls to the JSON branch and comes back only through
        // getObject.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            else -> editor.putString(key, serialize(value))
        }
        editor.apply()
    }

    protected fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    protected fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)

    protected fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    protected fun contains(key: String): Boolean = prefs.contains(key)

    protected fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    /**
     * A null object gives a null string, which putString turns into removing the key.
     */
    protected fun serialize(obj: Any?): String? = obj?.let { NetworkClient.gson.toJson(it) }

    /**
     * Returns null when nothing is stored or the stored JSON no longer fits the class (for example
     * after a data class changed); the failure is logged.
     */
    protected fun <T> getObject(key: String, cls: Class<T>): T? {
        val json = getString(key, null) ?: return null
        // Gson's parse failures are RuntimeExceptions, so this one catch covers malformed JSON and
        // JSON of the wrong shape.
        return try {
            NetworkClient.gson.fromJson(json, cls)
        } catch (e: RuntimeException) {
            ErrorLogger.log(e)
            null
        }
    }

    /**
     * Always a new mutable map; an absent or unreadable value gives an empty one.
     */
    protected fun getMap(key: String): MutableMap<String, String> {
        val json = getString(key, null) ?: return mutableMapOf()
        return try {
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            // Gson returns null for the stored JSON literal null, and the fallback keeps the
            // result non-null.
            NetworkClient.gson.fromJson<HashMap<String, String>>(json, type) ?: mutableMapOf()
        } catch (e: RuntimeException) {
            ErrorLogger.log(e)
            mutableMapOf()
        }
    }

    open fun clear() {
        // Removes only the keys in this subclass's file.
        prefs.edit().clear().apply()
    }
}
