package nordaro

import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import com.ems.masaajidalkuwait.R
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Today's checkpoints from the prayer table (assets/kuwaitPrayers.csv) moved by the offset the phone
 * sent, and the values the pages and the complication show. While it has listeners it ticks every
 * second on the main thread and tells them of second, minute, midnight and prayer changes.
 */
object TimerHelper {

    /**
     * While this list is non-empty, MainActivity skips the location lookup.
     */
    val masjidList = ArrayList<MasjidItem>()

    var noInternet = false

    var hijri_D_MMM: CharSequence = ""
    var prayerTime = ""
    var prayerRemaining_h_m: CharSequence = ""
    var prayerRemaining_s: CharSequence = ""

    @StringRes
    var prayerName: Int = R.string.fajar

    /**
     * How much of the time from the last checkpoint to the next one has passed, 0..1.
     */
    var progress = 0.0

    var page3SubPrayerName: CharSequence = ""
    var page3SubPrayerTime: CharSequence = ""
    var page3SubPrayerRemaining: CharSequence = ""
    var page3MainPrayerName: CharSequence = ""
    var page3MainPrayerTime: CharSequence = ""
    var page3MainPrayerRemaining: CharSequence = ""

    var page4SubPrayerName: CharSequence = ""
    var page4SubPrayerTime: CharSequence = ""
    var page4SubPrayerRemaining: CharSequence = ""
    var page4MainPrayerName: CharSequence = ""
    var page4MainPrayerTime: CharSequence = ""
    var page4MainPrayerRemaining: CharSequence = ""

    var all_checkPoints: List<CheckPoint> = listOf()
    var nextCheckPoint: CheckPoint? = null
    var nextIqamaEndCheckPoint: CheckPoint? = null

    /**
     * Titles in the table's prayer order: fajr, shurooq, dhuhr, asr, maghrib, isha.
     */
    private val titles = intArrayOf(R.string.fajar, R.string.shurooq, R.string.dhuhar, R.string.asr, R.string.magrib, R.string.isha)

    private val listeners = ArrayList<TimerTickListener>()
    /**
     * Ticks and all listener calls run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var pendingOffsetChangeRefresh = false
    /**
     * -1 means nothing has loaded yet; onTick does not count -1 as a day change.
     */
    private var checkPointsDay = -1
    private var lastUpdate = 0L
    private var lastMinute = -1L

    /**
     * (month, day - 1) -> the six times of that day in minutes after midnight.
     */
    private var table: Map<Pair<Int, Int>, IntArray>? = null

    /**
     * The runnable posts itself again after each run and stops only when removed from the handler.
     */
    private val tick = object : Runnable {
        override fun run() {
            onTick()
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * If loading fails here, checkPointsDay stays -1, so the next update tries again.
     */
    init {
        try {
            update(AppApplication.nowCal)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addListener(listener: TimerTickListener?) {
        if (listener == null || listeners.contains(listener)) return
        listeners.add(listener)
        // The pending tick is removed first, so adding a listener never starts a second loop; the
        // next tick comes 1 s later.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, 1000)
    }

    fun removeListener(listener: TimerTickListener?) {
        listeners.remove(listener)
        if (listeners.isEmpty()) handler.removeCallbacks(tick)
    }

    /**
     * The phone sent a new offset: the checkpoints are rebuilt on the next tick or read.
     */
    fun setPendingOffsetChangeRefresh(pending: Boolean) {
        pendingOffsetChangeRefresh = pending
    }

    fun recalculateIfNotUpdated3Sec() {
        val now = AppApplication.nowCal
        // A clock that went backwards (now before lastUpdate) also forces a refresh.
        if (pendingOffsetChangeRefresh || now.timeInMillis - lastUpdate > 3000 || now.timeInMillis < lastUpdate) {
            update(now)
        }
    }

    private fun onTick() {
        val now = AppApplication.nowCal
        val day = dayKey(now)
        // Computed before update(), which sets checkPointsDay to today and would hide the change.
        val midnight = checkPointsDay != -1 && checkPointsDay != day
        val reload = midnight || pendingOffsetChangeRefresh
        // Captured before update() replaces nextCheckPoint and clears the pending flag.
        val before = nextCheckPoint
        try {
            update(now)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val minute = TimeUnit.MILLISECONDS.toMinutes(now.timeInMillis)
        val minuteChanged = minute != lastMinute
        lastMinute = minute
        val statusChanged = reload || before?.timeStamp != nextCheckPoint?.timeStamp

        // Iterates over a copy, so a listener can add or remove listeners inside its callback.
        for (listener in ArrayList(listeners)) {
            listener.onSecondTick()
            if (minuteChanged) listener.onMinuteTick()
            if (midnight) listener.onMidnightTick()
            if (statusChanged) listener.onPrayerStatusChange()
        }
    }

    /**
     * DAY_OF_YEAR is at most 366, so year * 1000 plus it is unique per day.
     */
    private fun dayKey(cal: Calendar) = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR)

    private fun update(now: Calendar) {
        // A mark of the last night at the head of the list goes once it has passed.
        val lastNightPassed = all_checkPoints.firstOrNull()?.let { it.isNight() && it.timeStamp <= now.timeInMillis } == true
        if (pendingOffsetChangeRefresh || checkPointsDay != dayKey(now) || lastNightPassed) {
            pendingOffsetChangeRefresh = false
            all_checkPoints = loadCheckPoints(now)
            checkPointsDay = dayKey(now)
        }
        lastUpdate = now.timeInMillis
        val nowMs = now.timeInMillis

        hijri_D_MMM = UmmalquraCalendar().let {
            it.timeInMillis = nowMs
            format2d(it.get(Calendar.DAY_OF_MONTH).toLong()) + " " + it.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale("ar"))
        }

        // Null once every checkpoint has passed or the list is empty; the display fields then keep
        // their old values.
        val next = all_checkPoints.firstOrNull { it.timeStamp > nowMs }
        nextCheckPoint = next
        nextIqamaEndCheckPoint = all_checkPoints.firstOrNull { it.timeStamp > nowMs && it.is30() }
        if (next == null) return

        prayerName = next.title
        prayerTime = time(next.timeStampOfAdhan)
        // In the 30 minutes after adhan the time since adhan counts up; otherwise the time left.
        val remaining = if (next.is30()) nowMs - next.timeStampOfAdhan else next.timeStamp - nowMs
        prayerRemaining_h_m = (if (next.is30()) "+" else "") + hoursMinutes(remaining)
        // For example 3725000 ms gives "1:02" and "05".
        prayerRemaining_s = format2d(TimeUnit.MILLISECONDS.toSeconds(remaining) % 60)

        // Before the first checkpoint of the list, progress counts from midnight.
        val last = all_checkPoints.lastOrNull { it.timeStamp <= nowMs }?.timeStamp ?: startOfDay(now)
        // For example last at 12:00, next at 12:30 and now 12:10 gives 0.33.
        progress = ((nowMs - last).toDouble() / (next.timeStamp - last)).coerceIn(0.0, 1.0)

        // Main: the next prayer or night mark; sub: the one that passed last.
        val main = all_checkPoints.firstOrNull { it.timeStamp > nowMs && !it.is30() }
        val sub = all_checkPoints.lastOrNull { it.timeStamp <= nowMs && !it.is30() }
        val context = AppApplication.instance

        page3MainPrayerName = main?.let { context.getString(it.title) } ?: ""
        page3MainPrayerTime = main?.let { time(it.timeStamp) } ?: ""
        page3MainPrayerRemaining = main?.let { hoursMinutes(it.timeStamp - nowMs) } ?: ""
        page3SubPrayerName = sub?.let { context.getString(it.title) } ?: ""
        page3SubPrayerTime = sub?.let { time(it.timeStamp) } ?: ""
        page3SubPrayerRemaining = sub?.let { "+" + hoursMinutes(nowMs - it.timeStamp) } ?: ""

        page4MainPrayerName = page3MainPrayerName
        page4MainPrayerTime = page3MainPrayerTime
        page4MainPrayerRemaining = main?.let { hoursMinutesSeconds(it.timeStamp - nowMs) } ?: ""
        page4SubPrayerName = page3SubPrayerName
        page4SubPrayerTime = page3SubPrayerTime
        page4SubPrayerRemaining = sub?.let { "+" + hoursMinutesSeconds(nowMs - it.timeStamp) } ?: ""
    }

    /**
     * Today's six times, 30 minutes after each of the five prayers, midnight and the last third of
     * the night (from maghrib to tomorrow's fajr, and the last night's still to come), and tomorrow's
     * fajr; all moved by the offset.
     */
    private fun loadCheckPoints(now: Calendar): List<CheckPoint> {
        // With no row for today the list is empty and nothing counts down.
        val today = timesOf(now) ?: return listOf()
        val tomorrowCal = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        val tomorrow = timesOf(tomorrowCal)
        // For example 90 s becomes 90000 ms, added to every checkpoint.
        val offset = TimeUnit.SECONDS.toMillis(Pref.getOffsetSeconds().toLong())
        val thirty = TimeUnit.MINUTES.toMillis(30)

        val times = today.map { at(now, it) + offset }
        val list = ArrayList<CheckPoint>()
        for (i in titles.indices) {
            list.add(CheckPoint(titles[i], times[i]))
            // Shurooq (index 1) gets no 30-minute mark; the five prayers do.
            if (i != 1) list.add(CheckPoint(titles[i], times[i] + thirty, times[i], after30 = true))
        }
        // The last night's marks still to come after midnight.
        val yesterdayCal = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        // Runs from yesterday's maghrib to today's fajr; only the marks still ahead are kept.
        timesOf(yesterdayCal)?.let { yesterday ->
            list.addAll(night(at(yesterdayCal, yesterday[4]) + offset, times[0]).filter { it.timeStamp > now.timeInMillis })
        }
        if (tomorrow != null) {
            val fajr = at(tomorrowCal, tomorrow[0]) + offset
            list.addAll(night(times[4], fajr))
            list.add(CheckPoint(R.string.fajar, fajr, isTomorrowFajr = true))
            list.add(CheckPoint(R.string.fajar, fajr + thirty, fajr, isTomorrowFajr = true, after30 = true))
        }
        // Sorted by time, so the first and last matches in update() are the nearest ones.
        return list.sortedBy { it.timeStamp }
    }

    /**
     * Midnight and the last third of the night from maghrib to fajr.
     */
    private fun night(maghrib: Long, fajr: Long): List<CheckPoint> {
        // For example maghrib 18:00 and fajr 04:30 give 10.5 h: midnight 23:15, last third 01:00.
        val night = fajr - maghrib
        return listOf(
            CheckPoint(R.string.mid_night, maghrib + night / 2, night = true),
            CheckPoint(R.string.last_third, maghrib + night * 2 / 3, night = true)
        )
    }

    private fun timesOf(cal: Calendar): IntArray? {
        val rows = table ?: readTable().also { table = it }
        // Key is (0-based month, day of month - 1), the same form as the table rows.
        return rows[cal.get(Calendar.MONTH) to cal.get(Calendar.DAY_OF_MONTH) - 1]
    }

    /**
     * Rows "month,day,time,prayer": month 0-based, day = day of month - 1, time HHmm, prayer 0..5.
     */
    private fun readTable(): Map<Pair<Int, Int>, IntArray> {
        val map = HashMap<Pair<Int, Int>, IntArray>()
        AppApplication.instance.assets.open("kuwaitPrayers.csv").bufferedReader().useLines { lines ->
            lines.drop(1).filter { it.isNotBlank() }.forEach { line ->
                val (month, day, time, prayer) = line.trim().split(",").map { it.trim() }
                // "430" becomes "0430", which gives 4 * 60 + 30 = 270 minutes.
                val hhmm = time.padStart(4, '0')
                // A row with fewer than four fields throws; extra fields are ignored. A prayer
                // with no row for its day stays 0, i.e. midnight.
                map.getOrPut(month.toInt() to day.toInt()) { IntArray(6) }[prayer.toInt()] =
                    hhmm.substring(0, 2).toInt() * 60 + hhmm.substring(2).toInt()
            }
        }
        return map
    }

    /**
     * Minutes after midnight on that calendar's date, e.g. 270 gives 04:30:00.000.
     */
    private fun at(day: Calendar, minutes: Int): Long {
        return (day.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, minutes / 60)
            set(Calendar.MINUTE, minutes % 60)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    private fun startOfDay(now: Calendar) = at(now, 0)

    /**
     * hh is the 12-hour clock, and no AM/PM is shown.
     */
    private fun time(timeStamp: Long) = SimpleDateFormat("hh:mm", Locale.ENGLISH).format(Date(timeStamp))

    private fun hoursMinutes(ms: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms)
        return "${minutes / 60}:${format2d(minutes % 60)}"
    }

    private fun hoursMinutesSeconds(ms: Long) = hoursMinutes(ms) + ":" + format2d(TimeUnit.MILLISECONDS.toSeconds(ms) % 60)

    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
     */
    private fun format2d(value: Long) = String.format(Locale.ENGLISH, "%02d", value)
}
