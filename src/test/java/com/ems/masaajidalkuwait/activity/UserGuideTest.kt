/*
 * Drives UserGuideActivity under Robolectric while BackendRule answers network calls. One test
 * pages the guide and backs out, then expects the seen flag in preferences and MainActivity as the
 * next screen. The other lets the activity run for two seconds, then reads the prepopulated masjid
 * database and expects every backend record there plus a LAST_UPDATED stamp.
 */
package com.ems.masaajidalkuwait.activity

import androidx.viewpager.widget.ViewPager
import app.adapter.ImagePagerAdapter
import app.debug.getPrefs
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabasePrePopulated
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.settle
import com.rd.PageIndicatorView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/** UserGuideActivity: its pages, the way out to MainActivity, and the masjid cache it fills. */
@RunWith(RobolectricTestRunner::class)
class UserGuideTest {
    @get:Rule
    val backend = BackendRule()

    @After
    fun dropTheCache() {
        AppDatabasePrePopulated.instance = null // the app's static would carry this test's rows into the next test
    }

    @Before
    fun freshCache() {
        AppDatabasePrePopulated.instance = null // a new app data folder each test
    }

    @Test
    fun guidePagesThenBackOpensMainAndIsRemembered() {
        val guide = launch(UserGuideActivity::class.java)
        val pager = guide.findViewById<ViewPager>(R.id.masjid_pager)
        val indicator = guide.findViewById<PageIndicatorView>(R.id.masjid_pageIndicatorView)
        // The page count is fixed by the adapter's image list, and the indicator must show the
        // same number of dots.
        assertEquals(ImagePagerAdapter.imageResIds.size, pager.adapter!!.count)
        assertEquals(pager.adapter!!.count, indicator.count)
        pager.setCurrentItem(1, false)
        assertEquals(1, indicator.selection)

        guide.onBackPressed()
        // The flag is read under this exact key and defaults to false, so a missing key fails the
        // test.
        assertTrue(getPrefs().getBoolean("USER_GUIDE_27_march_2023", false))
        next(guide, MainActivity::class.java)
    }

    @Test
    fun guideFillsTheMasjidCacheFromTheServer() {
        launch(UserGuideActivity::class.java)
        settle(Duration.ofSeconds(2))
        val cached = runBlocking { AppDatabasePrePopulated.getDatabase(AppApplication.instance).prePopulatedDao.fetchAll() }
        assertEquals(11, cached.size) // every record, the inactive one too
        // With a default of 0, a stamp that was never written fails the check.
        assertTrue(getPrefs().getLong("LAST_UPDATED", 0) > 0)
    }
}
