/*
 * Robolectric tests drive the area screens against the stub backend held by BackendRule: a stored
 * location feeds the home location button, AreaActivity lists governorates and zones with counts,
 * a zone opens MasjidSearchResultActivity, and a row opens either details or an Eid musalla
 * container. Each test moves through its screens with the shared launch, next, tap and settle
 * helpers, so steps run in order and the main looper is drained between them. One test replaces a
 * live backend route with a canned reply to reach the answer-without-masjids branch.
 */
package com.ems.masaajidalkuwait.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ExpandableListView
import androidx.recyclerview.widget.RecyclerView
import app.ui.EidMusallaFragment
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.spinnerShown
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.tap
import com.ems.masaajidalkuwait.texts
import android.widget.TextView
import app.debug.getEditor
import com.google.gson.JsonObject
import java.util.function.Function
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home's location button: governorates and zones with counts, a zone's masjids nearest first. */
@RunWith(RobolectricTestRunner::class)
class AreaTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun homeLocationButtonListsZonesAndOpensTheNearestMasjid() {
        // The location is stored before MainActivity is launched; the distances asserted further
        // down, 0 M and 720 M, are measured from this point.
        locateAt("29.2756", "48.0702") // at the Mishref Eid musalla
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.img_location).performClick()
        val area = next(main, AreaActivity::class.java)
        val list = area.findViewById<ExpandableListView>(R.id.areaList)
        // Expanding group 1 and settling makes the list inflate that group's children, so their
        // texts can be read from the decor view and a child row can be clicked.
        list.expandGroup(1)
        settle()
        val shown = texts(area.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("البحث في جميع المساجد (10) ", "حولي", "(4)", "مشرف", "(2)")))
        // A child's flat position counts the group headers and expanded rows above it; subtracting
        // firstVisiblePosition turns it into an index among the list's attached child views, which
        // is what getChildAt expects.
        val flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2))
        list.performItemClick(list.getChildAt(flat - list.firstVisiblePosition), flat, 2)

        // The expected texts are the back label and zone name, then two rows of name, area and
        // distance, with the nearer one first.
        val result = next(area, MasjidSearchResultActivity::class.java)
        assertEquals(listOf("رجوع", "Mishref", "مصلى العيد - مشرف", "مشرف", "0 M", "أبو بكر", "مشرف", "720 M"),
            texts(result.window.decorView))
        // Position 1 is the second row, the one at 720 M, so the details title must be that
        // masjid's name.
        tap(result.findViewById(R.id.rvMasjids), 1)
        val details = next(result, DetailsActivityNew::class.java)
        assertEquals("أبو بكر", details.findViewById<android.widget.TextView>(R.id.pageTitle).text.toString())
    }

    /** Slip: an Eid musalla's row built the container intent and never started it. */
    @Test
    fun eidMusallaRowOpensItsPage() {
        val result = launch(MasjidSearchResultActivity::class.java,
            Intent().putExtra("area_id", "401").putExtra("area_name", "Fahaheel"))
        assertTrue(texts(result.window.decorView).contains("مصلى العيد - الفحيحيل"))
        // The Eid musalla row is found by its text instead of assuming its position; both rows
        // must already be laid out, or the !! on the view holder fails the test.
        val row = (0 until 2).first {
            texts(result.findViewById<RecyclerView>(R.id.rvMasjids).findViewHolderForAdapterPosition(it)!!.itemView)
                .contains("مصلى العيد - الفحيحيل")
        }
        tap(result.findViewById(R.id.rvMasjids), row)
        // Robolectric records started activities without running them, so the intent itself is
        // checked: the container class, the fragment name in the "class" extra and the masjid id.
        val started = shadowOf(result).nextStartedActivity
        assertEquals(SingleFragmentContainerActivity::class.java.name, started?.component?.className)
        assertEquals(EidMusallaFragment::class.java.canonicalName, started.getStringExtra("class"))
        assertEquals("11", started.getStringExtra("masaajid_id"))
    }

    /** Slip: a failed area or zone load, or a zone answer without masjids, left the spinner up for good. */
    @Test
    fun failedLoadsTakeTheSpinnerDown() {
        getEditor().putBoolean("WALK_THROUGHAll", true).commit()
        // routes is the stub server's live route table; replacing an entry changes what the next
        // request to that route receives.
        val routes = backend.server.backend().routes()
        // backend.fail makes the named route fail, so the screen must take the spinner down on its
        // error path.
        backend.fail("get_areas")
        launch(AreaActivity::class.java)
        assertFalse(spinnerShown())

        backend.fail("search_masjids")
        val zone = Intent().putExtra("area_id", "401").putExtra("area_name", "Fahaheel")
        launch(MasjidSearchResultActivity::class.java, zone)
        assertFalse(spinnerShown())

        // A status of "0" with a message is the answer without masjids; the screen must show that
        // message in a dialog instead of leaving the spinner up.
        routes["search_masjids"] = Function<JsonObject, JsonObject> {
            JsonObject().apply { addProperty("status", "0"); addProperty("message", "لا توجد مساجد") }
        }
        launch(MasjidSearchResultActivity::class.java, zone)
        assertEquals("لا توجد مساجد",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    /**
     * Writes lat and long as strings with commit, so they are stored before the caller launches a
     * screen.
     */
    private fun locateAt(lat: String, lng: String) {
        AppApplication.instance.getSharedPreferences("LOCATION", Context.MODE_PRIVATE).edit()
            .putString("lat", lat).putString("long", lng).commit()
    }
}
