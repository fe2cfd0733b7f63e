/*
 * Manages reminders for markaz lecture entries. schedule() either cancels the entry's saved
 * reminder or stores a new one: it saves the row and two preferences keyed by descriptionId, then
 * arms an AlarmManager alarm. When the alarm fires, handleAlarm() reads the row back, posts a
 * notification that reopens MarkazActivity with those preferences, deletes the row and calls
 * AppApplication.markazCallback. scheduleAlarms() re-arms stored rows that are still in the
 * future. Every PendingIntent uses descriptionId as its request code, so each entry has at most
 * one alarm and one notification.
 */
package adan.alarm

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.app.NotificationCompat
import app.arabic.withMutableFlag
import app.arabic.reportException
import app.data.MarkazEntry
import app.debug.getEditor
import app.debug.getPrefs
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MarkazActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabaseMarkazAlarm
import com.ems.masaajidalkuwait.notification.MarkazAlarmReceiver
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Reminders for Ramadan markaz lectures: each reminder is a row of AppDatabaseMarkazAlarm (its
 * alarm time in AlarmTimeInMilli) plus an AlarmManager alarm that fires MarkazAlarmReceiver.
 */
object MarkazScheduler {
    /**
     * The notification channel and the notification builder must use this same id.
     */
    private const val channelId = "Masaajid_Markaz_alarm"

    /**
     * Sets the reminder chosen for the entry at list position [pos], or cancels it when the chosen
     * reminder is the one already saved (the adapter then shows "cancel").
     */
    fun schedule(
        pos: Int, context: Context, list: ArrayList<MarkazActivity.MarkazViewData>,
        yearName: String, markasRamdanId: String, onDone: () -> Unit
    ) {
        // An out-of-range position, or an entry with no markaz, returns without calling onDone.
        val viewData = list.getOrNull(pos) ?: return
        val markaz = viewData.markaz ?: return
        val dao = AppDatabaseMarkazAlarm.getDatabase(context).alarmDao
        // The cancel path runs only when a reminder is set and the selected offset equals the
        // saved one; choosing a different offset takes the else path and replaces the reminder.
        if (markaz.isReminderSet && markaz.remindAtSaved == markaz.remindAtSelected) {
            // Cancelling works only because alarmIntent rebuilds a PendingIntent with the same
            // receiver and request code, so AlarmManager can match it.
            cancelAlarm(context, markaz.descriptionId)
            dao.update(markaz) // deletes the row
            // These reset the in-memory entry to agree with the deleted row; -1 means no offset.
            markaz.isReminderSet = false
            markaz.remindAtSaved = -1
            markaz.remindAtSelected = -1
        } else {
            // A missing or unparsable date or time returns silently, with no toast and no onDone.
            val start = lectureStart(viewData.markazDate?.date, markaz.time) ?: return
            // The offset is in minutes. Example: a 20:00 lecture with 30 selected gives start
            // minus 1,800,000 ms, an alarm at 19:30.
            val alarmTime = start - markaz.remindAtSelected * 60_000L
            // An alarm time already reached stores nothing and skips onDone.
            if (alarmTime <= System.currentTimeMillis()) {
                Toast.makeText(context, R.string.markazReminderPassed, Toast.LENGTH_SHORT).show()
                return
            }
            markaz.remindAtSaved = markaz.remindAtSelected
            markaz.isReminderSet = true
            markaz.alarmTimeInMillis = alarmTime
            dao.insert(markaz) // insert or replace
            // The row does not carry these values, so they are kept per descriptionId for
            // handleAlarm to put into the notification's intent.
            getEditor().putString("markaz_year_name_${markaz.descriptionId}", yearName)
                .putString("markaz_ramdan_id_${markaz.descriptionId}", markasRamdanId).apply()
            // The alarm is armed only after the row is saved, because handleAlarm drops any alarm
            // whose row is missing or unset.
            setAlarm(context, markaz)
            Toast.makeText(context, R.string.markazReminderSet, Toast.LENGTH_SHORT).show()
        }
        onDone()
    }

    /** Re-arms every saved reminder still in the future (after boot). */
    fun scheduleAlarms(context: Context) {
        val now = System.currentTimeMillis()
        AppDatabaseMarkazAlarm.getDatabase(context).alarmDao.getAll().forEach {
            // Past rows are skipped but stay in the table.
            if (it.isReminderSet && it.alarmTimeInMillis > now) setAlarm(context, it)
        }
    }

    /** The alarm fired: shows the reminder and removes it from the table. */
    fun handleAlarm(context: Context, intent: Intent?) {
        // A null intent returns; a missing extra gives -1, which is then looked up like any other
        // id.
        val id = intent?.getIntExtra("markasRamdanDescriptionId", -1) ?: return
        val dao = AppDatabaseMarkazAlarm.getDatabase(context).alarmDao
        val markaz: MarkazEntry? = dao.getById(id)
        // An alarm whose reminder was cancelled or already handled does nothing.
        if (markaz == null || !markaz.isReminderSet) return
        // A notification failure is reported, and the row below is still removed.
        try {
            val open = Intent(context, MarkazActivity::class.java).apply {
                putExtra("isFromNotification", true)
                putExtra("year.name", getPrefs().getString("markaz_year_name_$id", ""))
                putExtra("markasRamdanId", getPrefs().getString("markaz_ramdan_id_$id", ""))
                putExtra("markasRamdanDescriptionId", id)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for the same
            // id.
            val contentIntent = PendingIntent.getActivity(
                context, id, open, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This runs on every alarm; creating a channel whose id already exists keeps the
            // existing channel.
            manager.createNotificationChannel(
                NotificationChannel(
                    channelId, context.getString(R.string.markazReminders),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
            // remindAtSaved fills the string's minutes argument; the teacher is appended after " -
            // " only when it is not null.
            val text = context.getString(R.string.markazReminderText, markaz.remindAtSaved) +
                    (markaz.teacher?.let { " - $it" } ?: "")
            val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(markaz.title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build()
            // Using descriptionId as the notification id means a later alarm for the same entry
            // replaces the shown notification.
            manager.notify(id, notification)
        } catch (e: Exception) {
            reportException(e)
        }
        dao.update(markaz) // deletes the row: the reminder is done
        AppApplication.markazCallback?.invoke(id)
    }

    /**
     * Both setAlarm and cancelAlarm call this, so the two always build matching PendingIntents.
     */
    private fun alarmIntent(context: Context, id: Int): PendingIntent {
        val intent = Intent(context, MarkazAlarmReceiver::class.java)
            .putExtra("markasRamdanDescriptionId", id)
        return PendingIntent.getBroadcast(
            context, id, intent, withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }

    private fun setAlarm(context: Context, markaz: MarkazEntry) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // setAlarmClock requires this intent for the alarm-clock info, which the system can open
        // from its alarm display; it opens MarkazActivity without extras.
        val show = PendingIntent.getActivity(
            context, markaz.descriptionId, Intent(context, MarkazActivity::class.java),
            withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        )
        // setAlarmClock fires at the exact time, even in idle modes.
        am.setAlarmClock(
            AlarmManager.AlarmClockInfo(markaz.alarmTimeInMillis, show),
            alarmIntent(context, markaz.descriptionId)
        )
    }

    private fun cancelAlarm(context: Context, id: Int) {
        val pi = alarmIntent(context, id)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pi)
        // This also cancels the PendingIntent itself, so it cannot be sent later.
        pi.cancel()
    }

    /** Lecture start from the day's "dd/MM/yyyy" date and the lecture's "HH:mm" time. */
    private fun lectureStart(date: String?, time: String?): Long? {
        // A null or blank date or time returns null.
        if (date.isNullOrBlank() || time.isNullOrBlank()) return null
        return try {
            // The date and time are joined with a space and parsed in the device's default time
            // zone; a parse error is reported and gives null.
            SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).parse("$date $time")?.time
        } catch (e: Exception) {
            reportException(e)
            null
        }
    }
}
