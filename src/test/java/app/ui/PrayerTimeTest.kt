/*
 * Opens MainActivity with the prayer-timing intent and checks the prayer screen under Robolectric.
 * It covers the times tab's pages of dates and fajr times, Hijri dates taken from the server or
 * computed when its route is removed, and the digit font spans on a Hijri date. It also checks the
 * night tab's midnight and last-third times and repeated switching between the tabs. The last test
 * picks an area, confirms it in a dialog, and expects the saved offset to shift both the shown
 * times and the scheduled fajr alarm. Expected values come from the same PrayerTimeTable and
 * NightTable the screen reads, formatted as the screen shows them.
 */
package app.ui

import android.app.AlarmManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import android.text.Spannable
import android.text.style.TypefaceSpan
import app.arabic.applyDigitFonts
import com.ems.masaajidalkuwait.application.AppApplication
import app.db.NightTable
import app.db.PrayerTimeTable
import app.debug.getEditor
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.settle
import com.google.gson.JsonObject
import com.rd.PageIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.function.Function

/** Prayer times: seven days of times and of the night's midnight and last third, and the area. */
@RunWith(RobolectricTestRunner::class)
class PrayerTimeTest {
    @get:Rule
    val backend = BackendRule()

    @Before
    fun noWalkthroughs() {
        // Marks the walkthroughs as already seen, so the tests land on the prayer screen itself.
        getEditor().putBoolean("WALK_THROUGHAll", true).commit()
    }

    /**
     * A fresh Calendar moved by offset days from now; Calendar.add carries over month and year
     * boundaries.
     */
    private fun day(offset: Int) = Calendar.getInstance().apply { add(Calendar.DATE, offset) }

    /**
     * Two-digit day, full English month name and four-digit year, joined by hyphens, matching the
     * text shown in the date field.
     */
    private fun englishDate(offset: Int) = SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH).format(day(offset).time)

    /** The table's "HHmm" moved by [seconds], as the screen shows it ("hh:mm"). */
    private fun shown(hhmm: String?, seconds: Int = 0): String {
        // A null or unparsable entry throws here and fails the test. For example, "0430" moved by
        // 77 s is 04:31:17, shown as 04:31 because seconds are dropped; "hh" is 12-hour, so "1930"
        // shows as 07:30.
        val t = SimpleDateFormat("HHmm", Locale.US).parse(hhmm!!)
        return SimpleDateFormat("hh:mm", Locale.US).format(t.time + seconds * 1000L)
    }

    /**
     * Calendar.MONTH is zero-based and is passed unchanged; the first entry of the day's list is
     * what the tests compare with the fajr field.
     */
    private fun fajr(offset: Int) = day(offset).let { PrayerTimeTable.getMonthPrayers(it[Calendar.MONTH], it[Calendar.DATE])[0].time }

    /**
     * findNight may return null for a missing date; the !! turns that into a test failure.
     */
    private fun night(offset: Int) = day(offset).let { NightTable.findNight(it[Calendar.MONTH], it[Calendar.DATE])!! }

    /**
     * Exactly one PrayerTimeFragment must be attached, or single() throws.
     */
    private fun MainActivity.prayerScreen() =
        supportFragmentManager.fragments.filterIsInstance<PrayerTimeFragment>().single()

    /**
     * The shown tab is the only child fragment that is not hidden; if two were showing, single()
     * would throw.
     */
    private fun PrayerTimeFragment.tab(): BaseFragment2 =
        childFragmentManager.fragments.single { !it.isHidden } as BaseFragment2

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The intent action routes MainActivity straight to the prayer screen, and 500 ms of settle
     * lets that screen load.
     */
    private fun open(): MainActivity =
        launch(MainActivity::class.java, Intent("prayer_ntiming")).also { settle(Duration.ofMillis(500)) }

    /** The server's Hijri dates, each marked with its day. */
    private fun markServerHijriDates() {
        val routes = backend.server.backend().routes()
        val real = routes["get_hijri_days"]!!
        // Wraps the real route: its answer is kept, and each arabic_date is overwritten with its
        // index. A page showing "server day N" therefore proves its date came from the server, at
        // the right index.
        routes["get_hijri_days"] = Function { p: JsonObject ->
            real.apply(p).also { r ->
                r.getAsJsonArray("arabic_dates").forEachIndexed { i, d -> d.asJsonObject.addProperty("arabic_date", "server day $i") }
            }
        }
    }

    @Test
    fun sevenDaysOfPrayerTimesWithTheServersHijriDates() {
        markServerHijriDates()
        val screen = open().prayerScreen()
        val tab = screen.tab() as PrayerTimeFragment2
        val today = tab.pages[0]!!.requireView()
        assertEquals("server day 0", today.text(R.id.arabicDateText))
        assertTrue(today.text(R.id.englishDateText).contains(englishDate(0)))
        assertTrue(today.text(R.id.fajrText).contains(shown(fajr(0))))

        val indicator = tab.requireView().findViewById<PageIndicatorView>(R.id.pageIndicator)
        // Three clicks move the pager from page 0 to page 3.
        repeat(3) { tab.requireView().findViewById<View>(R.id.nextButton).performClick() }
        settle(Duration.ofMillis(300))
        assertEquals(3, indicator.selection)
        // Page 3 is built after the server answered and still gets its own day's date.
        val page = tab.pages[3]!!.requireView()
        assertEquals("server day 3", page.text(R.id.arabicDateText))
        assertTrue(page.text(R.id.englishDateText).contains(englishDate(3)))
        assertTrue(page.text(R.id.fajrText).contains(shown(fajr(3))))

        tab.requireView().findViewById<View>(R.id.previousButton).performClick()
        settle(Duration.ofMillis(300))
        assertEquals(2, indicator.selection)
    }

    @Test
    fun withoutTheServerTheHijriDateIsComputed() {
        val routes = backend.server.backend().routes()
        // Today's answer is read before the route is removed, so the computed date can be compared
        // with what the server would have sent; trim ignores surrounding whitespace.
        val hijriToday = routes["get_hijri_days"]!!.apply(JsonObject())
            .getAsJsonArray("arabic_dates")[0].asJsonObject["arabic_date"].asString
        routes.remove("get_hijri_days")
        val tab = open().prayerScreen().tab() as PrayerTimeFragment2
        assertEquals(hijriToday.trim(), tab.pages[0]!!.requireView().text(R.id.arabicDateText).trim())
    }

    @Test
    fun onlyTheDigitGroupsOfAHijriDateTakeTheDigitFont() {
        val date = TextView(AppApplication.instance).apply { text = "٣ رجب ١٤٤٨" }
        val styled = applyDigitFonts(date) as Spannable
        // In this 10-character string the day digit sits at index 0 and the year at 6 to 10. Only
        // the year is expected to carry a span, so the lone one-digit day gets no digit font.
        assertEquals(listOf(6 to 10), styled.getSpans(0, styled.length, TypefaceSpan::class.java)
            .map { styled.getSpanStart(it) to styled.getSpanEnd(it) })
    }

    @Test
    fun nightTabShowsMidnightAndTheLastThird() {
        val screen = open().prayerScreen()
        // dateTab switches the screen to the night tab.
        screen.requireView().findViewById<View>(R.id.dateTab).performClick()
        settle(Duration.ofMillis(300))
        val tab = screen.tab() as NightPrayerFragment
        val today = tab.pages[0]!!.requireView()
        assertTrue(today.text(R.id.gregorianDateText).contains(englishDate(0)))
        assertTrue(today.text(R.id.midnightText).contains(shown(night(0).mid_night)))
        assertTrue(today.text(R.id.lastThirdText).contains(shown(night(0).third_night)))

        tab.requireView().findViewById<View>(R.id.nextButton).performClick()
        settle(Duration.ofMillis(300))
        assertEquals(1, tab.requireView().findViewById<PageIndicatorView>(R.id.pageIndicator).selection)
        val tomorrow = tab.pages[1]!!.requireView()
        assertTrue(tomorrow.text(R.id.gregorianDateText).contains(englishDate(1)))
        assertTrue(tomorrow.text(R.id.lastThirdText).contains(shown(night(1).third_night)))

        // Back to the prayer times and to the night again, as often as one likes.
        repeat(2) {
            screen.requireView().findViewById<View>(R.id.timeTab).performClick()
            settle(Duration.ofMillis(300))
            val times = (screen.tab() as PrayerTimeFragment2).pages[0]!!.requireView()
            assertTrue(times.text(R.id.fajrText).contains(shown(fajr(0))))
            screen.requireView().findViewById<View>(R.id.dateTab).performClick()
            settle(Duration.ofMillis(300))
            assertTrue(screen.tab() is NightPrayerFragment)
        }
    }

    @Test
    fun pickingAnAreaAsksFirstThenSavesItAndMovesTimesAndAlarms() {
        val main = open()
        val screen = main.prayerScreen()
        val spinner = screen.requireView().findViewById<Spinner>(R.id.locationSpinner)
        val jahra = 26 // row 0 is blank; area 25 (الجهراء) is 77 s later than the table

        // Cancel keeps what was saved.
        spinner.setSelection(jahra)
        settle(Duration.ofMillis(200))
        var dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.txt_title).text.contains("الجهراء"))
        // The selection falls back to the blank row while the dialog is open, so choosing the same
        // row again fires a new selection and a new dialog.
        assertEquals("", spinner.selectedItem) // the spinner is back on its blank row
        dialog.findViewById<View>(R.id.btn_nigative).performClick()
        assertFalse(dialog.isShowing)
        // Cancel stores no name, so getString returns the null default.
        assertEquals(null, app.debug.getPrefs().getString("__SELECTED_LOCATION_NAME", null))

        spinner.setSelection(jahra)
        settle(Duration.ofMillis(200))
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        settle(Duration.ofMillis(200))
        assertFalse(dialog.isShowing)
        assertEquals("الجهراء", screen.requireView().text(R.id.locationText))
        // The offset is stored in seconds; 0 is the default when nothing is saved.
        assertEquals(77, app.debug.getPrefs().getInt("__SELECTED_LOCATION_OFFSET", 0))

        val page = (screen.tab() as PrayerTimeFragment2).pages[0]!!.requireView()
        // The shown fajr moves by the area's 77 s.
        assertTrue(page.text(R.id.fajrText).contains(shown(fajr(0), 77)))

        // The adan alarms are set again for the new area: fajr's (id 1006) at fajr + 77 s (+1 s).
        val alarms = main.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val fajrAlarm = shadowOf(alarms).scheduledAlarms.single { shadowOf(it.operation).requestCode == 1006 }
        // Subtracts 78 000 ms, the 77 s offset plus the extra second, to get back to the table's
        // fajr minute.
        val at = Calendar.getInstance().apply { timeInMillis = fajrAlarm.triggerAtTime - 78_000 }
        // An alarm whose date is not today belongs to tomorrow, so the expected fajr is read from
        // the table day that matches the alarm's own date.
        assertEquals(fajr(if (at[Calendar.DATE] == day(0)[Calendar.DATE]) 0 else 1),
            SimpleDateFormat("HHmm", Locale.US).format(at.time))
    }
}
