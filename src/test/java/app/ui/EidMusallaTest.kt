/*
 * Tests the Eid musalla list reached from MainActivity's side menu. The device is placed at
 * Fahaheel before each test so the order by distance can be checked. Rows are read through each
 * laid-out child's musallaNameText, and row buttons are clicked to capture the maps and report
 * intents. The map button opens FilterResultMapFragment holding both musallas. The governorate
 * filter is driven through its list dialog by position, and a last test holds each of two backend
 * calls in turn to check that answers arriving after switching to lessons raise no Rx error.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.FilterResultMapFragment
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.activity.ReportActivity
import com.ems.masaajidalkuwait.activity.SingleFragmentContainerActivity
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.placeDevice
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.rxCrashes
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.tap
import com.ems.masaajidalkuwait.texts
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Eid musallas from the side menu: nearest first, the governorate filter, the map, directions, report. */
@RunWith(RobolectricTestRunner::class)
class EidMusallaTest {
    @get:Rule
    val backend = BackendRule()

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        // at Fahaheel: its musalla is the nearer one, though Mishref's has the lower id
        placeDevice(29.0850, 48.1300)
    }

    /**
     * Reads only attached children, that is, the rows laid out on screen. With two musallas that
     * is the whole list.
     */
    private fun names(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.musallaNameText).text.toString() }

    @Test
    fun sideMenuListsMusallasNearestFirstAndTheirActionsWork() {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.menuEidMusalla).performClick()
        settle()
        val list = main.findViewById<RecyclerView>(R.id.masjidList)
        // The count label joins the musalla_eid string and the row count, so two rows give "(2)".
        assertEquals(listOf("مصلى العيد - الفحيحيل", "مصلى العيد - مشرف"), names(list))
        assertEquals("${main.getString(R.string.musalla_eid)} (2)", main.findViewById<TextView>(R.id.countText).text.toString())

        list.getChildAt(0).findViewById<View>(R.id.musallaDirectionsButton).performClick()
        val maps = shadowOf(main).nextStartedActivity
        // Directions open a plain VIEW intent on a maps query built from the musalla's own
        // coordinates, not the device's.
        assertEquals(Intent.ACTION_VIEW to "https://maps.google.com/?q=29.0903,48.1251", maps.action to maps.dataString)

        // Row 1 is Mishref, so the report intent carries its id, 10.
        list.getChildAt(1).findViewById<View>(R.id.musallaReportButton).performClick()
        val report = shadowOf(main).nextStartedActivity
        assertEquals(ReportActivity::class.java.name to "10", report.component?.className to report.getStringExtra("masaajid_id"))

        main.findViewById<View>(R.id.mapButton).performClick()
        val map = next(main, SingleFragmentContainerActivity::class.java)
        settle()
        val fragment = map.supportFragmentManager.fragments.filterIsInstance<FilterResultMapFragment>().single()
        // The ids are sorted because only their presence on the map is checked, not the fragment's
        // order.
        assertEquals(listOf("10", "11"), fragment.masjids.map { it.masaajidId.toString() }.sorted())
        assertEquals(View.GONE, map.findViewById<View>(R.id.saveFilterButton).visibility) // no filter to save
    }

    @Test
    fun governorateFilterNarrowsTheListAndAllRestoresIt() {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.menuEidMusalla).performClick()
        settle()
        val list = main.findViewById<RecyclerView>(R.id.masjidList)
        main.findViewById<View>(R.id.governorateFilter).performClick()
        choose(ShadowDialog.getLatestDialog(), 2) // "All", العاصمة, حولي
        settle()
        assertEquals(listOf("مصلى العيد - مشرف"), names(list))
        main.findViewById<View>(R.id.governorateFilter).performClick()
        // Row 1, العاصمة, leaves no musalla, so the empty view shows.
        choose(ShadowDialog.getLatestDialog(), 1)
        settle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_eid_musalla).visibility)
        main.findViewById<View>(R.id.governorateFilter).performClick()
        // Row 0, All, brings back both rows and sets the empty view to GONE.
        choose(ShadowDialog.getLatestDialog(), 0)
        settle()
        assertEquals(2, names(list).size)
        assertEquals(View.GONE, main.findViewById<View>(R.id.empty_eid_musalla).visibility)
    }

    @Test
    fun answersAfterLeavingTheScreenAreDropped() {
        val main = launch(MainActivity::class.java)
        // Each call is held in its own round, reusing the same MainActivity, and the call name
        // labels any failing assertion.
        for (call in listOf("get_governorates", "fetch_eid_musallas")) {
            val held = backend.hold(call)
            val crashes = rxCrashes {
                main.findViewById<View>(R.id.menuEidMusalla).performClick()
                settle()
                main.findViewById<View>(R.id.menuDuroos).performClick()
                settle()
                held.countDown()
                settle()
            }
            assertEquals(call, emptyList<Throwable>(), crashes)
        }
    }

    /**
     * Settles first so the dialog's list is laid out before the row is tapped.
     */
    private fun choose(dialog: Dialog, position: Int) {
        settle()
        tap(dialog.findViewById(R.id.itemsList), position)
    }
}
