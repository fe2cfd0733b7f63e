/*
 * Drives the main screen under Robolectric against a stubbed backend held in a JUnit rule, and
 * checks the markaz side-menu entry. The entry must be visible when the home data enables it, and
 * clicking it must load a year list shown newest first. Picking the first year must open
 * MarkazActivity with that year's lectures. A second case gives the year-list route an empty
 * object and expects the loading spinner to be taken down. Each step calls settle() before views
 * are read, so pending network and UI work has run first.
 */
package app.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.activity.MarkazActivity
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.placeDevice
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.spinnerShown
import com.ems.masaajidalkuwait.texts
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.function.Function

/** The Ramadan markaz years in the side menu, shown while the server says a year is active. */
@RunWith(RobolectricTestRunner::class)
class MarkazYearsTest {
    /**
     * Supplies the stubbed server; its routes map can be replaced within a test, as the second
     * test does after the home screen has loaded.
     */
    @get:Rule
    val backend = BackendRule()

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun device() {
        // Every test starts from the same fixed latitude and longitude, so any code that reads the
        // device position gets identical input.
        placeDevice(29.3759, 47.9774)
    }

    @Test
    fun sideMenuListsTheYearsAndAYearOpensItsLectures() {
        val main = launch(MainActivity::class.java)
        settle()
        val entry = main.findViewById<View>(R.id.markaz)
        assertEquals(View.VISIBLE, entry.visibility) // the home data said markas_ramadan_status "1"
        entry.performClick()
        settle()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Each item's text is stripped of U+200F, the right-to-left mark, before comparing,
        // because the list may wrap the year name in it.
        assertEquals(listOf("رمضان ١٤٤٨", "رمضان ١٤٤٧"), texts(list).map { it.trim('\u200F') }) // newest first
        list.getChildAt(0).performClick()
        val year = next(main, MarkazActivity::class.java)
        val shown = texts(year.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("رمضان ١٤٤٨", "استقبال رمضان", "فقه الزكاة")))
    }

    @Test
    fun anUnreadableYearListClosesTheSpinner() {
        val main = launch(MainActivity::class.java)
        settle()
        // The route is swapped only after launch and settle, so the home data still loads normally
        // and only the year-list request gets an object without the expected key.
        backend.server.backend().routes()["get_markaz_list"] = Function { JsonObject() } // no "markas_ramdan"
        main.findViewById<View>(R.id.markaz).performClick()
        settle()
        assertFalse(spinnerShown())
    }
}
