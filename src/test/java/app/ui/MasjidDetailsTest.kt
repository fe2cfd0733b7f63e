/*
 * Exercises DetailsActivityNew and the screens it opens, under Robolectric against a stubbed
 * backend. It covers the details tab's times, specials and banner, the lessons tab, and a recreate
 * that must leave one fragment per tab. It also covers the print sheet's layout, share and both
 * save paths, the favourite heart, the directions and share intents, and the report form. Pages
 * are opened with a masaajid_id string extra, and the ids "1", "3" and "4" pick records from the
 * stubbed data. Checks read view text directly or inspect Robolectric shadows for started
 * activities, dialogs and content-resolver inserts.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.spinnerShown
import com.ems.masaajidalkuwait.activity.DetailsActivityNew
import com.ems.masaajidalkuwait.activity.PrintViewActivity
import com.ems.masaajidalkuwait.activity.ReportActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabase
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.next
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.texts
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** DetailsActivityNew: the details tab (times, specials, directions, print, share, heart, report) and lessons. */
@RunWith(RobolectricTestRunner::class)
class MasjidDetailsTest {
    @get:Rule
    val backend = BackendRule()

    /** The FileProvider keeps the roots of the first test's data folder; each test has its own. */
    @org.junit.Before
    fun freshFileProviderRoots() {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Builds an explicit intent on the application context; launch() returns the started activity,
     * ready for view lookups.
     */
    private fun open(id: String) = launch(DetailsActivityNew::class.java,
        Intent(AppApplication.instance, DetailsActivityNew::class.java).putExtra("masaajid_id", id))

    /**
     * Reads a TextView's current text as a plain String, so spans do not affect equality checks.
     */
    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun detailsShowTimesAndSpecialsAndTheLessonsTab() {
        val page = open("1")
        val shown = texts(page.window.decorView)
        assertEquals("المسجد الكبير", text(page, R.id.pageTitle))
        // The four fields hold the stubbed values as plain numbers, in fajr, dhuhr, asr, maghrib
        // order; isha is compared with its fixed time in the print test.
        assertEquals(listOf("30", "20", "20", "10"), listOf(R.id.fajrTimeText, R.id.dhuhrTimeText,
            R.id.asrTimeText, R.id.maghribTimeText).map { text(page, it) })
        assertTrue(shown.toString(), shown.containsAll(listOf("مدينة الكويت", "صلاة الجمعة", "الشيخ عبدالله المطيري",
            "رمضان", "حلقات القرآن")))
        assertNotNull((page.findViewById<ImageView>(R.id.bannerImage)).drawable)

        val tabs = page.findViewById<TabLayout>(R.id.tabLayout)
        // Index 1 is the lessons tab; settling lets its fragment render the lesson-count header.
        tabs.selectTab(tabs.getTabAt(1))
        settle()
        assertTrue(texts(page.window.decorView).any { it.startsWith("عدد الدروس (") })
    }

    /** Slip: recreated (a rotation), the page added new tab fragments over the restored ones. */
    @Test
    fun aRecreatedPageKeepsOneFragmentPerTab() {
        // buildActivity with setup() is used instead of launch() because only the controller can
        // call recreate(), which saves state and rebuilds the activity as a configuration change
        // does.
        val controller = Robolectric.buildActivity(DetailsActivityNew::class.java,
            Intent(AppApplication.instance, DetailsActivityNew::class.java).putExtra("masaajid_id", "1")).setup()
        settle()
        controller.get().findViewById<TabLayout>(R.id.tabLayout).let { it.selectTab(it.getTabAt(1)) }
        settle()
        controller.recreate()
        settle()
        // single() throws if a fragment type appears zero or two times after the rebuild. The
        // details fragment is expected visible and the lessons fragment hidden, even though tab 1
        // was selected before recreating.
        val fragments = controller.get().supportFragmentManager.fragments
        assertEquals(listOf(true, false), listOf(DetailsFragment::class.java, DuroosInsideMasjidFragment::class.java)
            .map { type -> fragments.single { type.isInstance(it) }.isVisible })
    }

    /** Slip: the print list lacked sunrise, so every slot after fajr showed the next prayer's value; isha had no slot. */
    @Test
    fun printShowsEachIqamaInItsOwnSlotAndShares() {
        val page = open("1")
        page.findViewById<android.view.View>(R.id.printButton).performClick()
        val print = next(page, PrintViewActivity::class.java)
        // The print title is the word مسجد followed by the masjid name from the details page.
        assertEquals("مسجد المسجد الكبير", text(print, R.id.txtDay))
        assertEquals("30", text(print, R.id.txtFajr))
        // Sunrise does not come from the iqama values, so only its h:mm or hh:mm shape is checked.
        assertTrue(text(print, R.id.txtSunrise), Regex("\\d{1,2}:\\d{2}").containsMatchIn(text(print, R.id.txtSunrise)))
        assertEquals(listOf("20", "20", "10"), listOf(R.id.txtZohar, R.id.txtAsar, R.id.txtMaghreb).map { text(print, it) })
        assertEquals(text(page, R.id.ishaTimeText), text(print, R.id.txtIsha)) // the fixed isha time
        settle()
        // The settle above lets the sheet be drawn into a bitmap before the image view is read.
        val image = print.findViewById<ImageView>(R.id.imgPrint).drawable as android.graphics.drawable.BitmapDrawable
        assertEquals(2100, image.bitmap.width)
        // The sheet fills the image: laid out at its size, isha's row in the last part of the page.
        val sheet = print.findViewById<android.view.View>(R.id.llLayout)
        assertEquals(2100 to 2970, sheet.width to sheet.height)
        // Isha's vertical offset from the sheet's top comes from the window coordinates of both
        // views. A value above 2300 of the 2970-pixel height places it in the last part of the
        // page.
        val isha = IntArray(2).also { print.findViewById<android.view.View>(R.id.txtIsha).getLocationInWindow(it) }[1] -
            IntArray(2).also { sheet.getLocationInWindow(it) }[1]
        assertTrue("isha at $isha", isha > 2300)

        print.findViewById<android.view.View>(R.id.imgShare).performClick()
        // The share chooser is started from the application context, so it is read from the
        // application's shadow, and the real send intent sits in its EXTRA_INTENT.
        val chooser = shadowOf(AppApplication.instance).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.scheme)
    }

    @Test
    fun printSaveWritesTheImageToDownloads() {
        shadowOf(AppApplication.instance).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // printdata is positional: the title, then fajr, sunrise, dhuhr, asr, maghrib and isha,
        // matching the slots the previous test checks.
        val print = launch(PrintViewActivity::class.java, Intent().putStringArrayListExtra("printdata",
            arrayListOf("مسجد الصديق", "25", "6:30", "20", "20", "10", "20")))
        print.findViewById<android.view.View>(R.id.btnSave).performClick()
        // With the permission granted, the image is written straight into public Downloads under a
        // fixed prefix, the title and a .png extension.
        val saved = java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
            android.os.Environment.DIRECTORY_DOWNLOADS), "iqama_time مسجد الصديق.png")
        assertTrue(saved.path, saved.length() > 0)
    }

    /** Slip: refused the write access (always, from Android 10 on), saving did nothing. */
    @Test
    fun printSaveGoesToTheGalleryWhenRefused() {
        val print = launch(PrintViewActivity::class.java, Intent().putStringArrayListExtra("printdata",
            arrayListOf("مسجد الصديق", "25", "6:30", "20", "20", "10", "20")))
        print.findViewById<android.view.View>(R.id.btnSave).performClick()
        // The request code must match the one the activity used when asking for write access. A
        // denial sends the image through the content resolver instead, seen as one insert whose
        // display name is the title.
        print.onRequestPermissionsResult(1427, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        val added = shadowOf(print.contentResolver).insertStatements.map { it.contentValues.getAsString("_display_name") }
        assertEquals(listOf("مسجد الصديق"), added)
    }

    @Test
    fun heartAddsThenRemovesTheFavourite() {
        val page = open("3")
        // Each favourite row's name holds the masjid id, and its data parses back into the masjid
        // record. The first click adds the row and the second removes it, so the list ends empty.
        val favourites = AppDatabase.getDatabase(page).masjidDao
        page.findViewById<ImageView>(R.id.heart).performClick()
        assertEquals(listOf("3"), favourites.getAll().map { it.name })
        assertEquals("عبدالله المبارك", favourites.getAll()[0].parseCountryData()?.masaajidNameAr)
        page.findViewById<ImageView>(R.id.heart).performClick()
        assertEquals(emptyList<String>(), favourites.getAll().map { it.name })
    }

    @Test
    fun directionsAndShareLeaveTheApp() {
        val page = open("1")
        page.findViewById<android.view.View>(R.id.directionsButton).performClick()
        // The maps URL is built from the coordinates of masjid "1" in the stubbed data.
        assertEquals("https://maps.google.com/?q=29.3786,47.9903", shadowOf(page).nextStartedActivity.dataString)

        page.findViewById<android.view.View>(R.id.shareButton).performClick()
        // A longer settle than the default gives the share image time to be prepared before the
        // chooser is looked for.
        settle(Duration.ofSeconds(2))
        val send = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpeg", send.type)
        // The stream is served through the app's FileProvider, whose cache the @Before method
        // clears.
        assertEquals("com.ems.masaajidalkuwait.fileprovider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.authority)
    }

    @Test
    fun reportReachesTheServerAndAnEmptyFieldIsRefused() {
        val page = open("4")
        page.findViewById<android.view.View>(R.id.report).performClick()
        val report = next(page, ReportActivity::class.java)
        report.findViewById<EditText>(R.id.edtName).setText("سالم")
        report.findViewById<EditText>(R.id.edtNumber).setText("99999999")
        report.findViewById<EditText>(R.id.edtSubject).setText("الإقامة")
        report.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        settle()
        // With the message field still empty, nothing reaches the server, and a dialog asks for
        // every field to be filled.
        assertEquals(0, backend.server.backend().reports().size)
        assertEquals("الرجاء تعبئة جميع البيانات",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        report.findViewById<EditText>(R.id.edtMessage).setText("وقت العشاء تغير")
        report.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        settle()
        val sent = backend.server.backend().reports()
        assertEquals(1, sent.size)
        assertEquals("4", sent[0].get("masaajid_id").asString)
    }

    /** Slip: a failed report left the spinner up for good. */
    @Test
    fun aFailedReportTakesTheSpinnerDown() {
        // Makes the report_abuse route fail, so the request errors after the spinner has been
        // shown.
        backend.fail("report_abuse")
        val report = launch(ReportActivity::class.java, Intent().putExtra("masaajid_id", "4"))
        // All four fields are filled, so the empty-field check passes and the request is actually
        // sent.
        listOf(R.id.edtName, R.id.edtNumber, R.id.edtSubject, R.id.edtMessage).forEach { report.findViewById<EditText>(it).setText("س") }
        report.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        settle()
        assertFalse(spinnerShown())
    }
}
