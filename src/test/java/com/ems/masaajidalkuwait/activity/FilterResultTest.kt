/*
 * Tests FilterListResultACTIVITY and FilterResultMapFragment against the stub backend. A JSON
 * filter passed in the DATA extra is sent to the server, and the matches are either listed or
 * placed as markers on a Google map. A filter can also be saved by name into PreferenceHelper's
 * stored list. results launches the list screen, save goes through the name dialog, names reads
 * the stored filter names back, and map hosts the map fragment in SingleFragmentContainerActivity
 * and waits for its GoogleMap. The failure tests point backend.fail at one route and check that
 * the spinner is gone afterwards.
 */
package com.ems.masaajidalkuwait.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.alarm.FilterResultMapFragment
import app.data.Masjid
import app.debug.PreferenceHelper
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.spinnerShown
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.tap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Filter results: the server's matches and count, quick-filter saving, the map and details. */
@RunWith(RobolectricTestRunner::class)
class FilterResultTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * The filter travels as a JSON string; filter_api chooses which server route answers, as the
     * failing-map test pairs 2 and 1 with two different routes.
     */
    private fun results(filter: String) = launch(FilterListResultACTIVITY::class.java,
        Intent(AppApplication.instance, FilterListResultACTIVITY::class.java).putExtra("DATA", filter).putExtra("pageTitle", "t"))

    /**
     * Saving takes three steps: the save button opens an AlertDialog, the name goes into its
     * filterName field, and the positive button confirms. settle then drains the looper, so the
     * write is done before names() reads it.
     */
    private fun save(screen: FilterListResultACTIVITY, name: String) {
        screen.findViewById<View>(R.id.saveFilterButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.filterName)!!.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    /**
     * Reads the stored filters back and keeps only each entry's name field; the !! fails the test
     * if nothing was ever stored.
     */
    private fun names() = PreferenceHelper.getFilters(AppApplication.instance)!!.map { it.get(FilterListResultACTIVITY.FILTER_NAME_KEY).asString }

    @Test
    fun matchesAreListedWithTheirCountAndOneOpensItsDetails() {
        // With governorate 2 and juma_status 1 the stub server returns one masjid, id 4, which
        // both the count label and getResults must reflect.
        val screen = results("""{"governorate_id":2,"juma_status":1,"latitude":"0","longitude":"0","filter_api":1}""")
        val list = screen.findViewById<RecyclerView>(R.id.resultsList)
        assertEquals("عدد النتائج : 1", screen.findViewById<TextView>(R.id.resultCount).text.toString())
        assertEquals("4", screen.getResults().single().masaajidId)
        tap(list, 0)
        val details = next(screen, DetailsActivityNew::class.java)
        assertEquals("4", details.intent.getStringExtra("masaajid_id"))
    }

    @Test
    fun savedUnderItsNameAndAtMostThreeKept() {
        val screen = results("""{"governorate_id":1,"latitude":"0","longitude":"0","filter_api":1}""")
        // Four saves with room for three: the expected a, b, d means the fourth name takes the
        // third slot and c is dropped, while a and b stay.
        listOf("a", "b", "c", "d").forEach { save(screen, it) }
        assertEquals(listOf("a", "b", "d"), names())
        // A saved entry keeps the filter's own fields next to its name, here governorate_id 1.
        assertEquals(1, PreferenceHelper.getFilters(AppApplication.instance)!![0].get("governorate_id").asInt)
    }

    @Test
    fun mapShowsEachMatchColouredByTypeAndSavesTheFilter() {
        val screen = results("""{"governorate_id":2,"latitude":"0","longitude":"0","filter_api":1}""")
        // The filter button opens the map hosted in SingleFragmentContainerActivity; settle lets
        // the fragment and its child SupportMapFragment attach.
        screen.findViewById<View>(R.id.filterButton).performClick()
        val host = next(screen, SingleFragmentContainerActivity::class.java)
        settle()
        val fragment = host.supportFragmentManager.fragments.filterIsInstance<FilterResultMapFragment>().single()
        val map = fragment.childFragmentManager.fragments.filterIsInstance<SupportMapFragment>().single()
        var gmap: com.google.android.gms.maps.GoogleMap? = null
        // getMapAsync hands the map over through a callback, so gmap is only set once the
        // following settle has run.
        map.getMapAsync { gmap = it }
        settle()
        // Markers are keyed by title, and icon() extracts each marker's drawable id; the four
        // matches must give four markers, with the Eid musalla and one masjid carrying their own
        // icons.
        val icons = gmap!!.markers.associate { it.title to icon(it) }
        assertEquals(mapOf("الصديق" to R.drawable.masjid_location_icon, "عمر بن الخطاب" to R.drawable.masjid_icon_green,
            "أبو بكر" to R.drawable.masjid_location_icon, "مصلى العيد - مشرف" to R.drawable.prayer_room_icon), icons)
        assertEquals("حفظ", host.findViewById<TextView>(R.id.saveFilterButton).text.toString())
        host.findViewById<View>(R.id.saveFilterButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.filterName)!!.setText("map")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(listOf("map"), names())
        // This click only runs the current-location handler; no outcome of it is asserted.
        host.findViewById<View>(R.id.currentLocationButton).performClick()
    }

    private fun map(extras: Intent): Pair<SingleFragmentContainerActivity, com.google.android.gms.maps.GoogleMap> {
        // filterResults is held on AppApplication's companion and is cleared, so a map cannot pick
        // up results left by an earlier launch.
        AppApplication.filterResults = null
        // setClass keeps the caller's extras and retargets the intent at the container; the
        // "class" extra names the fragment the container must show.
        val host = launch(SingleFragmentContainerActivity::class.java, extras
            .setClass(AppApplication.instance, SingleFragmentContainerActivity::class.java)
            .putExtra("class", FilterResultMapFragment::class.java.canonicalName))
        settle()
        val fragment = host.supportFragmentManager.fragments.filterIsInstance<FilterResultMapFragment>().single()
        var gmap: com.google.android.gms.maps.GoogleMap? = null
        fragment.childFragmentManager.fragments.filterIsInstance<SupportMapFragment>().single().getMapAsync { gmap = it }
        settle()
        return host to gmap!!
    }

    @Test
    fun aMapOfPassedMasjidsMarksThoseWithoutAnArabicNameAndOpensWhenNoneHasCoordinates() {
        // Masjid 1 has no Arabic name, yet its marker is still placed, with an empty title beside
        // the named one.
        val (_, gmap) = map(Intent().putParcelableArrayListExtra("MusallaEidData", arrayListOf(
            Masjid(masaajidId = "1", latitude = "29.30", longitude = "47.90"),
            Masjid(masaajidId = "2", masaajidNameAr = "الصديق", latitude = "29.35", longitude = "47.95"))))
        assertEquals(listOf("", "الصديق"), gmap.markers.map { it.title })
        // A masjid without coordinates gives nothing to place, and the host must stay open instead
        // of finishing.
        val (host, _) = map(Intent().putParcelableArrayListExtra("MusallaEidData", arrayListOf(Masjid(masaajidId = "3"))))
        assertFalse(host.isFinishing)
    }

    @Test
    fun aFilterMapWhoseRequestFailsTakesTheSpinnerDown() {
        // Each pair is a filter_api value and the route it calls; that route is failed before its
        // map opens, and the route name labels the assertion.
        for ((api, route) in listOf(2 to "get_filtered_masaajid_v2", 1 to "get_filtered_masaajid")) {
            backend.fail(route)
            map(Intent().putExtra("DATA", """{"latitude":"0","longitude":"0","filter_api":$api}"""))
            assertFalse(route, spinnerShown())
        }
    }

    @Test
    fun aServerErrorTakesTheSpinnerDown() {
        // fetch_masjids is the route failed for the list screen, separate from the two routes the
        // map uses above.
        backend.fail("fetch_masjids")
        results("""{"governorate_id":1,"filter_api":1}""")
        assertFalse(spinnerShown())
    }

    private fun icon(marker: com.google.android.gms.maps.model.Marker): Int {
        // The drawable id is read from the descriptor's resourceId field by reflection, with
        // isAccessible set because the field is not public.
        val d = marker.options.icon
        return d.javaClass.getDeclaredField("resourceId").apply { isAccessible = true }.getInt(d)
    }
}
