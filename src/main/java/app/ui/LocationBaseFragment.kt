/*
 * Base for fragments that need the device location: it gets fine-location permission, reads the
 * fused provider's last known location, checks location settings, and then streams high-accuracy
 * updates. Control runs from onViewCreated or onRequestPermissionsResult to onPermissionGranted,
 * then getLastKnownLocation and createLocationRequest. Once the settings check passes, or its
 * dialog returns RESULT_OK, startLocationFlow runs. Every received location updates lastLocation,
 * is passed to the subclass's onLocationChanged on the UI thread, and is cached in the LOCATION
 * shared preferences for location2 and readSavedLocation. Updates are removed in onPause and
 * restarted in onResume when requestingUpdates is set; that flag survives recreation through the
 * saved-state bundle.
 */
package app.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import androidx.core.content.ContextCompat
import app.debug.AppUtils
import app.resources.AppLog
import com.ems.masaajidalkuwait.activity.SplashActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.model.LatLng

abstract class LocationBaseFragment : BaseFragment2() {

    private val TAG = "LocationBaseFragment"
    private val REQUEST_CHECK_SETTINGS = 657
    private val REQUESTING_LOCATION_UPDATES_KEY =
            "REQUESTING_LOCATION_UPDATES_KEY"

    private var locationRequest:LocationRequest? = null
    /**
     * Set once updates have been requested; onPause does not clear it, so onResume restarts them,
     * and onSaveInstanceState carries it across recreation.
     */
    private var requestingUpdates = false
    private var fusedClient: FusedLocationProviderClient? = null
    /**
     * True while a settings check or its resolution dialog is outstanding; createLocationRequest
     * returns early while it is set, so only one check runs at a time. It is cleared on success,
     * on RESULT_OK from the dialog, or when the dialog cannot be sent.
     */
    private var settingsRequested:Boolean = false
    /**
     * Set when the first settings check starts and never cleared, so onViewCreated skips the
     * permission and location start-up when this instance's view is recreated.
     */
    private var settingsChecked:Boolean = false
    protected var lastLocation: Location? = null
        private set
    private val REQUEST_PERMISSIONS_REQUEST_CODE = 741
    /**
     * Assigned in onPermissionGranted; startLocationUpdates and stopLocationUpdates pass it to the
     * fused client, so it must be assigned before either of them uses it.
     */
    private lateinit var locationCallback:LocationCallback
    private var savedLocation:Location? = null
    /** The looper thread updates are delivered on, while they are requested. */
    private var handlerThread: HandlerThread? = null

    /**
     * Updates fields based on data stored in the bundle.
     *
     * @param savedInstanceState The activity state saved in the Bundle.
     */
    private fun updateValuesFromBundle(savedInstanceState: Bundle?) {
        AppLog.log(TAG, "updateValuesFromBundle() called with: savedInstanceState = $savedInstanceState")
        AppUtils.traceCall()
        // A null bundle means a fresh start, so requestingUpdates keeps its default of false.
        savedInstanceState ?: return
        // Update the value of requestingUpdates from the Bundle.
        if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
            requestingUpdates = savedInstanceState.getBoolean(
                    REQUESTING_LOCATION_UPDATES_KEY
            )
        }
    }

    /**
     * Sets up a high-accuracy location request and, unless a check is already pending,
     * asks the settings client whether the device's location settings satisfy it.
     */
    fun createLocationRequest(){
        AppLog.log(TAG, "createLocationRequest() called")
        AppUtils.traceCall()
        AppUtils.trace("getLastKnownLocation")
        // interval and fastestInterval are in milliseconds, so 1 asks for updates as often as the
        // provider will deliver them.
        val locationReq = LocationRequest.create()?.apply {
            interval = 1
            fastestInterval = 1
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        locationRequest = locationReq
        locationRequest?:return
        activity?:return
        if(settingsRequested) return
        AppUtils.trace("getLastKnownLocation")
        settingsRequested = true
        settingsChecked = true
        // The builder carries only this request; checkLocationSettings reports whether the current
        // device settings can satisfy it.
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)

        // Check whether location settings are satisfied
        val settingsClient = LocationServices.getSettingsClient(requireActivity())
        val task = settingsClient.checkLocationSettings(builder.build())
        task.addOnSuccessListener {
            startLocationFlow()
            AppUtils.traceCall()
            AppUtils.trace("addOnSuccessListener")
            settingsRequested = false
        }
        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    // Show the dialog; the result is checked in onActivityResult().
                    if(isAdded && activity !is SplashActivity) {
                        // The dialog is shown only while attached and not hosted by
                        // SplashActivity; when it is skipped, settingsRequested stays true, so
                        // later calls to createLocationRequest return early.
                        startIntentSenderForResult(
                            exception.resolution.intentSender,
                            REQUEST_CHECK_SETTINGS,
                            null, 0, 0, 0, null
                        )
                    }
                } catch (sendEx: IntentSender.SendIntentException) {
                    settingsRequested = false
                    // Ignore the error.
                }
            }
        }
    }

    /**
     * Null until the first location arrives; unlike location2, it does not fall back to the cached
     * value.
     */
    protected val latLng: LatLng? get() {
        return if(lastLocation != null){
            LatLng(lastLocation!!.latitude,lastLocation!!.longitude)
        }else null
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        AppLog.log(TAG, "startLocationUpdates() called")
        activity?:return
        AppUtils.traceCall()
        // Without permission this requests it instead; a grant comes back through
        // onRequestPermissionsResult and onPermissionGranted, which restart the flow.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
            return
        }
        // Callbacks are delivered on this background looper, which is why saveLocation posts
        // onLocationChanged to the UI thread. The thread is started once and kept until updates
        // stop.
        val mHandlerThread = handlerThread ?: HandlerThread("MyHandlerThread").also { it.start(); handlerThread = it }
        val looper = mHandlerThread.looper
        // If getLastKnownLocation has not yet created fusedClient, nothing is requested here,
        // though requestingUpdates is still set.
        locationRequest?.let { locationReq ->
            fusedClient?.requestLocationUpdates(locationReq, locationCallback, looper)
        }
        requestingUpdates = true
    }

    /**
     * After 2000 ms on the calling thread's looper, this retries getLastKnownLocation if no
     * location has arrived and the fragment is still added. The retry also calls
     * createLocationRequest, which returns early while a check is pending.
     */
    private fun scheduleFallback(){
        if(isAdded){
            Handler().postDelayed({
                if(isAdded && lastLocation == null){
                    getLastKnownLocation()
                }
            },2000)
        }
    }

    fun startLocationFlow(){
        startLocationUpdates()
        scheduleFallback()
    }

    private fun stopLocationUpdates() {
        AppUtils.traceCall()
        fusedClient?.removeLocationUpdates(locationCallback)
        // quitSafely lets callbacks already queued finish; clearing the field makes the next
        // startLocationUpdates create a fresh thread.
        handlerThread?.quitSafely()
        handlerThread = null
    }

    fun requestLocationPermission() {
        AppUtils.traceCall()
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),REQUEST_PERMISSIONS_REQUEST_CODE)
    }

    abstract fun onLocationChanged(location:Location)

    /**
     * A null result, which the last-location task gives when none is known, leaves lastLocation
     * unchanged and is neither saved nor reported.
     */
    fun onLocationReceived(it: Location?) {
        if(it != null){
            lastLocation = it
        }
        AppUtils.traceCall()
        saveLocation(it)
    }

    fun getLastKnownLocation() {
        AppLog.log(TAG, "getLastKnownLocation() called")
        AppUtils.trace("getLastKnownLocation $isAdded")
        if(!isAdded) return
        AppUtils.trace("getLastKnownLocation")
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
            AppUtils.trace("getLastKnownLocation")
            return
        }
        AppUtils.trace("getLastKnownLocation")

        // Fetch the last known location from the fused provider
        fusedClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        fusedClient?.lastLocation?.addOnSuccessListener {
            AppLog.log(TAG, "getLastKnownLocation() called with: location = $it")
            onLocationReceived(it)
        }
        AppUtils.trace("getLastKnownLocation")
        // Runs right after the asynchronous last-location request, without waiting for its result.
        createLocationRequest()
        AppUtils.trace("getLastKnownLocation")
    }

    val location2: Location? get() {
        AppLog.log(TAG, "getLocation() called")
        AppUtils.traceCall()
        lastLocation?.let { return it }
        return activity?.getSharedPreferences("LOCATION",Context.MODE_PRIVATE)?.let { sharedPreferences ->
            if(sharedPreferences.getString("lat",null) != null){
                val location = Location(sharedPreferences.getString("provider",null))
                // saveLocation writes lat and long together, so a present lat implies long is
                // present.
                location.latitude = sharedPreferences.getString("lat",null)!!.toDouble()
                location.longitude = sharedPreferences.getString("long",null)!!.toDouble()
                location
            }else null
        }
    }

    private fun saveLocation(it: Location?) {
        if(it != null) {
            // Callbacks can arrive on the handler thread, so the subclass is called on the UI
            // thread; the preference write below runs on the caller's thread and does not wait for
            // it.
            activity?.runOnUiThread {
                onLocationChanged(it)
            }
            activity?.getSharedPreferences("LOCATION", Context.MODE_PRIVATE)
                    ?.edit()
                    ?.putString("lat", it.latitude.toString())
                    ?.putString("long", it.longitude.toString())
                    ?.putString("provider", it.provider)
                    ?.putString("locationType", if(lastLocation != null) "live" else "last_known")
                    ?.apply()
            savedLocation = lastLocation
        }
    }

    fun onPermissionGranted() {
        AppLog.log(TAG, "onLocationPermissionSuccess() called")
        // Built before getLastKnownLocation so that the settings-success path can pass it to
        // requestLocationUpdates.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                AppLog.log(TAG, "onLocationResult() called with: locationResult = $locationResult")
                for (location in locationResult.locations) {
                    onLocationReceived(location)
                    // Only the first reported location is used
                    break
                }
            }
        }
        getLastKnownLocation()
        // Scheduled alongside the fallback that startLocationFlow sets up, so it also covers the
        // case where the settings check never succeeds.
        scheduleFallback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(!settingsChecked) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission()
                return
            }
            onPermissionGranted()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppUtils.traceCall()
        // Only RESULT_OK from the settings dialog is handled; on any other result
        // settingsRequested stays true.
        when (requestCode) {
            REQUEST_CHECK_SETTINGS -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        startLocationFlow()
                        settingsRequested = false
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<String>, grantResults:IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AppUtils.traceCall()
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty grantResults array means the request was interrupted, so nothing is
            // started; a denial also starts nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLog.log(TAG, "onCreate() called with: savedInstanceState = $savedInstanceState")
        super.onCreate(savedInstanceState)
        AppUtils.traceCall()
        // Update values using data stored in the Bundle.
        updateValuesFromBundle(savedInstanceState)
    }

    override fun onResume() {
        AppLog.log(TAG, "onResume() called")
        super.onResume()
        AppUtils.traceCall()
        // Restarts updates after onPause removed them, whether the flag was set in this instance
        // or restored from the bundle.
        if (requestingUpdates) {
            startLocationUpdates()
        }
    }

    override fun onPause() {
        AppLog.log(TAG, "onPause() called")
        super.onPause()
        AppUtils.traceCall()
        stopLocationUpdates()
    }

    override fun onStop() {
        AppLog.log(TAG, "onStop() called")
        super.onStop()
        AppUtils.traceCall()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        AppLog.log(TAG, "onSaveInstanceState() called with: outState = $outState")
        super.onSaveInstanceState(outState)
        AppUtils.traceCall()
        // Saved so that updateValuesFromBundle can restore it in onCreate.
        outState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY,requestingUpdates)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object{
        /**
         * Reads the location cached in shared preferences, for callers without a fragment
         */
        fun readSavedLocation(context:Context): Location? {
            AppLog.log("LocationBaseFragment", "getLocation() called with: context = $context")
            return context.getSharedPreferences("LOCATION",Context.MODE_PRIVATE).let { sharedPreferences ->
                if(sharedPreferences.getString("lat",null) != null){
                    val location = Location(sharedPreferences.getString("provider",null))
                    location.latitude = sharedPreferences.getString("lat",null)!!.toDouble()
                    location.longitude = sharedPreferences.getString("long",null)!!.toDouble()
                    location
                }else null
            }
        }
    }

}
