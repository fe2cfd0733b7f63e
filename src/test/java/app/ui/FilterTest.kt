/*
 * Drives the filter sheet opened from Home's filter button. open() returns MainActivity with the
 * FilterFragment's contentLL, whose children are addressed by index (0 governorate, 2 areas, 4
 * prayer and minutes) and by type for the server's categories. Each choice opens a list dialog
 * picked by position. The search button then starts FilterListResultACTIVITY, whose DATA extra is
 * parsed as the JSON the fragment sends. The tests check that JSON, the body after reset and the
 * held governorates call. The local tap lays a list out first so the chosen row has a view holder.
 */
package app.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.debug.getEditor
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.FilterListResultACTIVITY
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.rxCrashes
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.texts
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Home's filter button: governorate, its areas, iqama, the server's categories, reset, search. */
@RunWith(RobolectricTestRunner::class)
class FilterTest {
    @get:Rule
    val backend = BackendRule()

    @Before
    fun noWalkthroughs() {
        getEditor().putBoolean("WALK_THROUGHAll", true).commit()
    }

    private fun open(): Pair<MainActivity, LinearLayout> {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.img_filter).performClick()
        settle()
        // single() fails unless exactly one FilterFragment is attached.
        val filter = main.supportFragmentManager.fragments.filterIsInstance<FilterFragment>().single()
        return main to filter.requireView().findViewById(R.id.contentLL)
    }

    /** Picks row [position] of the list dialog that [row]'s click opens. */
    private fun pick(row: View, position: Int): List<String> {
        row.performClick()
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        // The items are returned so the caller can check what the dialog offered.
        val items = texts(dialog.findViewById<RecyclerView>(R.id.itemsList))
        tap(dialog.findViewById(R.id.itemsList), position)
        settle()
        return items
    }

    /**
     * Each call consumes the next started activity, so two searches need two calls, made in order.
     */
    private fun sent(main: MainActivity): JsonObject {
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(FilterListResultACTIVITY::class.java.name, intent.component?.className)
        return JsonParser.parseString(intent.getStringExtra("DATA")).asJsonObject
    }

    @Test
    fun answersAfterLeavingTheScreenAreDropped() {
        val main = launch(MainActivity::class.java)
        val held = backend.hold("get_governorates")
        val crashes = rxCrashes {
            main.findViewById<View>(R.id.img_filter).performClick()
            settle()
            main.onBackPressed()
            settle()
            held.countDown()
            settle()
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun governorateAreaAndIqamaFindTheirMasjid() {
        val (main, content) = open()
        // Row 0 is العاصمة, the first governorate offered.
        assertEquals(listOf("العاصمة", "حولي", "الفروانية", "الأحمدي"),
            pick(content.getChildAt(0).findViewById(R.id.selectionContainer), 0))
        // The area picker is an AlertDialog: an item click followed by the positive button
        // confirms the third area.
        content.getChildAt(2).findViewById<View>(R.id.selectionContainer).performClick()
        settle()
        val areas = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(3, areas.listView.adapter.count) // العاصمة's zones 101..103
        areas.listView.performItemClick(null, 2, 2)
        areas.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        // Prayer row 0 with the 20-minute choice narrows the search to a single masjid.
        pick(content.getChildAt(4).findViewById(R.id.swalahContainer), 0)
        pick(content.getChildAt(4).findViewById(R.id.minuteContainer), 20) // "20 minutes"
        main.findViewById<View>(R.id.searchBtn).performClick()
        val result = next(main, FilterListResultACTIVITY::class.java)
        val shown = texts(result.window.decorView)
        assertTrue(shown.toString(), "عبدالله المبارك" in shown)
        assertEquals("عدد النتائج : 1", result.findViewById<TextView>(R.id.resultCount).text.toString())
    }

    @Test
    fun categoriesShowTheirTypeNamesAndResetClearsEverything() {
        val (main, content) = open()
        val views = (0 until content.childCount).map { content.getChildAt(it) }
        // one view per category the server gives, each as its type: 1 multi, 2 check, 3 two-level
        assertEquals(listOf("MultiSelectionView", "MultiSelectionView", "MultiSelectionView", "CheckFilterView",
            "CheckFilterView", "FilterSelectionView"), views.drop(6).filter { it !is TextView && it.javaClass.simpleName != "View" }.map { it.javaClass.simpleName })
        // The last view is the two-level category. Its first dialog picks a parent, and closing it
        // opens the second dialog with that parent's children.
        val type3 = views.last()
        type3.findViewById<View>(R.id.selectionContainer).performClick()
        settle()
        val first = ShadowDialog.getLatestDialog()
        assertEquals(listOf("العربية", "مترجمة"), texts(first.findViewById<RecyclerView>(R.id.itemsList)))
        tap(first.findViewById(R.id.itemsList), 1)
        first.findViewById<View>(R.id.closeButton).performClick()
        settle()
        val second = ShadowDialog.getLatestDialog()
        assertEquals(listOf("English", "اردو"), texts(second.findViewById<RecyclerView>(R.id.itemsList)))
        tap(second.findViewById(R.id.itemsList), 1)
        second.findViewById<View>(R.id.closeButton).performClick()
        settle()
        views.first { it.javaClass.simpleName == "CheckFilterView" }.findViewById<View>(R.id.checkBox).performClick()
        pick(content.getChildAt(0).findViewById(R.id.selectionContainer), 1)
        main.findViewById<View>(R.id.searchBtn).performClick()
        val picked = sent(main)
        // The second child at each level yields the languages value "33", the checkbox sets
        // juma_status to 1, and governorate row 1 is sent as id 2.
        assertEquals("33", picked.get("languages").asString)
        assertEquals(1, picked.get("juma_status").asInt)
        assertEquals(2, picked.get("governorate_id").asInt)

        // After reset the body holds only these keys in this order: juma_status is back to 0,
        // ikama_time is empty, and the governorate and languages keys are gone.
        main.findViewById<View>(R.id.resetTV).performClick()
        main.findViewById<View>(R.id.searchBtn).performClick()
        val cleared = sent(main)
        assertEquals(listOf("ikama_time", "prayer_type", "juma_status", "status_quran", "latitude", "longitude", "filter_api"),
            cleared.keySet().toList())
        assertEquals(0, cleared.get("juma_status").asInt)
        assertEquals("", cleared.get("ikama_time").asString)
    }

    @Test
    fun rangeOfMinutesIsSentLowToHighForTheChosenPrayer() {
        val (main, content) = open()
        pick(content.getChildAt(4).findViewById(R.id.swalahContainer), 3) // maghrib
        pick(content.getChildAt(4).findViewById(R.id.minuteContainer), 10) // "10-1"
        main.findViewById<View>(R.id.searchBtn).performClick()
        val body = sent(main)
        // The range picked as "10-1" is sent low to high, and maghrib at row 3 is sent as
        // prayer_type 4.
        assertEquals("1-10", body.get("ikama_time").asString)
        assertEquals("4", body.get("prayer_type").asString)
    }

    /**
     * Measures and lays the list out at 1000 by 20000 px so each row in that area gets a view
     * holder. It then calls the shared tap and also clicks the row's item view directly.
     */
    private fun tap(list: RecyclerView, position: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 20000)
        com.ems.masaajidalkuwait.tap(list, position)
        // The !! fails the test if the row at that position has no view holder.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
