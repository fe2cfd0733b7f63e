package com.ems.masaajidalkuwait.activity

import android.app.AlarmManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Space
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.debug.getEditor
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Alarm settings: up to four alarms a prayer, each an offset, a sound mode and a switch. */
@RunWith(RobolectricTestRunner::class)
class AlarmSettingsTest {
    @get:Rule
    val backend = BackendRule()

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val previews = ArrayList<MediaPlayer>()
    /**
     * A prayer's number is its index here: 0 fajr, 1 sunrise, 5 isha.
     */
    private val layouts = intArrayOf(R.id.fajrLayout, R.id.sunriseLayout, R.id.dhuhrLayout, R.id.asrLayout,
        R.id.maghribLayout, R.id.ishaLayout)

    @Before
    fun host() {
        getEditor().putBoolean("WALK_THROUGHAll", true).commit()
        // Every sound is reported 1000 ms long and ready at once; ShadowMediaPlayer refuses a data
        // source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Players are collected in creation order, so previews[0] is the first preview.
        ShadowMediaPlayer.setCreateListener { player, _ -> previews.add(player) }
    }

    private fun AlarmSettingsActivity.rows(prayer: Int) = findViewById<LinearLayout>(layouts[prayer])
    private fun AlarmSettingsActivity.row(prayer: Int, i: Int) = rows(prayer).getChildAt(i)
    private fun View.offset() = findViewById<Spinner>(R.id.timeSpinner)
    private fun View.mode() = findViewById<Spinner>(R.id.notificationTypeSpinner)
    private fun Spinner.shown() = selectedView.findViewById<TextView>(android.R.id.text1).text.toString()

    /** The drop-down row a person sees for [item] ([Space] when it is hidden). */
    private fun Spinner.choice(item: String): View {
        // first throws when the drop-down does not offer [item].
        val position = (0 until adapter.count).first { adapter.getItem(it).toString() == item }
        return adapter.getDropDownView(position, null, ListView(context))
    }

    /** A tap on [item] in the drop-down: the row takes the touch, then the spinner selects it. */
    private fun Spinner.pick(item: String) {
        val position = (0 until adapter.count).first { adapter.getItem(it).toString() == item }
        val row = adapter.getDropDownView(position, null, ListView(context))
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        setSelection(position)
        // Lets the selection's preview start.
        settle(Duration.ofMillis(100))
    }

    private fun raw(id: Int) = DataSource.toDataSource(context, Uri.parse("android.resource://${context.packageName}/$id"))

    /**
     * Maps each alarm's PendingIntent request code to the intent it will deliver.
     */
    private fun scheduled() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        .scheduledAlarms.associate { shadowOf(it.operation).requestCode to shadowOf(it.operation).savedIntent }

    @Test
    fun alarmsAreChosenPerPrayerSavedAndSet() {
        val main = launch(MainActivity::class.java, Intent("prayer_ntiming")) // any screen: the side menu
        main.findViewById<View>(R.id.menuSettings).performClick()
        settle(Duration.ofMillis(300))
        main.findViewById<View>(R.id.alarmItem).performClick()
        var screen = next(main, AlarmSettingsActivity::class.java, Duration.ofMillis(200))

        // One default alarm a prayer: at the adan, beep, on.
        for (p in 0..5) assertEquals(1, screen.rows(p).childCount)
        // Only the sign and digits are kept from the shown offset.
        assertEquals("0", screen.row(0, 0).offset().shown().filter { it.isDigit() || it == '-' })
        assertEquals(context.getString(R.string.beep), screen.row(0, 0).mode().shown())

        // Four taps add only three rows: a prayer takes at most four alarms.
        repeat(4) { screen.row(0, 0).findViewById<View>(R.id.addButton).performClick() }
        assertEquals(4, screen.rows(0).childCount)

        // The second fajr alarm (5 min before) gets the audio reminder, whose preview plays.
        screen.row(0, 1).mode().pick("Audio")
        val preview = previews.last()
        assertEquals(raw(R.raw.prayer_before_5), shadowOf(preview).dataSource)
        assertTrue(preview.isPlaying)

        screen.row(5, 0).findViewById<SwitchCompat>(R.id.switchCompat).performClick() // isha off
        screen.findViewById<View>(R.id.saveButton).performClick()
        settle(Duration.ofMillis(100))
        assertEquals(context.getString(R.string.settings_saved),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        // ids "1" + prayer + the offset's place in -30..30: fajr at 0, -5, 5, -10; no isha.
        val alarms = scheduled()
        // 1000 + prayer × 100 + the offset's index in -30..30 step 5: fajr 0 → 1006, -5 → 1005, 5
        // → 1007, -10 → 1004; sunrise 1106 to maghrib 1406; isha's 1506 is missing.
        assertEquals(setOf(1006, 1005, 1007, 1004, 1106, 1206, 1306, 1406), alarms.keys)
        assertEquals("Audio", alarms[1005]!!.getStringExtra("soundMode"))
        assertEquals(-5, alarms[1005]!!.getIntExtra("alarmOffsetMinute", 0))

        // Opened again, the saved alarms are shown; reset brings back the defaults.
        screen = launch(AlarmSettingsActivity::class.java)
        assertEquals(4, screen.rows(0).childCount)
        assertEquals(context.getString(R.string.audio), screen.row(0, 1).mode().shown())
        assertFalse(screen.row(5, 0).findViewById<SwitchCompat>(R.id.switchCompat).isChecked)
        // Reset puts the defaults on screen without a save.
        screen.findViewById<View>(R.id.resetButton).performClick()
        assertEquals(1, screen.rows(0).childCount)
        assertTrue(screen.row(5, 0).findViewById<SwitchCompat>(R.id.switchCompat).isChecked)
    }

    @Test
    fun theDropDownsOfferOnlyFreeOffsetsAndModesAllowedAtThatMinute() {
        val screen = launch(AlarmSettingsActivity::class.java)
        screen.row(2, 0).findViewById<View>(R.id.addButton).performClick() // dhuhr: a second alarm, -5
        val first = screen.row(2, 0)
        val second = screen.row(2, 1)
        // An offset taken by another alarm of the same prayer is hidden.
        assertTrue(first.offset().choice("-5") is Space)
        assertFalse(first.offset().choice("10") is Space)
        // Adan only at the adan itself; audio before it.
        assertTrue(second.mode().choice("Adan") is Space)
        assertFalse(second.mode().choice("Audio") is Space)

        second.mode().pick("Audio")
        second.offset().pick("10") // after the adan there is no audio: back to beep
        assertEquals(context.getString(R.string.beep), second.mode().shown())

        // Sunrise: no adan at all, offsets from 15 before to 15 after.
        val sunrise = screen.row(1, 0)
        assertFalse((0 until sunrise.mode().adapter.count).any { sunrise.mode().adapter.getItem(it) == "Adan" })
        // Seven offsets: -15, -10, -5, 0, 5, 10, 15.
        assertEquals((-15..15 step 5).map { "$it" }.toSet(),
            (0 until sunrise.offset().adapter.count).map { sunrise.offset().adapter.getItem(it).toString() }.toSet())

        // Removing the second alarm frees its offset again.
        second.findViewById<View>(R.id.addButton).performClick()
        assertEquals(1, screen.rows(2).childCount)
        // 10 belonged to the removed alarm and is offered again.
        assertFalse(first.offset().choice("10") is Space)
    }

    /** Slip: each new preview, and leaving the screen, only stopped the last player and never released it. */
    @Test
    fun previewPlayersAreReleased() {
        val screen = launch(AlarmSettingsActivity::class.java)
        screen.row(0, 0).mode().pick("Adan")
        screen.row(0, 0).mode().pick("Beep")
        // END is the state after release(), so picking a new preview released the first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(previews[0]).state)
        screen.onBackPressed()
        // Leaving the screen releases the player still playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(previews[1]).state)
    }
}
