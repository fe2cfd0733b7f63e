/*
 * Exercises the favorites screen opened by MainActivity's favorites action. Before each test,
 * three masjids are written to masjidDao and a stored device location is set. saved() reads the
 * dao back, so each test can check what persisted after a drag, a swipe with undo or an edit-mode
 * delete. The adapter's item count and the list texts show what the screen holds.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.data.Masjid
import app.db.CountryEntry
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabase
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.tap
import com.ems.masaajidalkuwait.texts
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The `favorites` action / Home's heart: saved masjids with distance, swipe + undo, drag, edit delete. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    @get:Rule
    val backend = BackendRule()

    private val dao get() = AppDatabase.getDatabase(AppApplication.instance).masjidDao
    private fun saved() = dao.getAll().map { it.name }

    /**
     * Stores a favourite by parsing a minimal Masjid JSON and wrapping it in a CountryEntry keyed
     * by the same id. Both coordinates are kept as strings.
     */
    private fun favourite(id: String, name: String, lat: String, lng: String) = dao.update(CountryEntry(id,
        Gson().fromJson("""{"masaajid_id":"$id","masaajid_name_ar":"$name","area":"حولي","latitude":"$lat","longitude":"$lng"}""",
            Masjid::class.java)))

    private fun openFavourites() = Robolectric.buildActivity(MainActivity::class.java, Intent("favorites")).setup()
        .also { settle() }

    private fun fragment(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<FavoritesFragment>().single()

    @org.junit.Before
    fun threeFavourites() {
        dao.deleteAll()
        // The stored location equals the first masjid's coordinates, so its distance reads 0.00 كم
        // and the others are farther.
        AppApplication.instance.getSharedPreferences("LOCATION", Context.MODE_PRIVATE).edit()
            .putString("lat", "29.3786").putString("long", "47.9903").commit()
        favourite("1", "المسجد الكبير", "29.3786", "47.9903")
        favourite("2", "مسجد بلال بن رباح", "29.3655", "48.0012")
        favourite("5", "مسجد عمر بن الخطاب", "29.3338", "48.0761")
    }

    @Test
    fun favouritesShowDistanceAndKeepTheDraggedOrder() {
        val controller = openFavourites()
        val shown = texts(controller.get().findViewById(R.id.recyclerView))
        // Each row gives name, area, then distance, so the first five texts cover row one and the
        // start of row two.
        assertEquals(listOf("المسجد الكبير", "حولي", "0.00 كم", "مسجد بلال بن رباح", "حولي"), shown.take(5))
        assertEquals(true, shown[5].endsWith(" كم") && shown[5] != "0.00 كم")

        // The order is read back after pausing and stopping. Moving 0 to 2 makes the first and
        // last trade places, so [1, 2, 5] becomes [5, 2, 1].
        fragment(controller.get()).favoriteAdapter.onItemMove(0, 2)
        controller.pause().stop()
        assertEquals(listOf("5", "2", "1"), saved())
    }

    @Test
    fun swipeRemovesAndUndoPutsItBack() {
        val main = openFavourites().get()
        val adapter = fragment(main).favoriteAdapter
        // Dismissing the middle row deletes it from the dao at once, before any undo.
        adapter.onItemDismiss(1)
        assertEquals(listOf("1", "5"), saved())
        assertEquals(2, adapter.itemCount)
        settle()
        // Undo is the snackbar's action button, found by Material's own id.
        val bar = main.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        bar.performClick()
        settle()
        assertEquals(3, adapter.itemCount)
        // Compared as a set, since only the restored row's presence is checked, not its place.
        assertEquals(setOf("1", "2", "5"), saved().toSet())
    }

    @Test
    fun editModeDeletesTheChosenFavourites() {
        val main = openFavourites().get()
        main.findViewById<View>(R.id.editIcon).performClick()
        settle()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // In edit mode, taps select rows 0 and 2 instead of opening them, so the delete leaves
        // only Bilal (2).
        tap(list, 0)
        tap(list, 2)
        main.findViewById<View>(R.id.deleteButton).performClick()
        settle()
        assertEquals(listOf("2"), saved())
        assertEquals(listOf("مسجد بلال بن رباح"), texts(list).take(1))
        assertEquals(1, list.adapter!!.itemCount)
    }
}
