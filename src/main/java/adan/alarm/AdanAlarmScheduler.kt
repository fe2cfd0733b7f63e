/*
 * Schedules, fires and cancels per-prayer reminder alarms. scheduleAlarms pairs the enabled alarm
 * settings from AlarmStore with the times from getPrayerAlarms, and for each future prayer time
 * plus offset it calls setReminder, which registers an AlarmManager broadcast to AdanAlarmReceiver
 * keyed by calculateUniqueId. When the broadcast arrives, showNotification reads back the extras
 * that setReminder wrote and checks the stored settings again. It then posts a notification, plays
 * the sound chosen through AlarmSounds, and one second later runs scheduleAlarms again to arm the
 * next occurrence. cancelAlarm finds a pending alarm only by rebuilding the same receiver intent
 * with the same request code, so both sides must derive that code through calculateUniqueId.
 */
package adan.alarm

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler

import androidx.core.app.NotificationCompat

import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.AlarmSettingsActivity
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.model.keep.SoundMode
import com.ems.masaajidalkuwait.notification.AdanAlarmReceiver

import app.debug.PreferenceHelper
import app.resources.AppLog
import app.alarm.AlarmStore
import app.db.TimeDbItem
import app.arabic.localizeAmPm
import app.arabic.logValue
import app.arabic.withMutableFlag
import app.arabic.reportException
import app.arabic.getPrayerAlarms

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

object AdanAlarmScheduler {
    /**
     * Used both when building each notification and when creating the Android O+ channel, so the
     * two always refer to the same channel.
     */
    private var channelId = "Masaajid_Adan_alarm"

    /**
     * The intent carries no extras because PendingIntent matching ignores extras: the same
     * receiver component plus the same request code is enough to find the alarm that setReminder
     * registered, which is then removed from AlarmManager and invalidated.
     */
    private fun cancelAlarm(context: Context, uniqueID: Int) {
        val intent = Intent(context, AdanAlarmReceiver::class.java)
        logValue("adanNotiLog", "calculatedUniqueID $uniqueID in cancelAlarm")
        val pendingIntent =
            PendingIntent.getBroadcast(context, uniqueID, intent, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(pendingIntent)
        pendingIntent.cancel()
    }

    private fun rescheduleAlarms() {
        scheduleAlarms(AppApplication.instance)
    }

    /**
     * Builds a numeric key of "1", the prayer index, then the offset's position in
     * AlarmStore.getAllOffsets() padded to two digits. For example, prayer 3 with an offset at
     * list position 2 gives "1302", which is 1302. The offset must appear in that list. The same
     * pair always gives the same key, so it serves as the PendingIntent request code and as the
     * notification id.
     */
    fun calculateUniqueId(prayerIndex: Int, offsetMinute: Int): Int {
        val offsetIndex = AlarmStore.getAllOffsets().indexOf(offsetMinute)
        val formatIndex = String.format("%02d", offsetIndex)

        return ("1$prayerIndex$formatIndex").toInt()

    }

    /**
     * Any exception from loading settings or scheduling is caught and reported, so a failure
     * leaves alarms already registered in place instead of propagating to the caller.
     */
    fun scheduleAlarms(context: Context) {
        try {
            val calendar = Calendar.getInstance()
            val prayerTimes = getPrayerAlarms()

            // Only enabled settings take part. If none are enabled, every possible key is
            // cancelled; otherwise only new alarms are set.
            val activeAlarmDataSet = AlarmStore.loadAlarms().filter { it.isEnabled }.toMutableList()


            // إلغاء جميع المنبهات إذا لم يكن هناك منبه مفعّل
            if (activeAlarmDataSet.isEmpty()) {
                // Walks prayer indices 0 to 5 across every known offset, so all keys
                // calculateUniqueId can produce are cancelled. A failure on one key is reported
                // and does not stop the rest.
                for (prayerIndex in 0..<6) {
                    for (offset in AlarmStore.getAllOffsets()) {
                        try {
                            val uniqueId = calculateUniqueId(prayerIndex, offset)
                            cancelAlarm(context, uniqueId)
                        } catch (e: Exception) {
                            reportException(e)
                        }
                    }
                }
            } else {
                // لمنع تكرار المنبهات
                val usedUniqueIds = mutableListOf<Int>()

                var setAlarmLog = ""
                // The list may hold more than six times, and index modulo 6 maps each entry back
                // to its prayer; entry 7, for example, is prayer 1. A null list schedules nothing.
                prayerTimes?.forEachIndexed { prayerIndex, prayerTime ->

                    val actualPrayerIndex = prayerIndex % 6
                    val alarmCandidates =
                        activeAlarmDataSet.filter { it.prayerIndex == actualPrayerIndex }


                    for (alarmData in alarmCandidates) {
                        // Offsets are minutes relative to the prayer time, so -15 becomes -900000
                        // ms and fires fifteen minutes early.
                        val offsetMinute = alarmData.alarmOffsetMinute
                        val alarmTime =
                            prayerTime.timeInMillis + (offsetMinute * 60 * 1000)

                        // Times already past are skipped, so for a repeated prayer the first
                        // future occurrence in list order is the one that gets considered.
                        if (alarmTime > calendar.timeInMillis) {
                            // تجنب التكرار فقط داخل نفس الإعدادات
                            val uniqueId = calculateUniqueId(actualPrayerIndex, offsetMinute)
                            // One AlarmManager slot exists per prayer and offset key, so after the
                            // first future occurrence is set, later ones with the same key are
                            // ignored rather than overwriting it.
                            if (!usedUniqueIds.contains(uniqueId )) {
                                setAlarmLog += setReminder(
                                    context,
                                    alarmTime,
                                    prayerTime.timeInMillis,
                                    offsetMinute,
                                    actualPrayerIndex,
                                    alarmData.soundMode,
                                    uniqueId
                                )
                                usedUniqueIds.add(uniqueId)
                            }
                        }
                    }
                }


                // The collected per-alarm summaries returned by setReminder are logged as one
                // block.
                AppLog.log("ALARM SET FOR", setAlarmLog)


            }
        } catch (e: Exception) {
            // Covers failures anywhere in the scheduling pass, including calculateUniqueId or the
            // prayer time lookup.
            reportException(e)
        }
    }


    /**
     * Registers one alarm and returns a text summary for logging. The receiver component is
     * enabled first so the broadcast can be delivered. The extras are the contract that
     * showNotification reads back. With FLAG_UPDATE_CURRENT, calling again with the same uniqueID
     * replaces the earlier alarm's extras instead of adding a second one.
     */
    fun setReminder(
        context: Context,
        until: Long,
        prayerTime: Long,
        offsetMinute: Int,
        prayerIndex: Int,
        soundMode: SoundMode,
        uniqueID: Int
    ): String {


        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, AdanAlarmReceiver::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )

        val intent = Intent(context, AdanAlarmReceiver::class.java).apply {
            putExtra("alarmTimeInMill", until)
            putExtra("prayerTimeInMill", prayerTime)
            putExtra("alarmOffsetMinute", offsetMinute)
            putExtra("prayerIndex", prayerIndex)
            putExtra("soundMode", soundMode.name)
            putExtra("calculatedUniqueID", uniqueID)
            // prayerIndex must be a valid index into PRAYER_NAMES, which is already limited to 0
            // to 5 by the caller's modulo.
            putExtra("NAME", context.getString(TimeDbItem.PRAYER_NAMES[prayerIndex]))
        }
        // The request code is uniqueID, which lets cancelAlarm and later calls with the same key
        // address this exact alarm.
        val pendingIntent = PendingIntent.getBroadcast(
            context, uniqueID, intent, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        )


        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Both timestamps are formatted only for the debug log. The minute count uses integer
        // division, so 90 seconds ahead reads as 1.
        val untilText = SimpleDateFormat("yyyy MM dd HH:mm:ss", Locale.ENGLISH).format(until)
        val nowText =
            SimpleDateFormat("yyyy MM dd HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().time)
        logValue(
            "adanNotiLog",
            "calculatedUniqueID $uniqueID in setReminderSub at  $untilText  set at $nowText with in ${(until - Calendar.getInstance().timeInMillis) / 60000} minutes"
        )
        // Picks the strongest scheduling call the running API level offers. All branches fire one
        // second after the computed time.
        if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.M
        ) {
            val alarmOpenIntent = Intent(context, AlarmSettingsActivity::class.java)
            val pi = PendingIntent.getActivity(
                context,
                uniqueID,
                alarmOpenIntent,
                withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )

            // On API 23+ setAlarmClock is used. Its show intent opens AlarmSettingsActivity when
            // the user taps the system's upcoming-alarm indicator, and it reuses uniqueID as the
            // request code.
            am.setAlarmClock(AlarmManager.AlarmClockInfo(until + 1000, pi), pendingIntent)

        } else if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.KITKAT
        ) {
            // API 19 to 22 use setExact with a wall-clock wakeup.
            am.setExact(
                AlarmManager.RTC_WAKEUP, until + 1000, pendingIntent
            )
        } else {
            am.set(
                AlarmManager.RTC_WAKEUP, until + 1000, pendingIntent
            )
        }
        // Summary line collected by scheduleAlarms. The minute figure is truncated the same way as
        // in the debug log.
        val resultString =
            "\nui:" + uniqueID + " pi:" + prayerIndex + "  offset:" + offsetMinute + "\n" + context.getString(
                TimeDbItem.PRAYER_NAMES[prayerIndex]
            ) +
                    soundMode + " in " + (until - Calendar.getInstance().timeInMillis) / 60000 + " minuts"
        AppLog.log("setReminderSub", resultString)
        print(resultString)
        return resultString
    }


    /**
     * Handles a fired alarm. It fires only if a setting with the same prayer index and offset is
     * still enabled; otherwise it cancels that key. In both cases scheduling runs again after one
     * second, by which time the fired alarm is in the past and the next one is set.
     */
    fun showNotification(context: Context, intent: Intent) {

        val intentAlarmOffsetMinute = intent.getIntExtra("alarmOffsetMinute", -1)

        val intentPrayerIndex = intent.getIntExtra("prayerIndex", -1)
        val intentUniqueID = intent.getIntExtra("calculatedUniqueID", -1)
        // A missing or unknown sound name falls back to Silent instead of failing the whole
        // notification.
        val intentSoundMode = try {
            SoundMode.valueOf(intent.getStringExtra("soundMode").orEmpty())
        } catch (e: Exception) {
            SoundMode.Silent
        }
        intent.getLongExtra("alarmTimeInMill", 0L)
        val intentPrayerTime = intent.getLongExtra("prayerTimeInMill", 0L)
        logValue("adanNotiLog", "calculatedUniqueID $intentUniqueID in showNotification")

        // A missing extra reads as -1, which matches no stored setting and leads to cancellation.
        val filterAlarmToCurrentAtIndex =
            AlarmStore.loadAlarms().filter {
                it.isEnabled && it.alarmOffsetMinute == intentAlarmOffsetMinute && it.prayerIndex == intentPrayerIndex
            }
        if (filterAlarmToCurrentAtIndex.isEmpty()) {
            cancelAlarm(context, intentUniqueID)
        } else {
            var finalSoundMode: SoundMode? = null
            // The chosen mode depends only on the intent's sound mode, not on the matched
            // settings. It is non-null whenever that mode is one of the four listed.
            filterAlarmToCurrentAtIndex.forEach {
                when (intentSoundMode) {
                    SoundMode.Adan -> finalSoundMode = SoundMode.Adan
                    SoundMode.Audio -> finalSoundMode = SoundMode.Audio
                    SoundMode.Beep -> finalSoundMode = SoundMode.Beep
                    SoundMode.Silent -> finalSoundMode = SoundMode.Silent
                    else -> {}
                }
            }
            if (finalSoundMode != null) {
                try {
                    val notifyIntent = Intent(context, MainActivity::class.java)
                    notifyIntent.putExtra("isFromNotification", true)
                    // The tap intent gets a fresh request code from PreferenceHelper each time, so
                    // one notification's intent does not replace another's.
                    val pendingIntent = PendingIntent.getActivity(
                        context,
                        PreferenceHelper.nextUniqueInt(context),
                        notifyIntent,
                        withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
                    )
                    // Formats the prayer time, not the offset alarm time, as in "05:10 am" before
                    // localizing the AM/PM marker.
                    val calIqema: Calendar = Calendar.getInstance()
                    calIqema.timeInMillis = intentPrayerTime
                    val dateFormatIqema = SimpleDateFormat("hh:mm a", Locale.UK)
                    val formattedDateIqema = dateFormatIqema.format(calIqema.time)
                    var contentText: String
                    // The message depends on the offset's sign: zero says the time has come,
                    // negative says minutes remain, positive says minutes have passed, and abs()
                    // removes the sign. Index 1 uses fixed wording with no name lookup.
                    if (intentPrayerIndex == 1) {
                        contentText = if (intentAlarmOffsetMinute == 0) {
                            "حان وقت الشروق " + formattedDateIqema.localizeAmPm()
                        } else if (intentAlarmOffsetMinute < 0) {
                            "باق على الشروق " + kotlin.math.abs(intentAlarmOffsetMinute) + " دقيقة"
                        } else {
                            "مضى على الشروق " + kotlin.math.abs(intentAlarmOffsetMinute) + " دقيقة"
                        }
                    } else {
                        if (intentAlarmOffsetMinute == 0) {
                            contentText =
                                "حان وقت أذان " + context.getString(TimeDbItem.PRAYER_NAMES[intentPrayerIndex]) + " " + formattedDateIqema.localizeAmPm() + " "
                        } else if (intentAlarmOffsetMinute < 0) {
                            // previous
                            contentText =
                                "باق على أذان " + context.getString(TimeDbItem.PRAYER_NAMES[intentPrayerIndex]) + " " + abs(
                                    intentAlarmOffsetMinute
                                ) + " دقيقة"
                        } else {
                            contentText =
                                "مضى على أذان " + context.getString(TimeDbItem.PRAYER_NAMES[intentPrayerIndex]) + " " + abs(
                                    intentAlarmOffsetMinute
                                ) + " دقيقة"
                        }

                    }
                    // Notification sound is disabled here and on the channel because the audio is
                    // played separately through AlarmSounds below.
                    val builder = NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(intent.getStringExtra("NAME"))
                        .setSound(null)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setContentText(contentText)
                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Channels are required from API 26. Creating an existing channel again is
                    // harmless, so this runs on every notification.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val channel = NotificationChannel(
                            channelId,
                            context.getString(R.string.adaan_timing),
                            NotificationManager.IMPORTANCE_LOW
                        )
                        channel.setSound(null, null)
                        notificationManager.createNotificationChannel(channel)
                        builder.setChannelId(channel.id)
                    }
                    val notification = builder.build()
                    // Using the alarm key as the notification id means a later firing of the same
                    // prayer and offset replaces the earlier notification.
                    notificationManager.notify(intentUniqueID, notification)
                    try {
                        // A failure to resolve or play the sound is reported separately, so the
                        // notification already posted stays up.
                        val uri = finalSoundMode?.let { sound ->
                            AlarmSounds.getSoundUri(
                                sound,
                                intentPrayerIndex,
                                intentAlarmOffsetMinute
                            )
                        }
                        AlarmSounds.playSound(uri, context)
                    } catch (e: Exception) {
                        reportException(e)
                    }
                } catch (e: Exception) {
                    reportException(e)
                    AppLog.log("setReminderSub", "Exception  " + e.message)
                }
            }
        }
        // إعادة جدولة المنبهات بعد ثانية
        Handler().postDelayed({
            // Posts to a Handler on the current thread's looper. The one-second delay lets the
            // fired time pass before the next one is chosen.
            rescheduleAlarms()
        }, 1000)
    }

}
