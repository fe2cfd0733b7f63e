/*
 * Drives page 3, the nearby masjid list, at 15:30 with a GPS fix at the Grand Mosque and a local
 * backend started for each test. One test loads the list and checks the minutes to iqama. Another
 * points everything at a closed port and expects the no-internet view. Others check that resuming
 * keeps a single location request, that closing the activity drops its network callbacks, and that
 * closing the location notice with permission granted loads the masjids. TimerHelper is a
 * process-wide object, so its list and flag are reset first.
 */
package nordaro.ui_homeScreens

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ems.masaajidalkuwait.R
import nordaro.TimerHelper
import nordaro.WatchTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/** Page 3 at 15:30 on 19 June 2026 (asr adhan 15:23), at the Grand Mosque, against the backend replacement. */
class Page3Test : WatchTest() {

    private lateinit var server: BackendServer
    private lateinit var locationManager: LocationManager

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        // Cleared because TimerHelper outlives each test, and the tests wait on this list and flag
        // changing.
        TimerHelper.masjidList.clear()
        TimerHelper.noInternet = false
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 29.3786
            longitude = 47.9903
            time = System.currentTimeMillis()
        })
        // Called after the rest of the set-up, so the pending checkpoint refresh it sets is taken
        // at 15:30.
        at(15, 30)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Tests that skip this keep the closed port that WatchTest set.
     */
    private fun pointAt(api: String, probe: String) {
        System.setProperty("masaajid.api.base", api)
        System.setProperty("masaajid.probe.url", probe)
    }

    /** Runs the main looper until [done] or 10 s of real time. */
    private fun waitFor(done: () -> Boolean) {
        // The limit is ten seconds of real time, since idle(0) does not move Robolectric's clock.
        val end = System.nanoTime() + 10_000_000_000L
        while (!done() && System.nanoTime() < end) {
            // idle(0) runs only work that is due now, so the app's clock stays at 15:30 while
            // waiting.
            idle(0)
            Thread.sleep(20)
        }
        // A last pass runs work posted just as the condition turned true, before anything is
        // asserted.
        idle(0)
    }

    @Test
    fun page3ListsNearbyMasjidsWithMinutesToIqama() {
        pointAt(server.baseUrl(), server.baseUrl() + "masaajid/image/probe.png")
        val main = mainOnPage(2)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for laid-out rows as well as data, because the first row's views are read below.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }

        assertEquals(main.getString(R.string.asr), main.shown(R.id.textPrayerName))
        // Ten masjids are expected from the backend replacement.
        assertEquals(10, list.adapter!!.itemCount)
        val first = list.getChildAt(0)
        assertEquals("المسجد الكبير", first.findViewById<TextView>(R.id.m1).text.toString())
        // iqama 20 minutes after adhan: 15:43, 13 minutes from 15:30
        assertEquals("13", first.findViewById<TextView>(R.id.t1).text.toString())
        // With the probe answering, the no-internet view stays hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.noInterNet).visibility)
    }

    @Test
    fun page3ShowsNoInternetWhenNothingAnswers() {
        // Both the list request and the probe go to a closed local port and fail.
        pointAt("http://127.0.0.1:9/", "http://127.0.0.1:9/")
        val main = mainOnPage(2)
        // The flag becomes true once the page has taken its failure path.
        waitFor { TimerHelper.noInternet }

        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.noInterNet).visibility)
        // Once the failure shows, the progress spinner is hidden too.
        assertEquals(View.GONE, main.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun page3KeepsOneLocationRequestAcrossResumes() {
        pointAt(server.baseUrl(), server.baseUrl() + "masaajid/image/probe.png")
        val main = mainOnPage(2)
        waitFor { TimerHelper.masjidList.isNotEmpty() }
        // Resumed only after a list arrived, so a second registration would show as two GPS
        // listeners.
        pauseAndResume(main)

        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size)
    }

    @Test
    fun page3LetsGoOfTheNetworkWhenClosed() {
        // No pointAt here: only the network cleanup on close matters, so WatchTest's closed port
        // is used.
        val main = mainOnPage(2)
        close(main)

        // Every network callback the page registered must be gone by the time the activity is
        // destroyed.
        assertEquals(0, shadowOf(main.getSystemService(ConnectivityManager::class.java)).networkCallbacks.size)
    }

    @Test
    fun closingTheNoticeWithLocationAllowedLoadsTheMasjids() {
        pointAt(server.baseUrl(), server.baseUrl() + "masaajid/image/probe.png")
        // No MainActivity is launched, so the masjids can only load through the notice.
        val alert = launch(AlertActivity::class.java)
        // Location was granted in setUp, unlike in MainActivityTest's notice test.
        alert.findViewById<View>(R.id.close).performClick()
        waitFor { TimerHelper.masjidList.isNotEmpty() }

        assertEquals(10, TimerHelper.masjidList.size)
        // With permission already granted, the notice finishes after closing without waiting for a
        // permission answer.
        assertTrue(alert.isFinishing)
    }
}
