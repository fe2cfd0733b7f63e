/*
 * Small helpers: index bounds checks for collections, Unicode direction embedding for mixed Arabic
 * and Latin text, and PendingIntent flags with FLAG_MUTABLE added on Android 12 (S) and later.
 */
package nordaro

import android.app.PendingIntent
import android.os.Build

fun <T> Collection<T>.hasIndex(index: Int): Boolean {
    // True only for 0 up to size - 1; a collection of 3 accepts 0, 1 and 2 and rejects -1 and 3.
    return index >= 0 && index < size
}

/**
 * The extension and this function would both compile to a static hasIndex(Collection, int), so
 * this one is renamed for Java callers.
 */
@JvmName("hasIndexOf")
fun <T> hasIndex(collection: Collection<T>, index: Int) = collection.hasIndex(index)

/**
 * Left-to-right embedding (U+202A), e.g. for "-05" inside Arabic text.
 */
fun String.ltrEmbed(): String {
    return "\u202A${this}\u202A"
}

/**
 * Right-to-left embedding (U+202B).
 */
fun rtlEmbed(text: String): String {
    return "\u202B${text}\u202B"
}

fun pFlagMutable(flags: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags or PendingIntent.FLAG_MUTABLE else flags
}
