/*
 * Shows one dars (teacher, book, schedule, masjid and notes) passed as a Parcelable under "DATA",
 * and lets the user share it as an image. The same data is bound twice: once into the scrolling
 * view the user reads and once into screenShotFL, the layout that shareScreenshot renders to a
 * bitmap. The JPEG is written to the app cache, exposed through a FileProvider Uri when possible,
 * and passed to a system share chooser. A walkthrough overlay points at the share button until the
 * stored flag for this screen is set.
 */
package com.ems.masaajidalkuwait.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import com.ems.masaajidalkuwait.R
import app.data.Dars
import app.debug.ImageSharer
import app.debug.getBoolean2
import app.debug.getPrefs
import app.resources.ShowcaseTarget
import app.resources.ViewIds
import app.resources.WalkThroughKeys
import app.resources.WalkThroughOverlay
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DuroosDetailsActivity : BaseActivity() {
    /**
     * Returned as screenName.
     */
    private var title: String = "Duroos Details"

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duroos_details)
        findViewById<ImageView>(ViewIds.duroosBackIV).setOnClickListener {
            onBackPressed()
        }

        // Without this extra nothing is bound, and both layouts keep their layout defaults;
        // sharing still works on that content.
        val dars = intent?.getParcelableExtra<Dars>("DATA")
        dars?.let { item ->
            var layout: View = findViewById<FrameLayout>(ViewIds.nestedScrollViewFL)
            bindDetails(item, layout)
            // Binding screenShotFL as well keeps the shared image matching what is shown on
            // screen.
            layout = findViewById<LinearLayout>(ViewIds.screenShotFL)
            bindDetails(item, layout)
        }

        val share = findViewById<ImageView>(ViewIds.shareIV)
        share.setOnClickListener { view: View? ->
            shareScreenshot()
        }

        // The key includes the class name, so each screen tracks its own walkthrough; the overlay
        // is shown only when getBoolean2 returns false for that key.
        val walkthrough = WalkThroughKeys.walkThroughTag + this::class.java.simpleName
        val showWalkthrough = !getPrefs().getBoolean2(walkthrough)
        if (showWalkthrough) {

            val rootLayout = findViewById<LinearLayout>(ViewIds.rootLL)
            WalkThroughOverlay.showIfFirstTime(
                this,
                rootLayout,
                this,
                walkthrough,
                arrayListOf(
                    ShowcaseTarget(
                        share,
                        "اضغط لتحويل هذه الصفحة إلى بوستر \"دعوة لحضور درس\" لمشاركته"
                    )
                )

            )

        }
    }

    override val screenName get() = title

    @SuppressLint("SetTextI18n")
    fun bindDetails(item: Dars, view: View) {
        view.findViewById<TextView>(ViewIds.teacherNameTV).text = item.teacherName
        view.findViewById<TextView>(ViewIds.bookNameTV).text = item.bookName
        // The text is cleared first because the loop below only appends.
        view.findViewById<TextView>(ViewIds.daysTV).text = ""

        item.days?.let { days ->
            for (item in days.withIndex()) {
                // A newline goes before every entry except the first, so two days give "day1
                // time1\nday2 time2" with no trailing line break.
                if (item.index != 0) {
                    view.findViewById<TextView>(ViewIds.daysTV).append("\n")
                }
                view.findViewById<TextView>(ViewIds.daysTV)
                    .append(item.value?.day + " " + item.value?.time)
            }
        }
        view.findViewById<TextView>(ViewIds.masjidNameTV).text = "مسجد " + item.masjidName
        // String?.equals returns false for null, so a missing flag hides the female section.
        if (item.femaleAvailability.equals("1")) {
            view.findViewById<LinearLayout>(ViewIds.femaleLL).visibility = View.VISIBLE
        } else {
            view.findViewById<LinearLayout>(ViewIds.femaleLL).visibility = View.GONE
        }


        // A null, empty or whitespace-only description hides the notes line; the text is set in
        // either case.
        if (item.description.isNullOrBlank()) {
            view.findViewById<TextView>(ViewIds.notesTV).visibility = View.GONE
        } else {
            view.findViewById<TextView>(ViewIds.notesTV).visibility = View.VISIBLE
        }
        view.findViewById<TextView>(ViewIds.notesTV).text = "ملاحظات : " + item.description

        // masjidId is asserted non-null with !!, which throws if the dars has no masjid id;
        // otherwise the masjid's details screen opens.
        view.findViewById<LinearLayout>(ViewIds.masjidLL).setOnClickListener {
            // open masjid details
            DetailsActivityNew.startDetails(this, item.masjidId!!)
        }

    }

    //share screenshot
    private fun shareScreenshot() {
        val screen = findViewById<LinearLayout>(ViewIds.screenShotFL)
        // drawToBitmap needs a view that has already been laid out; ARGB_8888 keeps full colour
        // before the JPEG is compressed at quality 100.
        val bitmap = screen.drawToBitmap(Bitmap.Config.ARGB_8888)
        val cachePath = File(this.cacheDir, "images")
        if (!cachePath.exists()) {
            // mkdir creates only the last directory, which is enough because cacheDir itself
            // exists.
            cachePath.mkdir()
        }
        var stream: FileOutputStream? = null
        val file = File(cachePath, "masajidAlKuwait" + ".jpg") // overwrites this image every time
        var _uri: Uri?
        try {
            // A write failure is only printed, and the code goes on to share whatever file is at
            // that path.
            stream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                stream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        try {
            // getUriForFile throws when the file lies outside the provider's configured paths;
            // both that case and a null result fall back to a plain file Uri.
            _uri = FileProvider.getUriForFile(
                this,
                ImageSharer.AUTHORITY,
                file
            )
            if (_uri == null) {
                _uri = Uri.fromFile(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            _uri = Uri.fromFile(file)
        }

        shareImage(_uri)
    }

    private fun shareImage(_uri: Uri?) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND

        // A non-null Uri is sent as a JPEG stream; a null Uri adds no stream and sets the type to
        // text/html.
        try {
            if (_uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, _uri)
                intent.type = "image/jpeg"
            } else {
                intent.type = "text/html"
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            intent.type = "text/plain"
        } finally {
            // This runs in finally, so the chooser opens even after the catch branch switches the
            // type to text/plain.
            startActivity(Intent.createChooser(intent, "Share  ..."))
        }

    }


}
