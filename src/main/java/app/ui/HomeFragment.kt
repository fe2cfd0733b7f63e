/*
 * Builds the home screen: a live clock and current-prayer panel fed by PrayerTimer ticks, today's
 * prayer rows, special prayers from the REST service, Hijri and Gregorian dates, the area spinner,
 * bottom-menu shortcuts with first-run walkthroughs, and a one-off poster dialog. Views are
 * fetched through findCachedView and kept in viewCache until the view is destroyed. onViewCreated
 * builds the rows and starts the network loads, onResume rebinds the header, spinner, tick
 * listener and map marker icons, and onPause detaches the listener so ticks stop touching the
 * views. The special-prayer list is seeded from MainActivity.masjidList in onCreate and written
 * back on each render, so a recreated fragment starts with the last list.
 */
package app.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.AlarmSettingsActivity
import com.ems.masaajidalkuwait.activity.AreaActivity
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.activity.SingleFragmentContainerActivity
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.circleTimePages.CircleTimeActivity
import com.ems.masaajidalkuwait.circleTimePages.CircleTimeSettingsActivity
import com.ems.masaajidalkuwait.model.keep.CircleSettings
import com.ems.masaajidalkuwait.widgets_2022_april_30.WidgetHelper
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import app.debug.AssetLoader
import app.debug.getBoolean2
import app.debug.getEditor
import app.debug.getSelectedLocation
import app.debug.getString2
import app.debug.getPrefs
import java.util.Random
import kotlinx.coroutines.launch
import app.resources.AppLog
import app.resources.ShowcaseTarget
import app.resources.WalkThroughOverlay
import app.resources.WalkThroughKeys.walkThroughTag
import app.adapter.AreaSpinnerAdapter
import app.db.TimeDbItem
import app.arabic.PrayerTimer
import app.arabic.PrayerTimesListener
import app.arabic.applyDigitFonts
import app.arabic.formatDateEnglish
import app.arabic.formatFullArabicDate
import app.arabic.formatTime
import app.arabic.getTodayPrayerTimes
import app.arabic.inflateView
import app.arabic.reportException
import app.arabic.setTimeWithAmPm
import app.data.Masjid
import app.data.SpecialPrayer

class HomeFragment : HomeFragmentMap() {

    override val title: String = "Home"

    private val logTag = "HomeFragment"
    /**
     * Special prayers currently shown; only a non-empty server response replaces them, and
     * renderPrayerTimes copies them into MainActivity.masjidList.
     */
    val prayerTimes = arrayListOf<SpecialPrayer>()
    /**
     * The listener this fragment registered last, kept so that the same instance can be removed on
     * pause or before a new one is registered.
     */
    private var timeListener: PrayerTimesListener? = null
    /**
     * True for two seconds after the bottom-menu walkthrough is started, so a tap on the menu
     * container during that time does not start it again.
     */
    private var bottomMenuShowing = false

    // Views found by id are kept here until clearViewCache() runs in onDestroyView.
    val viewCache = mutableMapOf<Int, View>()

    /**
     * A null lookup is not stored, so an id that was not found, or was asked for before the view
     * existed, is searched again on the next call; between onDestroyView and the next view every
     * call returns null.
     */
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }

    /**
     * Must run when the view is destroyed; otherwise lookups on the next view would return views
     * of the old layout.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    fun loadSpecialPrayers() {
        // The list already held, taken from MainActivity in onCreate, is drawn at once and
        // replaced when the request returns.
        renderPrayerTimes()

        lifecycleScope.launch {
            try {
                val jsonObject = AppApplication.restService.specialPrayers()
                val gson = Gson()
                val types = object : TypeToken<ArrayList<SpecialPrayer>>() {}.type
                // The response must hold a "result" array; a missing or different field throws and
                // is caught below.
                val arrayList = gson.fromJson<ArrayList<SpecialPrayer>>(jsonObject["result"].asJsonArray, types)

                // An empty result keeps the previous list on screen; any failure is printed and
                // the old list stays as well.
                if (arrayList.isNotEmpty()) {
                    prayerTimes.clear()
                    prayerTimes.addAll(arrayList)
                    renderPrayerTimes()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The Hijri date comes from the first entry the server returns; a request failure or a null or
     * blank date both fall back to the Umm al-Qura calendar, so the label gets a date even when
     * the server supplies none.
     */
    fun loadHijriDate() {
        lifecycleScope.launch {
            try {
                val arabicDateString = try {
                    val response = AppApplication.restService.getHijriDays()
                    val firstDay = response.arabicDates?.firstOrNull()
                    firstDay?.arabicDate
                } catch (e: Exception) {
                    // Fallback to calendar if API fails
                    formatFullArabicDate(UmmalquraCalendar())
                }

                // Use the calendar when the API gave no date.
                val display = if (arabicDateString.isNullOrBlank()) {
                    formatFullArabicDate(UmmalquraCalendar())
                } else {
                    arabicDateString
                }

                println("hijriDate $display")
                (findCachedView(R.id.txt_date_arabic) as TextView).text = display

                // Digit fonts are applied after the text is set, on the same cached TextView.
                applyDigitFonts(findCachedView(R.id.txt_date_arabic) as TextView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Wires the settings icon and the current-prayer panel, fills the clock once, and registers
     * the tick listener that keeps it updated.
     */
    fun bindHeaderActions() {
        findCachedView(R.id.icon_setting)!!.setOnClickListener {
            startActivity(Intent(activity, CircleTimeSettingsActivity::class.java))
        }
        findCachedView(R.id.current_prayer_label_layout)!!.setOnClickListener {
            val json = getPrefs().getString2(CircleTimeActivity.CIRCLE_SETTINGS_PREF_NAME)
            // The circle screen opens when no settings are saved or when at least one saved
            // setting is checked; for example, three saved entries that all have isChecked false
            // make the tap return here and do nothing.
            if (!json.isNullOrBlank()) {
                val gson = Gson()
                val type = object : TypeToken<ArrayList<CircleSettings>>() {}.type
                val arrayList = gson.fromJson<ArrayList<CircleSettings>>(json, type)
                if (arrayList.filter { it.isChecked }.isEmpty()) {
                    return@setOnClickListener
                }
            }

            startActivity(Intent(activity, CircleTimeActivity::class.java))
            // A fade transition replaces the default activity animation for this screen only.
            activity?.overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        }
        // Filling the clock here shows values before the first second tick arrives.
        updateClock()
        registerTimeListener()
    }

    fun updateClock() {
        // Tick callbacks can arrive after the fragment is detached; without this check the cached
        // lookups and casts would run against a missing view.
        if (!isAdded) return
        (findCachedView(R.id.current_time) as TextView).setTimeWithAmPm(
            PrayerTimer.currentTime,
            findCachedView(R.id.current_time_am_pm) as TextView
        )
        (findCachedView(R.id.txt_current_prayer_name) as TextView).text =
            PrayerTimer.prayerName
        (findCachedView(R.id.txt_current_prayer_time) as TextView).setTimeWithAmPm(
            PrayerTimer.prayerTime,
            findCachedView(R.id.nextPrayerTime_am_pm) as TextView
        )
        (findCachedView(R.id.prayer_status_text2) as TextView).text =
            PrayerTimer.statusText
        (findCachedView(R.id.txt_prayer_status) as TextView).text =
            PrayerTimer.upcomingLabel
    }

    override fun showTopBarWalkThrough(view: View) {
        // The key joins the walkthrough prefix with the class name, and showIfFirstTime is called
        // only while the boolean stored under this key is false.
        val key = walkThroughTag + HomeFragment::class.java.simpleName
        if (!getPrefs().getBoolean2(key)) {
            WalkThroughOverlay.showIfFirstTime(
                this,
                view,
                requireActivity(),
                key,
                arrayListOf(
                    ShowcaseTarget(findCachedView(R.id.img_filter) as ImageView, R.string.d4),
                    ShowcaseTarget(findCachedView(R.id.img_location) as ImageView, R.string.d3),
                    ShowcaseTarget(findCachedView(R.id.img_favorite) as ImageView, R.string.d2),
                    ShowcaseTarget(findCachedView(R.id.img_nav_drawer) as ImageView, R.string.d1),
                    ShowcaseTarget(
                        findCachedView(R.id.img_features) as ImageView,
                        " أقوى مزايا التطبيق تجدها هنا ",
                        0.3f
                    ),
                    ShowcaseTarget(findCachedView(R.id.img_shortcut) as ImageView, R.string.d6, 0.3f),
                    ShowcaseTarget(findCachedView(R.id.img_quick_access) as ImageView, R.string.d7, 0.5f),
                    ShowcaseTarget(findCachedView(R.id.icon_setting) as ImageView, R.string.d8, 0.5f)
                )
            )
        }
    }

    /**
     * Four buttons (drawer, location, filter, favorites) act at once; the other six first call
     * showBottomMenu, and when it reports that the walkthrough was started, the tap only shows the
     * walkthrough.
     */
    fun setBottomMenuListeners() {
        findCachedView(R.id.img_nav_drawer)!!.setOnClickListener {
            callbacks!!.toggleDrawer()
        }
        findCachedView(R.id.img_location)!!.setOnClickListener {
            startActivity(Intent(context, AreaActivity::class.java))
        }
        findCachedView(R.id.img_filter)!!.setOnClickListener {
            callbacks?.showFragment(FilterFragment())
        }
        findCachedView(R.id.img_favorite)!!.setOnClickListener {
            callbacks?.showFragment(FavoritesFragment())
        }
        findCachedView(R.id.img_setting)!!.setOnClickListener {
            // While the bottom walkthrough's preference is unset, showBottomMenu can return true
            // and consume the tap; once the preference is set it returns false and the action
            // runs.
            if (showBottomMenu()) return@setOnClickListener
            callbacks?.showFragment(SettingsFragment())
        }
        findCachedView(R.id.img_alar)!!.setOnClickListener {
            if (showBottomMenu()) return@setOnClickListener
            startActivity(Intent(activity, AlarmSettingsActivity::class.java))
        }

        findCachedView(R.id.img_clock)!!.setOnClickListener {
            if (showBottomMenu()) return@setOnClickListener
            callbacks?.showFragment(PrayerTimeFragment())
        }
        findCachedView(R.id.img_return)!!.setOnClickListener {
            if (showBottomMenu()) return@setOnClickListener
            // Every preference whose key contains walkThroughTag is removed, which resets both the
            // top-bar and the bottom-menu walkthroughs.
            val editor = getEditor()
            getPrefs().all?.forEach {
                if (it.key.contains(walkThroughTag)) {
                    editor.remove(it.key)
                }
            }
            // commit writes the removals before returning, so the check in showTopBarWalkThrough
            // already sees the keys as gone.
            editor.commit()
            // Scrolling to the top first and then posting the walkthrough lets it run after the
            // scroll, with the top-bar icons on screen.
            findCachedView(R.id.scroll_view)!!.scrollTo(0, 0)
            findCachedView(R.id.scroll_view)!!.post {
                showTopBarWalkThrough(requireView())
            }
        }
        findCachedView(R.id.img_search_masjid)!!.setOnClickListener {
            if (showBottomMenu()) return@setOnClickListener
            // The container activity receives the fragment's canonical class name under the
            // "class" extra.
            startActivity(
                Intent(
                    activity,
                    SingleFragmentContainerActivity::class.java
                ).putExtra("class", AllMasjidFullSearchFragment::class.java.canonicalName)
            )
        }
        findCachedView(R.id.img_qipla)!!.setOnClickListener {
            if (showBottomMenu()) return@setOnClickListener
            // A failure while opening the Qibla screen is reported and printed instead of escaping
            // the click handler.
            try {
                callbacks?.showFragment(QiblaFragment())
            } catch (e: Exception) {
                reportException(e)
                e.printStackTrace()
            }
        }

    }

    /**
     * While the bottom walkthrough's preference is false, returns whatever showIfFirstTime
     * returns; once the preference is set, returns false, and callers treat true as "skip your own
     * action".
     */
    fun showBottomMenu(): Boolean {
        val menuKey = walkThroughTag + HomeFragment::class.java.simpleName + "BOTTOM"
        return if (!getPrefs().getBoolean2(menuKey)) {
            // The flag is set before the walkthrough starts, so a container tap during it is
            // ignored by the onViewCreated handler.
            bottomMenuShowing = true
            val showCase =  WalkThroughOverlay.showIfFirstTime(
                this,
                findCachedView(R.id.homeBottomMenuCL) as ConstraintLayout,
                requireActivity(),
                menuKey,
                arrayListOf(
                    ShowcaseTarget(
                        findCachedView(R.id.img_clock) as ImageView,
                        "مواقيت الصلاة",
                        0.69f
                    ),
                    ShowcaseTarget(
                        findCachedView(R.id.img_qipla) as ImageView,
                        "اتجاه القبلة",
                        0.69f
                    ),
                    ShowcaseTarget(
                        findCachedView(R.id.img_search_masjid) as ImageView,
                        "البحث عن اسم مسجد أو اسم خطيب",
                        0.69f
                    ),
                    ShowcaseTarget(
                        findCachedView(R.id.img_return) as ImageView,
                        "إعادة عرض تعليمات الإستخدام",
                        0.69f
                    ),
                    ShowcaseTarget(findCachedView(R.id.img_alar) as ImageView, "تنبيهات الأذان", 0.69f),
                    ShowcaseTarget(
                        findCachedView(R.id.img_setting) as ImageView,
                        "الإعدادات",
                        0.69f
                    )
                )
            )

            // Handler() binds to the calling thread's looper, here the main thread, and clears the
            // flag 2000 ms later.
            Handler().postDelayed({
                bottomMenuShowing = false
            }, 2000)

            showCase
        } else {
            false
        }
    }


    /**
     * Rebuilds the special-prayer rows from prayerTimes, copies the list into
     * MainActivity.masjidList so that a new HomeFragment can start from it in onCreate, and hides
     * the section when the list is empty.
     */
    fun renderPrayerTimes() {
        (findCachedView(R.id.prayerTimeSpecialContainer) as LinearLayout).removeAllViews()
        prayerTimes.forEachIndexed { index, specialPrayer ->
            var view = (findCachedView(R.id.prayerTimeContainer) as LinearLayout).inflateView(
                R.layout.prayer_time_in_home_item_sp
            )
            view.findViewById<TextView>(R.id.time_title).text = specialPrayer.nameAr
            try {
                // Times shorter than 13 characters stay on one line and longer ones are split at
                // every space: "11:45 AM 12:30 PM" (17 characters) becomes four lines, while
                // "12:30 PM" (8) is kept as it is; a null time counts as length 0.
                if ((specialPrayer.time?.length ?: 0) < 13) {
                    view.findViewById<TextView>(R.id.time_value).text = specialPrayer.time
                } else {
                    view.findViewById<TextView>(R.id.time_value).text =
                        specialPrayer.time?.replace(" ", "\n")
                }
            } catch (e: Exception) {
                view.findViewById<TextView>(R.id.time_value).text = specialPrayer.time
            }
            // Only the last row hides its divider; with three items, indexes 0 and 1 show it and
            // index 2 does not.
            if (index >= prayerTimes.size - 1) {
                view.findViewById<View>(R.id.v_divider).visibility = View.GONE
            } else {
                view.findViewById<View>(R.id.v_divider).visibility = View.VISIBLE
            }
            (findCachedView(R.id.prayerTimeSpecialContainer) as LinearLayout).addView(view)
        }
        (activity as MainActivity).masjidList.clear()
        (activity as MainActivity).masjidList.addAll(prayerTimes)
        // With no special prayers the whole section is hidden, so an empty list leaves no blank
        // block.
        findCachedView(R.id.prayerTimeSpecialContainer)!!.visibility = if (prayerTimes.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Loads the Hijri date and sets the Gregorian date from AppApplication.calendar, then creates
     * one row per PRAYER_NAMES entry before updatePrayerTimeLabels fills them in; the rows have to
     * exist first because times are matched to rows by index.
     */
    fun setupPrayerTimeRows() {
        loadHijriDate()
        (findCachedView(R.id.txt_date_english) as TextView).text = formatDateEnglish(AppApplication.calendar)
        (findCachedView(R.id.prayerTimeContainer) as LinearLayout).removeAllViews()
        TimeDbItem.PRAYER_NAMES.forEach {
            var view = (findCachedView(R.id.prayerTimeContainer) as LinearLayout).inflateView(
                R.layout.prayer_time_in_home_item
            )
            view.findViewById<TextView>(R.id.time_title).setText(it)
            (findCachedView(R.id.prayerTimeContainer) as LinearLayout).addView(view)
        }
        updatePrayerTimeLabels()
    }

    /**
     * Child i receives today's prayer i, and a row without a matching entry keeps its earlier text
     * and divider state; for example, six rows and five times leave the sixth row unchanged, and a
     * null list changes no row.
     */
    fun updatePrayerTimeLabels() {
        val todayPrayers = getTodayPrayerTimes()

        val layout = findCachedView(R.id.prayerTimeContainer) as LinearLayout

        for (i in 0 until layout.childCount) {
            val view = layout.getChildAt(i)

            todayPrayers?.getOrNull(i)?.let {
                view.findViewById<TextView>(R.id.time_value).text = formatTime(it)

                // The last row, judged against the container's child count, hides its divider.
                if (i >= (findCachedView(R.id.prayerTimeContainer) as LinearLayout).childCount - 1) {
                    view.findViewById<View>(R.id.v_divider).visibility = View.GONE
                } else {
                    view.findViewById<View>(R.id.v_divider).visibility = View.VISIBLE
                }
            }


        }

        // 🔥 نضمن إن الأبعاد حُسبت
        findCachedView(R.id.prayerTimeContainer)!!.post {
            // The posted block runs after layout on a later frame and stops if the fragment was
            // detached in the meantime; the same check repeats inside both loops.
            if (!isAdded) return@post

            var maxWidth = 0

            // 1️⃣ دور على أكبر width
            val container = findCachedView(R.id.prayerTimeContainer) as LinearLayout?
            if (container != null) {
                // Example: time widths of 120, 140 and 130 px give a maximum of 140, and the
                // second loop sets all three to 140 so the time column lines up.
                for (i in 0 until container.childCount) {
                    val view = container.getChildAt(i)
                    if (!isAdded) return@post
                    if ((view.findViewById<TextView>(R.id.time_value)?.width ?: 0) > maxWidth) {
                        maxWidth = view.findViewById<TextView>(R.id.time_value)?.width!!
                    }

                }
            }

            // 2️⃣ طبّق العرض لكل العناصر
            val container2 = findCachedView(R.id.prayerTimeContainer) as LinearLayout?
            if (container2 != null) {
                for (i in 0 until container2.childCount) {
                    val view = container2.getChildAt(i)
                    if (!isAdded) return@post
                    view.findViewById<TextView>(R.id.time_value)?.layoutParams?.width = maxWidth
                    // setWidth fixes both the minimum and maximum width and asks for a new layout,
                    // which changing layoutParams.width alone does not do.
                    view.findViewById<TextView>(R.id.time_value)?.setWidth(maxWidth)

                }
            }
        }
    }


    /**
     * Removing the earlier listener first means that bindHeaderActions and onResume, which both
     * call this, leave only one listener from this fragment registered.
     */
    fun registerTimeListener() {
        PrayerTimer.removeListener(timeListener)
        timeListener = object : PrayerTimesListener {
            // Every second the clock panel is copied again from PrayerTimer.
            override fun onSecondTick() {
                AppLog.log(logTag, "onSecondTick() called")
                updateClock()
            }

            override fun onMinuteTick() {
                AppLog.log(logTag, "onMinuteTick() called ${masjidMarkers.size}")
                val handler = Handler()

                // Marker icons are refreshed 1 s after the minute tick. Every marker is redrawn,
                // so one whose countdown ended (firstIndex null) loses its old label.
                handler.postDelayed({
                    // The delayed block can run after the fragment has left; it stops then, so
                    // marker work does not run on a detached fragment.
                    if (!isAdded) return@postDelayed
                    updateMinuteToIqamaToArrayList()
                    masjidMarkers.forEach { marker ->
                        (marker.tag as Masjid).let {
                            if (it.firstIndex != null) {
                                AppLog.log(
                                    logTag,
                                    "onMinuteTick() called ${masjidMarkers.size} ${it.firstIndex}"
                                )
                            }
                            updateMarkerIcon(marker)
                        }

                    }
                }, 1000)

            }

            // At midnight the home screen is replaced by a fresh HomeFragment, so its dates and
            // prayer rows are built again; this happens only while the fragment is attached, and
            // any failure is printed.
            override fun onMidnight0000() {
                AppLog.log(logTag, "onMidnight0000() called")
                try {
                    if (isAdded) {
                        (activity as MainActivity).navigateToFragment(
                            HomeFragment()
                        )

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        PrayerTimer.addListener(timeListener!!)
    }

    /**
     * Shows the saved area name, reloads the area list from assets and binds a fresh adapter and
     * listener; this runs from both onViewCreated and onResume.
     */
    fun setupAreaSpinner() {
        (findCachedView(R.id.txt_area_name) as TextView).text =
            getPrefs().getSelectedLocation()?.second
        AppLog.log(logTag, "setOffsetAreaSpinner() called")
        // The same list goes to both the adapter and the listener, and the listener maps spinner
        // position p to list index p - 1.
        var locationList = AssetLoader.loadFromAssets(requireActivity())


        (findCachedView(R.id.spn_offset_area_name) as Spinner).onItemSelectedListener = null
        (findCachedView(R.id.spn_offset_area_name) as Spinner).adapter =
            AreaSpinnerAdapter(locationList)
        (findCachedView(R.id.spn_offset_area_name) as Spinner).onItemSelectedListener =
            AreaSpinnerListener(locationList, this)
        // A tap anywhere in the container opens the spinner's dropdown through performClick.
        findCachedView(R.id.fl_main_spinner_container)!!.setOnClickListener {
            (findCachedView(R.id.spn_offset_area_name) as Spinner).performClick()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        AppLog.log(
            logTag,
            "onCreate() called sadasdasd  with: savedInstanceState = $savedInstanceState"
        )
        super.onCreate(savedInstanceState)
        // The host activity must be a MainActivity; its masjidList seeds the special prayers so
        // they can be drawn before the network request returns.
        prayerTimes.clear()
        prayerTimes.addAll((activity as MainActivity).masjidList)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        Log.d(
            logTag,
            " jhjhjhjhjhj onCreateView() called with: inflater = $inflater, container = $container, savedInstanceState = $savedInstanceState"
        )
        AppLog.log(
            logTag,
            "onCreateView() called sadasdasd  with: inflater = $inflater, container = $container, savedInstanceState = $savedInstanceState"
        )
        // If inflation throws, an empty Space is returned in place of the home layout.
        return try {
            inflater.inflate(R.layout.fragment_home, container, false)
        } catch (e: Exception) {
            e.printStackTrace()
            Space(activity)
        }
    }

    override fun onPause() {
        AppLog.log(logTag, "onPause() sadasdasd    called")
        super.onPause()
        // Detaches the tick listener while the fragment is paused; onResume registers a new one.
        PrayerTimer.removeListener(timeListener)
    }


    override fun onResume() {
        AppLog.log(logTag, "onResume()  sadasdasd   called")
        super.onResume()
        bindHeaderActions()
        setupAreaSpinner()
        registerTimeListener()
        // Marker icons are refreshed at once, the same way onMinuteTick does it, instead of
        // waiting for the next minute tick.
        updateMinuteToIqamaToArrayList()
        masjidMarkers.forEach { marker ->
            (marker.tag as Masjid).let {
                if (it.firstIndex != null) {
                    AppLog.log(
                        logTag,
                        "onMinuteTick() called ${masjidMarkers.size} ${it.firstIndex}"
                    )
                }
                updateMarkerIcon(marker)
            }
        }
    }

    override fun onStart() {
        AppLog.log(logTag, "onStart()  sadasdasd   called")
        try {
            // Widgets are refreshed before the fragment starts; a failure is printed and start
            // goes on.
            WidgetHelper.updateAllWidgets()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onStart()
    }


    /**
     * The order is bottom-menu listeners, then special prayers (cached first, then fetched), then
     * prayer rows and dates, then the area spinner, then the poster check; after that, a tap on
     * the menu container shows the bottom walkthrough unless it started less than 2 s ago.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLog.log(
            logTag,
            "onViewCreated() called sadasdasd   with: view = $view, savedInstanceState = $savedInstanceState"
        )
        super.onViewCreated(view, savedInstanceState)
        setBottomMenuListeners()
        loadSpecialPrayers()

        setupPrayerTimeRows()
        setupAreaSpinner()

        loadPoster()
        findCachedView(R.id.homeBottomMenuCL)!!.setOnClickListener {
            if (!bottomMenuShowing) {
                showBottomMenu()
            }
        }
    }

    /**
     * Both buttons close the poster and this dialog and store the poster's image name under a
     * different key; loadPoster skips any poster whose image matches either stored value, so only
     * a new image is shown again.
     */
    private fun showPosterDialog(dialog: AlertDialog, imgUrl: String, view: View) {
        val alertLayout = layoutInflater.inflate(R.layout.poster_alert_close_layout, null, false)
        val adPoster = AlertDialog.Builder(requireActivity())
            .setView(alertLayout)
            .setCancelable(false)
            .show()

        adPoster.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertLayout.findViewById<Button>(R.id.btn_remind_me_later).setOnClickListener {
            dialog.dismiss()
            adPoster.dismiss()
            getEditor().putString("REMIND_LATER_clicked_poster_image_url", imgUrl).apply()
        }
        alertLayout.findViewById<Button>(R.id.btn_no_thanks).setOnClickListener {
            dialog.dismiss()
            adPoster.dismiss()
            getEditor().putString("NO_THANKS_clicked_poster_image_url", imgUrl).apply()
        }

    }

    /**
     * Fetches the poster data and, if status is "1" and the image was not dismissed before, builds
     * the dialog without showing it; PosterImageCallback shows it once the image load succeeds or
     * fails.
     */
    fun loadPoster() {
        try {
            lifecycleScope.launch {
                try {
                    val posterMap = AppApplication.restService.getPoster()

                    val poster = posterMap.getAsJsonObject("poster")
                    val status = poster["status"].asString
                    val imgUrl = poster["image"].asString
                    val url = poster["link"].asString

                    // Any other status, or an image matching a saved "no thanks" or "remind later"
                    // choice, ends here with no dialog.
                    if (status != "1"
                        || getPrefs().getString2("NO_THANKS_clicked_poster_image_url") == imgUrl
                        || getPrefs().getString2("REMIND_LATER_clicked_poster_image_url") == imgUrl
                    ){
                        return@launch
                    }

                    val alertLayout = layoutInflater.inflate(R.layout.poster_alert_layout, null, false)
                    val adPoster = AlertDialog.Builder(requireActivity())
                        .setView(alertLayout)
                        .setCancelable(false)
                        .create()

                    // The image address is built as baseUrl + "masaajid/image/" + the image name.
                    Picasso.get()
                        .load(AppApplication.baseUrl + "masaajid/image/" + imgUrl)
                        .into(
                            alertLayout.findViewById<ImageView>(R.id.imageView),
                            PosterImageCallback(adPoster, alertLayout)
                        )

                    adPoster.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    // The close icon does not close the poster directly; it opens the confirmation
                    // dialog.
                    alertLayout.findViewById<ImageView>(R.id.img_close).setOnClickListener {
                        showPosterDialog(adPoster, imgUrl, it)
                    }

                    var link: Uri? = null

                    try {
                        if (url.isNotBlank()) {
                            link = if (url.startsWith("http", true)) {
                                Uri.parse(url)
                            } else {
                                Uri.parse("http://" + url)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // A malformed link leaves the link button hidden.
                    }

                    alertLayout.findViewById<ImageView>(R.id.openLinkLL2).setOnClickListener {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, link)
                            startActivity(intent)
                        } catch (e: java.lang.Exception) {
                            reportException(e)
                        }
                    }
                    // The link button is shown only when a link was parsed.
                    alertLayout.findViewById<ImageView>(R.id.openLinkLL2).visibility =
                        if (link == null) View.GONE else View.VISIBLE
                } catch (e: java.lang.Exception) {
                    // Missing poster fields, network errors and a detached fragment reaching
                    // requireActivity all end up here and are reported.
                    reportException(e)
                }
            }


        } catch (e: Exception) {
            // This outer catch covers only launching the coroutine; errors inside it are handled
            // by the inner catch.
            reportException(e)
        }


    }

    /**
     * Sends one message holding an "offset" Int to a handler on the calling thread's looper, whose
     * callback prints the message data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val mHandler: Handler = Handler { msg ->
            println("hhhhhhh ${msg.data}")
            true
        }
        val bundle = Bundle()
        val offset = Random(1000L).nextInt()
        println("hhhhhhh $offset")
        bundle.putInt("offset", offset)

        mHandler.obtainMessage().also {
            it.data = bundle
            mHandler.sendMessage(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared after super so that lookups on the next view start fresh.
        clearViewCache()
    }
}
