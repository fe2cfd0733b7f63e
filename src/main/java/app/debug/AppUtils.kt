package app.debug

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import java.util.Locale

/** Small helpers the screens share: keyboard, units, REST answers, dialogs, debug logs. */
object AppUtils {
    private const val TAG = "AppUtils"

    /** Whether the last back press found the fragment back stack empty (MainActivity). */
    @JvmStatic
    var isBackStackEmpty = false
        /**
         * Written only through setBackStackEmpty.
         */
        private set

    /** How many saved filters there are (PreferenceHelper keeps it current). */
    @JvmStatic
    var filterCount = 0
        /**
         * Written only through updateFilterCount, which stores a null count as 0.
         */
        private set

    @JvmStatic
    fun init(activity: Activity? = null) {
        // Nothing to prepare: every helper here takes what it needs as arguments.
    }

    /** Logs what started a screen (its action and extras). */
    @JvmStatic
    fun handleIntent(intent: Intent?) {
        if (intent == null) return
        Log.d(TAG, "handleIntent action=${intent.action} extras=${intent.extras?.keySet()}")
    }

    @JvmStatic
    fun setBackStackEmpty(empty: Boolean) {
        isBackStackEmpty = empty
    }

    @JvmStatic
    fun updateFilterCount(count: Int?) {
        filterCount = count ?: 0
    }

    /**
     * Uses the system display density and rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5,
     * which is 5 px.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** A coordinate as text with 6 decimals and ASCII digits ("" when there is none). */
    @JvmStatic
    fun formatCoordinate(value: Double?): String =
        if (value == null) "" else String.format(Locale.ENGLISH, "%.6f", value)

    // ── keyboard ──

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        // Falls back to the decor view when nothing has focus. With no activity or window it does
        // nothing.
        val view = activity?.currentFocus ?: activity?.window?.decorView ?: return
        hideKeyboard(view)
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        if (view == null) return
        // The as? cast means a missing service hides nothing instead of throwing.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun hideKeyboardFrom(activity: Activity?, view: View?) {
        if (activity == null || view == null) return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // ── apps and links ──

    @JvmStatic
    fun isAppInstalled(packageName: String, context: Context): Boolean = try {
        // Flag 0 asks for no details; only whether the package is found matters.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The YouTube video id in a watch, youtu.be, embed, live or shorts link; "" if none. */
    @JvmStatic
    fun getVideoId(url: String): String {
        // Any parse failure gives "".
        val uri = try { Uri.parse(url.trim()) } catch (e: Exception) { return "" }
        val host = uri.host?.lowercase(Locale.ENGLISH) ?: return ""
        val segments = uri.pathSegments ?: emptyList()
        val id = when {
            // endsWith also takes subdomains. Here the id is the first path segment:
            // youtu.be/abc123 gives abc123.
            host.endsWith("youtu.be") -> segments.firstOrNull()
            !host.contains("youtube.com") -> null
            // A v parameter takes precedence over the path, so watch?v= works on any youtube.com
            // path.
            uri.getQueryParameter("v") != null -> uri.getQueryParameter("v")
            segments.size >= 2 && segments[0] in listOf("embed", "v", "live", "shorts") -> segments[1]
            else -> null
        }
        // Only six or more letters, digits, _ or - pass as an id; anything else gives "".
        return id?.takeIf { it.matches(Regex("[A-Za-z0-9_-]{6,}")) } ?: ""
    }

    // ── REST answers ──

    /** Whether an answer says it was done (`status` "1"). */
    @JvmStatic
    fun isSuccess(json: JsonObject?): Boolean =
        try { json?.get("status")?.asString == "1" } catch (e: Exception) { false }

    /** The answer's `message` text, or "" if it has none. */
    @JvmStatic
    fun getMessage(json: JsonObject?): String =
        try { json?.get("message")?.takeUnless { it.isJsonNull }?.asString ?: "" } catch (e: Exception) { "" }

    /**
     * Another name for getMessage.
     */
    @JvmStatic
    fun getAPIResponseMessage(json: JsonObject?): String = getMessage(json)

    // ── dialogs ──

    /** Shows the answer's message; OK (or closing the dialog) then runs [onDone]. */
    @JvmStatic
    fun showDialog(activity: Activity, json: JsonObject?, onDone: () -> Unit) {
        // A finishing activity shows nothing, and then onDone never runs.
        if (activity.isFinishing) return
        // onDone hangs on dismiss, not on OK. Back or a touch outside runs it too, and it runs
        // once.
        AlertDialog.Builder(activity)
            .setMessage(getMessage(json))
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener { onDone() }
            .show()
    }

    /** Shows the answer's error message, if it has one. */
    @JvmStatic
    fun showError(activity: Activity, json: JsonObject?) {
        val message = getMessage(json)
        // A blank or missing message shows no dialog.
        if (message.isNotBlank()) showMessage(activity, message)
    }

    @JvmStatic
    fun showMessage(activity: Activity, message: String?) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    // ── debug logs ──

    @JvmStatic
    fun debugLog(value: Any?) {
        // A null value logs as "null".
        Log.d(TAG, value.toString())
    }

    @JvmStatic
    fun logJson(json: JsonObject?) {
        Log.d(TAG, json.toString())
    }

    /** Logs the name of the method that called it. */
    @JvmStatic
    fun traceCall() {
        // Frame 0 is this method; frame 1 is its caller. On a shorter stack the parts print as
        // null.
        val caller = Throwable().stackTrace.getOrNull(1)
        Log.d(TAG, "called: ${caller?.className}.${caller?.methodName}")
    }

    @JvmStatic
    fun trace(message: String?) {
        val caller = Throwable().stackTrace.getOrNull(1)
        Log.d(TAG, "${caller?.methodName}: $message")
    }
}

/** Whether an app is installed (the plain-call form of AppUtils.isAppInstalled). */
fun appInstalledOrNot(packageName: String, context: Context): Boolean =
    AppUtils.isAppInstalled(packageName, context)

/** Hides the soft keyboard from [view]'s window. */
fun hideKeyboard(view: View?) = AppUtils.hideKeyboard(view)
