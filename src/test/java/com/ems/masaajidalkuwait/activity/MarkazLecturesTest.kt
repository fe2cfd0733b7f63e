/*
 * Tests MarkazActivity, which shows one markaz year's lectures grouped under date header rows,
 * against the stub backend. open launches the screen for a year id and name, and rows flattens
 * markazList into the titles and dates the adapter holds. The tests drive search, pull-to-refresh,
 * connectivity broadcasts and embedded video players through the views. The video test starts a
 * second BackendServer with edited data and points the masaajid.api.base property at it. row and
 * webOf reach into the recycler's laid-out items.
 */
package com.ems.masaajidalkuwait.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.debug.getEditor
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.spinnerShown
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabaseMarkazAlarm
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.texts
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendServer
import java.io.File
import java.time.Duration

/** A markaz year's lectures: days under date headers, search, refresh, today, video, no internet. */
@RunWith(RobolectricTestRunner::class)
class MarkazLecturesTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * A getter, so each use reads the current application instance instead of one captured when
     * the test object was built.
     */
    private val context: Context get() = AppApplication.instance

    @Before
    fun host() {
        // Both walkthrough flags are committed before any launch in these tests.
        getEditor().putBoolean("WALK_THROUGHAll", true).putBoolean("WALK_THROUGHMarkazActivity", true).commit()
        AppDatabaseMarkazAlarm.getDatabase(context).alarmDao.getAll() // first open on the main thread
    }

    private fun open(id: String, name: String): MarkazActivity = launch(MarkazActivity::class.java,
        Intent(context, MarkazActivity::class.java).putExtra("year.name", name).putExtra("markasRamdanId", id))

    /**
     * Each entry is either a lecture or a date header; the lecture title or the header's date
     * stands in for it, so the order of headers and lectures can be compared as one list.
     */
    private fun rows(a: MarkazActivity) = a.markazList.map { it.markaz?.title ?: it.markazDate?.date }

    @Test
    fun lecturesAreListedByDayUnderTheirDateHeaders() {
        val a = open("1", "رمضان ١٤٤٧")
        // Year 1 in the stub data has one lecture on its first day and two on its second, which
        // gives five entries, two of them headers.
        assertEquals(listOf("18/02/2026", "فضل شهر رمضان", "19/02/2026", "أحكام الصيام", "تدبر القرآن"), rows(a))
        val shown = texts(a.findViewById(R.id.recyclerView))
        // The first two rendered texts are the header's day label followed by its date.
        assertEquals(listOf("الأربعاء ١ رمضان", "18/02/2026"), shown.take(2))
        assertTrue(shown.toString(), shown.containsAll(listOf("فضل شهر رمضان", "الشيخ عبدالله المطيري", "21:30")))
    }

    @Test
    fun searchKeepsMatchingLecturesAndRefreshBringsTheYearBack() {
        val a = open("1", "رمضان ١٤٤٧")
        a.findViewById<View>(R.id.searchOpenButton).performClick()
        val box = a.findViewById<EditText>(R.id.searchEditText)
        // The query matches one lecture only; its day's header stays with it, and the other day
        // drops out completely.
        box.setText("البقرة")
        a.findViewById<View>(R.id.searchSubmitButton).performClick()
        settle()
        assertEquals(listOf("19/02/2026", "تدبر القرآن"), rows(a))

        // A query with no match empties the list and shows the noSearchresult text instead.
        box.setText("لا شيء")
        a.findViewById<View>(R.id.searchSubmitButton).performClick()
        settle()
        assertEquals(emptyList<String>(), rows(a))
        assertEquals(listOf("لا توجد نتائج للبحث"), texts(a.findViewById(R.id.noSearchresult)))

        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // The refresh listener is invoked directly through its private mListener field instead of
        // by a gesture. It must reload the full year of 5 entries, stop the refresh indicator and
        // hide the no-results text.
        swipe.isRefreshing = true // the user pulls the list down
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        settle()
        assertEquals(5, a.markazList.size)
        assertFalse(swipe.isRefreshing)
        assertEquals(View.GONE, a.findViewById<View>(R.id.noSearchresult).visibility)
    }

    @Test
    fun oneVideoPlaysAtATimeAndStopsWhenClosed() {
        val server = videoServer()
        try {
            val a = open("2", "رمضان ١٤٤٨")
            // row scrolls to the position first, so its view holder exists before the watchVideo
            // button is clicked.
            val first = row(a, 3)
            first.findViewById<View>(R.id.watchVideo).performClick()
            val firstWeb = webOf(first)
            // watchVideo creates a WebView player inside the row; wasDestroyCalled reports whether
            // that player has been torn down.
            assertFalse(shadowOf(firstWeb).wasDestroyCalled())

            val second = row(a, 1)
            second.findViewById<View>(R.id.watchVideo).performClick()
            assertTrue("starting a second video stops the first", shadowOf(firstWeb).wasDestroyCalled())
            val web = webOf(second)

            second.findViewById<View>(R.id.closeButton).performClick()
            assertTrue("closing the video stops it", shadowOf(web).wasDestroyCalled())
            // ytFL is the row's video frame, which must be hidden again once the video is closed.
            assertEquals(View.GONE, second.findViewById<View>(R.id.ytFL).visibility)
        } finally {
            server.stop()
        }
    }

    @Test
    fun noInternetShowsTheBarUntilTheConnectionIsBack() {
        val a = open("1", "رمضان ١٤٤٧")
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network stands for no connection; the broadcast makes the screen check
        // again, and 500 ms of looper time lets the bar appear.
        shadowOf(cm).setActiveNetworkInfo(null)
        context.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        settle(Duration.ofMillis(500))
        assertTrue(texts(a.window.decorView).contains("لا يوجد اتصال بالإنترنت"))

        // A connected Wi-Fi NetworkInfo restores the connection; after the second broadcast, the
        // bar's text must be gone.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        context.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        settle()
        assertFalse(texts(a.window.decorView).contains("لا يوجد اتصال بالإنترنت"))
    }

    /** Slip: a failed load left the spinner, or the pull-to-refresh one, up for good. */
    @Test
    fun aFailedLoadTakesTheSpinnersDown() {
        // The failed route serves both the first load and the refresh, so both the spinner and the
        // refresh indicator must come down.
        backend.fail("get_markaz_details")
        val a = open("1", "رمضان ١٤٤٧")
        assertFalse(spinnerShown())
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipe.isRefreshing = true
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        settle()
        assertFalse(swipe.isRefreshing)
    }

    private fun row(a: MarkazActivity, position: Int): View {
        // Scrolling makes the RecyclerView lay the row out, and idle drains that layout pass; the
        // !! fails the test if the row still has no view holder.
        a.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return a.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Depth-first search for the first WebView under a view. A group tries each child in turn, and
     * runCatching turns a branch without one into null. firstNotNullOf throws
     * NoSuchElementException when no child holds one, so the search fails upward level by level.
     */
    private fun webOf(view: View): WebView = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOf { runCatching { webOf(view.getChildAt(it)) }.getOrNull() }
        else -> throw NoSuchElementException()
    }

    /** The backend data with YouTube links on year 2's lectures, served on its own port. */
    private fun videoServer(): BackendServer {
        // Starts from the backend.json resource on the test classpath, edits it in memory, then
        // writes it to a temp file for the new server.
        val data = JsonParser.parseString(javaClass.classLoader!!.getResource("backend.json")!!.readText()).asJsonObject
        // Only year 2's lectures get a url and video_active "1", and each url ends with that
        // lecture's own description id, so every link is distinct.
        data.getAsJsonArray("markaz_days").map { it.asJsonObject }.filter { it["markas_ramdan_id"].asString == "2" }
            .flatMap { it.getAsJsonArray("lectures").map { l -> l.asJsonObject } }.forEach { l: JsonObject ->
                l.addProperty("url", "https://www.youtube.com/watch?v=abcdef" + l["markas_ramdan_description_id"].asString)
                l.addProperty("video_active", "1")
            }
        val file = File.createTempFile("markaz-video", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        // Port 0 lets the system choose a free port; setting masaajid.api.base sends the app's
        // requests to this server, which the caller stops in its finally block.
        return BackendServer.start(0, file.toPath()).also { System.setProperty("masaajid.api.base", it.baseUrl()) }
    }
}
