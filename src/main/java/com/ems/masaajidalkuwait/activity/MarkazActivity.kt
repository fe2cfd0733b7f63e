/*
 * Shows the Markaz days and entries for one year, fetched from a server, with search,
 * pull-to-refresh, reminder alarms and a button that scrolls to the selected entry or today's
 * date. loadMarkaz sends the request on a coroutine, turns each MarkazDay into a header row
 * followed by one row per entry, and merges in alarm state saved in the local database. updateList
 * then refills markazList on the UI thread. markazList is the same list handed to the adapter and
 * to MarkazScheduler, so it is refilled in place and never reassigned. After each load the today
 * button is clicked from code, and the scroll listener fades that button out when the target is
 * reached and back in after manual scrolling.
 */
package com.ems.masaajidalkuwait.activity

import adan.alarm.MarkazScheduler
import adan.alarm.ConnectivityReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.FullscreenHelper
import app.adapter.MarkazAdapter
import api.ApiClient
import app.arabic.applyDigitFonts
import app.arabic.reportException
import app.arabic.setBoldFont
import app.arabic.onDone
import app.data.MarkazDay
import app.data.MarkazEntry
import app.debug.AppUtils
import app.debug.DateHeaderDecoration
import app.debug.PreferenceHelper
import app.debug.getBoolean2
import app.debug.getEditor
import app.debug.getPrefs
import app.resources.AppLog
import app.resources.ShowcaseTarget
import app.resources.WalkThroughOverlay
import app.resources.WalkThroughKeys.walkThroughTag
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.databse.AppDatabaseMarkazAlarm
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MarkazActivity : BaseActivity(), ConnectivityReceiver.ConnectivityListener {

    /**
     * One list row. A row whose markaz is null is the header for its day; a row with both values
     * set is an entry under that day. The player fields start as null.
     */
    data class MarkazViewData(
        val markazDate: MarkazDay?,
        val markaz: MarkazEntry?,
        var ytp: YouTubePlayerView? = null,
        var ytpf: YouTubePlayerView? = null
    )

    companion object {}

    override val screenName: String = "Markaz"
    private var snackbar: Snackbar? = null
    private var networkReceiver: ConnectivityReceiver? = null
    private var searchQuery: String? = null
    lateinit var markazAdapter: MarkazAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var todayFABButton: View
    /**
     * Row index that the last today-button scroll aimed at, or -1 before any scroll. The scroll
     * listener compares the first visible row with it to decide whether to hide the button.
     */
    var scrollTarget = -1
        private set

    val markazList = ArrayList<MarkazViewData>()
    /**
     * True while a scroll started by onTodayClick is running. It stops onScrolled from counting
     * distance and lets onScrollStateChanged act once the list goes idle.
     */
    var isScrolling = false
    /**
     * Absolute scroll distance in pixels added up from manual scrolling. It is reset only when a
     * programmatic scroll ends.
     */
    var scrollY = 0
    private val fadeAnimation = AlphaAnimation(1f, 0f).apply {
        interpolator = AccelerateInterpolator()
        duration = 1000
    }

    lateinit var fullscreenHelper: FullscreenHelper



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullscreenHelper = FullscreenHelper(this)
        registerNetworkReceiver()

        setContentView(R.layout.activity_markaz)

        todayFABButton = findViewById(R.id.todayFAB)

        findViewById<ImageView>(R.id.backButton).setOnClickListener { onBackClick(it) }
        findViewById<ImageView>(R.id.homeButton).setOnClickListener { onHomeClick(it) }
        findViewById<ImageView>(R.id.searchOpenButton).setOnClickListener { onSearchOpenClick(it) }
        findViewById<TextView>(R.id.searchCloseButton).setOnClickListener { onSearchCloseClick(it) }
        findViewById<ImageView>(R.id.searchClearButton).setOnClickListener { onSearchClearClick(it) }
        findViewById<EditText>(R.id.searchEditText).apply {
            onDone { loadMarkaz(text.toString(), true) }
        }

        findViewById<ImageView>(R.id.searchSubmitButton).setOnClickListener { onSearchSubmitClick(it) }

        findViewById<TextView>(R.id.yearName).apply {
            text = intent.getStringExtra("year.name")
            applyDigitFonts(this)
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(false)
            linearLayoutManager = LinearLayoutManager(this@MarkazActivity)
            layoutManager = linearLayoutManager
            // The first callback receives a minutes value and schedules reminders for the whole
            // list. Both intent extras must be present, or the !! operator throws.
            markazAdapter = MarkazAdapter(markazList, fragmentManager,
                { minutes ->
                    MarkazScheduler.schedule(
                        minutes, this@MarkazActivity, markazList,
                        intent.getStringExtra("year.name")!!,
                        intent.getStringExtra("markasRamdanId")!!
                    ) { adapter?.notifyDataSetChanged() }
                },
                { v1 ->
                    val walkTag = walkThroughTag + this::class.java.simpleName
                    // Inside this apply block, this is the RecyclerView, so the tag joins
                    // walkThroughTag with that class's simple name. The work is posted so v1 has
                    // been laid out before the overlay uses it. The overlay is offered only while
                    // the preference for the tag is false, and any failure is swallowed.
                    v1.post {
                        try {
                            AppLog.log("uiuiuiuiuiu", "onCreate() called with: v1 = $v1 ${v1.width} ${v1.height}")
                            if (!getPrefs().getBoolean2(walkTag)) {
                                WalkThroughOverlay.showIfFirstTime(
                                    this, this@MarkazActivity.findViewById(R.id.rootLL), this@MarkazActivity, walkTag,
                                    arrayListOf(
                                        ShowcaseTarget(this@MarkazActivity.findViewById<ImageView>(R.id.homeButton), " العودة إلى الصفحة الرئيسية"),
                                        ShowcaseTarget(this@MarkazActivity.findViewById<ImageView>(R.id.searchOpenButton), "اضغط واكتب اسم الشيخ أو العنوان للبحث عنه"),
                                        ShowcaseTarget(v1, "اضغط لضبط التنبيه")
                                    )
                                )
                            }
                        } catch (_: Exception) {
                        }
                    }
                },
                lifecycle,
                fullscreenHelper, this@MarkazActivity.findViewById(R.id.rootFL)
            )
            // The extra holds an entry's descriptionId, not a row index. onTodayClick searches for
            // that id and scrolls to the matching entry instead of to today.
            if (intent.getBooleanExtra("isFromNotification", false)) {
                markazAdapter.selectedPosition =
                    intent.getIntExtra("markasRamdanDescriptionId", -1)
            }
            adapter = markazAdapter
            addItemDecoration(DateHeaderDecoration(markazAdapter))
            addOnScrollListener(scrollListener)
        }

        // This single scroller is shared by every today click, and its targetPosition is
        // overwritten each time.
        val smoothScroller = MarkazSmoothScroller(findViewById<RecyclerView>(R.id.recyclerView).context)
        todayFABButton.setOnClickListener { onTodayClick(smoothScroller, it) }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener { onRefresh() }

        // The first load has no search text, so the full list is requested.
        loadMarkaz()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterNetworkReceiver()
        // This clears the callback set in onResume, so the application no longer reaches this
        // activity.
        AppApplication.setCallback(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onResume() {
        AppDatabaseMarkazAlarm.getDatabase(this).alarmDao.getAll().forEach {
        }
        super.onResume()
        // The callback clears the reminder state of the entry whose alarm was removed elsewhere.
        // It may arrive off the UI thread, so the work is posted there, where markazList is
        // replaced. It is cleared in onDestroy.
        AppApplication.setCallback { descriptionId ->
            runOnUiThread { markazList.forEach { item ->
                item.markaz?.apply {
                    // Every row with a matching id is reset to no reminder (both times set to -1),
                    // and the whole list is redrawn.
                    if (descriptionId == this.descriptionId) {
                        remindAtSelected=-1
                        remindAtSaved=-1
                        isReminderSet=false
                        findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
                    }
                }
            } }
        }
    }

    override fun onBackPressed() {
        // Fullscreen players are added to rootFL with the tag "YTFULL". Back removes them and
        // leaves fullscreen, and only closes the screen when no such view exists.
        findViewById<FrameLayout>(R.id.rootFL).let { rootView ->
            val fullscreenViews = rootView.children.filter { it.tag == "YTFULL" }.toList()

            if (fullscreenViews.isNotEmpty()) {
                fullscreenViews.forEach { rootView.removeView(it) }
                fullscreenHelper.exitFullscreen()
            } else {
                super.onBackPressed()
            }
        }
    }


    override fun showNoInternetSnackbar() {
        try {
            // The snackbar is indefinite, so it stays until dismissSnackbar is called. Each call
            // creates a new snackbar and overwrites the field, so only the latest one can be
            // dismissed.
            snackbar = Snackbar.make(
                findViewById(android.R.id.content),
                getString(R.string.no_internet),
                Snackbar.LENGTH_INDEFINITE
            ).apply {
                val tv = view.findViewById<TextView>(R.id.snackbar_text)
                tv.setTextColor(Color.WHITE)
                tv.setBoldFont()
            }
            snackbar?.show()

        } catch (ex: Exception) {
            reportException(ex)
        }
    }

    override fun dismissSnackbar() {
        try {
            snackbar?.dismiss()
        } catch (ex: Exception) {
            reportException(ex)
        }
    }

    /**
     * A null search is sent as an empty string, which requests the unfiltered list. isSearching
     * only chooses the empty-list message. The progress dialog is skipped while the swipe spinner
     * is already showing, so only one indicator is visible, and both are cleared in updateList or
     * in the catch block.
     */
    fun loadMarkaz(search: String? = null, isSearching: Boolean = false) {
        searchQuery = search
        if (!findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
            progressDialog.show()
        }

        // The network call, parsing and database reads run off the main thread. Every view change
        // goes back through runOnUiThread.
        GlobalScope.launch {
            try {
                val gson = Gson()
                val requestBody = JsonObject().apply {
                    addProperty("markas_ramdan_id", intent.getStringExtra("markasRamdanId"))
                    addProperty("search", search?.trim() ?: "")
                }

                val apiClient: ApiClient = AppApplication.restService
                val jsonObject = apiClient.getMarkazDetails(requestBody)

                // The TypeToken keeps the generic element type, which Gson needs to build
                // MarkazDay objects rather than plain maps.
                val markasRamdanDetails = gson.fromJson<ArrayList<MarkazDay>>(
                    jsonObject.get("markas_ramdan_details").asJsonArray,
                    object : TypeToken<ArrayList<MarkazDay>>() {}.type
                )

                val last_markas_ramdan_data =
                    PreferenceHelper.getPrefString(
                        this@MarkazActivity,
                        "last_markas_ramdan_data"
                    )
                // Example: two days, the first with three entries and the second with none, give
                // five rows: header, three entries, header.
                val rows = ArrayList<MarkazViewData>()

                for (markazDay in markasRamdanDetails) {
                    rows.add(MarkazViewData(markazDay, null))
                    markazDay.markazList?.forEach { markaz ->
                        rows.add(MarkazViewData(markazDay, markaz))
                        val db = AppDatabaseMarkazAlarm.getDatabase(this@MarkazActivity)
                         // The saved alarm is looked up by descriptionId, using -1 when the entry
                         // is null. The saved times are copied only when that alarm has its
                         // reminder set. Otherwise only isReminderSet becomes false, and the times
                         // keep the values from the server.
                         val  savedAlarm = db.alarmDao.getById(markaz?.descriptionId ?: -1)
                            savedAlarm?.let {
                                markaz?.isReminderSet = it.isReminderSet
                                if (markaz?.isReminderSet ?: false) {
                                    markaz?.remindAtSaved = it.remindAtSaved
                                    markaz?.remindAtSelected = markaz?.remindAtSaved ?: -1
                                }
                            }
                        // The stored preference is read as an int, and a non-numeric value becomes
                        // -1. When an entry with that id is in the response, a flag keyed with the
                        // stored string is set to true.
                        if (markaz != null && markaz.descriptionId == (last_markas_ramdan_data.toIntOrNull() ?: -1)) {
                            getEditor().putBoolean("last_markas_ramdan_data_listed" + last_markas_ramdan_data, true).apply()
                        }
                    }
                }

                // The rows are built completely off the UI thread and then swapped in on it, so
                // the adapter never sees a half-built list.
                runOnUiThread { updateList(rows, isSearching) }

            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread {
                    progressDialog.dismiss()
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }
            }
        }
    }

    private fun updateList(list: ArrayList<MarkazViewData>, isSearching: Boolean) {
        try {
            // The list is cleared and refilled instead of replaced, because the adapter and the
            // scheduler callbacks hold this same ArrayList.
            markazList.clear()
            markazList.addAll(list)
            findViewById<TextView>(R.id.noSearchresult).apply {
                visibility = if (markazList.isEmpty()) View.VISIBLE else View.GONE
                text = if (isSearching) getString(R.string.noMarkazInSearch) else getString(R.string.noMarkazInMainList)
            }

            findViewById<RecyclerView>(R.id.recyclerView).apply {
                adapter?.notifyDataSetChanged()
                // Posted so the click runs after the data change is applied. It reuses
                // onTodayClick to jump to the selected entry or to today.
                post {
                    try {
                        todayFABButton.performClick()
                    } catch (_: Exception) {
                    }
                }
            }

            progressDialog.dismiss()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun registerNetworkReceiver() {
        try {
            networkReceiver = ConnectivityReceiver().apply {
                addListener(this@MarkazActivity)
            }
            // The receiver listens for the connectivity-change broadcast action. A registration
            // error is reported, not thrown.
            val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            registerReceiver(networkReceiver, filter)
        } catch (ex: Exception) {
            reportException(ex)
        }
    }

    fun unregisterNetworkReceiver() {
        try {
            networkReceiver?.removeListener(this)
            // unregisterReceiver throws when the receiver is not registered; that error is caught
            // and reported.
            unregisterReceiver(networkReceiver)
        } catch (ex: Exception) {
            reportException(ex)
        }
    }

    /**
     * Returns the first row whose day date, parsed as dd/MM/yyyy, has today's year, month and day.
     * Because a day's header comes before its entries, a match is that day's header. An empty list
     * or no match gives -1.
     */
    fun findTodayPosition(): Int {
        val lastIndex = markazList.size - 1
        if (lastIndex >= 0) {
            for (i in 0..lastIndex) {
                val date = markazList[i]
                val dateViewedCal = Calendar.getInstance().apply {
                    timeInMillis = SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH).parse(date.markazDate?.date).time
                }
                val todayCal = Calendar.getInstance()
                if (todayCal.get(Calendar.YEAR) == dateViewedCal.get(Calendar.YEAR)
                    && todayCal.get(Calendar.MONTH) == dateViewedCal.get(Calendar.MONTH)
                    && todayCal.get(Calendar.DAY_OF_MONTH) == dateViewedCal.get(Calendar.DAY_OF_MONTH)
                ) {
                    return i
                }
                if (i == lastIndex) {
                    return -1
                }
            }
        }
        return -1
    }

    /**
     * Any exception from starting the scroll is swallowed.
     */
    private fun scrollToPosition(smoothScroller: MarkazSmoothScroller, position: Int) {
        try {
            smoothScroller.targetPosition = position
            linearLayoutManager.startSmoothScroll(smoothScroller)
        } catch (_: Exception) {

        }
    }

    private var scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
                // This runs only when a programmatic scroll has just gone idle. The 2-pixel nudge
                // is applied with this listener detached, so it is neither counted in scrollY nor
                // seen again here.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrolling) {
                    recyclerView.removeOnScrollListener(this)
                    recyclerView.scrollBy(0, 2)
                    recyclerView.addOnScrollListener(this)
                    // If the first visible row is the target, the button fades out and is then
                    // hidden. Otherwise it fades back in, so the user can retry.
                    if (linearLayoutManager.findFirstVisibleItemPosition() == scrollTarget) {
                        todayFABButton.alpha = 1f
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            todayFABButton.animate()
                                .alpha(0f)
                                .setDuration(500)
                                .setInterpolator(AccelerateInterpolator())
                                .withEndAction { todayFABButton.visibility = View.GONE }
                                .start()
                        } else {
                            // Before Jelly Bean there is no withEndAction, so the button is hidden
                            // at once.
                            todayFABButton.visibility = View.GONE
                        }
                    } else {
                        if (todayFABButton.visibility != View.VISIBLE) {
                            todayFABButton.alpha = 0f
                            todayFABButton.visibility = View.VISIBLE
                            todayFABButton.animate()
                                .alpha(1f)
                                .setDuration(500)
                                .setInterpolator(AccelerateInterpolator())
                                .start()
                        }
                    }
                    isScrolling = false
                    scrollY = 0
                }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only manual scrolling counts. Example: scroll events with dy values 4, -5 and 3 add
            // up to 12, which is above 10, so the button fades in.
            if (!isScrolling) {
                scrollY += Math.abs(dy)
                if (scrollY > 10) {
                    if (todayFABButton.visibility != View.VISIBLE) {
                        todayFABButton.alpha = 0f
                        todayFABButton.visibility = View.VISIBLE
                        todayFABButton.animate()
                            .alpha(1f)
                            .setDuration(500)
                            .setInterpolator(AccelerateInterpolator())
                            .start()
                    }
                }
            }
        }
    }

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    private fun onTodayClick(smoothScroller: MarkazSmoothScroller, v: View) {
        // The target is the entry whose descriptionId equals the adapter's selectedPosition when
        // that is set, and today's row otherwise. -1, including a selected id that is not found,
        // does nothing.
        val selectedPosition: Int
        if (markazAdapter.selectedPosition != null) {
            selectedPosition = markazList.indexOfFirst { it.markaz?.descriptionId == markazAdapter.selectedPosition }
        } else {
            selectedPosition = findTodayPosition()
        }
        if (selectedPosition != -1) {
            val firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
            // A target more than 12 rows away is first reached by an instant jump to 6 rows short
            // of it, and the rest is smooth-scrolled. Example: first visible row 2 and target 40
            // jump to row 34, then smooth-scroll to 40. The gap of more than 12 rows keeps both
            // target-6 and target+6 inside the list.
            if (abs(firstVisiblePosition - selectedPosition) > 12) {
                scrollTarget = selectedPosition
                isScrolling = true
                scrollTarget = selectedPosition
                // Jump close to the target first, then smooth-scroll the remaining distance
                if (firstVisiblePosition < selectedPosition) {
                    linearLayoutManager.scrollToPositionWithOffset(selectedPosition - 6, 0)
                } else {
                    linearLayoutManager.scrollToPositionWithOffset(selectedPosition + 6, 0)
                }
                // Posted so the jump is laid out before the smooth scroll measures its distance.
                findViewById<RecyclerView>(R.id.recyclerView).post {
                    scrollToPosition(smoothScroller, selectedPosition)
                }
            } else {
                scrollTarget = selectedPosition
                smoothScroller.targetPosition = selectedPosition
                isScrolling = true
                linearLayoutManager.startSmoothScroll(smoothScroller)
            }
        }
    }

    private fun onHomeClick(v: View) {
        // Clearing the task leaves MainActivity as the only activity.
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    private fun onSearchOpenClick(v: View) {
        findViewById<LinearLayout>(R.id.searchBox).apply {
            if (visibility == View.GONE) {
                // The space is hidden while the search box is visible, and onSearchCloseClick
                // restores it.
                this@MarkazActivity.findViewById<Space>(R.id.spaceAboveList).visibility = View.GONE
                visibility = View.VISIBLE
            }
        }
    }

    private fun onSearchCloseClick(v: View) {
        findViewById<Space>(R.id.spaceAboveList).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.searchBox).visibility = View.GONE
        // The field keeps its text, but the full list is reloaded.
        loadMarkaz()
    }

    private fun onSearchClearClick(v: View) {
        findViewById<EditText>(R.id.searchEditText).setText("")
        // The search box stays open while the unfiltered list is reloaded.
        loadMarkaz()
    }

    private fun onSearchSubmitClick(v: View) {
        findViewById<EditText>(R.id.searchEditText).apply {
            // Blank input is ignored. The untrimmed text is passed on, and loadMarkaz trims it.
            if (!text.toString().trim().isBlank()) {
                AppUtils.hideKeyboard(this@MarkazActivity)
                loadMarkaz(text.toString(), true)
            }
        }
    }

    private fun onRefresh() {
        // Pull-to-refresh reloads without the search text, even while search results are shown.
        loadMarkaz()
    }
}
