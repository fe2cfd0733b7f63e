/*
 * Checks the settings screen that MainActivity shows in its container after @Before taps the side
 * menu's settings entry. Each entry must open its fragment, or start its activity or intent. Reset
 * must remove the walk-through preference keys and return to HomeFragment. The rating screen must
 * send high and low ratings to different intents. @After clears the prepopulated database's static
 * instance.
 */
package app.ui

import android.content.Intent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import app.debug.getEditor
import app.debug.getPrefs
import app.resources.ViewIds
import app.resources.WalkThroughKeys
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.databse.AppDatabasePrePopulated
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.AlarmSettingsActivity
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.activity.ReviewRateOurAppActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** SettingsFragment, opened from MainActivity's side menu. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val backend = BackendRule()

    @After
    fun dropTheCache() {
        AppDatabasePrePopulated.instance = null // the app's static would carry this test's rows into the next test
    }

    /**
     * Set by openSettings before every test.
     */
    private lateinit var main: MainActivity

    @Before
    fun openSettings() {
        getEditor().putBoolean("USER_GUIDE_27_march_2023", true).commit()
        main = launch(MainActivity::class.java)
        main.findViewById<View>(ViewIds.menuSettings).performClick()
        settle()
    }

    /**
     * The fragment currently in the container; !! fails the test when the container is empty.
     */
    private fun shown() = main.supportFragmentManager.findFragmentById(R.id.container)!!

    /**
     * Looks the view up in whichever fragment is shown at the time, so it follows navigation
     * between fragments.
     */
    private fun tap(id: Int) {
        shown().requireView().findViewById<View>(id).performClick()
        settle()
    }

    @Test
    fun settingsEntriesOpenTheirScreens() {
        assertTrue(shown().requireView().findViewById<TextView>(R.id.versionText).text.contains("3.3.5"))
        tap(R.id.aboutItem)
        assertTrue(shown() is AboutFragment)
        // Going back returns to settings, where the next entry's view is looked up.
        main.onBackPressed(); settle()
        tap(R.id.contactItem)
        assertTrue(shown() is ContactUsFragment)
        // nextStartedActivity removes the intent it returns, so each check sees only the intent
        // that the last tap started.
        tap(ViewIds.emailButton)
        assertEquals("mailto:contact@mail.example", shadowOf(main).nextStartedActivity.data.toString())
        tap(ViewIds.websiteButton)
        assertEquals("https://info.example", shadowOf(main).nextStartedActivity.data.toString())
        main.onBackPressed(); settle()
        tap(R.id.notificationItem)
        assertTrue(shown() is FilterQuickListFragment)
        main.onBackPressed(); settle()
        tap(R.id.alarmItem)
        assertEquals(AlarmSettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        tap(R.id.shareItem)
        // Share starts a chooser, and the send intent carrying the text sits in its EXTRA_INTENT.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://applink.example/prayer-app"))
    }

    @Test
    fun resetShowsTheWalkThroughsAgain() {
        // An unrelated key is saved next to a walk-through key: reset must remove the walk-through
        // key and leave kept with its value.
        getEditor().putBoolean(WalkThroughKeys.walkThroughTag + "HomeFragment", true).putString("kept", "x").commit()
        tap(R.id.resetItem)
        assertFalse(getPrefs().contains(WalkThroughKeys.walkThroughTag + "HomeFragment"))
        assertEquals("x", getPrefs().getString("kept", null))
        assertTrue(shown() is HomeFragment)
    }

    @Test
    fun rateSendsHighStarsToTheStoreAndLowStarsToMail() {
        tap(R.id.rateItem)
        val rate = next(main, ReviewRateOurAppActivity::class.java)
        val bar = rate.findViewById<SeekBar>(ViewIds.ratingSeekBar)
        // Sets the progress, then calls the listener itself with fromUser true, as a drag would.
        // It then taps the review button and returns the intent that was started.
        fun rateAt(progress: Int): Intent {
            bar.progress = progress
            shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, progress, true)
            rate.findViewById<View>(ViewIds.reviewAppButton).performClick()
            return shadowOf(rate).nextStartedActivity
        }
        assertTrue(rateAt(bar.max).data.toString().startsWith("market://details"))
        // The top of the bar leads to the store link; a fifth of max leads to mail.
        assertEquals("mailto:feedback@app.example", rateAt(bar.max / 5).data.toString())

        // Slip: on a device with no email app the feedback tap crashed the screen.
        shadowOf(AppApplication.instance).checkActivities(true)
        // checkActivities(true) makes startActivity throw when no activity matches the intent. The
        // tap repeats the last, low rating, and the screen must stay open.
        rate.findViewById<View>(ViewIds.reviewAppButton).performClick()
        assertFalse(rate.isFinishing)
    }
}
