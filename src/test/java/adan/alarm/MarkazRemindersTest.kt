/*
 * Drives MarkazActivity under Robolectric, with BackendRule, and checks a lecture reminder end to
 * end. The bell picks a lead time and the row is stored in the markaz alarm database with an alarm
 * scheduled. Firing that alarm posts a notification and removes the row, and a boot broadcast
 * schedules stored rows again. Helpers reach a list row by scrolling to it and idling the main
 * looper, tap its controls, and keep only the shadow alarms whose intent carries a markaz
 * description id. Expected times are parsed from fixed dates, so trigger times compare exactly.
 */
package adan.alarm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.debug.getEditor
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MarkazActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabaseMarkazAlarm
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.notification.MarkazAlarmReceiver
import com.ems.masaajidalkuwait.reciver.BootUpReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Locale

/** Reminders of markaz lectures: the bell, the stored row and its alarm, the notification, boot. */
@RunWith(RobolectricTestRunner::class)
class MarkazRemindersTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * These are getters, so each use reads the current application instance and its database.
     */
    private val context: Context get() = AppApplication.instance
    private val dao get() = AppDatabaseMarkazAlarm.getDatabase(context).alarmDao
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun host() {
        getEditor().putBoolean("WALK_THROUGHAll", true).putBoolean("WALK_THROUGHMarkazActivity", true).commit()
        dao.getAll().forEach { dao.update(it) } // opened on the main thread first; no rows from another test
    }

    private fun open(id: String = "2", name: String = "رمضان ١٤٤٨"): MarkazActivity = launch(MarkazActivity::class.java,
        Intent(context, MarkazActivity::class.java).putExtra("year.name", name).putExtra("markasRamdanId", id))

    /**
     * Scrolling and then idling the main looper lets the RecyclerView bind the row, so
     * findViewHolderForAdapterPosition finds a holder even for a position that was off screen.
     */
    private fun row(a: MarkazActivity, position: Int): View {
        a.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return a.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun label(a: MarkazActivity, position: Int) = row(a, position).findViewById<TextView>(R.id.alarmButton).text.toString()

    /** Bell, one of 60/30/15/5 (option 0..3), then the set/cancel button. */
    private fun remind(a: MarkazActivity, position: Int, option: Int?) {
        row(a, position).findViewById<View>(R.id.notify).performClick()
        // A null option skips the lead-time choice, so the button acts on what the row already
        // holds. The second test uses this to cancel.
        if (option != null) row(a, position).findViewById<View>(
            listOf(R.id.reminderOption1, R.id.reminderOption2, R.id.reminderOption3, R.id.reminderOption4)[option]).performClick()
        row(a, position).findViewById<View>(R.id.alarmButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The markaz alarms set through [on]'s alarm manager. */
    private fun markazAlarms(on: Context = context) = shadowOf(on.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.filter {
        // Alarms without a PendingIntent are skipped before their saved intent is read.
        it.operation != null && shadowOf(it.operation).savedIntent.hasExtra("markasRamdanDescriptionId")
    }

    /**
     * Gives epoch milliseconds for a dd/MM/yyyy HH:mm text in the default time zone, for
     * comparison with triggerAtTime.
     */
    private fun kuwait(time: String) = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).parse(time)!!.time

    @Test
    fun theBellSetsAReminderWhoseAlarmNotifiesAndOpensTheLecture() {
        val a = open()
        remind(a, 3, 2) // فقه الزكاة, 09/02/2027 21:30, 15 minutes before
        assertEquals("تم ضبط التنبيه", ShadowToast.getTextOfLatestToast())
        assertEquals(15, dao.getById(202).remindAtSaved)
        // The lecture at 21:30 with the 15-minute option gives exactly one markaz alarm, at 21:15.
        assertEquals(listOf(kuwait("09/02/2027 21:15")), markazAlarms(a).map { it.triggerAtTime })
        assertEquals("إلغاء", label(a, 3))

        // the alarm goes off
        context.sendBroadcast(shadowOf(markazAlarms(a).single().operation).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val n = notifications.allNotifications.single()
        assertEquals("فقه الزكاة", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("الشيخ محمد العنزي"))
        // Firing deletes the stored row, so the lecture is left without a reminder.
        assertNull(dao.getById(202))
        assertEquals("ضبط", label(a, 3)) // the open list forgets the done reminder

        // a tap on the notification opens the year at that lecture
        val opened = launch(MarkazActivity::class.java, shadowOf(n.contentIntent).savedIntent)
        // Launching with the notification's saved intent opens the same year, with this lecture at
        // index 3 and the list set to scroll there.
        assertEquals("فقه الزكاة", opened.markazList[3].markaz?.title)
        assertEquals(3, opened.scrollTarget)
    }

    @Test
    fun aSavedReminderShowsAgainCanBeChangedAndCancellingRemovesRowAndAlarm() {
        remind(open(), 3, 2)
        val a = open()
        assertEquals("إلغاء", label(a, 3))

        remind(a, 3, 1) // now 30 minutes before
        assertEquals(30, dao.getById(202).remindAtSaved)
        // Option 1 is 30 minutes, so 21:30 becomes 21:00. The change replaces the earlier alarm,
        // leaving one.
        assertEquals(listOf(kuwait("09/02/2027 21:00")), markazAlarms(a).map { it.triggerAtTime })
        // The intent is kept so it can be replayed after the cancel.
        val fired = shadowOf(markazAlarms(a).single().operation).savedIntent

        remind(a, 3, null) // cancel
        assertNull(dao.getById(202))
        assertEquals(emptyList<Any>(), markazAlarms(a))
        assertEquals("ضبط", label(a, 3))
        context.sendBroadcast(fired) // a late alarm of the cancelled reminder shows nothing
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun bootSetsTheSavedRemindersAgain() {
        val a = open()
        remind(a, 3, 3)
        val am = a.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(markazAlarms(a).single().operation) // the device restarts: its alarms are gone
        // Both the activity's and the application's alarm managers are checked, so no markaz alarm
        // remains in either before the boot.
        assertEquals(emptyList<Any>(), markazAlarms(a) + markazAlarms())
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, BootUpReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        // Option 3 is 5 minutes, so the alarm set again at boot fires at 21:25, and it is the only
        // one.
        assertEquals(listOf(kuwait("09/02/2027 21:25")), markazAlarms().map { it.triggerAtTime })
    }

    @Test
    fun aReminderWhoseTimeHasPassedIsRefused() {
        val a = open("1", "رمضان ١٤٤٧")
        remind(a, 1, 0) // 18/02/2026
        assertEquals("لقد مضى وقت هذا التنبيه", ShadowToast.getTextOfLatestToast())
        // A refused reminder leaves no stored row under id 101 and schedules no alarm.
        assertNull(dao.getById(101))
        assertEquals(emptyList<Any>(), markazAlarms(a))
    }
}
