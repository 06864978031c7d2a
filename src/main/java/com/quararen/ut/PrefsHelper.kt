/*
 * Wraps one named SharedPreferences file with typed getters and setters that fall back to
 * defaults. The string helpers return empty instead of null. Every write uses apply, so it is
 * queued to disk asynchronously.
 */
package com.quararen.ut

import android.content.Context
import android.content.SharedPreferences

/** One preference file: typed get/put with defaults, and the string pair that the Java callers use. */
class PrefsHelper private constructor(private val sp: SharedPreferences) {

    fun put(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun put(key: String, value: Long) = sp.edit().putLong(key, value).apply()
    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    /**
     * Passing null to putString removes the key, so get(key) then returns null and getString(key)
     * returns an empty string.
     */
    fun put(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun get(key: String, default: Int): Int = sp.getInt(key, default)
    fun get(key: String, default: Long): Long = sp.getLong(key, default)
    fun get(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)
    /**
     * The elvis covers a null returned for a missing or removed key.
     */
    fun get(key: String, default: String): String = sp.getString(key, default) ?: default
    fun get(key: String): String? = sp.getString(key, null)

    /**
     * An empty string stands in for a missing key.
     */
    fun getString(key: String): String = get(key, "")
    fun putString(key: String, value: String?) = put(key, value)

    /**
     * Removes every key in this file, not only those written through this helper.
     */
    fun clear() = sp.edit().clear().apply()

    companion object {
        // Each call creates a new wrapper over that file. AppContext.init must have run first, or
        // the lateinit context throws.
        @JvmStatic
        fun prefs(name: String) = PrefsHelper(AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE))

        @JvmStatic
        fun getInstance(name: String) = prefs(name)
    }
}
