/*
 * Shows one masjid's detail page: name, area, banner image, today's prayer times and optional
 * sections such as facilities, Friday prayer, Quran classes and Ramadan. onViewCreated binds
 * whatever Masjid came in the arguments, then fetchMasjid asks the server for the full record, and
 * its result passes through setMasjid, bindMasjid and showFacilities on the main thread. The held
 * masjid and printData are shared state: bindMasjid fills printData for the print screen, while
 * sendShare, mapsLink and the favorite button read masjid. The report button, heart and page title
 * are looked up through requireActivity, so they must exist in the host activity's layout.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.arabic.formatTime
import app.arabic.getTodayPrayerTimes
import app.arabic.reportException
import app.data.Masjid
import app.db.CountryEntry
import app.db.PrayerTimeTable
import app.debug.AppUtils
import app.debug.ImageSharer
import app.debug.PreferenceHelper
import app.resources.ViewIds
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.PrintViewActivity
import com.ems.masaajidalkuwait.activity.ReportActivity
import app.adapter.AmenitiesAdapter
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabase
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.squareup.picasso.Callback

class DetailsFragment : BaseFragment2() {

    /**
     * Set in onCreateView; showFacilities searches it for section views that an earlier call
     * added.
     */
    lateinit var rootView: View
    /**
     * Either the parcel from the arguments or the latest server copy; null until one of them
     * arrives, so readers fall back to the masaajid_id argument.
     */
    private var masjid: Masjid? = null
    override val title: String = "Masjid Details"
    private var dates = ArrayList<Calendar>()
    /**
     * Log tag used by bindMasjid.
     */
    private val tag: String = "DetailsActivityOLD"
    /**
     * Passed to PrintViewActivity as a string list extra when the print button is tapped.
     */
    private val printData = ArrayList<String>()


    /**
     * Stores the inflated layout in rootView before returning it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_details, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The report button belongs to the host activity, not this fragment's layout; it opens
        // ReportActivity for this masjid.
        requireActivity().findViewById<View>(R.id.report).setOnClickListener {
            val intent = Intent(requireActivity(), ReportActivity::class.java)
            // The id this page was opened with, else the held Masjid's id.
            intent.putExtra("masaajid_id", arguments?.getString("masaajid_id") ?: masjid?.masaajidId)
            startActivity(intent)
        }
        try {
            // There are three start paths. A Masjid parcel under DATA is bound at once and then
            // refreshed from the server. Without one, only the banner is loaded from the image
            // arguments, and then the server fetch runs.
            if (arguments?.get("DATA") != null) {
                val masjid1 = arguments?.getParcelable<Masjid>("DATA")
                if (masjid1 != null) {
                    masjid = masjid1
                    bindMasjid(masjid)
                    // showFacilities is only called from the fetch result, so the fetch runs even
                    // after the parcel has been bound.
                    fetchMasjid()
                } else fetchMasjid()
            } else {
                // An image_status of "1" loads the banner at its layout height. Any other non-null
                // value shrinks the banner to 90dp first. A missing value loads no banner here.
                if (arguments?.getString("image_status") == "1") {
                    Picasso.get().load(AppApplication.baseUrl + "masaajid/image/" + arguments?.getString("image")).into(requireView().findViewById<View>(ViewIds.bannerImage) as ImageView, object : Callback {
                        override fun onError(e: Exception?) {
                            // Picasso can report after the fragment is detached, so the fallback
                            // only touches views while isAdded.
                            if (isAdded) {
                                requireView().findViewById<View>(ViewIds.bannerImage).layoutParams.height = AppUtils.dpToPx(90)
                                (requireView().findViewById<View>(ViewIds.bannerImage) as ImageView).setImageResource(R.drawable.masjid_banner)
                            }
                        }

                        override fun onSuccess() {

                        }

                    })
                } else if (arguments?.getString("image_status") != null) {
                    requireView().findViewById<View>(ViewIds.bannerImage).layoutParams.height = AppUtils.dpToPx(90)
                    Picasso.get().load(AppApplication.baseUrl + "masaajid/image/" + arguments?.getString("image")).into(requireView().findViewById<View>(ViewIds.bannerImage) as ImageView, object : Callback {
                        override fun onError(e: Exception?) {
                            if (isAdded) {
                                requireView().findViewById<View>(ViewIds.bannerImage).layoutParams.height = AppUtils.dpToPx(90)
                                (requireView().findViewById<View>(ViewIds.bannerImage) as ImageView).setImageResource(R.drawable.masjid_banner)
                            }
                        }

                        override fun onSuccess() {

                        }

                    })
                }
                // Runs for both image cases and also when image_status is absent.
                fetchMasjid()
            }
        } catch (e: Exception) {
            // An exception here is only printed, so setupFavoriteButton below still runs.
            e.printStackTrace()
        }
        // Runs before the server reply, so masjid may still be null; the favorite lookup then
        // matches on the masaajid_id argument.
        setupFavoriteButton()
    }

    /**
     * Sets the heart icon from the stored entries and toggles it on each tap.
     */
    fun setupFavoriteButton() {
        val heart = requireActivity().findViewById<ImageView>(R.id.heart)
        val database = AppDatabase.getDatabase(requireActivity())
        // Reads every stored entry; each one is parsed back into a Masjid so its id can be
        // compared.
        val all = database?.masjidDao?.getAll()
        var favorited: CountryEntry? = null
        all?.forEach {
            // Matches either the held masjid's id or the argument id; if several entries match,
            // the last one wins.
            if (it.parseCountryData()?.masaajidId == masjid?.masaajidId || it.parseCountryData()?.masaajidId == arguments?.getString("masaajid_id")) {
                favorited = it
            }
        }

        if (favorited == null) {
            heart.setImageResource(R.drawable.favorite)
        } else {
            heart.setImageResource(R.drawable.favorite_selected)
        }
        // The listener captures favorited and flips it on each tap, so both the icon and the
        // branch taken next time follow it.
        heart.setOnClickListener {
            try {
                var masjidId = this.masjid?.masaajidId
                // Falls back to the argument id when no masjid is held yet; if both are null, the
                // tap does nothing.
                if (masjidId == null || this.masjid == null) {
                    masjidId = arguments?.getString("masaajid_id")

                }
                masjidId?.let {
                    if (favorited == null) {
                        // Serializes the whole held Masjid as the entry's JSON, keyed by masjidId.
                        val json = Gson().toJson(this@DetailsFragment.masjid, Masjid::class.java)
                        val country = CountryEntry(masjidId, json)
                        AppDatabase.getDatabase(requireActivity())?.masjidDao?.update(country)
                        favorited = country
                        heart.setImageResource(R.drawable.favorite_selected)
                    } else {
                        // Hands the previously found entry back to the dao, then clears favorited
                        // so the next tap takes the first branch again.
                        AppDatabase.getDatabase(requireActivity())?.masjidDao?.insert(favorited!!)
                        heart.setImageResource(R.drawable.favorite)
                        favorited = null
                    }
                }
            } catch (e: Exception) {
                // Database errors are reported instead of ending the tap with a crash.
                reportException(e)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindMasjid(masjid: Masjid?) {
        // Skips the work when called after the fragment is detached, which can happen when the
        // server reply arrives late.
        if (masjid != null && isAdded) {
            requireView().findViewById<TextView>(ViewIds.masjidNameText).text = masjid.masaajidNameAr
            (requireActivity().findViewById<View>(R.id.pageTitle) as TextView).text = masjid.masaajidNameAr
            requireView().findViewById<TextView>(ViewIds.areaText).setText(masjid.area)

            Log.d(tag, " jgjgjgjggjgjgj setupPage() called with: masjid = $masjid\n ${masjid.imageStatus}\n ${AppApplication.baseUrl}masaajid/image/${masjid.image}")

            // Both branches load the same image URL; only the second one shrinks the banner to
            // 90dp before loading. Both fall back to the bundled masjid_banner drawable at 90dp on
            // error.
            if (masjid.imageStatus.equals("1")) {
                Picasso.get()
                        .load(AppApplication.baseUrl + "masaajid/image/" + masjid.image)
                        .into(requireView().findViewById<View>(ViewIds.bannerImage) as ImageView, object : Callback {
                            override fun onError(e: Exception?) {
                                if (isAdded) {
                                    requireView().findViewById<View>(ViewIds.bannerImage).layoutParams.height = AppUtils.dpToPx(90)
                                    (requireView().findViewById<View>(ViewIds.bannerImage) as ImageView).setImageResource(R.drawable.masjid_banner)
                                }
                            }

                            override fun onSuccess() {

                            }

                        })
            } else {
                requireView().findViewById<View>(ViewIds.bannerImage).layoutParams.height = AppUtils.dpToPx(90)
                Picasso.get().load(AppApplication.baseUrl + "masaajid/image/" + masjid.image).into(requireView().findViewById<View>(ViewIds.bannerImage) as ImageView, object : Callback {
                    override fun onError(e: Exception?) {
                        if (isAdded) {
                            requireView().findViewById<View>(ViewIds.bannerImage).layoutParams.height = AppUtils.dpToPx(90)
                            (requireView().findViewById<View>(ViewIds.bannerImage) as ImageView).setImageResource(R.drawable.masjid_banner)
                        }
                    }

                    override fun onSuccess() {

                    }

                })
            }



            val prayerTiming = masjid.timing
            val calendar = AppApplication.calendar
            PrayerTimeTable.getMonthPrayers(calendar[Calendar.MONTH], calendar.get(Calendar.DAY_OF_MONTH))
            // Today's computed times. The indices used below are 0 fajr, 1 sunrise, 2 dhuhr, 3
            // asr, 4 maghrib and 5 isha.
            val mCalendar = getTodayPrayerTimes()

            // printData is rebuilt on every bind, so a second server bind does not append a second
            // copy. Its order is name, fajr, sunrise (today's time), dhuhr, asr, maghrib and isha,
            // as PrintViewActivity reads it (day, fajr, sunrise, zohar, asar, maghreb).
            printData.clear()
            printData.add("مسجد ${masjid.masaajidNameAr}")

            // When a prayer is fixed, the text shows minutesUntil's minute difference between the
            // fixed clock time and today's computed time instead of the server's time string. A
            // missing timing gives empty text.
            if (prayerTiming?.fajrIsFixed == "1") {
                requireView().findViewById<TextView>(ViewIds.fajrTimeText).text = minutesUntil(prayerTiming.fajrFixedTime, mCalendar!![0])
            } else {
                requireView().findViewById<TextView>(ViewIds.fajrTimeText).text = prayerTiming?.fajr ?: ""
            }
            // printData copies the text just set, so it holds exactly what the view shows,
            // including any fixed-time offset.
            printData.add(requireView().findViewById<TextView>(ViewIds.fajrTimeText).text.toString())
            // Sunrise has no fixed option and no view here; it is formatted directly from today's
            // computed time, or left empty if that is absent.
            printData.add(mCalendar?.getOrNull(1)?.let { formatTime(it) } ?: "")
            if (prayerTiming?.dhuhrIsFixed == "1") {
                requireView().findViewById<TextView>(ViewIds.dhuhrTimeText).text = minutesUntil(prayerTiming.dhuhrFixedTime, mCalendar!![2])
            } else {
                requireView().findViewById<TextView>(ViewIds.dhuhrTimeText).text = prayerTiming?.dhuhr ?: ""
            }
            printData.add(requireView().findViewById<TextView>(ViewIds.dhuhrTimeText).text.toString())
            if (prayerTiming?.asrIsFixed == "1") {
                requireView().findViewById<TextView>(ViewIds.asrTimeText).text = minutesUntil(prayerTiming.asrFixedTime, mCalendar!![3])
            } else {
                requireView().findViewById<TextView>(ViewIds.asrTimeText).text = prayerTiming?.asr ?: ""
            }
            printData.add(requireView().findViewById<TextView>(ViewIds.asrTimeText).text.toString())
            if (prayerTiming?.maghribIsFixed == "1") {
                requireView().findViewById<TextView>(ViewIds.maghribTimeText).text = minutesUntil(prayerTiming.maghribFixedTime, mCalendar!![4])
            } else {
                requireView().findViewById<TextView>(ViewIds.maghribTimeText).text = prayerTiming?.maghrib ?: ""
            }
            printData.add(requireView().findViewById<TextView>(ViewIds.maghribTimeText).text.toString())
            if (prayerTiming?.ishaIsFixed == "1") {
                requireView().findViewById<TextView>(ViewIds.ishaTimeText).text = minutesUntil(prayerTiming.ishaFixedTime, mCalendar!![5])
            } else {
                requireView().findViewById<TextView>(ViewIds.ishaTimeText).text = prayerTiming?.isha ?: ""
            }

            printData.add(requireView().findViewById<TextView>(ViewIds.ishaTimeText).text.toString())

            // Opens the web maps link when Google Maps is not installed; otherwise it opens a
            // navigation intent aimed at the Maps app.
            requireView().findViewById<View>(ViewIds.directionsButton).setOnClickListener {


                try {
                    if (!AppUtils.isAppInstalled("com.google.android.apps.maps", requireActivity())) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(mapsLink)
                        startActivity(intent)
                        return@setOnClickListener
                    }

                    try {
                        // The navigation URI takes latitude and longitude as one comma-separated
                        // query, e.g. q=29.37,47.98.
                        val gmmIntentUri = Uri.parse("google.navigation:q=${masjid.latitude},${masjid.longitude}")
                        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                        mapIntent.setPackage("com.google.android.apps.maps")
                        startActivity(mapIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(mapsLink)
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    reportException(e)
                }
            }

            requireView().findViewById<View>(ViewIds.moreButton).setOnClickListener {
                val layout = requireView().findViewById<LinearLayout>(ViewIds.moreLL)
                // Toggles the extra details section on each tap.
                layout.isVisible = !layout.isVisible
            }
            requireView().findViewById<View>(ViewIds.printButton).setOnClickListener {
                // printData is read when the button is tapped, so the intent carries the rows from
                // the latest bind.
                startActivity(Intent(requireActivity(), PrintViewActivity::class.java)
                        .putStringArrayListExtra("printdata", printData)
                )
            }
            // Posted so the header frame has been laid out and has a height; the spacer is then
            // sized to match, e.g. a 240px header gives a 240px spacer.
            requireView().findViewById<View>(ViewIds.headerFrame).post {
                requireView().findViewById<Space>(ViewIds.headerSpace)?.layoutParams?.height = requireView().findViewById<FrameLayout>(ViewIds.headerFrame).height
            }

            requireView().findViewById<View>(ViewIds.shareButton).setOnClickListener {

                // Loads the banner image as a bitmap for sharing; if that fails, the share goes
                // out as text only.
                Picasso.get().load(AppApplication.baseUrl + "masaajid/image/" + masjid.image).into(object : Target {
                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                        sendShare(null)
                    }

                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {


                        try {
                            // Always writes to the same file name under cache/images, so each
                            // share overwrites the previous image.
                            val cachePath = File(requireActivity().cacheDir, "images")
                            if (!cachePath.exists()) {
                                cachePath.mkdir()
                            }
                            val fileName = "masajidAlKuwait.jpg"
                            val image = File(cachePath, fileName)
                            var stream: FileOutputStream? = null
                            try {
                                stream = FileOutputStream(image)
                                // Compresses as JPEG at quality 90. A null bitmap leaves the file
                                // empty, since opening the stream already truncated it.
                                bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                try {
                                    stream?.close()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                            var uri: Uri?
                            try {
                                // A content URI from FileProvider under ImageSharer.AUTHORITY is
                                // tried first; if that throws, a plain file URI is used.
                                uri = FileProvider.getUriForFile(requireActivity(), ImageSharer.AUTHORITY, image) ?: Uri.fromFile(image)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                uri = Uri.fromFile(image)
                            }


                            sendShare(uri)

                        } catch (e: Exception) {
                            reportException(e)
                        }
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                    }

                })
            }
        }
    }

    /**
     * Builds an ACTION_SEND with the name as subject, and the name, area and maps link as text on
     * separate lines. With a URI it attaches the image as image/jpeg; without one it sends
     * text/html.
     */
    private fun sendShare(uri: Uri?) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_SUBJECT, masjid?.masaajidNameAr)
            intent.putExtra(Intent.EXTRA_TEXT, masjid?.masaajidNameAr + '\n' + masjid?.area + '\n' + mapsLink)
            try {
                if (uri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    intent.type = "image/jpeg"
                } else intent.type = "text/html"
        } catch (e: Exception) {
                        e.printStackTrace()
            // If setting the attachment fails, the share falls back to text/plain.
            intent.type = "text/plain"
                }
          try {
            // The chooser lets the user pick the target app; a failure to start it is reported.
            startActivity(Intent.createChooser(intent, "Share News ..."))
        } catch (e: Exception) {
            reportException(e)
        }
        }catch (e:Exception){
            reportException(e)
        }

    }


    /**
     * Parses an HH:mm string, copies year, month and day from AppApplication.calendar onto it, and
     * returns the whole minutes from mCalendar's time to it. With both on the same day, 05:00
     * against a computed 04:30 gives "30", and 04:20 gives "-10". A null or unparsable string
     * gives "".
     */
    private fun minutesUntil(string: String?, mCalendar: Calendar): String {
        try {

            val sdf = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            val fixedCalendar = AppApplication.calendar
            val nowCalendar = AppApplication.calendar
            val fixedDate = sdf.parse(string)
            if (fixedDate != null) {
                fixedCalendar.timeInMillis = fixedDate.time
                fixedCalendar[Calendar.YEAR] = nowCalendar[Calendar.YEAR]
                fixedCalendar[Calendar.MONTH] = nowCalendar[Calendar.MONTH]
                fixedCalendar[Calendar.DAY_OF_MONTH] = nowCalendar[Calendar.DAY_OF_MONTH]
                // Integer division truncates toward zero, so 90 seconds gives 1 and -90 seconds
                // gives -1.
                return ((fixedCalendar.timeInMillis - mCalendar.timeInMillis) / 60000).toString()
            } else return ""
        } catch (e: Exception) {
        }
        return ""
    }


    fun getMasjid(): Masjid? {
        return masjid
    }

    /**
     * Used by the fetch callback to store the server copy before the binds read it back.
     */
    fun setMasjid(masjid: Masjid?) {
        this.masjid = masjid
    }

    /**
     * Builds or refreshes the optional sections under the header. Each section is looked up in
     * rootView by a fixed id: the first call inflates it into specialsContainer and assigns that
     * id, and later calls reuse it. A section whose status is not "1", or whose list is missing,
     * is hidden rather than removed.
     */
    fun showFacilities(masjid: Masjid?) {
        if (masjid != null && isAdded) {
            var amenitiesView = rootView.findViewById<View>(R.id.amenities_id)
            // Needs status "1" and a non-null first item, so a null or empty list hides the
            // section.
            if (masjid.statusAminites == "1" && masjid.amenities?.getOrNull(0) != null) {
                if (amenitiesView == null) {
                    amenitiesView = layoutInflater.inflate(R.layout.specials, requireView().findViewById<LinearLayout>(ViewIds.specialsContainer), false)
                    requireView().findViewById<LinearLayout>(ViewIds.specialsContainer).addView(amenitiesView)
                    // This id is what lets the next call's findViewById reuse the view instead of
                    // adding another one.
                    amenitiesView.id = R.id.amenities_id
                }

                val recyclerView = amenitiesView!!.findViewById<RecyclerView>(R.id.specialRecyclerView)
                amenitiesView.findViewById<TextView>(R.id.specailName).setText(R.string.facilities)
                amenitiesView.visibility = View.VISIBLE
                // The adapter is created once per RecyclerView; later binds only pass the new list
                // to setItems.
                if (recyclerView.adapter == null) {
                    recyclerView.setHasFixedSize(true)
                    recyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
                    recyclerView.adapter = AmenitiesAdapter(requireActivity(), masjid.amenities!!)
                } else {
                    (recyclerView.adapter as AmenitiesAdapter).setItems(masjid.amenities!!)
                }
                showArrowWhenScrollable(recyclerView, amenitiesView.findViewById(R.id.arrow))
            } else amenitiesView?.visibility = View.GONE
            var disabledView = rootView.findViewById<View>(R.id.disabled_id)
            if (masjid.statusDisabled == "1" && masjid.disabled?.getOrNull(0) != null) {
                if (disabledView == null) {
                    disabledView = layoutInflater.inflate(R.layout.specials, requireView().findViewById<LinearLayout>(ViewIds.specialsContainer), false)
                    requireView().findViewById<LinearLayout>(ViewIds.specialsContainer).addView(disabledView)
                    disabledView.id = R.id.disabled_id
                }
                val recyclerView = disabledView!!.findViewById<RecyclerView>(R.id.specialRecyclerView)
                // Every section title except facilities comes from masjid.name; facilities uses a
                // string resource.
                disabledView.findViewById<TextView>(R.id.specailName).text = masjid.name?.disabled
                if (recyclerView.adapter == null) {
                    recyclerView.setHasFixedSize(true)
                    recyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
                    recyclerView.adapter = AmenitiesAdapter(requireActivity(), masjid.disabled!!)
                } else {
                    (recyclerView.adapter as AmenitiesAdapter).setItems(masjid.disabled!!)
                }
                disabledView!!.visibility = View.VISIBLE
                showArrowWhenScrollable(recyclerView, disabledView!!.findViewById(R.id.arrow))
            } else disabledView?.visibility = View.GONE
            var jumaPrayerView = rootView.findViewById<View>(R.id.juma_prayer_id)
            // The Friday section depends only on jumaStatus here; its visibility is narrowed below
            // by which rows have content.
            if (masjid.jumaStatus == "1") {
                if (jumaPrayerView == null) {
                    jumaPrayerView = layoutInflater.inflate(R.layout.specials_juma_prayer, requireView().findViewById<LinearLayout>(ViewIds.specialsContainer), false)
                    requireView().findViewById<LinearLayout>(ViewIds.specialsContainer).addView(jumaPrayerView)
                    jumaPrayerView.id = R.id.juma_prayer_id
                }
                val specailName = jumaPrayerView!!.findViewById<TextView>(R.id.specailName)
                val khatheebName = jumaPrayerView.findViewById<TextView>(R.id.khatheebName)
                val khatheebNameLabel = jumaPrayerView.findViewById<TextView>(R.id.khatheebNameLabel)
                val recyclerViewMinut = jumaPrayerView.findViewById<RecyclerView>(R.id.recyclerViewMinut)
                val khatheebNameLL = jumaPrayerView.findViewById<View>(R.id.khatheebNameLL)

                specailName.text = masjid.name?.jumaPrayer
                val name = masjid.jumaPrayer?.getOrNull(0)?.name
                // The preacher row is shown only when the first juma entry has a name.
                if (name != null) {
                    khatheebName.text = masjid.jumaPrayer?.get(0)?.name
                    khatheebNameLL.visibility = View.VISIBLE
                } else khatheebNameLL.visibility = View.GONE

                // The label is hidden when the name text is blank, e.g. a name made only of
                // spaces.
                khatheebNameLabel.isVisible = !khatheebName.text.toString().trim().isNullOrBlank()

                if (masjid.languages?.getOrNull(0) != null) {
                    if (recyclerViewMinut.adapter == null) {
                        recyclerViewMinut.setHasFixedSize(true)
                        recyclerViewMinut.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
                        recyclerViewMinut.adapter = AmenitiesAdapter(requireActivity(), masjid.languages!!)
                    } else {
                        (recyclerViewMinut.adapter as AmenitiesAdapter).setItems(masjid.languages!!)
                    }
                    recyclerViewMinut.visibility = View.VISIBLE
                } else recyclerViewMinut.visibility = View.GONE

                // The section is shown only if the preacher row or the languages list is visible;
                // otherwise it stays hidden even with jumaStatus "1".
                jumaPrayerView!!.visibility = if (khatheebNameLL.visibility == View.VISIBLE || recyclerViewMinut.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                showArrowWhenScrollable(recyclerViewMinut, jumaPrayerView!!.findViewById(R.id.arrow))
            } else jumaPrayerView?.visibility = View.GONE
            var quranClassesView = rootView.findViewById<View>(R.id.quran_classes_id)
            // Checks size > 0 rather than a non-null first item, unlike the facilities and
            // disabled sections.
            if (masjid.statusQuran.equals("1") && masjid.quranClasses != null && masjid.quranClasses!!.size > 0) {
                if (quranClassesView == null) {
                    quranClassesView = layoutInflater.inflate(R.layout.specials, requireView().findViewById<LinearLayout>(ViewIds.specialsContainer), false)
                    requireView().findViewById<LinearLayout>(ViewIds.specialsContainer).addView(quranClassesView)
                    quranClassesView.id = R.id.quran_classes_id
                }
                val recyclerView = quranClassesView!!.findViewById<RecyclerView>(R.id.specialRecyclerView)
                quranClassesView.findViewById<TextView>(R.id.specailName).text = masjid.name?.quranClasses
                if (recyclerView.adapter == null) {
                    recyclerView.setHasFixedSize(true)
                    recyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
                    recyclerView.adapter = AmenitiesAdapter(requireActivity(), masjid.quranClasses!!)
                } else {
                    (recyclerView.adapter as AmenitiesAdapter).setItems(masjid.quranClasses!!)
                }
                quranClassesView!!.visibility = View.VISIBLE
                showArrowWhenScrollable(recyclerView, quranClassesView!!.findViewById(R.id.arrow))
            } else quranClassesView?.visibility = View.GONE
            var ramadanView = rootView.findViewById<View>(R.id.ramadan_id)
            if (masjid.ramadhanStatus == "1") {
                if (ramadanView == null) {
                    ramadanView = layoutInflater.inflate(R.layout.specials_ramadan, requireView().findViewById<LinearLayout>(ViewIds.specialsContainer), false)
                    ramadanView.id = R.id.ramadan_id
                    requireView().findViewById<LinearLayout>(ViewIds.specialsContainer).addView(ramadanView)
                }

                val recyclerViewMinut = ramadanView.findViewById<RecyclerView>(R.id.recyclerViewMinut)
                val nightPrayer = ramadanView.findViewById<TextView>(R.id.night_prayer)
                val specailName = ramadanView.findViewById<TextView>(R.id.specailName)
                val night_prayerLL = ramadanView.findViewById<View>(R.id.night_prayerLL)

                // The night prayer row is hidden for a null or empty string; a non-empty string
                // leaves the row's visibility as it was.
                if (masjid.nightPrayer != null) {
                    if (masjid.nightPrayer?.length == 0) {
                        night_prayerLL.visibility = View.GONE
                    }
                } else night_prayerLL.visibility = View.GONE
                specailName.text = masjid.name?.ramadan
                nightPrayer.text = masjid.nightPrayer

                if (masjid.ramadan != null && masjid.ramadan!!.size > 0) {
                    if (recyclerViewMinut.adapter == null) {
                        recyclerViewMinut.setHasFixedSize(true)
                        recyclerViewMinut.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
                        recyclerViewMinut.adapter = AmenitiesAdapter(requireActivity(), masjid.ramadan!!)
                        recyclerViewMinut.visibility = View.VISIBLE
                    } else {
                        (recyclerViewMinut.adapter as AmenitiesAdapter).setItems(masjid.ramadan!!)
                    }
                } else {
                    recyclerViewMinut.visibility = View.GONE
                }

                // The Ramadan section is shown if either its list or the night prayer row is
                // visible.
                ramadanView.visibility = if (recyclerViewMinut.visibility == View.VISIBLE || night_prayerLL.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                showArrowWhenScrollable(recyclerViewMinut, ramadanView.findViewById(R.id.arrow))
            } else ramadanView?.visibility = View.GONE
            var otherView = rootView.findViewById<View>(R.id.other_id)
            if (masjid.otherStatus.equals("1") && masjid.other != null && masjid.other!!.size > 0) {
                if (otherView == null) {
                    otherView = layoutInflater.inflate(R.layout.specials, requireView().findViewById<LinearLayout>(ViewIds.specialsContainer), false)
                    otherView.id = R.id.other_id
                    requireView().findViewById<LinearLayout>(ViewIds.specialsContainer).addView(otherView)
                }
                val recyclerView = otherView!!.findViewById<RecyclerView>(R.id.specialRecyclerView)
                otherView.findViewById<TextView>(R.id.specailName).text = masjid.name?.other
                if (recyclerView.adapter == null) {
                    recyclerView.setHasFixedSize(true)
                    recyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
                    recyclerView.adapter = AmenitiesAdapter(requireActivity(), masjid.other!!)
                } else {
                    (recyclerView.adapter as AmenitiesAdapter).setItems(masjid.other!!)
                }

                otherView!!.visibility = View.VISIBLE
                showArrowWhenScrollable(recyclerView, otherView!!.findViewById(R.id.arrow))
            } else otherView?.visibility = View.GONE
        }
    }

    /**
     * Both posts wait for layout. The first runs after the list is measured and scrolls back to
     * the start. The second checks arrow visibility once that scroll has been laid out. The
     * arrow's click then pages forward.
     */
    private fun showArrowWhenScrollable(recyclerView: RecyclerView, arrowView: View) {
        // Without an adapter or layout manager there is nothing to measure, so the arrow is left
        // untouched.
        if (recyclerView.adapter != null && recyclerView.layoutManager != null) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val adapter = recyclerView.adapter
            recyclerView.post {
                // The post can run after detach; isAdded guards the work.
                if (isAdded) {
                    recyclerView.scrollToPosition(0)
                    recyclerView.post { updateArrowVisibility(layoutManager, adapter!!, arrowView) }
                    arrowView.setOnClickListener { scrollToNextPage(recyclerView, layoutManager, it) }
                }
            }
        }
    }

    private fun updateArrowVisibility(layoutManager: LinearLayoutManager, adapter: RecyclerView.Adapter<*>, arrowView: View) {
        // Adding one turns the index into a count of fully visible items from the start. With 5
        // items and a last fully visible index of 4, the count is 5 and the arrow hides; with
        // index 2 it is 3 and the arrow shows. If no item is fully visible, -1 becomes 0, which
        // shows the arrow unless the list is empty.
        val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition() + 1
        if (lastVisibleItemPosition != adapter.itemCount) arrowView.visibility = View.VISIBLE
        else arrowView.visibility = View.GONE
    }

    private fun scrollToNextPage(recyclerView: RecyclerView, layoutManager: LinearLayoutManager, v: View) {
        // Smooth-scrolls to the item just past the last partly visible one; e.g. index 3 showing
        // at the edge scrolls to 4. The v parameter is not used.
        recyclerView.smoothScrollToPosition(layoutManager.findLastVisibleItemPosition() + 1)
    }

    /**
     * Requests the full record by the masaajid_id argument only, along with the stored device
     * latitude and longitude.
     */
    fun fetchMasjid() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("masaajid_id", arguments?.getString("masaajid_id"))
        jsonObject.addProperty("latitude", PreferenceHelper.getLocation(requireActivity())?.latitude)
        jsonObject.addProperty("longitude", PreferenceHelper.getLocation(requireActivity())?.longitude)
        // The request runs on the io scheduler and the callbacks run on the main thread, so onNext
        // can touch views.
        AppApplication.restService.getMasjidDetails(jsonObject).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(object : Observer<JsonObject> {
            override fun onNext(jsonObject: JsonObject) {
                // Expects the masjid under the "masaajid" key; the parsed object replaces the held
                // masjid before both binds read it back.
                setMasjid(Gson().fromJson(jsonObject.get("masaajid").asJsonObject, Masjid::class.java))
                bindMasjid(getMasjid())
                showFacilities(getMasjid())
            }

            override fun onComplete() {

            }

            // Errors are dropped, so the page keeps whatever was bound from the arguments.
            override fun onError(e: Throwable) {
            }

            override fun onSubscribe(d: Disposable) {

            }
        })


    }

    /**
     * A web maps query for the held masjid's latitude and longitude, separated by a comma. It is
     * rebuilt on each read and used by the directions fallback and the shared text.
     */
    val mapsLink: String
        get() {
            PreferenceHelper.getLocation(requireActivity())
            return "https://maps.google.com/?q=" + masjid?.latitude + "," + masjid?.longitude
        }
}
