package app.arabic

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.db.TimeDbItem
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The home clock: ticks every second on the main thread while anyone listens, and keeps the
 * texts the clock faces show: the time now, and the prayer to show with its time, its
 * before/after label and the time left to it (or passed since it, for the half hour after a
 * prayer, as findCurrentPrayerIndex decides). Prayer times come from getTodayPrayerTimes (the
 * selected area's offset included).
 */
object PrayerTimer {
    /**
     * A copy-on-write list lets listeners add or remove themselves during update's callbacks.
     */
    private val listeners = CopyOnWriteArrayList<PrayerTimesListener>()
    /**
     * The main looper, so every tick and every listener call runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            update()
            // Ticks stop once the last listener is gone. For example, at 12.300 s of wall time the
            // next tick comes 700 ms later.
            running = listeners.isNotEmpty()
            // Next tick at the start of the next second, while anyone listens.
            if (running) handler.postAtTime(this, SystemClock.uptimeMillis() + 1000 - System.currentTimeMillis() % 1000)
        }
    }
    /**
     * True only while a tick is posted. addListener starts the clock only when this is false.
     */
    private var running = false

    private var times: List<Calendar>? = null
    /**
     * Set to YEAR*1000 + DAY_OF_YEAR. It stays -1 until the first load.
     */
    private var timesDay = -1
    /**
     * -1 until the first update, so the first tick does not count as a minute change.
     */
    private var lastMinute = -1L
    /**
     * Null while no prayer is shown.
     */
    private var lastPrayer: Pair<Boolean, Int>? = null

    /** The time now, e.g. "3:05 PM" (setTimeWithAmPm/setStyledTime turn AM/PM into ص/م). */
    var currentTime: String = ""
        private set

    /** The time now with seconds, e.g. "3:05:09 PM". */
    var currentTimeWithSeconds: String = ""
        private set

    /** The name of the prayer shown (the next one, or the one that has just passed). */
    var prayerName: String = ""
        private set

    /** Its time, e.g. "3:12 PM". */
    var prayerTime: String = ""
        private set

    /** "قبل الأذان"/"قبل الشروق" before it, "بعد الأذان"/"بعد الشروق" just after it. */
    var statusText: String = ""
        private set

    /** The time left to it, or passed since it: "HH:MM:SS". */
    var upcomingLabel: String = ""
        private set

    /**
     * This is the live list itself, not a copy.
     */
    fun getListeners(): List<PrayerTimesListener> = listeners

    fun addListener(listener: PrayerTimesListener?) {
        // Null and repeated listeners are ignored.
        if (listener == null || listeners.contains(listener)) return
        listeners.add(listener)
        // The first listener starts the ticking.
        if (!running) scheduleTimer()
    }

    fun removeListener(listener: PrayerTimesListener?) {
        if (listener == null) return
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            // The last listener leaving removes the pending tick.
            handler.removeCallbacks(tick)
            running = false
        }
    }

    /**
     * Reloads the prayer times (the area or the clock may have changed) and restarts the ticks.
     * Safe from any thread.
     */
    fun scheduleTimer() {
        // The handler and the fields are only touched on the main thread, so calls from other
        // threads are reposted there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { scheduleTimer() }
            return
        }
        // Null forces update to reload the times.
        times = null
        handler.removeCallbacks(tick)
        // With no listener, the texts are refreshed once and no tick is posted.
        if (listeners.isNotEmpty()) tick.run() else update()
    }

    private fun update() {
        val now = AppApplication.calendar
        // Unique per day because DAY_OF_YEAR is at most 366. Day 45 gives year*1000 + 45.
        val day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR)
        // False on the first load, so onMidnight0000 fires only on a real change of day.
        val newDay = timesDay != -1 && timesDay != day
        if (times == null || timesDay != day) {
            // A failure leaves times null, so it is retried on every tick and the prayer texts
            // stay empty.
            times = try { getTodayPrayerTimes() } catch (e: Exception) { reportException(e); null }
            timesDay = day
        }

        // Snapshots taken before and after, so onTimesChanged fires only when a shown text
        // actually changes.
        val before = listOf(currentTime, currentTimeWithSeconds, prayerName, prayerTime, statusText, upcomingLabel)
        currentTime = format(now, "h:mm a")
        currentTimeWithSeconds = format(now, "h:mm:ss a")
        val prayer = computePrayer(now)
        val after = listOf(currentTime, currentTimeWithSeconds, prayerName, prayerTime, statusText, upcomingLabel)

        val minute = TimeUnit.MILLISECONDS.toMinutes(now.timeInMillis)
        val minuteChanged = lastMinute != -1L && lastMinute != minute
        lastMinute = minute
        // A pair compares both parts, so going from before a prayer to after the same prayer
        // counts as a change.
        val prayerChanged = prayer != lastPrayer
        lastPrayer = prayer

        for (listener in listeners) {
            listener.onSecondTick()
            if (minuteChanged) listener.onMinuteTick()
            // For each listener the calls come in this order: second, minute, midnight, times,
            // prayer.
            if (newDay) listener.onMidnight0000()
            if (before != after) listener.onTimesChanged()
            if (prayerChanged) listener.onPrayerChanged()
        }
    }

    /** Fills the prayer texts; returns (after?, index) of the prayer shown, or null. */
    private fun computePrayer(now: Calendar): Pair<Boolean, Int>? {
        val list = times
        val next = findNextIndex(list)
        val passed = findLastPassedIndex(list)
        val current = findCurrentPrayerIndex(list)
        val ctx = AppApplication.instance
        return when {
            // The "after" texts apply when the last passed prayer is also the current one.
            list != null && passed != null && current == passed -> {
                // The modulo keeps the index inside the names. Index 1 takes the shurooq labels.
                prayerName = ctx.getString(TimeDbItem.PRAYER_NAMES[passed % TimeDbItem.PRAYER_NAMES.size])
                prayerTime = format(list[passed], "h:mm a")
                statusText = ctx.getString(if (passed == 1) R.string.afterShurooq else R.string.afterAdhan)
                // The time elapsed since the prayer.
                upcomingLabel = duration(now.timeInMillis - list[passed].timeInMillis)
                Pair(true, passed)
            }
            list != null && next != null -> {
                prayerName = ctx.getString(TimeDbItem.PRAYER_NAMES[next % TimeDbItem.PRAYER_NAMES.size])
                prayerTime = format(list[next], "h:mm a")
                statusText = ctx.getString(if (next == 1) R.string.beforeShurooq else R.string.beforeAdan)
                upcomingLabel = duration(list[next].timeInMillis - now.timeInMillis)
                Pair(false, next)
            }
            else -> {
                // No times, or nothing next or current, clears every text and reports no prayer.
                prayerName = ""; prayerTime = ""; statusText = ""; upcomingLabel = ""
                null
            }
        }
    }

    /**
     * Locale.ENGLISH keeps AM/PM and Latin digits whatever the device language.
     */
    private fun format(cal: Calendar, pattern: String): String =
        SimpleDateFormat(pattern, Locale.ENGLISH).format(cal.time)

    /** Whole seconds as "HH:MM:SS", left to right. */
    private fun duration(millis: Long): String {
        // The sign is dropped and hours are not capped. For example, 3,725,000 ms gives
        // "01:02:05".
        val seconds = Math.abs(millis) / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
            .toLtrString()
    }
}
