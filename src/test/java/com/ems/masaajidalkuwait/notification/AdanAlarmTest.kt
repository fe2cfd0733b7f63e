/*
 * Follows the adan alarm path. AlarmStore.saveAlarms schedules AlarmManager alarms, goOff hands
 * one alarm's saved intent to AdanAlarmReceiver, and the test then reads the posted notification
 * and the players the receiver created. The test identifies alarms by request code: 1000 + 100 ×
 * prayer index + a slot of 6 + offset/5. For example, prayer 2 at −10 minutes gives 1000 + 200 + 4
 * = 1204, and prayer 3 at +5 gives 1307.
 */
package com.ems.masaajidalkuwait.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import app.alarm.AlarmStore
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.model.keep.AlarmData
import com.ems.masaajidalkuwait.model.keep.SoundMode
import com.ems.masaajidalkuwait.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** An adan alarm going off, and the alarms set again after a reboot or a clock change. */
@RunWith(RobolectricTestRunner::class)
class AdanAlarmTest {
    @get:Rule
    val backend = BackendRule()

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val manager get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val alarms get() = shadowOf(manager)
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val players = ArrayList<MediaPlayer>()

    @Before
    fun host() {
        // Every data source reports a 1000 ms length and no preparation delay, so playback needs
        // no real media.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Each MediaPlayer the app creates is recorded so the test can check which sound it was
        // given.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    private fun save(vararg alarm: AlarmData) = AlarmStore.saveAlarms(arrayListOf(*alarm))

    /**
     * single fails the test when no alarm, or more than one, carries this request code.
     */
    private fun alarm(id: Int): ShadowAlarmManager.ScheduledAlarm =
        alarms.scheduledAlarms.single { shadowOf(it.operation).requestCode == id }

    /** The host's part: the alarm's time comes and its broadcast is delivered. */
    private fun goOff(alarm: ShadowAlarmManager.ScheduledAlarm) {
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(AdanAlarmReceiver::class.java.name, intent.component!!.className)
        // Cancelling first removes the alarm from the scheduled list, as a fired alarm would be; a
        // later lookup then finds only a newly set one.
        manager.cancel(alarm.operation)
        AdanAlarmReceiver().onReceive(context, intent)
    }

    /** The set alarms are gone (as after a reboot). */
    private fun forget() = alarms.scheduledAlarms.forEach { manager.cancel(it.operation) }

    private fun text(id: Int): String? =
        notifications.getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun anAlarmGoingOffNotifiesPlaysItsSoundAndIsSetAgain() {
        // Audio mode at −10 minutes is expected to play the raw resource prayer_before_10.
        save(AlarmData(2, true, SoundMode.Audio, -10)) // dhuhr, 10 min before, spoken reminder
        val dhuhr = alarm(1204)
        goOff(dhuhr)

        val shown = notifications.getNotification(1204)
        assertEquals("Masaajid_Adan_alarm", shown.channelId)
        assertEquals("باق على أذان ${context.getString(R.string.dhuhar)} 10 دقيقة", text(1204))
        // The data source is built from the android.resource URI of that raw file and compared
        // with each recorded player's source.
        val sound = DataSource.toDataSource(context, Uri.parse("android.resource://${context.packageName}/${R.raw.prayer_before_10}"))
        assertTrue(players.any { shadowOf(it).dataSource == sound })

        forget()
        // Waiting 1.2 s gives the receiver time to set the next alarm, which alarm(1204) then
        // requires exactly once.
        settle(Duration.ofMillis(1200))
        alarm(1204) // the next one is set
    }

    @Test
    fun theWordingFollowsThePrayerAndTheOffset() {
        save(AlarmData(1, true, SoundMode.Beep, -15), AlarmData(1, true, SoundMode.Beep, 0),
            AlarmData(3, true, SoundMode.Beep, 5), AlarmData(4, true, SoundMode.Adan, 0))
        // Slots follow 6 + offset/5: −15 gives 3, 0 gives 6, +5 gives 7, which yields the four
        // codes.
        for (id in listOf(1103, 1106, 1307, 1406)) goOff(alarm(id))
        assertEquals("باق على الشروق 15 دقيقة", text(1103))
        // At zero offset, the text starts with the "time has come" wording and continues past it;
        // the text itself is the failure message.
        assertTrue(text(1106)!!, text(1106)!!.startsWith("حان وقت الشروق "))
        assertEquals("مضى على أذان ${context.getString(R.string.asr)} 5 دقيقة", text(1307))
        assertTrue(text(1406)!!, text(1406)!!.startsWith("حان وقت أذان ${context.getString(R.string.magrib)} "))
    }

    @Test
    fun anAlarmNoLongerChosenShowsNothing() {
        save(AlarmData(2, true, SoundMode.Beep, -10))
        // The −10 alarm is still scheduled, but going off it no longer matches the saved choice,
        // so it posts nothing.
        save(AlarmData(2, true, SoundMode.Beep, -5)) // the -10 alarm stays set until it goes off
        goOff(alarm(1204))
        assertEquals(null, notifications.getNotification(1204))
        goOff(alarm(1205))
        assertEquals("باق على أذان ${context.getString(R.string.dhuhar)} 5 دقيقة", text(1205))
    }

    @Test
    fun rebootAndClockChangesSetTheAlarmsAgain() {
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED)) {
            forget()
            context.sendBroadcast(Intent(action))
            // Idling the main looper runs the broadcast's receivers before the check.
            shadowOf(Looper.getMainLooper()).idle()
            // Nothing is saved in this test, yet each broadcast must set exactly the six
            // zero-offset codes 1006, 1106 … 1506, counting only alarms aimed at
            // AdanAlarmReceiver; the action is the failure message.
            assertEquals(action, (0..5).map { 1000 + 100 * it + 6 }.toSet(),
                alarms.scheduledAlarms.map { shadowOf(it.operation) }
                    .filter { it.savedIntent.component?.className == AdanAlarmReceiver::class.java.name }
                    .map { it.requestCode }.toSet())
        }
    }
}
