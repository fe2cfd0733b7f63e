/*
 * Formats Hijri and Gregorian dates and clock times for Arabic display, converts Arabic-Indic and
 * Persian digits to ASCII, and replaces English AM/PM with Arabic letters. formatTime,
 * localizeAmPm and setTimeWithAmPm wrap their result with the bidirectional control characters
 * declared further down. The TextView helpers then split that text or restyle parts of it with
 * spans. Below API 28 they use ArabicTypefaceSpan, because TypefaceSpan cannot take a Typeface
 * object there. The remaining functions are independent view, intent, logging, JSON and
 * PendingIntent helpers that share no state.
 */
package app.arabic

import android.app.Activity
import android.app.PendingIntent
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.debug.hideKeyboard
import app.resources.AppLog
import com.ems.masaajidalkuwait.R
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import com.google.gson.JsonObject

/**
 * A null calendar gives an empty string. Otherwise the result is the Hijri year in ar-KW number
 * formatting with a leading space. Grouping is off, so a four-digit year has no thousands
 * separator.
 */
fun UmmalquraCalendar?.formatYear(): String {
    if (this == null) return ""
    val formatter = NumberFormat.getInstance(Locale("ar", "KW")).apply {
        isGroupingUsed = false
    }
    return " " + formatter.format(get(Calendar.YEAR))
}

/**
 * Works the same way as formatYear but for the Hijri day of the month, so day 7 becomes a space
 * followed by 7 in the ar-KW locale's digits.
 */
fun UmmalquraCalendar?.formatDayOfMonth(): String {
    if (this == null) return ""
    val formatter = NumberFormat.getInstance(Locale("ar", "KW")).apply {
        isGroupingUsed = false
    }
    return " " + formatter.format(get(Calendar.DAY_OF_MONTH))
}

fun UmmalquraCalendar?.formatWeekday(): String {
    if (this == null) return ""
    val arabicLocale = Locale("ar", "KW")
    NumberFormat.getInstance(arabicLocale).apply { isGroupingUsed = false }

    // The weekday name comes from the calendar's own display name in ar-KW, with a leading space
    // like the other single-field formatters.
    return " " + getDisplayName(
        Calendar.DAY_OF_WEEK,
        Calendar.LONG,
        arabicLocale
    )
}

fun UmmalquraCalendar?.formatMonthName(): String {
    if (this == null) return ""
    val formatter = NumberFormat.getInstance(Locale("ar", "KW")).apply {
        isGroupingUsed = false
    }
    // The month name is looked up with the plain Arabic locale and has no leading space, unlike
    // the formatters above. If getDisplayName returns null, toString turns it into the text
    // "null".
    val monthName: String? = getDisplayName(Calendar.MONTH, Calendar.LONG, Locale("ar"))
    return monthName.toString()
}

/**
 * Builds one line from weekday, day, month and year, in that order, followed by the Hijri era
 * suffix. Numbers go through the grouping-free ar-KW formatter, and the whole string is padded
 * with spaces on both sides.
 */
fun formatFullArabicDate(
    hijri: UmmalquraCalendar?
): String {
    if (hijri == null) return  ""

    val arabicLocale = Locale("ar", "KW")
    val numberFormat = NumberFormat.getInstance(arabicLocale).apply {
        isGroupingUsed = false
    }

    val weekday = hijri.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, arabicLocale)
    val day = hijri.get(Calendar.DAY_OF_MONTH)
    val month = hijri.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale("ar"))
    val year = hijri.get(Calendar.YEAR)

    val dayStr = numberFormat.format(day)
    val yearStr = numberFormat.format(year)

    return " $weekday،  $dayStr $month $yearStr هـ "
}

fun formatDateEnglish(miladi: Calendar?): String {
    // A time of zero or earlier is treated as unset and gives an empty string, just like a null
    // calendar.
    if (miladi == null || miladi.timeInMillis < 1) return ""
    return try {
        // The output is the English weekday, a two-digit day, the full month name and a four-digit
        // year, with hyphens between the date parts. Any formatting exception also gives an empty
        // string.
        val formatter = java.text.SimpleDateFormat(
            "EEEE dd-MMMM-yyyy", Locale.ENGLISH
        )
        formatter.format(miladi.time)
    } catch (e: Exception) {
        ""
    }
}

fun formatTime(cal: Calendar, format: String = "hh:mm a"): String {
    // Formatting with Locale.US keeps ASCII digits and the English AM/PM markers, which the
    // replacements below rely on. Uppercasing first lets lowercase markers match as well. For
    // example, 14:05 with the default pattern becomes "02:05 PM", then "02:05 م" wrapped in an RTL
    // embedding.
    val dateFormat = SimpleDateFormat(format, Locale.US)
    val text = dateFormat.format(cal.time).uppercase(Locale.getDefault())

    return text
        .replace("AM", "ص")
        .replace("A.M", "ص")
        .replace("PM", "م")
        .replace("P.M", "م")
        .toRtlString()
}

fun String?.toWesternDigits(): String {
    // Null, empty and whitespace-only input all give an empty string. Any other text keeps all
    // characters that are not digits unchanged.
    if (this.isNullOrBlank()) return ""

    var out: String = this

    // Arabic-Indic digits
    out = out.replace("١", "1")
    out = out.replace("٢", "2")
    out = out.replace("٣", "3")
    out = out.replace("٤", "4")
    out = out.replace("٥", "5")
    out = out.replace("٦", "6")
    out = out.replace("٧", "7")
    out = out.replace("٨", "8")
    out = out.replace("٩", "9")
    out = out.replace("٠", "0")

    // Persian/Urdu digits
    out = out.replace("۱", "1")
    out = out.replace("۲", "2")
    out = out.replace("۳", "3")
    out = out.replace("۴", "4")
    out = out.replace("۵", "5")
    out = out.replace("۶", "6")
    out = out.replace("۷", "7")
    out = out.replace("۸", "8")
    out = out.replace("۹", "9")
    out = out.replace("۰", "0")

    return out
}

val defaultMapZoom = 7.8692484f

/**
 * Does the same AM/PM replacement and RTL wrapping as formatTime but on text that is already
 * formatted. Null input stays null.
 */
fun String?.localizeAmPm(): String? {
    return this?.uppercase(Locale.getDefault())
        ?.replace("AM", "ص")
        ?.replace("A.M", "ص")
        ?.replace("PM", "م")
        ?.replace("P.M", "م")
        ?.toRtlString()
}

/**
 * Wraps the text in an RLE embedding closed by PDF, so the text after it is laid out as before.
 */
fun String.toRtlString(): String {
    return "$rtlEmbedStart${this}$rtlEmbedEnd"  //RTL embedding
}

/**
 * Places a right-to-left mark on both sides instead of an embedding, so there is no PDF to close
 * and the neighbouring text's direction is not nested.
 */
fun String.toRtlTextMark(): String {
    return "$rlm${this}$rlm"
}

/**
 * Wraps the text in an LRE embedding closed by PDF.
 */
fun String.toLtrString(): String {
    return "$ltrEmbedStart${this}$popDirectional"
}



val defaultMapLatitude = 29.331715268553413
val defaultMapLongitude = 47.53791019320489




/**
 * rtlEmbedEnd and popDirectional hold the same PDF code point. Each opening embedding above must
 * be followed by exactly one of them.
 */
val rtlEmbedStart = String(Character.toChars(0x202B))      // RLE
private val rlm = String(Character.toChars(0x200F))   // RLM
val ltrEmbedStart = String(Character.toChars(0x202A))      // LRE
val popDirectional = String(Character.toChars(0x202C))     // PDF
private val rtlEmbedEnd = String(Character.toChars(0x202C))      // PDF

/**
 * Checks bounds without throwing. For a size of 3, indices 0 to 2 give true, while 3 and -1 give
 * false.
 */
fun <T> Collection<T>.hasIndex(index: Int): Boolean {
    return index >= 0 && index < size
}


/**
 * Passing this group as the parent lets the layout's layout parameters resolve. With the default
 * false, the inflated view is returned without being added to the group.
 */
fun ViewGroup.inflateView(layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}


/**
 * Gives false for a null activity, a null intent or a missing key. Only a stored true value gives
 * true.
 */
fun Activity?.readBooleanExtra(key: String): Boolean {
    return this != null && this.intent != null && this.intent.hasExtra(key)
            && this.intent.getBooleanExtra(key, false)
}

fun logValue(key: String,value:String){
    AppLog.log(key,value)
}

/**
 * Prints the stack trace and then records the throwable with Crashlytics. Any exception from
 * Crashlytics is swallowed, so reporting never throws to the caller. A null throwable is only
 * logged.
 */
fun reportException(e: Throwable?) {
    if (e != null) {
        e.printStackTrace()
        try {
            FirebaseCrashlytics.getInstance().recordException(e)
        }catch (ex:Exception){}
    } else {
        AppLog.log("logExceptionAndReport", "Exception null")
    }
}

fun TextView?.setStyledTime(time: String?) {
    if (time.isNullOrBlank()) {
        this?.text = ""
        return
    }

    // localizeAmPm cannot return null here, because blank input has already returned. The label
    // starts with the RLE character, so the indices below count it.
    val label = time.localizeAmPm()!!

    val amIndex = label.indexOf('ص')
    val pmIndex = label.indexOf('م')
    // The AM letter is checked first. If neither letter is found, the index stays at -1, the range
    // check fails, and the label is shown without extra spans.
    val amPmIndex = when {
        amIndex != -1 -> amIndex
        pmIndex != -1 -> pmIndex
        else -> -1
    }

    if (this != null) {
        val spannable = SpannableString(label)

        // Only the single marker character gets a bold light-Arabic typeface and is shrunk to 75%
        // size. For example, for "02:05 م" inside the embedding, only the last letter is styled.
        if (amPmIndex in label.indices) {
            val customTypeface =
                Typeface.create(ResourcesCompat.getFont(this.context!!,
                    R.font.helvetica_neue_lt_arabic_45_light), Typeface.BOLD)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                spannable.setSpan(
                    TypefaceSpan(customTypeface),
                    amPmIndex, amPmIndex + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                spannable.setSpan(
                    ArabicTypefaceSpan(customTypeface),
                    amPmIndex, amPmIndex + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            spannable.setSpan(
                RelativeSizeSpan(0.75f),
                amPmIndex, amPmIndex + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        this.text = spannable
    }
}
 fun TextView?.setTimeWithAmPm(
    time: String?,
    amPmTextView: TextView
) {
    if (time.isNullOrBlank()) {
        this?.text = ""
        amPmTextView.text = ""
        return
    }

    // Uses the same AM/PM replacement as localizeAmPm, written out inline.
    val label = time.toString().uppercase(Locale.getDefault())
        .replace("AM", "ص")
        .replace("A.M", "ص")
        .replace("PM", "م")
        .replace("P.M", "م")
        .toRtlString()

    // If neither marker is present the index is the label's end: all of it is the time and the
    // AM/PM view is left blank.
    val amIndex = label.indexOf('ص')
    val pmIndex = label.indexOf('م')
    val amPmIndex = when {
        amIndex != -1 -> amIndex
        pmIndex != -1 -> pmIndex
        else -> label.length
    }

    // Set time part (before AM/PM)
    this?.text = label.substring(0, amPmIndex)

    // Set AM/PM in separate view
    val amPmText = label.substring(amPmIndex).take(1)
    amPmTextView.text = amPmText

}

fun EditText.onDone(function: () -> Unit) {
    // Search, Done and Next IME actions, as well as an Enter key-down event, all count as done.
    // The keyboard is hidden before the callback runs. Returning true consumes the event, and
    // false leaves it to the default handling.
    setOnEditorActionListener { _, actionId, event ->
        val isDoneAction = actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)

        if (isDoneAction) {
            hideKeyboard(this)
            function()
            true
        } else {
            false
        }
    }
}

/**
 * Removes spaces and unifies Arabic letter variants (alef, hamza, yeh, waw)
 */
fun String.normalizeArabic(): String {
    // Spaces are removed and letter variants are folded, so strings can be compared loosely. For
    // example, "إسلام" becomes "اسلام". The two-character sequence is collapsed before yeh is
    // mapped, so this step only sees pairs already written with the first letter.
    return this.replace(" ", "")
        .replace("أ", "ا")
        .replace("إ", "ا")
        .replace("آ", "ا")
        .replace("ء", "ا")
        .replace("\u0649\u0626", "\u0649")
        .replace("ي", "ى")
        .replace("ؤ", "و")
}

fun applyDigitFonts(textView: TextView?): Any? {
    // Returns an empty string for a null view, null text or blank text. Otherwise it sets the
    // styled text on the view and returns the same SpannableString.
    val originalText = textView?.text?.toString()?.trim() ?: return ""
    if (originalText.isBlank()) return ""
    val digits = charArrayOf(
        '٠','١','٢','٣','٤','٥','٦','٧','٨','٩'
    )

    val ranges = mutableListOf<Pair<Int, Int>>()
    var start = -1
    var end = -1

    // ranges of consecutive Arabic-Indic digits
    originalText.forEachIndexed { index, char->
        AppLog.log("arabicDigitFont","index = [$index], c = [$char]")
        if (digits.contains(char)) {
            if (start<0) start = index
            else end = index
            if (index == originalText.length-1 && start>=0 && end>=0) {
                ranges.add(start to end)
                start = -1
                end = -1
            }
        } else {
            //Group Ended; a single digit is dropped so the next group starts afresh
            if (start>=0 && end>=0) {
                ranges.add(start to end)
            }
            start = -1
            end = -1
        }
    }

    val spannable = SpannableString(originalText)

    ranges.forEach { (groupStart, groupEnd) ->
        val amiriFont = ResourcesCompat.getFont(textView?.context!!, R.font.amiri_regular)
        val amiriTypeface = Typeface.create(amiriFont, Typeface.BOLD)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                spannable.setSpan(
                    TypefaceSpan(amiriTypeface),
                    groupStart,groupEnd+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                spannable.setSpan(
                    ArabicTypefaceSpan(amiriTypeface),
                    groupStart, groupEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }


    }

    textView?.text = spannable
    return spannable
}

fun TextView.setBoldFont() {
    this.typeface = ResourcesCompat.getFont(this.context,R.font.helvetica_neue_lt_arabic_75_bold)
    // Rebuilding from toString drops any spans already on the text. A single bold span is then
    // applied over the whole string, on top of the bold font resource.
    val spannable = SpannableString(this.text.toString())
    spannable.setSpan(
        StyleSpan(Typeface.BOLD),
        0,
        spannable.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    this.text = spannable
}

fun JsonObject.saveViewText(s: String, view: TextView?){
    // A null view or null text ends up as the text "null", because toString is called on the null
    // result.
    addProperty(s, view?.text?.toString()?.trim().toString())
}

/**
 * On API level M and above, FLAG_MUTABLE is ORed into the given flags. On older levels the flags
 * are returned unchanged.
 */
fun withMutableFlag(flags: Int): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        flags or PendingIntent.FLAG_MUTABLE
    } else {
        flags
    }
}
