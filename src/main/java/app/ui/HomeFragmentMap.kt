/*
 * Base fragment for a home screen that shows nearby masjids on a Google map, built on
 * LocationBaseFragment and LocationHelper location callbacks. Each location fix moves a custom
 * position dot and passes a small-change filter. A fix that passes may trigger a REST fetch once
 * the user has moved more than 100 m from the last request point. Fetch results become ArrayList
 * masjids and tagged markers whose icons can carry an iqama countdown. The camera runs in one of
 * three modes (a north-up fit, a north-up follow, or a bearing-rotated follow), coordinated
 * through shared boolean flags and GoogleMap.CancelableCallback completions. The lifecycle seeds
 * everything in onViewCreated, while the map itself arrives later through getMapAsync, so code
 * here must tolerate a null map.
 */
package app.ui

import adan.alarm.LocationHelper
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.util.LruCache
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import app.arabic.findLastPassedIndex
import app.arabic.defaultMapLatitude
import app.arabic.defaultMapLongitude
import app.arabic.defaultMapZoom
import app.arabic.ltrEmbedStart
import app.arabic.popDirectional
import app.arabic.getTodayPrayerTimes
import app.arabic.reportException
import app.data.Masjid
import app.debug.AppUtils
import app.debug.PreferenceHelper
import app.debug.getEditor
import app.debug.getPrefs
import app.resources.AppLog
import app.views.ViewToBitmap
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.DetailsActivityNew
import com.ems.masaajidalkuwait.application.AppApplication
import com.ems.masaajidalkuwait.views.MySupportMapFragment
import com.ems.masaajidalkuwait.widgets_2022_april_30.WidgetHelper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.absoluteValue

abstract class HomeFragmentMap : LocationBaseFragment(), LocationHelper.LocationListener {
    /**
     * Last fix that passed the small-movement filter in onLocationChanged; later fixes within 1 m
     * and 1 degree of it are ignored for camera and fetch purposes.
     */
    private var lastAcceptedLocation: Location? = null
    private var currentBearing: Float = 0F
    private var masjidListFragment: MasjidListFragment? = null

    /**
     * Set in onViewCreated so the first follow animation runs even if the position is off screen;
     * the follow methods clear it after one successful animation.
     */
    private var isCameraPending = false
    private var lastLocationUpdateTime: Long = 0
    private var map: GoogleMap? = null
    private var mapFragment: MySupportMapFragment? = null
    private var lastBearingAccuracy: Float? = null
    private var lastBearing = 0F
    /**
     * Location used for the last masjid request that has not failed; fetchMasjids compares new
     * fixes against it to enforce the 100 m refetch distance.
     */
    var lastApiLocation: Location? = null
    private var isNetworkPending = false
    private var isViewInitialized = false
    /**
     * Set after each fetch so that onCameraAnimationDone retries showAlertDialog once a camera
     * animation ends; cleared only when a dialog is actually shown.
     */
    var isAlertPending: Boolean = false
    var alertMessage: String = ""
    /**
     * While true, every zoom method returns at once; zoomNorthFixContainMasjidsAndMyLocation
     * schedules it back to false after 5 seconds, and the fetch fit callbacks also clear it.
     */
    var isCameraAnimationBlocked: Boolean = false
    /**
     * True while a user-started or default-view animation is running; refreshCameraFromLocation
     * and the post-fetch fit skip camera work while it is set.
     */
    var isUserMovedCamera: Boolean = false
    /**
     * True until the first fetch that changes the masjid list, so that first result always
     * triggers a fit of markers plus position.
     */
    var isInitialFit: Boolean = true
    /**
     * Bearing mode: the camera follows the position and rotates to the travel bearing; only the
     * locate button, zoomOnMyLocationClickBearing and the north-fix methods change it.
     */
    var isBearingEnabled: Boolean = false
        private set
    /**
     * North-up follow mode, switched on by camera moves that occur after an animation finished and
     * switched off by the north-fix methods.
     */
    var isFollowCurrentLocation: Boolean = false
        private set
    private var isAnimatingCamera: Boolean = false
    /**
     * Set by onCameraAnimationDone and cleared before each animation, so only camera moves that
     * happen after an animation finished (typically user gestures) count in the move listener.
     */
    private var isCameraMoving: Boolean = false
    /**
     * Raised together with follow mode by the move listener; when set, the locate button keeps
     * north-up instead of entering bearing mode, and each zoom method clears it.
     */
    private var isFollowPending: Boolean = false
    /**
     * Custom current-position dot, created once by updateMyLocationMarker and moved on later
     * fixes.
     */
    private var myLocationMarker: com.google.android.gms.maps.model.Marker? = null
    /**
     * LruCache counts each entry as 1 unless sizeOf is overridden, so this bound is a number of
     * entries; only plain drawable descriptors are stored in it.
     */
    private val bitmapCache = LruCache<Int, BitmapDescriptor>((Runtime.getRuntime().maxMemory() / 2).coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
    /**
     * Masjids from the latest changed fetch, kept sorted by masaajidId; also passed to
     * MasjidListFragment.
     */
    val masjids = ArrayList<Masjid>()
    /**
     * Markers currently on the map, each tagged with its Masjid so clicks and icon refreshes can
     * reach the record.
     */
    val masjidMarkers = ArrayList<Marker>()

    /**
     * Today's prayer times, read once when the fragment object is constructed;
     * calculateIqamaMinutes indexes into this list, and an empty list yields no countdowns.
     */
    private val prayerTimes: List<Calendar> = getTodayPrayerTimes() ?: emptyList()

    private val logTag = "HomeFragmentMap"

    /**
     * Default completion for camera animations; finishing and cancelling are treated alike, so the
     * animating flag is always released and a pending alert can be shown.
     */
    private val resetCallback = object : GoogleMap.CancelableCallback {
        override fun onFinish() = onCameraAnimationDone()
        override fun onCancel() = onCameraAnimationDone()
    }

    /**
     * Wires the four top-bar controls; it must run after the view exists because every lookup goes
     * through requireView.
     */
    fun setupClickListeners() {
        requireView().findViewById<ImageView>(R.id.masjidListButton).setOnClickListener { it ->
            try {
                // A new list fragment is built on each tap and receives the current masjids as a
                // parcelable list under the key "DATA".
                masjidListFragment = MasjidListFragment()
                val bundle = Bundle()
                bundle.putParcelableArrayList("DATA", masjids)
                masjidListFragment?.arguments = bundle
                callbacks?.showFragment(masjidListFragment!!)
            } catch (e: Exception) {
                reportException(e)
                e.printStackTrace()
            }
        }

        requireView().findViewById<ImageView>(R.id.locateButton).setOnClickListener {
            // Marks the camera as user-driven so location updates and the post-fetch fit leave it
            // alone until this animation's callback clears the flag.
            isUserMovedCamera = true
            map?.stopAnimation()
            AppLog.log(
                logTag,
                "setClickListeners1: isFollowCurrentLocation $isFollowCurrentLocation ${isFollowPending}"
            )
            AppLog.log(logTag, "fffffffffffff 2 $isCameraMoving")
            // Toggle rule: bearing mode always turns off on a tap; it turns on only when no follow
            // is pending, so after a drag the first tap gives a north-up fit rather than bearing
            // mode.
            if (isBearingEnabled) {
                isBearingEnabled = !isBearingEnabled
            } else {
                if (!isFollowPending) {
                    isBearingEnabled = !isBearingEnabled
                }
            }
            isFollowPending = false
            // Unlike resetCallback, this callback also releases isUserMovedCamera, which hands
            // camera control back to location updates once the user's animation ends or is
            // interrupted.
            val userCallback = object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    isUserMovedCamera = false
                    onCameraAnimationDone()
                }

                override fun onCancel() {
                    isUserMovedCamera = false
                    onCameraAnimationDone()
                }
            }
            if (isBearingEnabled) {
                zoomOnMyLocationClickBearing(userCallback)
            } else {
                AppLog.log(
                    logTag,
                    "zzzzzz zoomNorthFixContainMasjidsAndMyLocation 338"
                )
                zoomNorthFixContainMasjidsAndMyLocation(userCallback)
            }
        }



        // Tapping the compass behaves exactly like the locate button, so in bearing mode it
        // returns the map to north-up.
        requireView().findViewById<ImageView>(R.id.compass).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.locateButton)
                .performClick()
        }

        requireView().findViewById<FrameLayout>(R.id.allMasjidContainer).setOnClickListener {
            callbacks?.showFragment(AllMasjidMapFragment())
        }

    }

    private fun dismissDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    /**
     * Sizes the all-masjid container to match the list button, then picks the button image from a
     * server-supplied status; the sizing is wrapped separately, so a failed lookup there does not
     * block the image change.
     */
    private fun updateAllMasjidButton(allmasjidStatus: String) {
        try {
            if (isAdded) {
                AppLog.log(
                    "hhhhhhhhhtttttttttt",
                    "${requireView().findViewById<ImageView>(R.id.masjidListButton).height} ${
                        requireView().findViewById<FrameLayout>(R.id.allMasjidContainer).height
                    }"
                )
                requireView().findViewById<FrameLayout>(R.id.allMasjidContainer).layoutParams.height =
                    requireView().findViewById<ImageView>(R.id.masjidListButton).height
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val drawables = arrayOf(
            R.drawable.all_masjid_button_default,
            R.drawable.all_masjid_button_eid_trans,
            R.drawable.all_masjid_button_rain,
            R.drawable.all_masjid_button_lunar,
            R.drawable.all_masjid_button_solar
        )
        // A missing or non-numeric status becomes 1 and maps to index 0, the default image; the
        // status must be in 1 to 5 to land inside the five-entry array, for example "3" selects
        // the rain image at index 2.
        val index = (allmasjidStatus.toIntOrNull() ?: 1) - 1
        val imageResId = drawables[index]
        view?.findViewById<ImageView>(R.id.allMasjidButton)?.setImageResource(imageResId)
        // This runs after the button's next layout pass. showTopBarWalkThroughOnce guards
        // showTopBarWalkThrough against running more than once.
        view?.findViewById<ImageView>(R.id.allMasjidButton)?.post {
            showTopBarWalkThroughOnce()
        }
    }

    /**
     * Shows the subclass walkthrough once per fragment instance, after the top bar has its final
     * images.
     */
    private fun showTopBarWalkThroughOnce() {
        try {
            // The flag is set only after showTopBarWalkThrough returns, so a call that throws can be
            // retried on a later post.
            if (isViewInitialized) return
            val rootView = requireView()
            showTopBarWalkThrough(rootView)
            isViewInitialized = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Supplied by the concrete subclass; it is called with the fragment root view after the
     * all-masjid button has been laid out.
     */
    abstract fun showTopBarWalkThrough(rootView: View)


    /**
     * Called from the 5-second delayed handler so a blocked camera cannot stay blocked.
     */
    private fun resetCameraBlock() {
        isCameraAnimationBlocked = false
    }

    /**
     * Gives the map card 65% of the screen height and configures the map once it is ready; for
     * example, a 2000 px tall display gives a 1300 px card.
     */
    private fun sizeMapFragment() {
        if (isAdded) {
            try {
                // measure activity height
                val displayMetrics = DisplayMetrics()
                requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

                val height = (displayMetrics.heightPixels * 0.65).toInt()
                requireView().findViewById<CardView>(R.id.mapCard).layoutParams.height = height
                val mapFragment: MySupportMapFragment =
                    (childFragmentManager.findFragmentById(R.id.map) as MySupportMapFragment)

                // Stops the enclosing NestedScrollView from taking touches that begin on the map,
                // so drag and pinch gestures reach the map rather than scrolling the page.
                mapFragment.setTouchListener(object : MySupportMapFragment.TouchListener {
                    override fun onTouch() {
                        AppLog.log(logTag, "onTouch() called")
                        requireView().findViewById<NestedScrollView>(R.id.mapScrollView)
                            .requestDisallowInterceptTouchEvent(true)
                    }
                })
                // Everything in this block waits for the asynchronous map, which is the first time
                // the map field becomes non-null; earlier zoom calls simply did nothing.
                mapFragment.getMapAsync {
                    this.mapFragment = mapFragment
                    map = it
                    // The nearest masjids may have come before the map was ready.
                    if (masjidMarkers.isEmpty()) addMasjidMarkers()

                    // With no location2 known, the camera shows the default overview. With a
                    // location but no masjids, it waits 2 seconds, and if the list is still empty
                    // and the zoom is below 10, it centres on the user instead.
                    if (isAdded && this.location2 == null) {
                        zoomContainWholeKuwait()
                    } else if (masjids.isEmpty()) {
                        Handler().postDelayed({
                            if (masjids.isEmpty()) {
                                val zoom = map?.cameraPosition?.zoom ?: 0f
                                if (zoom < 10)
                                    zoomNorthFixMyLocationFirst()
                            }
                        }, 2000)
                    }

                    // The 75 dp top padding keeps the camera's centre and fitted bounds clear of
                    // the controls drawn over the top of the map.
                    map?.setPadding(0, AppUtils.dpToPx(75), 0, 0)

                    map?.uiSettings?.isMyLocationButtonEnabled = false
                    map?.uiSettings?.isCompassEnabled = false

                    // Returning true consumes the click, so the map does not centre on the marker
                    // or open its info window; only markers tagged with a Masjid open the details
                    // screen, so the position dot does nothing.
                    map?.setOnMarkerClickListener { marker ->
                        val masjid = marker.tag
                        if (masjid != null && masjid is Masjid) {
                            AppLog.log(
                                logTag,
                                "sdasdasdasdasdcxc called with: marker = $marker"
                            )
                            DetailsActivityNew.startForMasjidRecord(
                                requireActivity(),
                                masjid
                            )
                        }
                        true
                    }

                    clearPendingState()

                    // On every camera move the compass icon is counter-rotated to show north and
                    // is visible only in bearing mode.
                    map?.setOnCameraMoveListener {
                        AppLog.log(logTag, "setOnCameraMoveListener called")
                        AppLog.log(logTag, "fffffffffffff $isCameraMoving")
                        val bearing = map?.cameraPosition?.bearing ?: 0f
                        requireView().findViewById<ImageView>(R.id.compass)
                            .apply {
                                rotation = (bearing) * -1
                            }
                        requireView().findViewById<ImageView>(R.id.compass)
                            .apply {
                                visibility = if (isBearingEnabled) View.VISIBLE else View.GONE
                            }
                        // Moves seen after an animation completed switch on north-up follow and
                        // mark a follow as pending, which changes what the next locate-button tap
                        // does.
                        if (isCameraMoving) {
                            isFollowCurrentLocation = true
                            isFollowPending = true
                        }
                    }

                    map?.isMyLocationEnabled
                }
            } catch (e: Exception) {
                reportException(e)
            }
        }
    }

    /**
     * Entry point for location fixes: the position dot moves on every fix, then small changes are
     * dropped before fetching and camera work.
     */
    override fun onLocationChanged(location: Location) {
        val now = System.currentTimeMillis()
        // The timestamp is refreshed at most once a minute, when the stored one is older than a
        // minute.
        if (now - lastLocationUpdateTime > TimeUnit.MINUTES.toMillis(1)) {
            lastLocationUpdateTime = now
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) AppLog.log(
            "fffffff",
            " ffff hasBearing ${location.hasBearing()}  "
                    + "${location.bearing}  hasBearingAccuracy ${location.hasBearingAccuracy()} "
                    + "${location.bearingAccuracyDegrees}  "
        )
        // Is the current location marker in the visible region?
        val loc = myLocationMarker?.position
        if (loc != null) {
            map?.projection?.visibleRegion?.latLngBounds?.contains(loc)
        }
        // The raw fix bearing is stored before filtering, so even ignored fixes update it.
        currentBearing = location.bearing
        updateMyLocationMarker()

        // ignore tiny location and bearing changes
        val last = lastAcceptedLocation
        if (last != null) {
            val distance = last.distanceTo(location)
            // Example: a fix 0.8 m from the last accepted one with bearing 45.5 against 45.0 is
            // ignored; a move of 1.2 m, or a bearing change of 1 degree or more, is accepted.
            if (distance <= 1f && abs(location.bearing - (lastAcceptedLocation?.bearing ?: 0f)) < 1f) {
                AppLog.log(logTag, "onLocationUpdated called return ")
                return
            }
        }
        lastAcceptedLocation = location  // remember this fix


        clearPendingState()

        AppLog.log(
            logTag,
            "onLocationUpdated() called with: location = $location isBearingEnabled $isBearingEnabled isFollowCurrentLocation $isFollowCurrentLocation"
        )
        // fetchMasjids applies its own 100 m gate, so most accepted fixes do not cause a network
        // request.
        fetchMasjids()

        // Follows the user in whichever camera mode is active, unless the user is driving the
        // camera.
        refreshCameraFromLocation()

        // After the first fit, a zoomed-out north-up camera (zoom below 10) is refitted around the
        // masjids and the user whenever a fix is accepted.
        if (!isInitialFit && !isUserMovedCamera) {
            val zoom = map?.cameraPosition?.zoom ?: 0f
            if (zoom < 10 && masjids.isNotEmpty() && isBearingEnabled == false) {
                AppLog.log(
                    logTag,
                    "zzzzzz zoomNorthFixContainMasjidsAndMyLocation 114"
                )
                zoomNorthFixContainMasjidsAndMyLocation(null, false)
            }
        }

    }


    /**
     * Limits the server message dialog to one showing per period with an empty masjid list; a
     * non-empty list resets it for the next empty result.
     */
    private var isAlertShown = false            // already displayed?
    /**
     * Shows the server message only when no masjids are loaded or drawn, no camera animation is
     * running, and the message is not blank; a skipped call leaves isAlertPending set so
     * onCameraAnimationDone can retry.
     */
    fun showAlertDialog() {
        try {


            // all the early-exit conditions in one place
            if (masjids.isNotEmpty()) {
                // data already loaded, reset for future data sets
                isAlertShown = false
                return
            }

            if (isAlertShown) {
                // shown once already, don't show again
                return
            }

            if (masjidMarkers.isNotEmpty()) {
                // markers exist, the map already has data
                return
            }

            if (masjids.isNotEmpty()) {
                return
            }

            if (isAnimatingCamera || alertMessage.isBlank()) {
                return
            }

            // A detached fragment has no activity, so the dialog is skipped silently in that case.
            val activity = activity ?: return
            val dialog = AlertDialog.Builder(activity)
                .setMessage(alertMessage)
                .setPositiveButton(R.string.ok, ::dismissDialog)
                .create()
            dialog.show()
            // The message view can only be found after show() has built the dialog, which is why
            // centring comes after it.
            dialog.findViewById<TextView>(android.R.id.message)?.gravity = Gravity.CENTER
            isAlertShown = true
            isAlertPending = false
        } catch (e: Exception) {
            reportException(e)
        }
    }

    /**
     * Reads the stored status, then posts the update so the list button has been measured before
     * its height is copied.
     */
    fun loadAllMasjidStatus() {
        val allmasjidStatus = PreferenceHelper.getPrefString(requireActivity(), "allmasjidStatus")
        if (isAdded) {
            requireView().findViewById<ImageView>(R.id.masjidListButton).post {
                updateAllMasjidButton(allmasjidStatus)
            }
        }
    }

    /**
     * Rebuilds one marker's icon from its masjid's current countdown; the marker tag must be a
     * Masjid.
     */
    fun updateMarkerIcon(marker: Marker) {
        if (isAdded && masjidMarkers.size > 0) {
            val masjid = marker.tag as Masjid
            marker.setIcon(getMarkerBitmapDescriptor(getMasjidIconRes(masjid), masjid.firstIndex))
        }
    }

    /**
     * Collects each distinct masjid from the list and from the marker tags, using equals for
     * duplicates, then recomputes countdowns on those objects in place, so markers that share them
     * see the new values.
     */
    fun updateMinuteToIqamaToArrayList(calendar: Calendar? = null) {
        val arrayList = ArrayList<Masjid>()

        this.masjids.forEach {
            if (!arrayList.contains(it))
                arrayList.add(it)
        }
        this.masjidMarkers.forEach {
            val masjid = it.tag
            if (masjid != null && masjid is Masjid) {
                if (!arrayList.contains(masjid))
                    arrayList.add(masjid)
            }
        }
        calculateIqamaMinutes(calendar, arrayList)
    }

    /**
     * Sets firstIndex on each masjid to the minutes from now until that masjid's iqama for the
     * most recent passed prayer, or null when no countdown applies; negative values mean the iqama
     * time is already past.
     */
    fun calculateIqamaMinutes(
        calendar: Calendar?,
        arrayList: ArrayList<Masjid>?
    ) {
        // Prayer index mapping used below: 0, 2, 3, 4 and 5 pair with the fajr, dhuhr, asr,
        // maghrib and isha fields; index 1 has no fields and always clears countdowns.
        val lastPrayerIndex = findLastPassedIndex(prayerTimes)
        // A caller-supplied calendar is the "now" for the minute maths; without one the
        // application calendar is used.
        val currentTime = calendar ?: AppApplication.calendar
        val currentTimeInMillis = currentTime.timeInMillis

        // No countdown without a passed prayer, at index 1, or at index 2 on Friday (Jumu'ah)
        if (lastPrayerIndex == null || lastPrayerIndex == 1 ||
            (lastPrayerIndex == 2 && AppApplication.calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
        ) {
            arrayList?.forEach { it.firstIndex = null }
            return
        }

        // Calculate iqama minute for each masjid
        arrayList?.forEach { masjid ->
            masjid.firstIndex = null

            // A timing flag of "1" means the masjid uses an absolute iqama clock time for that
            // prayer instead of an offset in minutes.
            val isFixedTime = when (lastPrayerIndex) {
                0 -> masjid.timing?.fajrIsFixed == "1"
                2 -> masjid.timing?.dhuhrIsFixed == "1"
                3 -> masjid.timing?.asrIsFixed == "1"
                4 -> masjid.timing?.maghribIsFixed == "1"
                5 -> masjid.timing?.ishaIsFixed == "1"
                else -> false
            }

            val iqamaMinute = if (isFixedTime) {
                val fixedTime = when (lastPrayerIndex) {
                    0 -> masjid.timing?.fajrFixedTime
                    2 -> masjid.timing?.dhuhrFixedTime
                    3 -> masjid.timing?.asrFixedTime
                    4 -> masjid.timing?.maghribFixedTime
                    5 -> masjid.timing?.ishaFixedTime
                    else -> null
                }
                fixedTime?.let {
                    val fixedTimeCalendar = Calendar.getInstance().apply {
                        // The "HH:mm" string is parsed and then moved onto today's date. Example:
                        // fixed "19:30" with now 19:10 gives 20; now 19:45 gives -15.
                        timeInMillis =
                            SimpleDateFormat("HH:mm", Locale.ENGLISH).parse(it).time
                        set(Calendar.YEAR, currentTime[Calendar.YEAR])
                        set(Calendar.MONTH, currentTime[Calendar.MONTH])
                        set(Calendar.DAY_OF_MONTH, currentTime[Calendar.DAY_OF_MONTH])
                    }
                    (TimeUnit.MILLISECONDS.toMinutes(fixedTimeCalendar.timeInMillis) -
                            TimeUnit.MILLISECONDS.toMinutes(currentTimeInMillis)).toInt()
                }
            } else {
                val iqamaTimeStr = when (lastPrayerIndex) {
                    0 -> masjid.timing?.fajr
                    2 -> masjid.timing?.dhuhr
                    3 -> masjid.timing?.asr
                    4 -> masjid.timing?.maghrib
                    5 -> masjid.timing?.isha
                    else -> null
                }

                // The non-fixed value is an offset in minutes after the prayer time; a non-numeric
                // value yields no countdown.
                val iqamaMinutes = iqamaTimeStr?.let { it.toIntOrNull() }
                val prayerTimeInMillis = prayerTimes.getOrNull(lastPrayerIndex)?.timeInMillis

                // Example: dhuhr at 12:00, offset "20", now 12:05 gives 12:00 + 20 minutes - 12:05
                // = 15 minutes.
                if (iqamaMinutes != null && prayerTimeInMillis != null) {
                    (TimeUnit.MILLISECONDS.toMinutes(prayerTimeInMillis) + iqamaMinutes -
                            TimeUnit.MILLISECONDS.toMinutes(currentTimeInMillis)).toInt()
                } else null
            }

            // Update masjid with iqama details
            masjid.firstIndex = iqamaMinute
        }
    }

    /**
     * Animates to the fixed default target and zoom, north up; it flags the camera as user-moved,
     * so location updates leave it alone until something clears that flag.
     */
    fun zoomContainWholeKuwait() {
        if (isCameraAnimationBlocked)
            return
        try {
            AppLog.log(logTag, "zzzzzz zoomContainWholeKuwait")
            isUserMovedCamera = true
            isFollowPending = false
            setCameraIdle()
            isAnimatingCamera = true
            map?.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.builder().target(LatLng(defaultMapLatitude, defaultMapLongitude))
                        .zoom(defaultMapZoom).bearing(0f).build()
                ),
                resetCallback
            )
        } catch (e: Exception) {
            reportException(e)
        }
    }

    /**
     * Fits the camera north-up around every masjid marker plus the last location and leaves both
     * follow modes. Unless the block is already set, it schedules the block to clear after 5
     * seconds.
     */
    fun zoomNorthFixContainMasjidsAndMyLocation(callback: GoogleMap.CancelableCallback? = null, initMap:Boolean =false) {
        if (isCameraAnimationBlocked)
            return
        if(initMap)
                isCameraAnimationBlocked = false
        Handler().postDelayed({
            resetCameraBlock()
        }, 5000L)
        try {
            isFollowPending = false
            AppLog.log(logTag, "zzzzzz zoomNorthFixContainMasjidsAndMyLocation")
            isBearingEnabled = false
            isFollowCurrentLocation = false
            // With no markers and no location, LatLngBounds.Builder.build throws; the exception is
            // caught below and reported, and no animation starts.
            val builder = LatLngBounds.Builder()
            masjidMarkers.forEach {
                builder.include(it.position)
            }
            lastLocation?.let { location ->
                builder.include(LatLng(location.latitude, location.longitude))
            }
            val bounds = builder.build()
            val displayMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Example: at density 3.0 the padding is 90 px on each edge of the map.
            val padding = (30 * displayMetrics.density).toInt() // offset from edges of the map in pixels
            val cameraUpdate: CameraUpdate =
                CameraUpdateFactory.newLatLngBounds(bounds, padding)
            setCameraIdle()
            isAnimatingCamera = true
            // Any running animation is stopped first, which fires its own cancel callback before
            // this one starts.
            map?.stopAnimation()
            map?.animateCamera(cameraUpdate, callback ?: resetCallback)
        } catch (e: Exception) {
            reportException(e)
        }
    }

    /**
     * Centres north-up on the current point at the zoom last saved after a successful fit, or 15
     * if none was saved.
     */
    fun zoomNorthFixMyLocationFirst(callback: GoogleMap.CancelableCallback? = null) {
        if (isCameraAnimationBlocked)
            return
        try {
            isFollowPending = false
            AppLog.log(logTag, "zzzzzz zoomNorthFixMyLocationFirst")
            isBearingEnabled = false
            isFollowCurrentLocation = false

            // latLng is preferred over location2; with neither there is no target, so the method
            // returns after leaving the follow modes.
            if (location2 == null && latLng == null) return
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                latLng
                    ?: LatLng(location2?.latitude ?: 0.0, location2?.longitude ?: 0.0),
                getPrefs()
                    .getFloat("ZOOM_FOR_NEXT_BLANK_ZOOM", 15f)
            )
            setCameraIdle()
            isAnimatingCamera = true
            map?.animateCamera(cameraUpdate, callback ?: resetCallback)
        } catch (e: Exception) {
            reportException(e)
        }
    }

    /**
     * Reports whether the current point lies inside the map's visible bounds; with no map it
     * reports false.
     */
    private fun isMyLocationVisible(): Boolean {
        val loc = latLng
        val visibleRegion = map?.projection?.visibleRegion
        return visibleRegion?.latLngBounds?.contains(loc!!) == true
    }

    /**
     * North-up follow step: pans to the new point without changing zoom or bearing, but only on
     * the first pass after view creation or while the point is still on screen, so a user who
     * panned away is not dragged back.
     */
    fun zoomNorthFixOnChangeMyLocation() {
        if (isCameraAnimationBlocked)
            return
        try {
            AppLog.log(logTag, "zzzzzz zoomNorthFixOnChangeMyLocation")
            if (!isCameraPending && (lastLocation == null || !isMyLocationVisible())) return
            setCameraIdle()
            isAnimatingCamera = true
            map?.animateCamera(CameraUpdateFactory.newLatLng(latLng!!), resetCallback)
            isCameraPending = false
        } catch (e: Exception) {
            reportException(e)
        }
    }

    /**
     * Replaces all masjid markers with fresh ones from masjids; entries whose coordinates do not
     * parse as doubles are skipped, and with no map the marker list stays empty, so the map-ready
     * callback adds them later.
     */
    fun addMasjidMarkers() {

        masjidMarkers.forEach { it.remove() }
        masjidMarkers.clear()


        masjids.forEach { masjid ->
            val latitude = masjid.latitude?.toDoubleOrNull()
            val longitude = masjid.longitude?.toDoubleOrNull()
            if (latitude != null && longitude != null) {
                val markerIcon =
                    getMarkerBitmapDescriptor(getMasjidIconRes(masjid), masjid.firstIndex)
                map?.addMarker(
                    MarkerOptions()
                        .position(LatLng(latitude, longitude))
                        .anchor(0.5f, 1f)
                        .title(masjid.masaajidNameAr)
                        .snippet(masjid.masaajidNameAr)
                        .icon(markerIcon)
                )?.let {
                    // The tag links the marker back to its record for click handling, icon refresh
                    // and countdown collection.
                    it.tag = masjid
                    masjidMarkers.add(it)
                }
            }
        }
    }

    /**
     * Bearing-mode follow step: same visibility rule as the north-up step, but it also rotates the
     * camera to getCurrentBearing and keeps the current zoom, or 15 without one.
     */
    fun zoomOnMyLocationChangeBearing() {
        if (isCameraAnimationBlocked)
            return
        try {
            if (!isCameraPending && (lastLocation == null || !isMyLocationVisible())) return
            AppLog.log(logTag, "zzzzzz zoomOnMyLocationChangeBearing ")
            setCameraIdle()
            isAnimatingCamera = true

            map?.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.builder().bearing(getCurrentBearing()).target(latLng!!)
                        .zoom(map?.cameraPosition?.zoom ?: 15f).build()
                ), resetCallback
            )
            isCameraPending = false
        } catch (e: Exception) {
            reportException(e)
        }
    }

    // Update or create current location marker
    fun updateMyLocationMarker() {
        try {
            val loc = latLng ?: return
            if (myLocationMarker != null) {
                myLocationMarker?.position = loc
            } else {
                val sizePx = resources.getDimensionPixelSize(R.dimen.map_dot_marker_size)
                val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                val drawable = resources.getDrawable(R.drawable.current_location_indicator)
                drawable.setBounds(0, 0, bmp.width, bmp.height)
                drawable.draw(canvas)

                myLocationMarker = map?.addMarker(
                    MarkerOptions()
                        .position(loc)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Enters bearing mode from the locate button: it keeps the current zoom (15 if unknown),
     * centres on the current point and rotates to the current bearing; without lastLocation
     * nothing changes.
     */
    fun zoomOnMyLocationClickBearing(callback: GoogleMap.CancelableCallback? = null) {
        if (isCameraAnimationBlocked)
            return
        try {
            isFollowPending = false
            AppLog.log(logTag, "zzzzzz zoomOnMyLocationClickBearing 1")
            if (lastLocation != null) {
                AppLog.log(logTag, "zzzzzz zoomOnMyLocationClickBearing 2")
                isBearingEnabled = true
                val zoom = map?.cameraPosition?.zoom
                setCameraIdle()
                isAnimatingCamera = true
                map?.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition
                            .builder()
                            .zoom(
                                zoom ?: 15f
                            )
                            .target(latLng!!)
                            .bearing(getCurrentBearing())
                            .build()
                    ),
                    callback ?: resetCallback
                )
            }
        } catch (e: Exception) {
            reportException(e)
        }
    }


    /**
     * Clears the moving flag before each animation, so moves caused by that animation do not
     * switch on follow mode.
     */
    fun setCameraIdle() {
        isCameraMoving = false
    }

    /**
     * Called when an animation ends; later camera moves are then treated as user moves by the move
     * listener.
     */
    fun setCameraMoving() {
        isCameraMoving = true
    }

    /**
     * Uses the fix bearing only when updateBearingIfStable accepts it; otherwise it keeps the
     * camera's present bearing, so an unreliable reading does not spin the map.
     */
    fun getCurrentBearing(): Float {
        return if (updateBearingIfStable()) {
            lastLocation!!.bearing
        } else {
            // Fallback to the camera's bearing
            map?.cameraPosition?.bearing ?: 0f
        }
    }

    /**
     * Builds a marker icon: a countdown of -10 or more is drawn as the masjid image plus a minutes
     * label rendered from a layout, while anything else uses the plain drawable.
     */
    fun getMarkerBitmapDescriptor(
        masjidDrawableRes: Int,
        homeIqamaCountDopwn: Int?
    ): BitmapDescriptor {
        Log.d(
            logTag,
            "getBitmapDescriptor() called with: masjidDrawableRes = $masjidDrawableRes, homeIqamaCountDopwn = $homeIqamaCountDopwn"
        )
        // Countdowns of -10 or more look up their own key; anything else, including null, looks up
        // its drawable's key. Only plain drawable entries are ever stored (below), so a cached
        // value is returned only for a plain icon, and only when the icon is masjid_location_icon.
        var bitmapDescriptor =
            bitmapCache.get(if (homeIqamaCountDopwn != null && homeIqamaCountDopwn >= -10) homeIqamaCountDopwn else masjidDrawableRes)
        return if (bitmapDescriptor != null && masjidDrawableRes == R.drawable.masjid_location_icon) {
            Log.d(
                logTag,
                "getBitmapDescriptor() 1 called with: masjidDrawableRes = $masjidDrawableRes, homeIqamaCountDopwn = $homeIqamaCountDopwn"
            )
            bitmapDescriptor
        } else {
            if (homeIqamaCountDopwn != null && homeIqamaCountDopwn >= -10) {
                Log.d(
                    logTag,
                    "getBitmapDescriptor() 2called with: masjidDrawableRes = $masjidDrawableRes, homeIqamaCountDopwn = $homeIqamaCountDopwn"
                )
                val markerView =
                    layoutInflater.inflate(R.layout.masjid_icon, null, false)

                markerView.findViewById<TextView>(R.id.name).let {
                    // The number is wrapped in directional embedding marks so a negative count
                    // keeps its sign in front of it inside right-to-left text.
                    it.visibility = View.VISIBLE
                    it.text =
                        ltrEmbedStart + "$homeIqamaCountDopwn${popDirectional} ${
                            getString(
                                R.string.minutes
                            )
                        }"

                    // Zero or negative minutes (iqama now or already past) are shown in the
                    // countdown red; for example -5 is red and 3 is black.
                    if (homeIqamaCountDopwn <= 0) {
                        it.setTextColor(
                            ContextCompat.getColor(
                                it.context,
                                R.color.redForCountdown
                            )
                        )
                    } else {
                        it.setTextColor(ContextCompat.getColor(it.context, R.color.black))
                    }
                }

                markerView.findViewById<ImageView>(R.id.icon)
                    .setImageResource(masjidDrawableRes)


                // Countdown bitmaps are rendered on each call and never cached, because their text
                // changes.
                val builder = ViewToBitmap(activity)
                builder.setView(markerView)
                builder.setBackground(ColorDrawable(Color.TRANSPARENT))
                val markerBitmap: Bitmap = builder.toBitmap()
                BitmapDescriptorFactory.fromBitmap(markerBitmap)
            } else {
                // Create a BitmapDescriptor from the drawable resource
                Log.d(
                    logTag,
                    "getBitmapDescriptor() 3 called with: masjidDrawableRes = $masjidDrawableRes, homeIqamaCountDopwn = $homeIqamaCountDopwn"
                )
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(masjidDrawableRes)
                // Each plain resource descriptor is stored under its own drawable's key.
                bitmapCache.put(masjidDrawableRes, bitmapDescriptor)
                bitmapDescriptor
            }
        }
    }

    /**
     * Masjid type "3" gets the eid_gah pin and every other type, including null, the standard pin;
     * only the standard pin can be served from the cache.
     */
    fun getMasjidIconRes(masjid: Masjid) = when (masjid.masjidType) {
        "3" -> {
            R.drawable.eid_gah
        }
        else ->
            R.drawable.masjid_location_icon
    }

    /**
     * Records that the network dropped so that onNetworkAvailable refetches once it returns.
     */
    override fun onNetworkLost() {
        isNetworkPending = true
    }

    /**
     * Loads nearby masjids for the last location and, when the set changes, rebuilds markers and
     * refits the camera; it also stores side data, widget data and the server message. Runs on
     * lifecycleScope, so it is cancelled with the fragment's lifecycle.
     */
    fun fetchMasjids() {
        println("getMasjidAPI 1111")
        val loc  = lastLocation
        val last = lastApiLocation
        // Example: 80 m from the last request point returns at once; 150 m, or no previous
        // request, starts a new request.
        if (loc != null && last != null) {
            val distance = loc.distanceTo(last)
            // The list is fetched again only after moving more than 100 m from the location of the
            // last request that did not fail.
            if (distance <= 100f) {
                println("getMasjidAPI 2222 ${masjids.size}")
                return
            }
        }
        lifecycleScope.launch {
            try {

                val requestPar = JsonObject()
                if (lastLocation == null) {
                    println("getMasjidAPI 333333 ${masjids.size}")
                    return@launch
                }
                if (lastLocation != null) {
                    requestPar.addProperty("latitude", lastLocation?.latitude)
                    requestPar.addProperty("longitude", lastLocation?.longitude)
                    // The request point is recorded before the call, so an overlapping fix cannot
                    // start a duplicate request while this one is in flight.
                    lastApiLocation = lastLocation
                    getEditor().putFloat("last_latitude", lastLocation!!.latitude.toFloat()).commit()
                    getEditor().putFloat("last_longitude", lastLocation!!.longitude.toFloat()).commit()
                } else if (location2 != null) {
                    requestPar.addProperty("latitude", location2?.latitude)
                    requestPar.addProperty("longitude", location2?.longitude)
                    lastApiLocation = location2
                    getEditor().putFloat("last_latitude", location2!!.latitude.toFloat()).commit()
                    getEditor().putFloat("last_longitude", location2!!.longitude.toFloat()).commit()
                } else {
                    return@launch
                }
                // Every field below is read with asString or getAsJsonObject; a missing key
                // throws, and the catch then restores the previous request point.
                val result = AppApplication.restService.getMasaajid(requestPar)
                lastLocation?.let {
                    getEditor().putFloat("last_latitude", it.latitude.toFloat()).commit()
                }
                lastLocation?.let {
                    getEditor().putFloat("last_longitude", it.longitude.toFloat()).commit()
                }
                getEditor().putString(
                    "markas_ramadan_status",
                    result.get("markas_ramadan_status").asString
                ).apply()
                // The host is notified after each stored value so it can refresh its status views
                // from preferences.
                callbacks?.onStatusChanged()

                val last_markas_ramdan_data = result.get("last_markas_ramdan_data").asString
                getEditor().putString(
                    "last_markas_ramdan_data",
                    last_markas_ramdan_data
                ).apply()
                callbacks?.onDataChanged()

                val obj = result.getAsJsonObject("home_icon")
                val allMasjidStatus = obj.get("home_icon_type").asString
                PreferenceHelper.setPrefString(
                    requireActivity(),
                    "allmasjidStatus",
                    allMasjidStatus
                )

                // The new home icon status is saved first so loadAllMasjidStatus reads the value
                // just stored.
                loadAllMasjidStatus()

                val type = object : TypeToken<ArrayList<Masjid>>() {}.type
                val masjids =
                    Gson().fromJson<ArrayList<Masjid>>(
                        result.get("masaajid").asJsonArray,
                        type
                    )

                // Copies the parsed list because it is sorted in two different ways below: by
                // distance for widgets and by id for the map.
                val dataList = ArrayList(masjids)

                // Widgets get masjids nearest first; a distance that is missing or not numeric
                // sorts last as Double.MAX_VALUE.
                WidgetHelper.widgetData.masjids =
                    dataList.sortedWith { o1, o2 ->
                        val double1 = o1.distance?.toDoubleOrNull() ?: Double.MAX_VALUE
                        val double2 = o2.distance?.toDoubleOrNull() ?: Double.MAX_VALUE
                        double1.compareTo(double2)
                    }
                // The raw array is written to a private file on a background thread so disk input
                // and output stay off the main thread.
                thread {
                    val file = File(AppApplication.instance.filesDir, "widget_masjids_file")
                    file.writeText(
                        Gson().toJson(result.get("masaajid").asJsonArray, JsonArray::class.java)
                    )
                }

                WidgetHelper.updateWidgetData()
                WidgetHelper.updateAllWidgets()

                // The comparison depends on order: held ids are in the id-sorted order stored
                // below, new ids in response order, so the same set arriving in a different order
                // also counts as a change; each masaajidId must be numeric.
                val heldIds = this@HomeFragmentMap.masjids.map { it.masaajidId!!.toInt() }.distinct().toIntArray()
                val newIds = dataList.map { it.masaajidId!!.toInt() }.distinct().toIntArray()
                // An empty response always clears the list, so the empty-state dialog below can
                // appear.
                if (!heldIds.contentEquals(newIds) || dataList.isEmpty()) {
                    this@HomeFragmentMap.masjids.clear()
                    this@HomeFragmentMap.masjids.addAll(
                        dataList.sortedBy { it.masaajidId }
                    )
                    // Countdowns are computed before the markers are rebuilt because
                    // addMasjidMarkers reads firstIndex for each icon.
                    updateMinuteToIqamaToArrayList()
                    masjidMarkers.forEach {
                        it.remove()
                    }
                    masjidMarkers.clear()
                    addMasjidMarkers()
                    AppLog.log(
                        logTag,
                        "getMasjidAPI isBearingEnabled $isBearingEnabled isFollowCurrentLocation $isFollowCurrentLocation"
                    )
                    // The fit runs on the first load, or later when the user is not steering the
                    // camera and neither follow mode is on.
                    if (!isUserMovedCamera && (isInitialFit || (!isBearingEnabled && !isFollowCurrentLocation))) {
                        AppLog.log(
                            logTag,
                            "zzzzzz zoomNorthFixContainMasjidsAndMyLocation 553"
                        )
                        zoomNorthFixContainMasjidsAndMyLocation(object :
                            GoogleMap.CancelableCallback {
                            override fun onCancel() {
                                isCameraAnimationBlocked = false
                                isUserMovedCamera = false
                                onCameraAnimationDone()
                            }

                            override fun onFinish() {
                                isUserMovedCamera = false
                                onCameraAnimationDone()
                                // The zoom reached by a successful fit is saved for
                                // zoomNorthFixMyLocationFirst to reuse.
                                getEditor().putFloat(
                                    "ZOOM_FOR_NEXT_BLANK_ZOOM",
                                    map?.cameraPosition?.zoom ?: 0f
                                ).apply()
                                isCameraAnimationBlocked = false
                            }

                        }, isInitialFit)
                    }
                    // Cleared only in the changed-list branch, so identical later results never
                    // refit the camera.
                    isInitialFit = false
                }
                // The message is stored and flagged pending on every successful fetch;
                // showAlertDialog decides whether it is shown now or after the current animation.
                alertMessage = AppUtils.getAPIResponseMessage(result)

                isAlertPending = true

                try {
                    showAlertDialog()
                } catch (e: Exception) {
                }
            }catch (e:Exception){
                e.printStackTrace()
                // A failed request is not counted, so the next fix asks again.
                lastApiLocation = last
            }
        }
    }

    /**
     * Retries a fetch only if a network loss was recorded since the last retry, and only once per
     * recovery.
     */
    override fun onNetworkAvailable() {
        AppLog.log(logTag, "networkAvailable() called")
        if (isNetworkPending) {
            isNetworkPending = false
            fetchMasjids()
        }
    }

    /**
     * Posting to the current thread's Handler runs the sizing after the current lifecycle call
     * returns, when the view hierarchy is attached.
     */
    fun postMapSizing() {
        val handler = Handler()
        handler.post {
            sizeMapFragment()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

    }

    /**
     * The keep-screen-on flag is held only while the fragment is resumed, so it is released when
     * the user leaves.
     */
    override fun onPause() {
        super.onPause()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // On return, a zoomed-out camera (below 10) with loaded masjids is put back into its
        // current mode: bearing follow, or a north-up fit.
        if (masjids.isNotEmpty()) {
            if ((map?.cameraPosition?.zoom ?: 0f) < 10) {
                if (isBearingEnabled)
                    zoomOnMyLocationClickBearing()
                else {
                    AppLog.log(
                        logTag,
                        "zzzzzz zoomNorthFixContainMasjidsAndMyLocation 284"
                    )
                    zoomNorthFixContainMasjidsAndMyLocation(null, false)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Setup order: mark the first follow as pending, compute countdowns for any held masjids, wire
     * controls, restore the all-masjid button, size the map on the next loop, and request masjids
     * if a location is already known.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        isCameraPending = true
        updateMinuteToIqamaToArrayList()
        setupClickListeners()
        loadAllMasjidStatus()
        postMapSizing()
        fetchMasjids()
    }

    /**
     * Returns true if the current location's bearing looks reliable enough
     * to rotate the map with. The bearing is always remembered in [lastBearing].
     */
    fun updateBearingIfStable(): Boolean {

        // Only API 26 and higher expose bearing accuracy, so the logging differs by version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            AppLog.logInfo(
                "diffffffffffff",
                "dif ${lastLocation?.let { (it.bearing - lastBearing).absoluteValue }}     lastBearing $lastBearing     bearing ${
                    lastLocation?.bearing
                } ${
                    lastLocation?.hasBearing()
                }  bearingAccuracyDegrees ${lastLocation?.bearingAccuracyDegrees} ${lastLocation?.hasBearingAccuracy()}"
            ) else AppLog.logInfo(
            "diffffffffffff",
            "dif ${lastLocation?.let { (it.bearing - lastBearing).absoluteValue }}     lastBearing $lastBearing     bearing ${
                lastLocation?.bearing
            }  bearingAccuracyDegrees NA"
        )
        // Exact axis values are treated as unreliable
        if (
            lastLocation?.bearing == 180.toFloat() ||
            lastLocation?.bearing == 90.toFloat() ||
            lastLocation?.bearing == 270.toFloat() ||
            lastLocation?.bearing == 360.toFloat() ||
            lastLocation?.bearing == 0.toFloat()
        ) {
            lastBearing = lastLocation!!.bearing
            return false
        }

        // A reported bearing is accepted while moving faster than 1 m/s, or when it is within 4
        // degrees of the last one; for example 120 to 122.5 passes at walking pace, while 120 to
        // 130 passes only above 1 m/s.
        lastLocation!!.let { loc ->
            if (loc.hasBearing()) {
                // Moving fast enough for the bearing to be meaningful
                if (loc.hasSpeed() && loc.speed > 1) {
                    lastBearing = loc.bearing
                    return true
                }

                // Small change from the last bearing
                if (abs(loc.bearing - lastBearing) < 4f) {
                    lastBearing = loc.bearing
                    return true
                }
            }
        }

        // Rejected bearings still replace lastBearing, so the 4-degree test always compares
        // consecutive readings.
        lastBearing = lastLocation!!.bearing
        return false
    }

    /** Moves camera again if user is following and a new location arrived */
    fun refreshCameraFromLocation() {
        // never animate the map while the user is moving the camera
        if (isUserMovedCamera) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            AppLog.log("OLBU", "$lastBearingAccuracy ${lastLocation?.bearing} ${lastLocation?.hasBearing()} ${lastLocation?.hasBearingAccuracy()}")


        // Bearing mode takes priority; with neither mode on, the camera is left where it is.
        if (isBearingEnabled) {
            zoomOnMyLocationChangeBearing()
        } else if (isFollowCurrentLocation) {
            zoomNorthFixOnChangeMyLocation()
        }
    }

    /**
     * Shared end of every camera animation: it enables follow detection for later moves, frees the
     * alert gate, and shows a server message that was deferred while the camera moved.
     */
    fun onCameraAnimationDone() {
        setCameraMoving()
        isAnimatingCamera = false
        AppLog.log(logTag, "onCallback() called")
        if (isAlertPending) {
            showAlertDialog()
        }
    }

    fun clearPendingState() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
