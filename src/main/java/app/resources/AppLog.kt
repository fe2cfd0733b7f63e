package app.resources

import android.util.Log

/** The app's debug log: every form writes one line to logcat at debug level. */
object AppLog {
    @JvmStatic
    fun log(tag: String?, msg: String?) {
        // A null message is written as the text "null".
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) = log(tag, msg)

    @JvmStatic
    fun debug(tag: String?, msg: String?) = log(tag, msg)

    @JvmStatic
    fun logInfo(tag: String?, msg: String?) {
        // Info level, unlike the other forms.
        Log.i(tag, msg ?: "null")
    }
}

/** The plain-call form of AppLog.log. */
fun log(tag: String?, msg: String?) = AppLog.log(tag, msg)
