package nordaro

import android.content.Context
import android.content.SharedPreferences

/**
 * The watch's settings, kept in one SharedPreferences file.
 */
object Pref {

    /**
     * Looked up on every access, so AppApplication.instance must be set before the first call.
     */
    private val prefs: SharedPreferences
        get() = AppApplication.instance.getSharedPreferences("nordaro", Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) {
        // apply() writes to disk in the background, but reads in this process see the new value at
        // once.
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    /**
     * The selected area's correction in seconds, sent by the phone.
     */
    fun setOffsetSeconds(seconds: Int) {
        prefs.edit().putInt("offsetSeconds", seconds).apply()
    }

    /**
     * Until the phone sends a value this is 0, so the table times are used unchanged.
     */
    fun getOffsetSeconds(): Int = prefs.getInt("offsetSeconds", 0)
}
