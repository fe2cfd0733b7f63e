package app.util

/** Null-safe text checks. */
object StringUtils {
    /** Whether [text] contains [search]; false when either is null. */
    @JvmStatic
    fun contains(text: CharSequence?, search: CharSequence?): Boolean =
        text != null && search != null && text.contains(search)
}
