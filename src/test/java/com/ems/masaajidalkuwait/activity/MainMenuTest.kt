/*
 * Tests MainActivity's navigation against the stub backend. Drawer entries swap the fragment in
 * R.id.container, a Markaz entry appears only when a stored server flag allows it, launch actions
 * choose the first screen, and start-up fills the AppDatabasePrePopulated masjid cache. Before
 * each test the guide flag is stored and the database singleton is cleared, and after each test it
 * is cleared again, so no test sees another's rows. slide steps the DrawerLayout animation by
 * hand, and shown reads whichever fragment is currently in the container.
 */
package com.ems.masaajidalkuwait.activity

import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.debug.getEditor
import app.debug.getPrefs
import app.resources.ViewIds
import app.ui.AllMasjidFullSearchFragment
import app.ui.DuroosFragment
import app.ui.EidMusallaFragment
import app.ui.FavoritesFragment
import app.ui.HomeFragment
import app.ui.MarkazFragment
import app.ui.PrayerTimeFragment
import app.ui.QiblaFragment
import app.ui.SettingsFragment
import app.ui.UserGuideFragment
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabasePrePopulated
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.settle
import kotlinx.coroutines.runBlocking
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
import java.time.Duration

/** MainActivity: the side menu, the Markaz entry, the shortcut actions and the masjid cache. */
@RunWith(RobolectricTestRunner::class)
class MainMenuTest {
    @get:Rule
    val backend = BackendRule()

    @After
    fun dropTheCache() {
        AppDatabasePrePopulated.instance = null // the app's static would carry this test's rows into the next test
    }

    @Before
    fun guideSeen() {
        getEditor().putBoolean("USER_GUIDE_27_march_2023", true).commit()
        AppDatabasePrePopulated.instance = null // a new app data folder each test
    }

    /**
     * Returns the fragment now in the container, or null; callers that use !! fail the test there
     * if nothing is shown.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun sideMenuEntriesOpenTheirScreens() {
        val main = launch(MainActivity::class.java)
        assertTrue(shown(main) is HomeFragment)
        assertEquals(View.GONE, main.findViewById<View>(ViewIds.markaz).visibility)
        // Each pair is a drawer entry id and the fragment it must bring up; menuHome comes last,
        // so the loop ends back on the home screen.
        listOf(
            ViewIds.menuQibla to QiblaFragment::class.java,
            ViewIds.menuSettings to SettingsFragment::class.java,
            ViewIds.menuPrayerTime to PrayerTimeFragment::class.java,
            ViewIds.menuUserGuide to UserGuideFragment::class.java,
            ViewIds.menuDuroos to DuroosFragment::class.java,
            ViewIds.menuEidMusalla to EidMusallaFragment::class.java,
            ViewIds.menuHome to HomeFragment::class.java,
        ).forEach { (entry, screen) ->
            main.openDrawer()
            // The drawer is slid open before the click and slid again afterwards, so the entry can
            // be clicked and the closing animation has finished before isDrawerOpen is checked.
            slide(main)
            main.findViewById<View>(entry).performClick()
            slide(main)
            assertEquals(screen, shown(main)!!.javaClass)
            assertFalse(screen.simpleName, drawer(main).isDrawerOpen(Gravity.RIGHT)) // the screen is in front
        }
        // Back from a screen chosen in the menu shows the menu again.
        main.findViewById<View>(ViewIds.menuDuroos).performClick()
        slide(main)
        main.onBackPressed()
        slide(main)
        assertTrue(drawer(main).isDrawerOpen(Gravity.RIGHT))
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as drawing would. */
    private fun slide(main: MainActivity) {
        settle()
        // Thirty rounds of 20 ms give the drawer 600 ms of simulated time; each computeScroll
        // advances the drawer's scroll as a drawn frame would.
        repeat(30) {
            drawer(main).computeScroll()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun drawer(main: MainActivity) = main.findViewById<DrawerLayout>(ViewIds.drawerLayout)

    @Test
    fun markazEntryShowsOnlyWhenTheServerSaysSo() {
        // markas_ramadan_status "1" is stored before launch; with it unset, the first test expects
        // the entry to be GONE.
        getEditor().putString("markas_ramadan_status", "1").commit()
        val main = launch(MainActivity::class.java)
        assertEquals(View.VISIBLE, main.findViewById<View>(ViewIds.markaz).visibility)
        main.findViewById<View>(ViewIds.markaz).performClick()
        settle()
        assertTrue(shown(main) is MarkazFragment)
    }

    @Test
    fun shortcutActionsOpenTheirScreens() {
        // Each key is an intent action; a fresh MainActivity is launched for every action, and the
        // action name labels the assertion.
        mapOf(
            "search" to AllMasjidFullSearchFragment::class.java,
            "qibla_direction" to QiblaFragment::class.java,
            "favorites" to FavoritesFragment::class.java,
            "prayer_ntiming" to PrayerTimeFragment::class.java,
        ).forEach { (action, screen) ->
            val main = launch(MainActivity::class.java, Intent(AppApplication.instance, MainActivity::class.java).setAction(action))
            assertEquals(action, screen, shown(main)!!.javaClass)
        }
    }

    @Test
    fun startUpdatesTheMasjidCache() {
        launch(MainActivity::class.java)
        // Two seconds of looper time let the start-up sync write its rows; the stub backend holds
        // 11 masjids, and LAST_UPDATED must then be a positive time.
        settle(Duration.ofSeconds(2))
        val cached = runBlocking { AppDatabasePrePopulated.getDatabase(AppApplication.instance).prePopulatedDao.fetchAll() }
        assertEquals(11, cached.size)
        assertTrue(getPrefs().getLong("LAST_UPDATED", 0) > 0)

        // Slip: a later sync (only what changed since) deleted every masjid it was not sent.
        launch(MainActivity::class.java)
        // This launch runs with LAST_UPDATED already set, and the cache must still hold all 11
        // rows after that sync.
        settle(Duration.ofSeconds(2))
        assertEquals(11, runBlocking { AppDatabasePrePopulated.getDatabase(AppApplication.instance).prePopulatedDao.fetchAll() }.size)
    }
}
