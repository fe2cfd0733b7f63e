/*
 * Exercises the screen that lets the user reorder the watch pages and switch each one on or off.
 * Each test launches the settings activity for one page, acts on its list, switch and buttons,
 * then reads what ScreenOrderHelper and Pref have stored. Saving writes both the order and the
 * on/off flags and finishes the activity, while back finishes without writing. The tests also pin
 * two rules: at least one page must stay on, and a page's on/off flag travels with it when it is
 * dragged.
 */
package nordaro.ui_screenRearrangeScreen

import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ems.masaajidalkuwait.R
import nordaro.WatchTest
import nordaro.ui_homeScreens.Page1Fragment
import nordaro.ui_homeScreens.Page2Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class SettingsTest : WatchTest() {

    /**
     * Captured when the test instance is created, this is the order expected before any change,
     * and saved orders are compared against it.
     */
    private val default = ScreenOrderHelper.getScreenOrderListDefault()

    /**
     * The page class's canonical name, passed as an intent extra, selects which page the activity
     * opens on.
     */
    private fun open(page: Class<*>) = launch(ScreenOrderSelectionActivityRVRV::class.java,
        Intent(RuntimeEnvironment.getApplication(), ScreenOrderSelectionActivityRVRV::class.java).putExtra("canonicalName", page.canonicalName))

    @Test
    fun dragReordersAndSaveKeepsTheOrder() {
        val settings = open(Page1Fragment::class.java)
        val list = settings.findViewById<RecyclerView>(R.id.recyclerView)
        val first = list.findViewHolderForAdapterPosition(0)!!
        val second = list.findViewHolderForAdapterPosition(1)!!
        // Calling the drag callback directly swaps the first two entries without simulating a
        // touch gesture.
        settings.callback.onMove(list, first, second)
        settings.findViewById<TextView>(R.id.save).performClick()

        // The expected order is the first two defaults swapped, with the rest untouched.
        assertEquals(listOf(default[1], default[0]) + default.drop(2), ScreenOrderHelper.getScreenOrderList())
        assertTrue(settings.isFinishing)
    }

    @Test
    fun aPageSwitchedOffIsSavedOff() {
        val settings = open(Page2Fragment::class.java)
        // Page2Fragment opens with heading 2, so its flag is the second one in the saved list.
        assertEquals("2", settings.findViewById<TextView>(R.id.heading).text.toString())
        settings.findViewById<Switch>(R.id.switchhhhh).isChecked = false
        settings.findViewById<TextView>(R.id.save).performClick()

        assertEquals(listOf(true, false, true, true, true), ScreenOrderHelper.getScreenOrderIsOn())
    }

    @Test
    fun backDiscardsTheChanges() {
        val settings = open(Page2Fragment::class.java)
        settings.findViewById<Switch>(R.id.switchhhhh).isChecked = false
        settings.findViewById<TextView>(R.id.back).performClick()

        // No on/off list was written, so the preference is still unset.
        assertNull(nordaro.Pref.getString("screen_list_on"))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun theLastPageOnCannotBeSwitchedOff() {
        // Only page 2 is on here, so unchecking its switch is reverted and it stays checked.
        ScreenOrderHelper.setScreenOn(listOf(false, true, false, false, false))
        val settings = open(Page2Fragment::class.java)
        val switch = settings.findViewById<Switch>(R.id.switchhhhh)
        switch.isChecked = false

        assertTrue(switch.isChecked)
    }

    @Test
    fun aSwitchedOffPageStaysOffWhenDragged() {
        val settings = open(Page1Fragment::class.java)
        settings.findViewById<Switch>(R.id.switchhhhh).isChecked = false
        val list = settings.findViewById<RecyclerView>(R.id.recyclerView)
        settings.callback.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        settings.findViewById<TextView>(R.id.save).performClick()

        // Page 1 was switched off and then dragged to position 1. The false flag is saved at index
        // 1, showing it moved with the page rather than staying at position 0.
        assertEquals(listOf(true, false, true, true, true), ScreenOrderHelper.getScreenOrderIsOn())
    }

    @Test
    fun aRecycledPreviewShowsTheScreenItIsBoundTo() {
        val settings = open(Page1Fragment::class.java)
        val list = settings.findViewById<RecyclerView>(R.id.recyclerView)
        val holder = list.findViewHolderForAdapterPosition(0)!!
        (list.adapter as ScreenOrderAdapter).bindViewHolder(holder, 2)

        assertNotNull(holder.itemView.findViewById<View>(R.id.noInterNet))
    }
}
