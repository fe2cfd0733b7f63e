/*
 * Keeps one lazily created SharedPreferences and one Editor for the app's private preferences
 * file, opened through AppApplication.instance, plus extension helpers that read and save through
 * them. The extension receivers are ignored, so every helper works on the cached instance. A
 * selected location is saved as three keys and is returned only when its name is present.
 */
package app.debug

import android.content.Context
import android.content.SharedPreferences
import com.ems.masaajidalkuwait.application.AppApplication

private val PREFS_NAME: String
    get() {
        return "com.ems.masaajidalkuwait"
    }

private var prefs: SharedPreferences? = null
fun getPrefs(): SharedPreferences {
    if (prefs == null) {
        prefs = AppApplication.instance.getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE
        )
    }
    return prefs!!
}

private var editor: SharedPreferences.Editor? = null
fun getEditor(): SharedPreferences.Editor {
    if (editor == null) {
        editor = app.debug.getPrefs().edit()
    }
    return editor!!
}

fun SharedPreferences.getString2(prefName: String): String? {
    return app.debug.getPrefs().getString(prefName, null)
}

fun SharedPreferences.getBoolean2(prefName: String): Boolean {
    return app.debug.getPrefs().getBoolean(prefName, false)
}

fun SharedPreferences.getSelectedLocation(): Triple<Int, String, Int>? {
    val pref = app.debug.getPrefs()
    val pos = pref.getInt("__SELECTED_LOCATION_POS", 0)
    val name = pref.getString("__SELECTED_LOCATION_NAME", null)
    val offset = pref.getInt("__SELECTED_LOCATION_OFFSET", 0)

    return if (name != null) {
        Triple(pos, name, offset)
    } else null

}


fun SharedPreferences.Editor.saveSelectedLocation(pos: Int, name: String?, offset: Int) {
    val editor = app.debug.getEditor()
    editor.putInt("__SELECTED_LOCATION_POS", pos)
    // Saving a null name removes that key, so getSelectedLocation then returns null.
    editor.putString("__SELECTED_LOCATION_NAME", name)
    editor.putInt("__SELECTED_LOCATION_OFFSET", offset)
    editor.commit()
}
