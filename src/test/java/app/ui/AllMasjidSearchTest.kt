/*
 * Drives the all-masjid search screen under Robolectric against the BackendRule stub, reaching it
 * either through MainActivity's "search" action or by hosting AllMasjidFullSearchFragment in
 * SingleFragmentContainerActivity. Each test types into masjidName, lets the looper settle, then
 * reads the list rows or the next started activity. The local filter reads the prepopulated
 * database, whose static instance is cleared first so it is built anew. The khatheeb search goes
 * to the server through tabSearch, and its failure and late-answer cases check that the spinner
 * closes and no Rx error is raised once the screen is gone.
 */
package app.ui

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.data.Masjid
import app.db.MasjidDbItem
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DetailsActivityNew
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.activity.SingleFragmentContainerActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabasePrePopulated
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.rxCrashes
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.spinnerShown
import com.ems.masaajidalkuwait.tap
import com.ems.masaajidalkuwait.texts
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The `search` action / Home's search button: every masjid, filtered as typed; the khatheeb search. */
@RunWith(RobolectricTestRunner::class)
class AllMasjidSearchTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Assumes each row yields exactly two texts, the name first, and keeps the even indices so one
     * name per row remains: [a, x, b, y] becomes [a, b].
     */
    private fun rows(list: RecyclerView) = texts(list).filterIndexed { i, _ -> i % 2 == 0 }

    @Test
    fun searchActionFiltersAllMasjidsIgnoringHamzaAndOpensOne() {
        // Clearing the static instance forces a fresh build, so rows left by an earlier test
        // cannot replace the bundled list counted below.
        AppDatabasePrePopulated.instance = null
        val main = launch(MainActivity::class.java, Intent("search"))
        val all = main.findViewById<RecyclerView>(R.id.allMasjidList)
        assertEquals(10, all.adapter!!.itemCount) // all_masjid.json, active only
        main.findViewById<EditText>(R.id.masjidName).setText("ابو بكر") // typed without the hamza
        settle()
        assertEquals(listOf("أبو بكر"), rows(all))
        // The filtered row opens details by an id string, unlike the khatheeb result, which passes
        // a parcelled Masjid.
        tap(all, 0)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(DetailsActivityNew::class.java.name, started.component?.className)
        assertEquals("6", started.getStringExtra("masaajid_id"))
    }

    @Test
    fun cachedMasjidsAreListedInsteadOfTheBundledFile() {
        AppDatabasePrePopulated.instance = null
        val item = Gson().fromJson("""{"masaajid_id":77,"masaajid_name_ar":"مسجد الكاش","area":"حولي","status":"1"}""",
            MasjidDbItem::class.java)
        // One active row is inserted before launch, and it then becomes the only row listed: a
        // non-empty cache replaces all_masjid.json entirely.
        AppDatabasePrePopulated.getDatabase(AppApplication.instance).prePopulatedDao.insertAll(listOf(item))
        val screen = launch(SingleFragmentContainerActivity::class.java,
            Intent().putExtra("class", AllMasjidFullSearchFragment::class.java.canonicalName))
        assertEquals(listOf("مسجد الكاش"), rows(screen.findViewById(R.id.allMasjidList)))
    }

    @Test
    fun khatheebNameIsSearchedOnTheServerAndOpensTheRecord() {
        val screen = launch(SingleFragmentContainerActivity::class.java,
            Intent().putExtra("class", AllMasjidFullSearchFragment::class.java.canonicalName))
        screen.findViewById<EditText>(R.id.masjidName).setText("المطيري")
        screen.findViewById<android.view.View>(R.id.tabSearch).performClick()
        settle()
        val found = screen.findViewById<RecyclerView>(R.id.searchResultsList)
        // The shown texts serve as the failure message, so a miss prints what the result list
        // held. The check uses contains because rows also carry other texts.
        assertEquals(texts(found).toString(), true, texts(found).contains("المسجد الكبير"))
        tap(found, 0)
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(DetailsActivityNew::class.java.name, started.component?.className)
        assertEquals("1", started.getParcelableExtra<Masjid>("DATA")?.masaajidId)
    }

    @Test
    fun aFailedKhatheebSearchClosesTheSpinner() {
        // The khatheeb call fails, so the screen must hide its spinner on the error path too.
        backend.fail("search_by_khatheeb_name")
        val screen = launch(SingleFragmentContainerActivity::class.java,
            Intent().putExtra("class", AllMasjidFullSearchFragment::class.java.canonicalName))
        screen.findViewById<EditText>(R.id.masjidName).setText("المطيري")
        screen.findViewById<android.view.View>(R.id.tabSearch).performClick()
        settle()
        assertFalse(spinnerShown())
    }

    @Test
    fun khatheebAnswerAfterLeavingTheScreenIsDropped() {
        val main = launch(MainActivity::class.java, Intent("search"))
        val held = backend.hold("search_by_khatheeb_name")
        main.findViewById<EditText>(R.id.masjidName).setText("المطيري")
        // Collects any Rx error raised while the held answer arrives after back was pressed. The
        // list must stay empty.
        val crashes = rxCrashes {
            main.findViewById<android.view.View>(R.id.tabSearch).performClick()
            // Back is pressed before the answer is released, so the response lands on a screen
            // that is already gone.
            main.onBackPressed()
            settle()
            held.countDown()
            settle()
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
