/*
 * Checks the saved-filter list reached from the settings screen. Two filters stored through
 * PreferenceHelper before each test must appear by name, in order. A touch on a row must open
 * FilterListResultACTIVITY with the backend replacement's results. A swipe must delete the filter
 * from preferences until the snackbar's undo puts it back in its place.
 */
package app.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.debug.PreferenceHelper
import app.debug.getEditor
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.FilterListResultACTIVITY
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.texts
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings' saved filters: listed by name, a tap runs one, a swipe removes one with undo. */
@RunWith(RobolectricTestRunner::class)
class QuickFilterTest {
    @get:Rule
    val backend = BackendRule()

    @Before
    fun saved() {
        getEditor().putBoolean("WALK_THROUGHAll", true).commit()
        // Each filter is a JSON object with filter_api 1 and its display name under
        // filter_name___; the first filters by governorate_id 4, the second by juma_status 1.
        val filters = arrayListOf(
            JsonParser.parseString("""{"governorate_id":4,"filter_api":1,"filter_name___":"الأحمدي"}""").asJsonObject,
            JsonParser.parseString("""{"juma_status":1,"filter_api":1,"filter_name___":"جمعة"}""").asJsonObject)
        PreferenceHelper.setFilters(AppApplication.instance, filters)
    }

    private fun open(): Pair<MainActivity, RecyclerView> {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.img_setting).performClick()
        settle()
        main.findViewById<View>(R.id.notificationItem).performClick()
        settle()
        // single() fails the test if the fragment manager holds no FilterQuickListFragment, or
        // more than one.
        val screen = main.supportFragmentManager.fragments.filterIsInstance<FilterQuickListFragment>().single()
        return main to screen.requireView().findViewById(R.id.recyclerView)
    }

    @Test
    fun tappingASavedFilterRunsIt() {
        val (main, list) = open()
        assertEquals(listOf("الأحمدي", "جمعة"), texts(list))
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val t = SystemClock.uptimeMillis()
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        // A real down and up, 50 ms apart, at the row's centre, so the row is chosen through the
        // list's touch handling rather than through performClick.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        val result = next(main, FilterListResultACTIVITY::class.java)
        // The backend replacement's result ids, in this order.
        assertEquals(listOf("9", "11"), result.getResults().map { it.masaajidId })
        assertEquals(View.GONE, result.findViewById<View>(R.id.saveFilterButton).visibility)
    }

    @Test
    fun swipeRemovesAndUndoPutsItBack() {
        val (main, list) = open()
        // ItemTouchHelper attaches itself to the list as an item decoration, which is where the
        // test finds it.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is a private field, read by reflection; calling onSwiped on it skips the
        // swipe gesture and its animation.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.START)
        settle()
        assertEquals(listOf("جمعة"), PreferenceHelper.getFilters(main)!!.map { it.get("filter_name___").asString })
        val snackbar = main.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        snackbar.performClick()
        settle()
        // After undo, the removed filter is back in first place, in preferences and on screen
        // alike.
        assertEquals(listOf("الأحمدي", "جمعة"), PreferenceHelper.getFilters(main)!!.map { it.get("filter_name___").asString })
        assertEquals(listOf("الأحمدي", "جمعة"), texts(list))
    }
}
