/*
 * Covers the lessons (duroos) feature under Robolectric. openDuroos launches MainActivity and taps
 * the side-menu entry; tests then read countText, the list and the container's texts, tap rows and
 * follow the started activities. Search, the DuroosSearchActivity filter round trip, the
 * empty-data page and a masjid's lessons tab on DetailsActivityNew each have a test against the
 * BackendRule server. The before-step sets preference flags and grants location permissions before
 * any launch. The held-call and broken-answer cases check that late answers raise no Rx error and
 * that the spinner closes.
 */
package app.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.debug.getEditor
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DetailsActivityNew
import com.ems.masaajidalkuwait.activity.DuroosDetailsActivity
import com.ems.masaajidalkuwait.activity.DuroosSearchActivity
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.rxCrashes
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.spinnerShown
import com.ems.masaajidalkuwait.tap
import com.ems.masaajidalkuwait.texts
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import java.nio.file.Files
import java.util.function.Function

/** Lessons: the side-menu list, its search and filter, a lesson's details, a masjid's lessons tab. */
@RunWith(RobolectricTestRunner::class)
class DuroosTest {
    @get:Rule
    val backend = BackendRule()

    @Before
    fun device() {
        // The flags are committed before any activity starts, so the home screen reads them on its
        // first launch.
        getEditor().putBoolean("USER_GUIDE_27_march_2023", true).putBoolean("WALK_THROUGHAll", true).commit()
        // no location permission request left unanswered by the home screen
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Every test except the details-tab ones starts here. The settle after the menu click lets the
     * lessons load from the backend before counts are read.
     */
    private fun openDuroos(): MainActivity {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.menuDuroos).performClick()
        settle()
        return main
    }

    /**
     * Texts of everything under the container, so row fields can be checked without knowing the
     * row layout.
     */
    private fun shown(main: Activity) = texts(main.findViewById(R.id.container))

    @Test
    fun sideMenuListsLessonsAndALessonShowsItsDetailsAndMasjid() {
        val main = openDuroos()
        // The stub backend's data gives five lessons, and the count label carries the number in
        // parentheses.
        assertEquals("عدد الدروس (5)", main.findViewById<TextView>(R.id.countText).text.toString())
        assertTrue(shown(main).containsAll(listOf("الشيخ عبدالله المطيري", "كتاب التوحيد", "الأحد 18:30")))
        tap(main.findViewById(R.id.duroosList), 0)
        val details = next(main, DuroosDetailsActivity::class.java)
        val seen = texts(details.findViewById(R.id.nestedScrollViewFL))
        // The details screen shows both days joined by a newline, where the list check above
        // needed only the first. The masjid name is prefixed with مسجد.
        assertTrue(seen.toString(), seen.containsAll(listOf("الشيخ عبدالله المطيري", "كتاب التوحيد",
            "الأحد 18:30\nالثلاثاء 18:30", "مسجد المسجد الكبير")))

        // Sharing writes an image into the cache and starts a chooser. The actual SEND intent is
        // the chooser's EXTRA_INTENT, checked for type, stream and a non-empty file.
        details.findViewById<View>(R.id.shareIV).performClick()
        val chooser = shadowOf(details).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/jpeg", send.action to send.type)
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM) != null)
        assertTrue(java.io.File(details.cacheDir, "images/masajidAlKuwait.jpg").length() > 0)

        // The masjid row opens that masjid's details by its id string, here 1.
        details.findViewById<View>(R.id.masjidLL).performClick()
        val masjid = shadowOf(details).nextStartedActivity
        assertEquals(DetailsActivityNew::class.java.name, masjid.component?.className)
        assertEquals("1", masjid.getStringExtra("masaajid_id"))
    }

    @Test
    fun teacherSearchNarrowsTheListAndBackRestoresIt() {
        val main = openDuroos()
        main.findViewById<View>(R.id.searchIcon).performClick()
        main.findViewById<EditText>(R.id.searchEditText).setText("الكندري")
        main.findViewById<View>(R.id.searchButton).performClick()
        // The teacher name matches two of the five lessons, and the title switches to the filtered
        // string.
        settle()
        assertEquals("عدد الدروس (2)", main.findViewById<TextView>(R.id.countText).text.toString())
        assertEquals(main.getString(R.string.duroos_after_filter), main.findViewById<TextView>(R.id.titleText).text.toString())

        // A query that matches nothing must show the empty view.
        main.findViewById<EditText>(R.id.searchEditText).setText("لا أحد")
        main.findViewById<View>(R.id.searchButton).performClick()
        settle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyView).visibility)

        // Back restores all five, makes the empty view INVISIBLE (not GONE) and clears the query
        // text.
        main.findViewById<View>(R.id.backButton).performClick()
        settle()
        assertEquals("عدد الدروس (5)", main.findViewById<TextView>(R.id.countText).text.toString())
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.emptyView).visibility)
        assertEquals("", main.findViewById<EditText>(R.id.searchEditText).text.toString())
    }

    @Test
    fun lessonsAnsweredAfterLeavingTheScreenAreDropped() {
        val main = openDuroos()
        // The get_duroos answer to the search is held. Switching to the Eid musalla menu before
        // releasing it makes the answer arrive after the lessons screen is gone.
        val held = backend.hold("get_duroos")
        main.findViewById<View>(R.id.searchIcon).performClick()
        main.findViewById<EditText>(R.id.searchEditText).setText("الكندري")
        main.findViewById<View>(R.id.searchButton).performClick()
        val crashes = rxCrashes {
            main.findViewById<View>(R.id.menuEidMusalla).performClick()
            settle()
            held.countDown()
            settle()
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun filterScreenChoicesReloadTheList() {
        val main = openDuroos()
        main.findViewById<View>(R.id.filterButton).performClick()
        settle()
        // Robolectric only records the start for a result, so the request is captured here,
        // launched by hand and answered through the registry below.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(DuroosSearchActivity::class.java.name, request.intent.component?.className)
        val search = launch(DuroosSearchActivity::class.java, request.intent)
        // rows: hint, "All", then the governorates (العاصمة, حولي, ...) / categories (العقيدة, الفقه, ...)
        pick(search.findViewById(R.id.governerateSpinner), 3)
        pick(search.findViewById(R.id.categorySpinner), 5)
        search.findViewById<View>(R.id.tvSubmit).performClick()
        // The choices come back as a JSON string in the result intent's DATA extra.
        val sent = Gson().fromJson(shadowOf(search).resultIntent.getStringExtra("DATA"), JsonObject::class.java)
        assertEquals("2", sent["governorate_Id"].asString)
        assertEquals("4", sent["category_id"].asString)
        // the host hands the result back as the system does
        main.activityResultRegistry.dispatchResult(request.requestCode, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        settle()
        // Only one lesson matches both choices, and its category and book title appear in the
        // list.
        assertEquals("عدد الدروس (1)", main.findViewById<TextView>(R.id.countText).text.toString())
        assertTrue(shown(main).containsAll(listOf("الحديث", "الأربعون النووية")))
    }

    @Test
    fun noLessonsShowsTheDisabledPage() {
        // Copies the bundled backend.json with an empty duroos array into a temp file and serves
        // it from a new server on port 0. The app reaches that server through the
        // masaajid.api.base system property.
        val data = Gson().fromJson(javaClass.classLoader!!.getResource("backend.json")!!.readText(), JsonObject::class.java)
        data.add("duroos", com.google.gson.JsonArray())
        val file = Files.createTempFile("backend", ".json").also { Files.writeString(it, data.toString()) }
        val empty = BackendServer.start(0, file)
        System.setProperty("masaajid.api.base", empty.baseUrl())
        try {
            val main = openDuroos()
            // With no lessons the disabled page replaces the content. The empty view, which the
            // search path uses, stays INVISIBLE.
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.pageContentDisabledLL).visibility)
            assertEquals(View.GONE, main.findViewById<View>(R.id.pageContentLL).visibility)
            assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.emptyView).visibility)
        } finally {
            empty.stop()
        }
    }

    @Test
    fun masjidLessonsTabListsThatMasjidsLessons() {
        // Launches a masjid's details directly. Tab 1 lists masjid 1's two lessons, and its second
        // row opens the lesson checked below.
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetailsActivityNew::class.java)
            .putExtra("masaajid_id", "1")
        val details = launch(DetailsActivityNew::class.java, intent)
        details.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        settle()
        assertEquals("عدد الدروس (2)", details.findViewById<TextView>(R.id.duroosCountText).text.toString())
        val list = details.findViewById<RecyclerView>(R.id.duroosRecyclerView)
        tap(list, 1)
        val lesson = next(details, DuroosDetailsActivity::class.java)
        assertTrue(texts(lesson.findViewById(R.id.nestedScrollViewFL)).contains("تفسير ابن كثير"))
    }

    @Test
    fun unreadableLessonsOfAMasjidCloseTheSpinner() {
        // Replaces the get_duroos route with an object that has no result field, so reading the
        // answer fails and the spinner must still close.
        backend.server.backend().routes()["get_duroos"] = Function { JsonObject() } // no "result"
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetailsActivityNew::class.java)
            .putExtra("masaajid_id", "1")
        val details = launch(DetailsActivityNew::class.java, intent)
        details.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        settle()
        assertFalse(spinnerShown())
    }

    /**
     * The listener is called directly after setSelection so the screen's choice handler runs at
     * once. It receives a null view, so this works only while the handler reads the position and
     * not the view.
     */
    private fun pick(spinner: Spinner, position: Int) {
        spinner.setSelection(position)
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, position, position.toLong())
    }
}
