/*
 * Shows one day's prayer times. The day is today shifted by the POS argument given to newInstance.
 * loadPrayerTimes, run from onViewCreated, fills the Hijri and Gregorian date texts and six prayer
 * rows from PrayerTimeTable. Each time goes through formatPrayerTime, which adds the selected
 * location's delay, tracks the soonest upcoming time in nearestPrayerIndex and minDiffMillis, and
 * renders a 12-hour clock with Arabic ص/م suffixes. After layout the six time texts are widened to
 * match the widest, and setDateText stores text that showDate shows instead of the computed Hijri
 * date.
 */
package app.ui

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.arabic.applyDigitFonts
import app.arabic.formatDateEnglish
import app.arabic.formatFullArabicDate
import app.arabic.reportException
import app.arabic.toRtlString
import app.db.PrayerTimeTable
import app.debug.getPrefs
import app.debug.getSelectedLocation
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PrayerTimesFragment : Fragment() {

    /**
     * Set through setDateText; when not blank, showDate shows it in place of the computed Hijri
     * date.
     */
    private var customText: String? = null
    /**
     * Index passed to formatPrayerTime for the smallest positive gap found so far; stays -1 until
     * a future time is seen.
     */
    private var nearestPrayerIndex: Int = -1
    /**
     * Smallest positive gap in milliseconds between a formatted time and now; starting at
     * MAX_VALUE lets the first future time win.
     */
    private var minDiffMillis = Long.MAX_VALUE

    /**
     * Does nothing unless the fragment is added and visible, and any exception is dropped, so a
     * failed lookup leaves the date text as it was.
     */
    fun showDate(calendar: Calendar? = null) {
        try {
            if (isAdded && isVisible) {
                if (customText?.isNotBlank() == true) {
                    requireView().findViewById<TextView>(app.resources.ViewIds.arabicDateText).text =
                        customText
                } else {
                    // The given moment is converted into the Umm al-Qura Hijri calendar before
                    // being formatted in Arabic.
                    requireView().findViewById<TextView>(app.resources.ViewIds.arabicDateText).text =
                        formatFullArabicDate(UmmalquraCalendar().apply { time = calendar?.time })
                }
                applyDigitFonts(requireView().findViewById<TextView>(app.resources.ViewIds.arabicDateText))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Parses an HHmm string, moves it onto the current date and adds delayInSeconds; for example
     * "0430" with 120 seconds becomes 04:32 AM, shown as "04:32 ص". A null time gives an empty
     * string and is not counted for the nearest prayer.
     */
    fun formatPrayerTime(time: String?, delayInSeconds: Int, prayerIndex: Int): String {
        if (time == null) return ""
        val parsedTime = SimpleDateFormat("HHmm").parse(time)
        val cal: Calendar = AppApplication.calendar.apply {
            this.time = parsedTime
        }
        val now: Calendar = AppApplication.calendar
        cal.set(Calendar.YEAR, now[Calendar.YEAR])
        cal.set(Calendar.MONTH, now[Calendar.MONTH])
        cal.set(Calendar.DAY_OF_MONTH, now[Calendar.DAY_OF_MONTH])
        // An index of -1 marks a time that belongs to the next day, so one day is added before
        // comparing it with now.
        if (prayerIndex == -1) {
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        cal.add(Calendar.SECOND, delayInSeconds)
        val diff = cal.timeInMillis - now.timeInMillis
        // Only future times count, and a closer one replaces the recorded index.
        if (diff > 0 && diff < minDiffMillis) {
            minDiffMillis = diff
            nearestPrayerIndex = prayerIndex
        }
        // Locale.US fixes the AM/PM markers so the replacements below can find them.
        var fmt = SimpleDateFormat("hh:mm a", Locale.US).format(cal.timeInMillis)
        fmt = fmt.uppercase(Locale.getDefault())
            .replace("AM", "ص")
            .replace("A.M", "ص")
            .replace("PM", "م")
            .replace("P.M", "م")
        return fmt.toRtlString()
    }

    fun setDateText(text: String?) {
        customText = text
    }

    fun loadPrayerTimes() {
        if (!isAdded) return
        if (activity == null || !isAdded) return
        try {
            val calendar = AppApplication.calendar
            // POS is a day offset from today, 0 when the argument is absent.
            calendar.add(Calendar.DAY_OF_MONTH, arguments?.getInt("POS") ?: 0)
            try {
                showDate(calendar)
            } catch (e: Exception) {
            }
            requireView().findViewById<TextView>(app.resources.ViewIds.englishDateText).text =
                formatDateEnglish(calendar)
            val prefs = getPrefs()
            // The third element of the selected location is the delay in seconds added to every
            // time; 0 when nothing is selected.
            val delayInSeconds = prefs.getSelectedLocation()?.third ?: 0
            // Entries are read in the order fajr, sunrise, dhuhr, asr, maghrib, isha at indexes 0
            // to 5.
            val prayers = PrayerTimeTable.getMonthPrayers(calendar[Calendar.MONTH], calendar[Calendar.DATE])

            val fajr = requireView().findViewById<TextView>(app.resources.ViewIds.fajrText)
            fajr.text = formatPrayerTime(prayers[0]?.time, delayInSeconds, 1)

            val sunrise = requireView().findViewById<TextView>(app.resources.ViewIds.sunriseText)
            sunrise.text = formatPrayerTime(prayers[1]?.time, delayInSeconds, 1)

            val dhuhr = requireView().findViewById<TextView>(app.resources.ViewIds.dhuhrText)
            dhuhr.text = formatPrayerTime(prayers[2]?.time, delayInSeconds, 2)

            val asr = requireView().findViewById<TextView>(app.resources.ViewIds.asrText)
            asr.text = formatPrayerTime(prayers[3]?.time, delayInSeconds, 3)

            val maghrib = requireView().findViewById<TextView>(app.resources.ViewIds.maghribText)
            maghrib.text = formatPrayerTime(prayers[4]?.time, delayInSeconds, 4)

            val isha = requireView().findViewById<TextView>(app.resources.ViewIds.ishaText)
            isha.text = formatPrayerTime(prayers[5]?.time, delayInSeconds, 5)

            val textViews = arrayOf(fajr, sunrise, dhuhr, asr, maghrib, isha)
            var maxWidth = 0
            val container = requireView().findViewById<LinearLayout>(app.resources.ViewIds.prayerList)
            // Posted so it runs after layout, when the text views have measured widths to compare.
            container.post {
                equalizeWidths(textViews, maxWidth, this)
            }
        } catch (e: Exception) {
            // Any failure is reported, and the rows keep whatever was set before it happened.
            reportException(e)
            e.printStackTrace()
        }
    }

    /**
     * Finds the largest measured width, starting from maxWidth, and applies it to every view's
     * layout params and width; for example widths 80, 95 and 88 all become 95. Views are skipped
     * once the fragment is no longer added.
     */
    private fun equalizeWidths(
        textViews: Array<TextView>,
        maxWidth: Int,
        fragment: PrayerTimesFragment
    ) {

        var maxW = maxWidth
        for (tv in textViews) {
            if (tv.width > maxW) maxW = tv.width
        }
        for (tv in textViews) {
            if (fragment.isAdded) {
                val params = tv.layoutParams
                if (params != null) {
                    params.width = maxW
                }
                tv.width = maxW
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_prayer_time_swalah_in_one_day,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val outMetrics = DisplayMetrics()
        val display = requireActivity().windowManager.getDefaultDisplay()
        display.getMetrics(outMetrics)
        loadPrayerTimes()
    }

    companion object {
        /**
         * The position is stored as the POS day offset that loadPrayerTimes reads.
         */
        fun newInstance(pos: Int): PrayerTimesFragment {
            val fragment = PrayerTimesFragment()
            val args = Bundle()
            args.putInt("POS", pos)
            fragment.arguments = args
            return fragment
        }
    }
}
