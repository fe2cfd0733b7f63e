package app.ui

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.arabic.PrayerTimer
import app.arabic.formatTime
import app.data.Masjid
import app.db.PrayerTimeTable
import app.debug.getEditor
import app.debug.getPrefs
import app.debug.getSelectedLocation
import app.resources.ViewIds
import app.resources.WalkThroughKeys
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.databse.AppDatabasePrePopulated
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DetailsActivityNew
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.circleTimePages.CircleTimeActivity
import com.ems.masaajidalkuwait.circleTimePages.CircleTimeSettingsActivity
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.texts
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.tapMarker
import app.debug.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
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
import java.util.SimpleTimeZone
import java.util.TimeZone

/** The home screen (HomeFragment on HomeFragmentMap) inside MainActivity, against the backend. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val backend = BackendRule()

    @After
    fun dropTheCache() {
        AppDatabasePrePopulated.instance = null // the app's static would carry this test's rows into the next test
    }

    @Before
    fun guideSeen() {
        getEditor().putBoolean("USER_GUIDE_27_march_2023", true).commit()
        // a new process: the clock's listeners left by earlier tests' screens go (the app's static)
        PrayerTimer.getListeners().toList().forEach { PrayerTimer.removeListener(it) }
    }

    /**
     * Fails with a cast error if something other than Home fills the container.
     */
    private fun home(main: MainActivity) =
        main.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment

    /**
     * The time text of each prayer row, in row order.
     */
    private fun rowTimes(view: View): List<String> {
        val rows = view.findViewById<LinearLayout>(R.id.prayerTimeContainer)
        return (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.time_value).text.toString() }
    }

    /** Today's table times plus [offsetSeconds], written as Home writes them. */
    private fun tableTimes(offsetSeconds: Int): List<String> {
        val now = Calendar.getInstance()
        // A fixed locale, so parsing does not depend on the device locale.
        val sdf = SimpleDateFormat("HHmm", Locale.UK)
        return PrayerTimeTable.getMonthPrayers(now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH]).map {
            val cal = Calendar.getInstance()
            cal.time = sdf.parse(it.time)
            // Parsing yields a 1970 date. Setting today's date keeps the offset and formatting on
            // today.
            cal.set(now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH])
            cal.add(Calendar.SECOND, offsetSeconds)
            formatTime(cal)
        }
    }

    @Test
    fun homeShowsTheDayAndTheClockTicks() {
        val main = launch(MainActivity::class.java)
        val view = home(main).requireView()
        val shown = texts(view)
        // six rows: fajr, sunrise, dhuhr, asr, maghrib, isha, with the table's times (no area: offset 0)
        assertEquals(6, view.findViewById<LinearLayout>(R.id.prayerTimeContainer).childCount)
        assertEquals(tableTimes(0), rowTimes(view))
        // special prayers, the Hijri date from the server and today's Gregorian date
        assertTrue(shown.toString(), shown.contains("التراويح"))
        assertTrue(view.findViewById<TextView>(R.id.txt_date_arabic).text.contains("هـ"))
        assertTrue(view.findViewById<TextView>(R.id.txt_date_english).text.isNotBlank())
        // the header follows PrayerTimer's second ticks (the countdown to the next prayer)
        val header = listOf(R.id.current_time, R.id.txt_current_prayer_name, R.id.txt_current_prayer_time,
            R.id.prayer_status_text2, R.id.txt_prayer_status).map { view.findViewById<TextView>(it) }
        // The header's prayer name is the one PrayerTimer holds.
        assertEquals(PrayerTimer.prayerName, header[1].text.toString())
        val before = header.map { it.text.toString() }
        settle(Duration.ofSeconds(2))
        // After two simulated seconds, at least one header text has changed.
        assertNotEquals(before, header.map { it.text.toString() })
    }

    @Test
    fun pickingAnAreaShiftsTheTimesByItsOffsetAndSetsTheAlarmsAgain() {
        val main = launch(MainActivity::class.java)
        val view = home(main).requireView()
        // الجهراء is the 26th area of kuwait_cities.json (spinner row 26 after the hint), offset 77 s
        view.findViewById<Spinner>(R.id.spn_offset_area_name).setSelection(26)
        // Runs the selection callback, which shows the confirm dialog.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("هل أنت متأكد من اختيار الجهراء؟", dialog.findViewById<TextView>(R.id.txt_title).text)
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Stored as list index 25 (spinner row 26 less the hint), the name, and offset 77 s.
        assertEquals(Triple(25, "الجهراء", 77), getPrefs().getSelectedLocation())
        assertEquals("الجهراء", view.findViewById<TextView>(R.id.txt_area_name).text)
        // the times move by the area's offset (77 s), not by its place in the list
        assertEquals(tableTimes(77), rowTimes(view))
        val alarms = shadowOf(main.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertTrue(alarms.isNotEmpty())
        // alarm clocks ring 1 s after the time: 77 s past the minute + 1 s (the list place, 25, would give 26)
        assertTrue(alarms.any { it.triggerAtTime / 1000 % 60 == 18L })
        assertTrue(alarms.none { it.triggerAtTime / 1000 % 60 == 26L })
    }

    /** A GPS fix at the Grand Mosque, given twice as a moving phone does, with Home open on it. */
    private fun homeAtTheGrandMosque(): MainActivity {
        // Two fixes about 14 m apart, one second between them.
        val app = AppApplication.instance
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 29.3786; longitude = 47.9903; time = System.currentTimeMillis()
            // Both time stamps come from the running clocks, so the fix is current.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        val main = launch(MainActivity::class.java)
        settle(Duration.ofSeconds(1))
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 29.3787; longitude = 47.9904; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Three seconds let the masjid request answer and the map place its markers.
        settle(Duration.ofSeconds(3))
        return main
    }

    @Test
    fun mapCardGetsTheNearestMasjidsAndItsButtonsOpenTheirScreens() {
        val main = homeAtTheGrandMosque()
        val home = home(main)
        // the active records from the server (inactive 8 left out), and a markaz year is active: Markaz shows
        assertEquals(((1..11).map { "$it" } - "8").toSet(), home.masjids.map { it.masaajidId }.toSet())
        assertEquals(View.VISIBLE, main.findViewById<View>(ViewIds.markaz).visibility)
        // one marker a masjid, on the map even when the list came before the map was ready
        assertEquals(home.masjids.toSet(), home.masjidMarkers.map { it.tag }.toSet())
        // a tap on the top marker opens that masjid's details
        val mapView = home.childFragmentManager.findFragmentById(R.id.map)!!.requireView()
        val tapped = home.masjidMarkers.last().tag as Masjid
        // Taps the last marker added, the one drawn on top.
        tapMarker(mapView, home.masjidMarkers.last())
        val details = next(main, DetailsActivityNew::class.java)
        assertEquals(tapped.masaajidId, details.intent.getStringExtra("masaajid_id"))

        home.requireView().findViewById<View>(R.id.masjidListButton).performClick()
        settle()
        val list = main.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(list is MasjidListFragment)
        val data = list!!.requireArguments().getParcelableArrayList<Masjid>("DATA")!!
        // The list screen gets the 10 active masjids.
        assertEquals(10, data.size)
        val rows = list.requireView().findViewById<RecyclerView>(R.id.masjidList)
        // Only rows laid out are compared, against the data sorted by distance.
        assertEquals("nearest first", data.sortedBy { it.distance!!.toDouble() }.take(rows.childCount).map { it.masaajidNameAr },
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.masjidNameText).text.toString() })
        // Back returns to Home, whose map card is used next.
        main.onBackPressed(); settle()
        home(main).requireView().findViewById<View>(R.id.allMasjidContainer).performClick()
        settle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is AllMasjidMapFragment)
    }

    @Test
    fun aFailedMasjidRequestIsMadeAgainAtTheNextFix() {
        val routes = backend.server.backend().routes()
        // Keeps the real answer so it can be put back after the failure.
        val answer = routes["get_masaajid_list"]!!
        backend.fail("get_masaajid_list")
        val main = homeAtTheGrandMosque()
        // The failed request leaves Home with no masjids.
        assertEquals(0, home(main).masjids.size)
        routes["get_masaajid_list"] = answer
        val lm = AppApplication.instance.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 29.3788; longitude = 47.9905; time = System.currentTimeMillis() // 14 m on
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        settle(Duration.ofSeconds(3))
        // The fix after the route is restored triggers the request again, and the 10 masjids
        // arrive.
        assertEquals(10, home(main).masjids.size)
    }

    @Test
    fun markersAreLabelledWithTheMinutesToIqama() {
        // the phone's clock set to 5 minutes past today's asr: a zone whose wall time is asr + 5 this minute
        val kuwait = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kuwait"))
        val asr = PrayerTimeTable.getMonthPrayers(kuwait[Calendar.MONTH], kuwait[Calendar.DAY_OF_MONTH])[3].time
        val wall = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            clear()
            set(kuwait[Calendar.YEAR], kuwait[Calendar.MONTH], kuwait[Calendar.DAY_OF_MONTH],
                asr.substring(0, 2).toInt(), asr.substring(2).toInt() + 5)
        }
        val zone = TimeZone.getDefault()
        // The zone's raw offset makes the local time now, to the minute, equal asr + 5. Example:
        // now 10:42 UTC and asr 1508 give a wall of 15:13, an offset of 4 h 31 min = 16,260,000
        // ms. The offset must fit an Int of milliseconds.
        TimeZone.setDefault(SimpleTimeZone((wall.timeInMillis - System.currentTimeMillis() / 60_000 * 60_000).toInt(), "phone"))
        try {
            val home = home(homeAtTheGrandMosque())
            // asr iqama is 20 minutes after asr at most masjids, 15 at Bilal (2) and 25 at Fahaheel (9)
            val minutes = home.masjidMarkers.associate { (it.tag as Masjid).masaajidId to (it.tag as Masjid).firstIndex }
            assertTrue(minutes.toString(), minutes["1"] in 14..15) // 14 once the minute turns during the test
            assertEquals(minutes["1"]!! - 5, minutes["2"])
            assertEquals(minutes["1"]!! + 5, minutes["9"])
            // the label is drawn over the masjid icon
            val plain = AppApplication.instance.getDrawable(R.drawable.masjid_location_icon)!!.intrinsicHeight
            // A labelled icon is taller than the plain masjid icon.
            home.masjidMarkers.forEach { assertTrue(it.options.icon.toDrawable(home.requireContext()).intrinsicHeight > plain) }
        } finally {
            // Restores the default zone even on failure, so later tests keep their clock.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun firstVisitWalksThroughTheHomeButtonsOnce() {
        val main = launch(MainActivity::class.java)
        // the host draws no status bar: the window is put below one, where a phone shows it
        // (the walk-through waits while the screen sits at the top edge)
        main.window.decorView.setPadding(0, AppUtils.dpToPx(24), 0, 0)
        settle(Duration.ofSeconds(3))
        val overlay = main.window.decorView
        val titles = mutableListOf<String>()
        // Eight steps: next seven times, then skip at the eighth.
        repeat(8) {
            titles += overlay.findViewById<TextView>(ViewIds.title).text.toString()
            overlay.findViewById<View>(if (it < 7) ViewIds.next else ViewIds.skip).performClick()
            settle()
        }
        // The steps start with d4 down to d1 and end with d8.
        assertEquals(listOf(R.string.d4, R.string.d3, R.string.d2, R.string.d1).map { main.getString(it) },
            titles.take(4))
        assertEquals(main.getString(R.string.d8), titles.last())
        // Finishing stores the seen flag under the tag plus "HomeFragment".
        assertTrue(getPrefs().getBoolean(WalkThroughKeys.walkThroughTag + "HomeFragment", false))

        val again = launch(MainActivity::class.java)
        again.window.decorView.setPadding(0, AppUtils.dpToPx(24), 0, 0)
        settle(Duration.ofSeconds(3))
        // With the flag set, a second launch shows no walk-through.
        assertEquals(null, again.window.decorView.findViewById<View>(ViewIds.title))
    }

    @Test
    fun aWalkThroughThatWaitedForItsPlaceStillHoldsBack() {
        val main = launch(MainActivity::class.java)
        settle(Duration.ofSeconds(2)) // at the top edge: it waits and tries again
        main.window.decorView.setPadding(0, AppUtils.dpToPx(24), 0, 0)
        settle(Duration.ofSeconds(3))
        assertEquals(main.getString(R.string.d4), main.window.decorView.findViewById<TextView>(ViewIds.title).text.toString())
        // While the walk-through shows, back is disabled.
        assertTrue(main.backDisabled)
    }

    @Test
    fun posterOffersRemindLaterAndIsNotShownAgain() {
        launch(MainActivity::class.java)
        // The poster dialog shows after a delay, so two seconds pass first.
        settle(Duration.ofSeconds(2))
        val poster = ShadowDialog.getLatestDialog()
        assertTrue(poster.isShowing)
        poster.findViewById<View>(R.id.img_close).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<View>(R.id.btn_remind_me_later).performClick()
        assertFalse(poster.isShowing)
        // "Remind later" stores the poster's image name.
        assertEquals("poster_1.png", getPrefs().getString("REMIND_LATER_clicked_poster_image_url", null))

        launch(MainActivity::class.java)
        settle(Duration.ofSeconds(2))
        // A second launch opens no new dialog: the latest is still the confirm.
        assertEquals(confirm, ShadowDialog.getLatestDialog())
    }

    @Test
    fun headerOpensTheAdanClockAndItsSettingsAreKept() {
        val main = launch(MainActivity::class.java)
        val view = home(main).requireView()
        view.findViewById<View>(R.id.icon_setting).performClick()
        val settings = next(main, CircleTimeSettingsActivity::class.java)
        val list = settings.findViewById<RecyclerView>(R.id.circleSettingsList)
        val faces = list.adapter!!.itemCount
        // Switches the first clock face in the settings list.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SwitchCompat>(ViewIds.switchCompat).performClick()

        view.findViewById<View>(R.id.current_prayer_label_layout).performClick()
        val clock = next(main, CircleTimeActivity::class.java)
        // The switched face drops out, so the clock's pager has one page fewer.
        assertEquals(faces - 1, clock.findViewById<ViewPager>(R.id.circlePager).adapter!!.count)
    }
}
