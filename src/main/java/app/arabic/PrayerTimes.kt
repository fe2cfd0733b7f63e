/*
 * Builds Calendar objects for prayer times from PrayerTimeTable's "HHmm" strings, moves each one
 * onto the current date and shifts it by the saved area's offset in seconds. getTodayPrayerTimes
 * adds tomorrow's first prayer to today's list, so the next-prayer search still finds something
 * after the last prayer of the day. The index finders compare a list against
 * AppApplication.calendar and build today's list themselves when given null. getPrayerAlarms
 * instead returns the full lists for both today and tomorrow.
 */
package app.arabic

import app.db.PrayerTimeTable
import app.debug.getPrefs
import app.debug.getSelectedLocation
import com.ems.masaajidalkuwait.application.AppApplication
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The saved area: (spinner position, Arabic name, offset in seconds).
 */
fun getSelectedLocationInfo(): Triple<Int, String, Int>? {
    return getPrefs().getSelectedLocation()
}

/**
 * Returns 0 when no location has been saved, so the times are used unshifted.
 */
fun getOffsetSeconds(): Int {
    val (_, _, offsetSeconds) = getSelectedLocationInfo() ?: return 0
    return offsetSeconds
}

/**
 * Returns the first index whose time is strictly after now, or null if there is none or the list
 * is null. For example, if now falls between items 1 and 2, the result is 2.
 */
fun findNextIndex(prays:List<Calendar>?):Int?{
    val now = AppApplication.calendar

    val list = prays ?: getTodayPrayerTimes()

    list?.also { prayers->
        for ((index, calendar) in prayers.withIndex()){
            if (calendar.after(now)) {
                return index
            }
        }
    }

    return null
}

fun getTodayPrayerTimes():List<Calendar>?{

    val sdf = SimpleDateFormat("HHmm", Locale.UK)
    val offsetSeconds = getOffsetSeconds()
    val now = AppApplication.calendar


    val mList = run {
        val month = now.get(Calendar.MONTH)
        val day = now.get(Calendar.DAY_OF_MONTH)

        val monthPrayers = PrayerTimeTable.getMonthPrayers(month,day)

        monthPrayers?.map {
            val cal = Calendar.getInstance()
            // Parsing "HHmm" gives that time on the epoch day. The date fields are then set to
            // today. The offset is added last, so it can move a time across midnight: "0415" with
            // 120 seconds becomes 04:17.
            cal.timeInMillis = sdf.parse(it.time).time

            val thisYear = now.get(Calendar.YEAR)
            val thisMonth = now.get(Calendar.MONTH)
            val thisDay = now.get(Calendar.DAY_OF_MONTH)

            cal.set(Calendar.YEAR, thisYear)
            cal.set(Calendar.MONTH,thisMonth)
            cal.set(Calendar.DAY_OF_MONTH, thisDay)

            cal.add(Calendar.SECOND, offsetSeconds)

            cal
        }?.toMutableList()
    }


    run {
        // now is this call's own Calendar (AppApplication.calendar is new on every read), so
        // moving it to tomorrow touches no one else's "now".
        val cal = now.apply { add(Calendar.DAY_OF_MONTH, 1) }
        // The table is loaded before tomorrow's lookup. The !! and [0] require tomorrow to have at
        // least one entry, otherwise the call throws.
        PrayerTimeTable.loadPrayers()
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        val monthPrayers = PrayerTimeTable.getMonthPrayers(month,day)
        val prayer = monthPrayers!![0]

        val firstPrayerCal = Calendar.getInstance()
        firstPrayerCal.timeInMillis = sdf.parse(prayer.time).time
        firstPrayerCal.set(Calendar.YEAR, cal.get(Calendar.YEAR))
        firstPrayerCal.set(Calendar.MONTH, cal.get(Calendar.MONTH))
        firstPrayerCal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH))
        firstPrayerCal.add(Calendar.SECOND, offsetSeconds)
        // If today's lookup gave null, tomorrow's time is still computed but not added, and the
        // function returns null.
        mList?.add(firstPrayerCal)
    }

    return mList
}

@Throws(ParseException::class)
fun getPrayerAlarms():List<Calendar>{
    val today = Calendar.getInstance()
    val allPrayerTimes = ArrayList<Calendar>()
    val sdf = SimpleDateFormat("HHmm", Locale.UK)
    val secondsOffset = getOffsetSeconds()

    // Uses Calendar.getInstance instead of AppApplication.calendar. Today's times are added first,
    // then tomorrow's, each with the same offset.
    PrayerTimeTable.getMonthPrayers(today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH]).forEach {
        val cal = Calendar.getInstance()
        cal.timeInMillis = sdf.parse(it.time).time
        cal[Calendar.YEAR] = today[Calendar.YEAR]
        cal[Calendar.MONTH] = today[Calendar.MONTH]
        cal[Calendar.DAY_OF_MONTH] = today[Calendar.DAY_OF_MONTH]
        cal.add(Calendar.SECOND, secondsOffset)
        allPrayerTimes.add(cal)
    }
    // This changes today itself, so it must come after today's loop. From here on, today and
    // tomorrow are the same object.
    val tomorrow = today.apply { add(Calendar.DATE, 1) }

    PrayerTimeTable.getMonthPrayers(tomorrow[Calendar.MONTH], tomorrow[Calendar.DAY_OF_MONTH]).forEach {
        val cal = Calendar.getInstance()
        cal.timeInMillis = sdf.parse(it.time).time
        cal[Calendar.YEAR] = tomorrow[Calendar.YEAR]
        cal[Calendar.MONTH] = tomorrow[Calendar.MONTH]
        cal[Calendar.DAY_OF_MONTH] = tomorrow[Calendar.DAY_OF_MONTH]
        cal.add(Calendar.SECOND, secondsOffset)
        allPrayerTimes.add(cal)
    }

    return allPrayerTimes
}

/**
 * Returns the highest index whose time is before now, or null if nothing has passed yet or the
 * list is null.
 */
fun findLastPassedIndex(prays: List<Calendar>?): Int? {
    val now = AppApplication.calendar
    val list = prays ?: getTodayPrayerTimes()

    var lastPassedIndex: Int? = null

    list?.also { prayers ->
        for ((index, calendar) in prayers.withIndex()) {
            if (calendar.before(now)) {
                lastPassedIndex = index
            }
        }
    }

    return lastPassedIndex
}

/**
 * A prayer counts as current from its time until 30 minutes later, with both ends excluded. With a
 * prayer at 12:00, 12:20 returns that index, while 12:40 falls through to findNextIndex. The
 * result is null only when the list itself is null.
 */
fun findCurrentPrayerIndex(prays: List<Calendar>?): Int? {
    val now = AppApplication.calendar
    val list = prays ?: getTodayPrayerTimes()

    list?.also { prayers ->
        // Create extended prayer list (add 30 minutes to each prayer time)
        val extendedPrayers = prayers.mapIndexed { i, calendar ->
            Calendar.getInstance().apply {
                timeInMillis = calendar.timeInMillis
                if (i == 0) add(Calendar.MINUTE, 30)
                else add(Calendar.MINUTE, 30)
            }
        }

        // Now lies within 30 minutes after a prayer time
        for (index in 0..(extendedPrayers.size - 1)) {
            val nextPrayer =  extendedPrayers[index]

            if (now.before(nextPrayer) && now.after(prayers[index])) {
                return index
            }
        }

        // Otherwise the next upcoming prayer
        return findNextIndex(prayers)
    }

    return null
}
