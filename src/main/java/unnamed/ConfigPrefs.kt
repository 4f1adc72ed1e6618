/*
 * Wraps the private config preferences. init must run before any read, and App calls it at
 * startup.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

object ConfigPrefs {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE)
    }

    fun getString(key: String, default: String) = prefs.getString(key, default) ?: default
}
