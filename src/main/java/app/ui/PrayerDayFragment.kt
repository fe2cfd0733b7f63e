/*
 * Fills one page with the Hijri and Gregorian dates of a day shifted by the POS argument, plus the
 * last-third and midnight times looked up in NightTable by that date's month and day. Each time is
 * shifted by the selected location's third value in seconds and then shown in 12-hour form with
 * Arabic AM/PM marks. newInstance stores the offset, and updateTimes runs once the view exists.
 */
package app.ui

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.arabic.applyDigitFonts
import app.arabic.formatDateEnglish
import app.arabic.formatFullArabicDate
import app.arabic.toRtlString
import app.db.NightTable
import app.debug.getPrefs
import app.debug.getSelectedLocation
import app.resources.ViewIds

import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shows the night prayer times for one day.
 */
class PrayerDayFragment : Fragment() {
    /**
     * Smallest positive gap in milliseconds that formatTime has seen between a parsed time set on
     * the calendar's date and the calendar's time; it starts at Long.MAX_VALUE so the first
     * positive gap is taken.
     */
    private var nearestDelta = Long.MAX_VALUE

    fun formatTime(s: String?, correction: Int): String {
        if (s == null) return ""
        // Input is a four-digit 24-hour string such as "2330"; only the hour and minute are kept,
        // since the date fields are copied from the calendar next.
        val dt = SimpleDateFormat("HHmm").parse(s)

        val cal = AppApplication.calendar
        cal.time = dt

        val now = AppApplication.calendar
        cal.set(Calendar.YEAR, now.get(Calendar.YEAR))
        cal.set(Calendar.MONTH, now.get(Calendar.MONTH))
        cal.set(Calendar.DATE, now.get(Calendar.DATE))

        val delta = cal.timeInMillis - now.timeInMillis

        if (delta > 0 && delta < nearestDelta) {
            nearestDelta = delta
        }

        // The correction is in seconds, e.g. 120 moves 23:30 to 23:32, which is formatted as 11:32
        // PM and becomes 11:32 م before toRtlString.
        cal.add(Calendar.SECOND, correction)
        val st = SimpleDateFormat("hh:mm a", Locale.US)
        return st.format(cal.time).uppercase().replace("AM", "ص").replace("A.M", "ص")
            .replace("PM", "م").replace("P.M", "م").toRtlString()
    }

    fun updateTimes() {
        // Returns early when the fragment is not attached, since requireView below needs an
        // attached fragment with a view.
        if (activity == null || !this.isAdded) return
        val dt = AppApplication.calendar
        // A missing POS argument counts as offset 0.
        dt.add(Calendar.DATE, arguments?.getInt("POS") ?: 0)

        requireView().findViewById<TextView>(ViewIds.hijriDateText).apply {
            text = formatFullArabicDate(UmmalquraCalendar().apply { time = dt.time })
            applyDigitFonts(this)
        }
        requireView().findViewById<TextView>(ViewIds.gregorianDateText).text =
            formatDateEnglish(dt)

        // Looked up by month and day only; when no row is found, formatTime receives null and the
        // text is left empty.
        val nightDb = NightTable.findNight(dt.get(Calendar.MONTH), dt.get(Calendar.DATE))

        val correction =
            getPrefs().getSelectedLocation()?.third ?: 0

        requireView().findViewById<TextView>(ViewIds.lastThirdText).text =
            formatTime(nightDb?.third_night, correction)
        requireView().findViewById<TextView>(ViewIds.midnightText).text =
            formatTime(nightDb?.mid_night, correction)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.fragment_prayer_time_night_in_one_day,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        updateTimes()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The page index is kept in the arguments under "POS", so it survives when the pager's
         * state saving recreates the fragment.
         */
        fun newInstance(position: Int): PrayerDayFragment {
            val f = PrayerDayFragment()
            val args = Bundle(1)
            args.putInt("POS", position)
            f.arguments = args
            return f
        }
    }
}
