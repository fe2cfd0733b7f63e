package nordaro

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.ems.masaajidalkuwait.R
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import nordaro.ui_homeScreens.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Shared set-up for the watch's tests: Kuwait time on Robolectric's clock (nordaro is instrumented so
 * that its System.currentTimeMillis() reads that clock), 19 June 2026 12:00 unless a test moves it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["nordaro"])
abstract class WatchTest {

    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUpClock() {
        // JUnit runs this before any subclass @Before, so subclasses can only move the clock
        // further forward.
        at(12, 0)
        // nothing leaves the machine: the masjid list and the connectivity probe go to a closed local port
        System.setProperty("masaajid.api.base", "http://127.0.0.1:9/")
        System.setProperty("masaajid.probe.url", "http://127.0.0.1:9/")
    }

    @After
    fun tearDownActivities() {
        // runCatching so an activity a test has already closed does not make teardown fail and
        // hide the test's own result.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        // Runs pending main-looper work without moving the clock.
        idle(0)
    }

    /** Moves the clock forward to h:m on 19 June 2026 (Robolectric's clock never goes back). */
    fun at(hour: Int, minute: Int, second: Int = 0) {
        // Must come before Calendar.getInstance(), which takes the default zone when it is
        // created.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuwait"))
        val cal = Calendar.getInstance().apply { set(2026, Calendar.JUNE, 19, hour, minute, second); set(Calendar.MILLISECOND, 0) }
        SystemClock.setCurrentTimeMillis(cal.timeInMillis)
        TimerHelper.setPendingOffsetChangeRefresh(true)
    }

    fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    fun <T : Activity> launch(type: Class<T>, intent: android.content.Intent? = null): T {
        // setup() drives the activity through create, start, resume and visible.
        val controller = Robolectric.buildActivity(type, intent).setup()
        // Kept so teardown can destroy it and pauseAndResume and close can find it.
        controllers.add(controller)
        idle(1)
        return controller.get()
    }

    /** Leaves [activity] and comes back to it. */
    fun pauseAndResume(activity: Activity) {
        // Throws NoSuchElementException for an activity that was not started through launch.
        controllers.first { it.get() === activity }.pause().resume()
        idle(1)
    }

    /** Leaves [activity] for good. */
    fun close(activity: Activity) {
        controllers.first { it.get() === activity }.pause().stop().destroy()
        idle(1)
    }

    /** MainActivity past its first run (the location notice already shown), on the page at [position]. */
    fun mainOnPage(position: Int): MainActivity {
        // Marks the location notice as already shown, so the pager is reached directly.
        Pref.putBoolean("isShownLocationDialog_V8", true)
        val activity = launch(MainActivity::class.java)
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = position
        idle(1)
        return activity
    }

    /** The text of view [id] on the page now shown. */
    fun FragmentActivity.shown(id: Int): String =
        supportFragmentManager.fragments.first { it.isMenuVisible && it.view != null }.requireView().findViewById<TextView>(id).text.toString()
}
