/*
 * Runs the app once as a smoke test rather than checking exact values. It fixes the zone, starts a
 * local backend on a free port and points the app's API and probe properties at it, then grants
 * location and feeds one GPS fix. It starts MainActivity and moves the pager to each page in turn.
 * On each page it waits for any list to fill, prints the visible texts, asserts there is at least
 * one, and draws the window into a PNG. It ends by expecting five pages and a non-empty masjid
 * list, and the server is stopped even when an assertion fails.
 */
package nordaro

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ems.masaajidalkuwait.R
import java.io.File
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import nordaro.ui_homeScreens.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer

/**
 * The watch app's start: `mvn -B -q -f wear/pom.xml test -Dtest=WatchStart` runs it in Robolectric from
 * MainActivity, now, in Kuwait time, at the Grand Mosque (-Dwatch.lat, -Dwatch.lon), with the backend
 * replacement on 127.0.0.1; it prints what each page shows and saves a screenshot of each page in
 * wear/target/watch (-Dwatch.screenshots).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-watch-hdpi")
class WatchStart {

    @Test
    fun start() {
        // Set before anything reads the time, so TimerHelper's day and prayer checkpoints are in
        // Kuwait local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuwait"))
        // Port 0 lets the server take any free port; baseUrl() then reports the address it got.
        val server = BackendServer.start(0)
        System.setProperty("masaajid.api.base", server.baseUrl())
        System.setProperty("masaajid.probe.url", server.baseUrl() + "masaajid/image/probe.png")
        val app = RuntimeEnvironment.getApplication()
        // The permission and an enabled GPS provider let the simulated fix below reach the app.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = System.getProperty("watch.lat", "29.3786").toDouble()
            longitude = System.getProperty("watch.lon", "47.9903").toDouble()
            time = System.currentTimeMillis()
        })
        // A relative path resolves against the working directory; mkdirs creates it when missing.
        val folder = File(System.getProperty("watch.screenshots", "target/watch")).apply { mkdirs() }
        try {
            println("Backend replacement: ${server.baseUrl()}")
            // setup() takes the activity through create, start and resume.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The main looper only runs posted work when idled; each idle advances Robolectric's
            // clock one second.
            idle()
            // Only printed, not asserted: on a first run the next started activity is expected to
            // be the location notice.
            println("First run: ${shadowOf(main).nextStartedActivity?.component?.shortClassName} (the location notice)")
            val pager = main.findViewById<ViewPager>(R.id.viewPager)
            for (position in 0 until pager.adapter!!.count) {
                pager.currentItem = position
                idle()
                // The shown page is the fragment the pager marks as menu-visible; first throws if
                // none has a view.
                val page = main.supportFragmentManager.fragments.first { it.isMenuVisible && it.view != null }
                val list = page.requireView().findViewById<RecyclerView?>(R.id.recycler_view)
                val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
                // Pages without a recycler_view skip the wait. List pages wait until rows are laid
                // out or ten real seconds pass, and then the texts are read as they stand.
                while (list != null && list.childCount == 0 && System.nanoTime() < end) {
                    Thread.sleep(50)
                    idle()
                }
                val texts = texts(page.requireView())
                println("Page ${position + 1} (${page.javaClass.simpleName}): ${texts.joinToString(" | ")}")
                // A page with no visible text at all fails the test.
                assertTrue(texts.isNotEmpty())
                val file = File(folder, "page${position + 1}.png")
                // The whole decor view is drawn, so each PNG shows the full round screen, not just
                // the page.
                screenshot(main.window.decorView, file)
                println("  screenshot: ${file.absolutePath}")
            }
            // Checked after the loop, so a wrong page count still leaves the printed pages and
            // screenshots behind.
            assertEquals(5, pager.adapter!!.count)
            assertTrue(TimerHelper.masjidList.isNotEmpty())
        } finally {
            server.stop()
        }
    }

    /**
     * One second per call fires the timers due within it, including TimerHelper's one-second tick.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

    /** The visible, non-empty texts of [view] and its children, in layout order. */
    private fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, even children that are themselves visible.
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    private fun screenshot(view: View, file: File) {
        // Sized from the laid-out view; createBitmap throws if the width or height is zero.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
