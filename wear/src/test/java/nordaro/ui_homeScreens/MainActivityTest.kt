/*
 * Checks MainActivity's pager and its first run. The page list and its on/off switches are read
 * from Pref and rebuilt on resume. The dot indicator follows the pager, and the location notice in
 * AlertActivity asks for location when closed.
 */
package nordaro.ui_homeScreens

import android.Manifest
import android.content.pm.PackageManager
import androidx.viewpager.widget.ViewPager
import com.ems.masaajidalkuwait.R
import com.rd.PageIndicatorView
import nordaro.Pref
import nordaro.WatchTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : WatchTest() {

    @Test
    fun pagerShowsTheSavedOrderWithoutTheSwitchedOffPages() {
        // Pages are saved as canonical class names, here in reverse order. The on/off list below
        // matches them by position, so its one false switches off Page4Fragment.
        Pref.putString("screen_list", listOf(Page5Fragment::class.java, Page4Fragment::class.java, Page3MasjidListFragment::class.java, Page2Fragment::class.java, Page1Fragment::class.java).joinToString(",") { it.canonicalName })
        Pref.putString("screen_list_on", "true,false,true,true,true")
        val main = mainOnPage(0)
        val adapter = main.findViewById<ViewPager>(R.id.viewPager).adapter!!

        // getItem is reached through FragmentStatePagerAdapter to read each position's fragment
        // class. The expected list is the saved order with only the switched-off page dropped.
        assertEquals(listOf("Page5Fragment", "Page3MasjidListFragment", "Page2Fragment", "Page1Fragment"),
            (0 until adapter.count).map { (adapter as androidx.fragment.app.FragmentStatePagerAdapter).getItem(it).javaClass.simpleName })
    }

    @Test
    fun pagerIsRebuiltOnResumeAfterTheOrderChanged() {
        val main = mainOnPage(0)
        // Changed after launch: with three of five pages off, two pages remain once resume
        // rebuilds the adapter.
        Pref.putString("screen_list_on", "true,true,false,false,false")
        pauseAndResume(main)

        assertEquals(2, main.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }

    @Test
    fun theDotsFollowThePagerToTheLastPage() {
        // Position 4 is the last page when all five default pages are on.
        val main = mainOnPage(4)
        val dots = main.findViewById<PageIndicatorView>(R.id.pageIndicatorView)

        // There is one dot per pager page, and the selected dot is the last one, count - 1.
        assertEquals(main.findViewById<ViewPager>(R.id.viewPager).adapter!!.count, dots.count)
        assertEquals(dots.count - 1, dots.selection)
    }

    @Test
    fun theLocationNoticeShowsOnTheFirstRunOnly() {
        // Launched without marking the notice as shown, unlike mainOnPage.
        val first = launch(MainActivity::class.java)
        assertEquals(AlertActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        val second = launch(MainActivity::class.java)
        // generateSequence drains every started activity until the first null; none of them may be
        // AlertActivity.
        assertTrue(generateSequence { shadowOf(second).nextStartedActivity }.none { it.component?.className == AlertActivity::class.java.name })
    }

    @Test
    fun closingTheNoticeAsksForLocationAndFinishesOnTheAnswer() {
        val alert = launch(AlertActivity::class.java)
        alert.findViewById<android.view.View>(R.id.close).performClick()

        // Closing only asks for fine location, and the notice stays open while it waits for the
        // answer.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(alert).lastRequestedPermission.requestedPermissions.toList())
        assertFalse(alert.isFinishing)
        // The result handler is called directly with a denial, and the notice must finish even
        // when location is refused.
        alert.onRequestPermissionsResult(15, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(alert.isFinishing)
    }
}
