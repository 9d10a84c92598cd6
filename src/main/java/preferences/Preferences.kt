/*
 * Every call reads or writes one private SharedPreferences file named after the package. The many
 * accessors are aliases that all go through prefs, getBoolean and putBoolean.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's UI settings and flags, all in one SharedPreferences file (cleared by the splash
 * reset). Java callers use `Preferences.INSTANCE`.
 */
object Preferences {
    private const val FILE_SUFFIX = "_preferences"

    /** Kept for callers that write through `Preferences.store`; it is this object. */
    @JvmField
    val store: Preferences = this

    /**
     * For package a.b the file is a.b_preferences; MODE_PRIVATE keeps it to this app.
     */
    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + FILE_SUFFIX, Context.MODE_PRIVATE)

    fun getSharedPreferences(context: Context): SharedPreferences = prefs(context)

    fun getPreferences(context: Context): SharedPreferences = prefs(context)

    /** False for a key never stored. */
    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    /** Whether the flag has been stored as true. */
    fun isSet(context: Context, key: String): Boolean = getBoolean(context, key)

    /** Whether the permission request recorded under the key has been made. */
    fun hasBeenRequested(context: Context, key: String): Boolean = getBoolean(context, key)

    /** A copy of the stored set (SharedPreferences' own set must not be changed), or null. */
    fun getStringSet(context: Context, key: String): MutableSet<String>? =
        prefs(context).getStringSet(key, null)?.toMutableSet()

    /**
     * apply() changes the in-memory value at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    fun putBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    fun setBoolean(context: Context, key: String, value: Boolean) = putBoolean(context, key, value)

    fun putInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    /**
     * Passing null removes the key, as SharedPreferences.Editor.putString does.
     */
    fun putString(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }
}
