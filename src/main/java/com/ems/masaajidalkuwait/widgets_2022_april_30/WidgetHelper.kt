/*
 * Builds the data that the home-screen prayer widgets draw, and pushes it out to every placed
 * widget. updateWidgetData fills a fresh WidgetPrayerData with the current countdown or
 * time-since-adhan, the day's formatted times, tomorrow's fajr and per-masjid minute offsets from
 * assignMasjidTimes, then swaps it into widgetData as its final step. loadMasjids fetches masjids
 * from the REST service, caches them in a file and then calls updateWidgetData before
 * updateAllWidgets, so the redraw sees the new list. updateAllWidgets redraws each widget type,
 * re-arms the next-minute alarm through setAlarm and throttles the background worker queued by
 * callWorker.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.arabic.findCurrentPrayerIndex
import app.arabic.findLastPassedIndex
import app.arabic.findNextIndex
import app.arabic.getTodayPrayerTimes
import app.arabic.withMutableFlag
import app.arabic.reportException
import app.arabic.toLtrString
import app.arabic.toRtlString
import app.data.Masjid
import app.db.NightTable
import app.db.PrayerTimeTable
import app.db.TimeDbItem
import app.debug.getEditor
import app.debug.getPrefs
import app.debug.getSelectedLocation
import app.resources.AppLog
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.runBlocking
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * A singleton, so widgetData is one snapshot shared by every caller in the process, and the masjid
 * list read from the cache file is loaded only while that snapshot's list is still null.
 */
object WidgetHelper {

    /**
     * Returns one display string per prayer row for the day in calendar, followed by the
     * midnight and third-of-night entries, in that order (WidgetProvider3W's rows 6 and 7). The widget rows depend on this order.
     * Each time is shifted by the selected location's buffer, which is in seconds.
     */
    private fun getFormattedTimes(calendar: Calendar = AppApplication.calendar): ArrayList<String> {
        // A missing selected location leaves the buffer at zero, so the times are used unshifted.
        val selectedLocation = getPrefs().getSelectedLocation()

        val magribBuffer = selectedLocation?.third ?: 0

        // Month and date are read from the calendar passed in, so passing tomorrow's calendar
        // yields tomorrow's rows.
        val times = PrayerTimeTable.getMonthPrayers(
            calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)
        )
        // A day with no night row is not skipped: both night entries fall back to "0000", which
        // parses as 00:00 and shows as 12:00.
        val nightFromDb =
            NightTable.findNight(
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
            )
        var timeToGo = Long.MAX_VALUE

        val formattedTimes = ArrayList<String>()
        // Prayer rows come first and the two night values are appended after them, which gives the
        // order the widget rows rely on.
        val strTimes = times.map { it.time }.toMutableList()
        println("${nightFromDb?.mid_night} ${nightFromDb?.third_night}")

        strTimes.add(nightFromDb?.mid_night ?: "0000")
        strTimes.add(nightFromDb?.third_night ?: "0000")

        for (timeString in strTimes) {
            // Times are stored as four-digit 24-hour strings, so "0415" parses to 04:15 on the
            // epoch date and the date fields are replaced just below.
            val date = SimpleDateFormat("HHmm").parse(timeString)

            val calFormattedTime = AppApplication.calendar
            calFormattedTime.time = date
            val currentCalendar = AppApplication.calendar
            // Only the time of day is kept from the parsed value; year, month and day are copied
            // from AppApplication.calendar so the shift below and the diff are measured on the
            // current date.
            calFormattedTime.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR))
            calFormattedTime.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH))
            calFormattedTime.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH))
            // Calendar.add rolls over into the next hour or day as needed, so a buffer of 120
            // seconds turns 18:59 into 19:01.
            calFormattedTime.add(Calendar.SECOND, magribBuffer)
            val diff =
                calFormattedTime.timeInMillis - currentCalendar.timeInMillis

            if (diff > 0 && diff < timeToGo) {
                timeToGo = diff
            }

            // The US locale keeps the AM and PM markers in Latin letters so the replace calls
            // below can find and remove them; "04:15 AM" becomes "04:15 " before the RTL
            // conversion.
            val format1 = SimpleDateFormat("hh:mm a", Locale.US)
            val formatMillisToDate = format1.format(calFormattedTime.time)
            // Uppercasing first means a formatter that returned lowercase markers is stripped as
            // well.
            val formatMillisToDate2 = formatMillisToDate.uppercase()
            formattedTimes.add(
                formatMillisToDate2.replace("AM", "").replace("A.M", "")
                    .replace("PM", "").replace("P.M", "").toRtlString()
            )
        }
        return formattedTimes
    }

    /**
     * Returns the Arabic letter for AM or PM found in the given time text, or an empty string
     */
    fun getAmPmLetter(s: String): String {
        // Matching ignores case, and AM is tested before PM, so text containing both markers
        // returns the AM letter; text with neither returns an empty string.
        return if (s.contains("AM", true) || s.contains("A.M", true)) {
            "\u0635"
        } else if (s.contains("PM", true) || s.contains("P.M", true)) {
            "\u0645"
        } else {
            ""
        }
    }

    /**
     * Replaced as a whole only by updateWidgetData, except that loadMasjids and the cache loader
     * write its masjids list directly.
     */
    var widgetData = WidgetPrayerData()
        private set

    /**
     * Leaves widgetData unchanged if anything throws, because the new snapshot is only assigned
     * after every step has succeeded.
     */
    fun updateWidgetData() {
        try {
            val currentTimeInMillis = AppApplication.calendar.timeInMillis
            // Floors the current time to the start of its minute: 12:34:56.789 becomes
            // 12:34:00.000, so countdowns change once per minute.
            val currentMinuteWithSecondsAsZeroInMilli =
                TimeUnit.MINUTES.toMillis(
                    TimeUnit.MILLISECONDS.toMinutes(currentTimeInMillis)
                )

            // Fields not set by either branch below keep their defaults, so when neither branch
            // applies the name, time, label and progress stay empty or zero.
            val tempWidgetData = WidgetPrayerData()

            val times = getTodayPrayerTimes()
            val nextPrayerIndex = findNextIndex(times)
            val passedIndx = findLastPassedIndex(times)
            val currentIndx = findCurrentPrayerIndex(times)


            // This branch runs when the most recent prayer that has passed is also the current
            // one, meaning the widget counts up from that adhan rather than down to the next.
            if (passedIndx != null && currentIndx != null && currentIndx == passedIndx) {
                AppLog.d("WidgetHelper", "timerFunction() called if 1")

                AppLog.d("ccccccccccccccccccc", "timerFunction() 1 called")
                // "h:mma" with the English locale yields text such as "3:10PM", with no space
                // before the marker.
                val format1 = SimpleDateFormat("h:mma", Locale.ENGLISH)
                tempWidgetData.prayerTime = format1.format(times!![passedIndx].time)

                // Index 1 is treated as sunrise, so it gets the shurooq label while every other
                // index gets the adhan label.
                if (passedIndx == 1) {
                    tempWidgetData.prayerName = AppApplication.instance.getString(
                        TimeDbItem.PRAYER_NAMES[passedIndx % TimeDbItem.PRAYER_NAMES.size]
                    )
                    tempWidgetData.prayerRemainingLabel =
                        AppApplication.instance.getString(R.string.afterShurooq)
                } else {
                    tempWidgetData.prayerName = AppApplication.instance.getString(
                        TimeDbItem.PRAYER_NAMES[passedIndx % TimeDbItem.PRAYER_NAMES.size]
                    )
                    tempWidgetData.prayerRemainingLabel =
                        AppApplication.instance.getString(R.string.afterAdhan)
                }


                // assignMasjidTimes receives this index later; since it equals the last passed
                // index here, the masjids keep their thirdIndex.
                tempWidgetData.prayerRemainingShowingIndex = passedIndx

                // Both calendars are cut to whole minutes so the elapsed time is an exact multiple
                // of 60000 ms.
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = currentTimeInMillis
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                val prayerCalendar = Calendar.getInstance()
                prayerCalendar.timeInMillis = times[passedIndx].timeInMillis
                prayerCalendar.set(Calendar.SECOND, 0)
                prayerCalendar.set(Calendar.MILLISECOND, 0)
                // Elapsed time since the adhan: prayer at 15:10 and now 15:27 gives 17 minutes,
                // 1020000 ms.
                val diff = calendar.timeInMillis - prayerCalendar.timeInMillis
                tempWidgetData.progress = diff.toInt()
                // The bar fills over a fixed 30 minutes after the adhan; at 1020000 ms it is 34%
                // full, and past 30 minutes progress simply exceeds the max.
                tempWidgetData.progressMax =
                    TimeUnit.MINUTES.toMillis(30).toInt()

                // Hours and the remaining minutes of the diff: 1020000 ms gives "00:17" and
                // 4500000 ms gives "01:15".
                val str = String.format(
                    Locale.US, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(diff),
                    TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(diff)
                    )
                )


                // Any minus sign is removed, so a negative difference is shown by its absolute
                // value.
                tempWidgetData.prayerRemainingTime = str.replace("-", "").toLtrString()

            } else if (nextPrayerIndex != null) {
                AppLog.d("WidgetHelper", "timerFunction() called if 2")

                AppLog.d("ccccccccccccccccccc", "timerFunction() 2 called")

                // Here the widget counts down to the next prayer, whose time and name fill the
                // snapshot.
                val format1 = SimpleDateFormat("h:mma", Locale.ENGLISH)
                tempWidgetData.prayerTime = format1.format(times!![nextPrayerIndex].time)
                // As above, index 1 takes the shurooq wording and all other indexes the adhan
                // wording.
                if (nextPrayerIndex == 1) {
                    tempWidgetData.prayerName = AppApplication.instance.getString(
                        TimeDbItem.PRAYER_NAMES[nextPrayerIndex % TimeDbItem.PRAYER_NAMES.size]
                    )
                    tempWidgetData.prayerRemainingLabel =
                        AppApplication.instance.getString(R.string.beforeShurooq)
                } else {
                    tempWidgetData.prayerName = AppApplication.instance.getString(
                        TimeDbItem.PRAYER_NAMES[nextPrayerIndex % TimeDbItem.PRAYER_NAMES.size]
                    )
                    tempWidgetData.prayerRemainingLabel =
                        AppApplication.instance.getString(R.string.beforeAdan)
                }
                tempWidgetData.prayerRemainingShowingIndex = nextPrayerIndex
                // Measured from the start of the current minute, so with the next prayer at 15:10
                // and now 14:58:40 the diff is exactly 12 minutes.
                var diff = times[nextPrayerIndex].timeInMillis - currentMinuteWithSecondsAsZeroInMilli

                val currentStart =
                    times[nextPrayerIndex].timeInMillis
                // The bar spans from the last passed prayer to the next one; with no passed prayer
                // it starts from a calendar with hour, minute and second set to zero.
                val lastStart =
                    times.getOrNull(passedIndx ?: -1)?.timeInMillis ?: Calendar.getInstance().apply {
                        this.set(Calendar.MINUTE, 0)
                        this.set(Calendar.SECOND, 0)
                        this.set(Calendar.HOUR, 0)
                    }.timeInMillis
                // Example: last prayer 12:00 and next 15:10 give a span of 11400000 ms, against
                // which the remaining diff is drawn.
                tempWidgetData.progressMax =
                    (currentStart - lastStart).toInt()

                // Progress is set before the clamp below, so the bar uses the real remainder while
                // only the text is clamped.
                tempWidgetData.progress = diff.toInt()


                // With 30 seconds left the text therefore reads "00:01" instead of "00:00".
                if (diff < 60000) diff = 60000 // to avoid showing 00:00

                val str = String.format(
                    Locale.US, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(diff),
                    TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(
                            diff
                        )
                    )
                )
                tempWidgetData.prayerRemainingTime = str.replace("-", "").toLtrString()
            }


            // Today's rows use the default calendar argument of getFormattedTimes.
            tempWidgetData.swalahTime_each = getFormattedTimes()

            // One day is added so the following call reads the next date's timetable.
            val tomorrow = AppApplication.calendar.apply {
                add(Calendar.DAY_OF_MONTH, 1)
            }
            // Only the first entry, the first prayer row of the next day, is kept; an empty result
            // gives an empty string.
            tempWidgetData.swalahTime_fajr_Tomorrow =
                getFormattedTimes(tomorrow).firstOrNull() ?: ""

            /**
             * load masjids from the cached file if they are not loaded yet
             */
            try {
                // The cache file is read only while no list is held; a missing or unreadable file
                // is ignored and the list stays null until loadMasjids succeeds.
                if (widgetData.masjids == null) {
                    widgetData.masjids = Gson().fromJson(
                        File(AppApplication.instance.filesDir, "widget_masjids_file").readText(),
                        object : TypeToken<ArrayList<Masjid>>() {}.type
                    )
                }
            } catch (e: Exception) {
            }
            // The old and new snapshots share the same list and Masjid objects, so the index
            // changes assignMasjidTimes makes are visible through both.
            tempWidgetData.masjids = widgetData.masjids

            // Skipped for a null or empty list, leaving all masjid indexes as they were.
            if (!tempWidgetData.masjids.isNullOrEmpty()) {
                assignMasjidTimes(
                    tempWidgetData.masjids!!,
                    times,
                    currentMinuteWithSecondsAsZeroInMilli, tempWidgetData.prayerRemainingShowingIndex
                )
            }

            // Stored as minutes since the epoch, which updateIfMinuteChanged compares against to
            // avoid rebuilding within the same minute.
            tempWidgetData.lastUpdatedMinute = TimeUnit.MILLISECONDS.toMinutes(currentTimeInMillis)
            // Swapped in last, so readers see either the previous snapshot or the complete new
            // one.
            widgetData = tempWidgetData

        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e)
        }
    }


    /**
     * Queues one run of WidgetApiCallWorker through WorkManager; any exception while enqueueing is
     * reported instead of thrown.
     */
    fun callWorker() {
        try {
            println("callWorker")
            val singleNotificationWork =
                OneTimeWorkRequest.Builder(WidgetApiCallWorker::class.java).build()
            // Not unique work, so each call queues another run of the worker.
            WorkManager.getInstance(AppApplication.instance).beginWith(singleNotificationWork).enqueue()
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e)
        }
    }


    /**
     * Converts dp to pixels according to device density
     * @param context Android context
     * @param dp float value of dps to be converted
     * @return integer value for converted pixels
     *
     */
    fun dpToPx(context: Context, dp: Float): Int {
        // The result is truncated, not rounded: 10dp at a density of 2.625 gives 26.25, returned
        // as 26.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Creates a bitmap of the dpSize given with given color , text size and text
     * @param context Android context
     * @param text text to draw
     * @param color color of drawn text
     * @param dpSize size in dp of text
     */
    fun createTextBitmap(
        context: Context,
        text: String?,
        color: Int,
        dpSize: Float,
        fontId: Int
    ): Bitmap? {

        // Null text is drawn as an empty string, giving a bitmap that is only the padding wide.
        var text = text
        if (text == null) text = ""
        try {

            // converting our dp size to pixels
            val size = dpToPx(context, dpSize)

            // padding of bitmap
            val dpPadding = size / 9

            // Padding is integer division of the pixel size: 26px gives 26/9 = 2px on each side.
            val paint = Paint()
            // The font is loaded through the application context, not the context passed in.
            val typeface = ResourcesCompat.getFont(AppApplication.instance, fontId);
            paint.isAntiAlias = true
            paint.typeface = typeface
            paint.color = color
            paint.textSize = size.toFloat()

            // calculating the sift needed because the bitmap starts from the bottom left of text
            // for perfect centering we must shift by the text height
            val textWidth = paint.measureText(text)
            // The pixel size doubles as the baseline position, so glyphs sit on y = size.
            val textHeight = size.toFloat()
            val width: Int = (textWidth + 2 * dpPadding).toInt()
            // Height is size / 0.75, one third larger than the size: 26px gives 34px, leaving room
            // below the baseline for descenders.
            val height: Int = ((textHeight) / .75).toInt()
            // getting the bitmap from text
            val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // If the width or height works out to zero, for example empty text with a size under
            // 9px, createBitmap throws, and the catch below makes the method return null.
            val canvas = Canvas(image)

            // drawing the text
            canvas.drawText(
                text,
                dpPadding.toFloat(),
                textHeight,
                paint
            )
            return image
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e)
        }
        // Reached only after a failure, so callers must handle a null bitmap.
        return null

    }

    /**
     * Same drawing as createTextBitmap, but dpSize is a dimension resource id whose value
     * getDimension returns already in pixels.
     */
    fun createTextBitmapFromDimen(
        context: Context,
        text: String?,
        color: Int,
        dpSize: Int,
        fontId: Int
    ): Bitmap? {

        var text = text
        if (text == null) text = ""
        try {

            // The size stays a float here, so the padding below is not truncated: 36px gives 4px
            // padding and a height of 48px.
            val size = context.resources.getDimension(dpSize)

            // padding of bitmap
            val dpPadding = size / 9

            val paint = Paint()
            val typeface = ResourcesCompat.getFont(AppApplication.instance, fontId);
            paint.isAntiAlias = true
            paint.typeface = typeface
            paint.color = color
            paint.textSize = size

            // calculating the sift needed because the bitmap starts from the bottom left of text
            // for perfect centering we must shift by the text height
            val textWidth = paint.measureText(text)
            val textHeight = size.toFloat()
            // Width is the measured text plus padding on both sides, truncated to whole pixels.
            val width: Int = (textWidth + 2 * dpPadding).toInt()
            val height: Int = ((textHeight) / .75).toInt()
            // getting the bitmap from text
            val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(image)

            // drawing the text
            canvas.drawText(
                text,
                dpPadding.toFloat(),
                textHeight,
                paint
            )
            return image
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e)
        }
        return null

    }

    /**
     * Snapshot of everything a widget draws. updateWidgetData fills a fresh instance and swaps it in
     * whole, so readers never see a half-filled one. progressMax defaults to 100 so an untouched
     * instance never divides by zero when drawn. lastUpdatedMinute is minutes since the epoch, not
     * minute of the hour.
     */
    data class WidgetPrayerData(
        var prayerName: String = "",
        var prayerTime: String = "",
        var prayerRemainingLabel: String = "",
        var prayerRemainingTime: String = "",
        var prayerRemainingShowingIndex: Int = 0,
        var progressMax: Int = 100,
        var progress: Int = 0,
        var swalahTime_each: ArrayList<String> = ArrayList(),
        var swalahTime_fajr_Tomorrow: String = "",
        var masjids: List<Masjid>? = null,
        var lastUpdatedMinute: Long = 0
    )


    /**
     * Fetches masjids near a location, caches them and refreshes all widgets; runBlocking blocks
     * the calling thread until the request, the file write and the refresh are done.
     */
    fun loadMasjids(cLocation: Location?) {
        try {
            runBlocking {
                try {

                    val requestBody = JsonObject()
                    // With no location the last saved coordinates are sent, and 0 if none was ever
                    // saved.
                    requestBody.addProperty(
                        "latitude",
                        cLocation?.latitude ?: getPrefs().getFloat("last_latitude", 0f)
                    )
                    requestBody.addProperty(
                        "longitude",
                        cLocation?.longitude ?: getPrefs().getFloat(
                            "last_longitude",
                            0f
                        )
                    )

                    // Coordinates are saved only after this call returns, so a failed request
                    // leaves the previous location in the preferences.
                    val response = AppApplication.restService.getMasaajid(requestBody)

                    // Each coordinate is written and committed synchronously, but only when a new
                    // location was supplied.
                    if (cLocation?.latitude != null) {
                        getEditor()
                            .putFloat(
                                "last_latitude",
                                cLocation.latitude.toFloat()
                            )
                            .commit()
                    }

                    if (cLocation?.longitude != null) {
                        getEditor()
                            .putFloat(
                                "last_longitude",
                                cLocation.longitude.toFloat()
                            )
                            .commit()
                    }

                    // nearest masjids first
                    widgetData.masjids =
                        Gson().fromJson<ArrayList<Masjid>>(
                            response.get("masaajid").asJsonArray,
                            object : TypeToken<ArrayList<Masjid>>() {}.type
                        ).sortedBy { it.distance?.toDoubleOrNull() ?: Double.MAX_VALUE }

                    // The cache file receives the response array in the order the service returned
                    // it, while the list kept in memory is the sorted one; entries whose distance
                    // is missing or not a number sort last.
                    val file = File(
                        AppApplication.instance.filesDir,
                        "widget_masjids_file"
                    )

                    val s = Gson().toJson(response.get("masaajid").asJsonArray, JsonArray::class.java)
                    file.writeText(s)

                    // Data must be rebuilt before the redraw; called in the other order, the
                    // widgets would show the previous snapshot.
                    updateWidgetData()
                    updateAllWidgets()
                } catch (e: Exception) {
                    e.printStackTrace()
                    reportException(e)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e)
        }

    }

    /**
     * Cheap to call often: the rebuild runs only when the current minute since the epoch differs
     * from the stored one, so two calls within one minute rebuild once.
     */
    fun updateIfMinuteChanged() {
        if (TimeUnit.MILLISECONDS.toMinutes(AppApplication.calendar.timeInMillis) != widgetData.lastUpdatedMinute) {
            updateWidgetData()
        }
    }

    fun stripAmPm(s: String): String {
        // Uppercases before stripping, so "4:15 pm" also becomes "4:15 " before the RTL
        // conversion.
        val str = (s.uppercase()).replace("AM", "").replace("A.M", "")
            .replace("PM", "").replace("P.M", "")

        return str.toRtlString()
    }

    /**
     * Schedules one broadcast to WidgetAlrmReceiver at the start of the next minute; exceptions
     * are reported instead of thrown.
     */
    fun setAlarm(context: Context) {

        try {
            // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each
            // time, so each call replaces the pending alarm rather than adding a second one.
            val requestCode = 27647
            val intent = Intent(context, WidgetAlrmReceiver::class.java)
            val pIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )

            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager


            val elapsedRealTime = SystemClock.elapsedRealtime()
            val currentTime = System.currentTimeMillis()

            // trigger at the start of the next minute
            val currentTimeInMillis = AppApplication.calendar.timeInMillis
            // Start of the next minute: 10:15:42.300 becomes 10:16:00.000.
            val currentMinuteWithSecondsAsZeroInMilli =
                TimeUnit.MINUTES.toMillis(
                    TimeUnit.MILLISECONDS.toMinutes(currentTimeInMillis) + 1
                )

            // The remaining gap is added to the wall clock, so 17700 ms left in the minute gives a
            // trigger 17.7 s after System.currentTimeMillis().
            val lm = currentTime + (currentMinuteWithSecondsAsZeroInMilli - currentTimeInMillis)
            println(
                "WidgetAlrmReceiver ${
                    Date(
                        lm
                    )
                }"
            )
            // From API 23 an alarm-clock alarm is used, which the system delivers at the exact
            // time even in idle mode; its info intent opens MainActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val intentcall = Intent(context, MainActivity::class.java)
                val fullPIntent = PendingIntent.getActivity(
                    context, requestCode, intentcall,
                    withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
                )
                alarmMgr.setAlarmClock(AlarmManager.AlarmClockInfo(lm, fullPIntent), pIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // API 19 to 22 use an exact wakeup alarm; older versions use set, which was exact
                // there.
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, lm, pIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, lm, pIntent);
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e)
        }
    }


    /**
     * To Assign second , third custom indexes to masjids to show delays and prayer times difference
     * @param masjids list of masjids to assign to
     * @param timesForAssigning today prayer times
     * @param currentMinuteInMillis current time in milliseconds, used to calculate difference
     * @param lastPrayerIndex index of current prayer either  passed one or upcoming one
     */
    fun assignMasjidTimes(
        masjids: List<Masjid>?,
        timesForAssigning: List<Calendar>?,
        currentMinuteInMillis: Long,
        lastPrayerIndex: Int
    ) {
        // Indexes are cleared first, so any early return or skipped masjid ends with both indexes
        // null.
        masjids?.forEach { masjid ->
            masjid.secondIndex = null
            masjid.thirdIndex = null
        }
        // Any failure, such as an index out of range, is reported and leaves the masjids updated
        // so far as they are.
        try {
            val lastPassedIndex = findLastPassedIndex(timesForAssigning)
            // This throws for an index outside the list, which the catch below handles.
            val onlyLastPrayerTimeWithAdjustment: Calendar? =
                timesForAssigning?.get(lastPrayerIndex)

            // The date fields of fixed masjid times are taken from this calendar.
            val calendar = AppApplication.calendar
            // Nothing is assigned for sunrise (index 1), nor for index 2 (dhuhr) on a Friday.
            if (lastPrayerIndex == 1 || (lastPrayerIndex == 2 && AppApplication.calendar.get(
                    Calendar.DAY_OF_WEEK
                ) == Calendar.FRIDAY)
            ) {
                return
            }
            // Calendar.MONDAY to THURSDAY are the ints 2 to 5, so they match prayer indexes 2 to 5
            // (dhuhr, asr, maghrib, isha), while 0 and 6 both map to fajr.
            masjids?.forEach { masjid ->

                if ((when (lastPrayerIndex) {
                        // A masjid uses its fixed time only when the flag for that prayer is the
                        // string "1"; anything else, including a missing timing, takes the offset
                        // branch.
                        0, 6 -> masjid.timing?.fajrIsFixed == "1"
                        Calendar.MONDAY -> masjid.timing?.dhuhrIsFixed == "1"
                        Calendar.TUESDAY -> masjid.timing?.asrIsFixed == "1"
                        Calendar.WEDNESDAY -> masjid.timing?.maghribIsFixed == "1"
                        Calendar.THURSDAY -> masjid.timing?.ishaIsFixed == "1"
                        else -> false
                    }) == true
                ) {
                    // Picks the fixed clock time for the prayer; indexes 0 and 6 fall to the else
                    // case and use the fajr time.
                    val fixed = when (lastPrayerIndex) {
                        Calendar.MONDAY -> {
                            masjid.timing?.dhuhrFixedTime
                        }
                        Calendar.TUESDAY -> {
                            masjid.timing?.asrFixedTime
                        }
                        Calendar.WEDNESDAY -> {
                            masjid.timing?.maghribFixedTime
                        }
                        Calendar.THURSDAY -> {
                            masjid.timing?.ishaFixedTime
                        }
                        else -> {
                            masjid.timing?.fajrFixedTime
                        }
                    }

                    // A fixed flag with no fixed time leaves both indexes null.
                    fixed?.let {
                        val unit = TimeUnit.MILLISECONDS
                        // Minutes from the current minute to the fixed time, placed on the current
                        // date and, for index 6, on the next day as that index stands for the next
                        // fajr.
                        val diff =
                            unit.toMinutes(
                                Calendar.getInstance()
                                    .also { calendarPrayer ->
                                        val format =
                                            SimpleDateFormat(
                                                "HH:mm",
                                                Locale.ENGLISH
                                            )
                                        val date = format.parse(it)
                                        calendarPrayer.timeInMillis = date.time
                                        calendarPrayer.set(
                                            Calendar.YEAR,
                                            calendar.get(Calendar.YEAR)
                                        )
                                        calendarPrayer.set(
                                            Calendar.MONTH,
                                            calendar.get(Calendar.MONTH)
                                        )
                                        calendarPrayer.set(
                                            Calendar.DAY_OF_MONTH,
                                            calendar.get(Calendar.DAY_OF_MONTH)
                                        )
                                        if (lastPrayerIndex == 6) {
                                            calendarPrayer.add(Calendar.DAY_OF_MONTH, 1)
                                        }
                                    }
                                    .timeInMillis
                            ) - unit.toMinutes(
                                currentMinuteInMillis
                            )

                        // Example: fixed time 15:30 with now at 15:02 gives a diff of 28, stored
                        // as 29.
                        masjid.thirdIndex = diff.toInt() + 1

                        // Minutes between the fixed time and the prayer's own time: asr at 15:10
                        // with a fixed time of 15:30 gives 20.
                        masjid.secondIndex =
                            (unit.toMinutes(
                                Calendar.getInstance()
                                    .also { calendarPrayer ->
                                        val format =
                                            SimpleDateFormat(
                                                "HH:mm",
                                                Locale.ENGLISH
                                            )
                                        val date = format.parse(it)
                                        calendarPrayer.timeInMillis = date.time
                                        calendarPrayer.set(
                                            Calendar.YEAR,
                                            calendar.get(Calendar.YEAR)
                                        )
                                        calendarPrayer.set(
                                            Calendar.MONTH,
                                            calendar.get(Calendar.MONTH)
                                        )
                                        calendarPrayer.set(
                                            Calendar.DAY_OF_MONTH,
                                            calendar.get(Calendar.DAY_OF_MONTH)
                                        )
                                        if (lastPrayerIndex == 6) {
                                            calendarPrayer.add(Calendar.DAY_OF_MONTH, 1)
                                        }
                                    }
                                    .timeInMillis
                            ) -
                                    unit.toMinutes(
                                        onlyLastPrayerTimeWithAdjustment!!.timeInMillis
                                    )).toInt()

                    }

                } else {
                    // Without a fixed time the masjid gives a per-prayer offset in minutes as a
                    // string; indexes outside 0 and 2 to 6 have no offset.
                    val offset = when (lastPrayerIndex) {
                        Calendar.MONDAY -> {
                            masjid.timing?.dhuhr
                        }
                        Calendar.TUESDAY -> {
                            masjid.timing?.asr
                        }
                        Calendar.WEDNESDAY -> {
                            masjid.timing?.maghrib
                        }
                        Calendar.THURSDAY -> {
                            masjid.timing?.isha
                        }
                        0, 6 -> {
                            masjid.timing?.fajr
                        }
                        else -> null
                    }

                    // An offset that is not an integer, or a missing prayer time, leaves both
                    // indexes null.
                    val cMinute = offset?.toIntOrNull()
                    val cTimeInMiliS = timesForAssigning?.getOrNull(lastPrayerIndex)
                        ?.timeInMillis
                    if (cMinute != null && cTimeInMiliS != null) {
                        val unit = TimeUnit.MILLISECONDS
                        // Example: asr at 15:10 with offset "10" and now at 15:02 gives 15:20
                        // minus 15:02, 18 minutes.
                        val minutes = (unit.toMinutes(cTimeInMiliS) + cMinute) -
                                unit.toMinutes(currentMinuteInMillis)

                        masjid.thirdIndex = minutes.toInt()

                        // Both times here come from the same list entry, so this always equals the
                        // offset itself, 10 in the example.
                        val minutes2 = (unit.toMinutes(cTimeInMiliS) + cMinute) -
                                unit.toMinutes(onlyLastPrayerTimeWithAdjustment!!.timeInMillis)

                        masjid.secondIndex = minutes2.toInt()
                    }
                }

            }
            // thirdIndex survives only when the given index is the last passed prayer; for the
            // upcoming-prayer countdown from updateWidgetData only secondIndex is kept.
            masjids?.forEach { masjid ->
                if (lastPassedIndex != lastPrayerIndex) {
                    masjid.thirdIndex = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e)
        }
    }

    /**
     * Redraws each placed widget and decides whether alarms and the worker keep running;
     * exceptions are reported instead of thrown.
     */
    fun updateAllWidgets() {
        try {
            // Each provider class is looked up separately and its onUpdate is called directly on a
            // new instance only when that widget type is placed.
            val ids1wc =
                AppWidgetManager.getInstance(AppApplication.instance)
                    .getAppWidgetIds(
                        ComponentName(
                            AppApplication.instance,
                            WidgetProvider_1_W_Canvas::class.java
                        )
                    )
            if (ids1wc.isNotEmpty()) {
                WidgetProvider_1_W_Canvas().onUpdate(
                    AppApplication.instance,
                    AppWidgetManager.getInstance(AppApplication.instance),
                    ids1wc
                )
            }

            val ids1bc =
                AppWidgetManager.getInstance(AppApplication.instance)
                    .getAppWidgetIds(
                        ComponentName(
                            AppApplication.instance,
                            WidgetProvider_1_B_Canvas::class.java
                        )
                    )
            if (ids1bc.isNotEmpty()) {
                WidgetProvider_1_B_Canvas().onUpdate(
                    AppApplication.instance,
                    AppWidgetManager.getInstance(AppApplication.instance),
                    ids1bc
                )
            }

            val ids2w =
                AppWidgetManager.getInstance(AppApplication.instance)
                    .getAppWidgetIds(
                        ComponentName(
                            AppApplication.instance,
                            WidgetProvider2W::class.java
                        )
                    )
            if (ids2w.isNotEmpty()) {
                WidgetProvider2W().onUpdate(
                    AppApplication.instance,
                    AppWidgetManager.getInstance(AppApplication.instance),
                    ids2w
                )
            }

            val ids2b =
                AppWidgetManager.getInstance(AppApplication.instance)
                    .getAppWidgetIds(
                        ComponentName(
                            AppApplication.instance,
                            WidgetProvider2B::class.java
                        )
                    )
            if (ids2b.isNotEmpty()) {
                WidgetProvider2B().onUpdate(
                    AppApplication.instance,
                    AppWidgetManager.getInstance(AppApplication.instance),
                    ids2b
                )
            }

            val ids3w =
                AppWidgetManager.getInstance(AppApplication.instance)
                    .getAppWidgetIds(
                        ComponentName(
                            AppApplication.instance,
                            WidgetProvider3W::class.java
                        )
                    )
            if (ids3w.isNotEmpty()) {
                WidgetProvider3W().onUpdate(
                    AppApplication.instance,
                    AppWidgetManager.getInstance(AppApplication.instance),
                    ids3w
                )
            }

            val ids3b =
                AppWidgetManager.getInstance(AppApplication.instance)
                    .getAppWidgetIds(
                        ComponentName(
                            AppApplication.instance,
                            WidgetProvider3B::class.java
                        )
                    )
            if (ids3b.isNotEmpty()) {
                WidgetProvider3B().onUpdate(
                    AppApplication.instance,
                    AppWidgetManager.getInstance(AppApplication.instance),
                    ids3b
                )
            }

            val ids4w =
                AppWidgetManager.getInstance(AppApplication.instance)
                    .getAppWidgetIds(
                        ComponentName(
                            AppApplication.instance,
                            WidgetProvider4W::class.java
                        )
                    )
            if (ids4w.isNotEmpty()) {
                WidgetProvider4W().onUpdate(
                    AppApplication.instance,
                    AppWidgetManager.getInstance(AppApplication.instance),
                    ids4w
                )
            }

            val ids4b =
                AppWidgetManager.getInstance(AppApplication.instance)
                    .getAppWidgetIds(
                        ComponentName(
                            AppApplication.instance,
                            WidgetProvider4B::class.java
                        )
                    )
            if (ids4b.isNotEmpty()) {
                WidgetProvider4B().onUpdate(
                    AppApplication.instance,
                    AppWidgetManager.getInstance(AppApplication.instance),
                    ids4b
                )
            }

            val ids5w =
                AppWidgetManager.getInstance(AppApplication.instance)
                    .getAppWidgetIds(
                        ComponentName(
                            AppApplication.instance,
                            WidgetProvider5W::class.java
                        )
                    )
            if (ids5w.isNotEmpty()) {
                WidgetProvider5W().onUpdate(
                    AppApplication.instance,
                    AppWidgetManager.getInstance(AppApplication.instance),
                    ids5w
                )
            }

            val ids5b =
                AppWidgetManager.getInstance(AppApplication.instance)
                    .getAppWidgetIds(
                        ComponentName(
                            AppApplication.instance,
                            WidgetProvider5B::class.java
                        )
                    )
            if (ids5b.isNotEmpty()) {
                WidgetProvider5B().onUpdate(
                    AppApplication.instance,
                    AppWidgetManager.getInstance(AppApplication.instance),
                    ids5b
                )
            }

            val ids7b =
                AppWidgetManager.getInstance(AppApplication.instance)
                    .getAppWidgetIds(
                        ComponentName(
                            AppApplication.instance,
                            WidgetProvider7B::class.java
                        )
                    )
            if (ids7b.isNotEmpty()) {
                WidgetProvider7B().onUpdate(
                    AppApplication.instance,
                    AppWidgetManager.getInstance(AppApplication.instance),
                    ids7b
                )
            }
            // All eleven id arrays are collected so the checks below cover every widget type.
            val allIds = arrayOf(
                ids1wc,
                ids1bc,
                ids2w,
                ids2b,
                ids3w,
                ids3b,
                ids4w,
                ids4b,
                ids5w,
                ids5b,
                ids7b
            )
            if (allIds.flatMap { it.asList() }.isEmpty()) {
                getEditor().putStringSet(
                    "enabledWidgetsList",
                    arrayOf<String>().toSet()
                ).commit()
            } // to prevent getting widget enabled if no widget is added to home

            // With at least one widget placed, the next-minute alarm is re-armed and the worker
            // runs at most every 30 minutes.
            if (allIds.any { it.isNotEmpty() }) {
                // Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one; otherwise the constructor throws and the catch reports it.
                Handler().postDelayed(
                    { setAlarm(AppApplication.instance) }, 1100L
                )

                val lastUpdated =
                    getPrefs().getLong("last_WidgetApiCallWorker_time_in_milli", 0)
                // Example: last run at 10:00 skips at 10:29 and runs at 10:30.
                if (System.currentTimeMillis() - lastUpdated >= 1000 * 60 * 30) /* 30 minutes*/ {
                    // The time is stored before the worker is queued, so a failed enqueue still
                    // counts as a run for the throttle.
                    getEditor()
                        .putLong(
                            "last_WidgetApiCallWorker_time_in_milli",
                            System.currentTimeMillis()
                        ).apply()
                    callWorker()
                }
            } else {
                // With no widgets placed, the flag is switched off and the worker is queued
                // without the 30-minute throttle.
                LocService.isEnabled = false
                callWorker()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e)
        }
    }
}
