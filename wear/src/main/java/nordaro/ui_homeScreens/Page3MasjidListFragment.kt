/*
 * Shows a list of masjids and drives the location lookup that fills it. The view work goes to
 * Page3MasjidListHelper, while this fragment reacts to paging, resume and network changes by
 * calling didVisibilityChange, which checks internet access and calls requestLocation.
 * requestLocation may ask for location permission, registers continuous updates, reads the last or
 * current location, and passes coordinates to helper.fetchMasjids. The list and the no-internet
 * flag are read from TimerHelper. The network callback lives from onCreate to onDestroy, and
 * location updates are stopped in onPause and restarted in onResume.
 */
package nordaro.ui_homeScreens

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.launch
import nordaro.TimerHelper
import nordaro.wearAndMobile.WearMobileCommunication

class Page3MasjidListFragment : BaseTimeFragment() {

    /**
     * Created in onCreate, so it must not be touched earlier; reading a lateinit before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var helper : Page3MasjidListHelper
    private val TAG = "MasjidListFragment"
    /**
     * Assigned only inside requestLocation when the fragment is added and visible;
     * startLocationUpdates, stopLocationUpdates and the lookups in requestLocation all read it and
     * depend on that assignment having happened.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = Page3MasjidListHelper()
        helper.activity = activity
        // gotoSettings is handed over as a function reference so the helper can call back into
        // this fragment. The network callback registered next can fire before any view exists;
        // didVisibilityChange then finds isResumed false and touches no binding.
        helper.gotoSettings = ::gotoSettings
        (ContextCompat.getSystemService(requireContext(), ConnectivityManager::class.java) as ConnectivityManager)
            .requestNetwork(networkRequest, networkCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The helper owns the binding; onViewCreated reads helper.binding after bindView.
        return helper.inflate(inflater, container).root
    }

    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        helper.bindView()
        // Three states come from TimerHelper rather than this fragment, so a recreated view shows
        // what was last known. An empty list with noInternet set shows the message, an empty list
        // otherwise shows the spinner, and a filled list shows neither.
        if (TimerHelper.masjidList.isEmpty() &&
            TimerHelper.noInternet){
            helper.binding.noInterNet.visibility = View.VISIBLE
            helper.binding.progressBar.visibility = View.GONE
        }else{
            if (TimerHelper.masjidList.isEmpty()){
                helper.binding.noInterNet.visibility = View.GONE
                helper.binding.progressBar.visibility = View.VISIBLE
            }else{
                helper.binding.noInterNet.visibility = View.GONE
                helper.binding.progressBar.visibility = View.GONE
            }
        }
    }

    override fun onMinuteTick(){
        helper.onMinuteTick()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // 15 matches the code passed to requestPermissions in requestLocation. Whether granted
            // or not, requestLocation runs again, and permissionCount has dropped from 1 to 0 by
            // then, so this pass skips the permission branch and registers updates.
            15 ->{
                requestLocation()
            }
        }
    }

    /**
     * Built in requestLocation; startLocationUpdates force-unwraps it and locationCallback, so a
     * call before requestLocation throws and is caught there.
     */
    var locationRequest: LocationRequest? = null
    var requestingLocationUpdates = false

    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        try {
            // Set before the request, so even a failed attempt makes onResume try
            // startLocationUpdates again.
            requestingLocationUpdates = true

            // Updates arrive on the main looper, so the callback can reach the helper's views
            // directly.
            fusedLocationClient.requestLocationUpdates(
                locationRequest!!,
                locationCallback!!,
                Looper.getMainLooper()
            )
        }catch (e:Exception){
            e.printStackTrace()
        }
    }



    /**
     * Only when the page is resumed, shown and the list is still empty does it run the internet
     * check, in a coroutine bound to the fragment's lifecycle. An "OK" result hides the message,
     * shows the spinner, requests location and clears TimerHelper.noInternet; any other result
     * shows the message instead. In every other state it dismisses alertDialog.
     */
    protected fun didVisibilityChange(){
        try {
            if (isResumed && isMenuVisible && TimerHelper.masjidList.isEmpty()){
                lifecycleScope.launch {
                    try {
                        val result = helper.checkInternet()
                        try {
                            if (result == "OK") {
                                helper.binding.noInterNet.visibility = View.GONE
                                if (TimerHelper.masjidList.isEmpty()) helper.binding.progressBar.visibility =
                                    View.VISIBLE
                                requestLocation()
                                TimerHelper.noInternet = false
                            } else if (isResumed && isMenuVisible && TimerHelper.masjidList.isEmpty()) {
                                helper.binding.noInterNet.visibility = View.VISIBLE
                                helper.binding.progressBar.visibility = View.GONE
                                TimerHelper.noInternet = true
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                        return@launch
                    }
                }
            }else{
                alertDialog?.dismiss()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        // Runs on every resumed, visible call, apart from the coroutine, so after an "OK" check
        // requestLocation is also called from inside it.
        if (isResumed && isMenuVisible){
            requestLocation()
        }
    }



    var inNetworkAvailable = true;
    var alertDialog : AlertDialog? = null

    /**
     * Matches a network with internet capability over either Wi-Fi or cellular, since several
     * transport types on one request are matched as any of them.
     */
    @SuppressLint("MissingPermission")
    val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .build()

    @SuppressLint("MissingPermission")
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            inNetworkAvailable = true
            didVisibilityChange()
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            inNetworkAvailable = false
            didVisibilityChange()
        }
    }

    /**
     * The host sets menu visibility to mark the page that is on screen, and isMenuVisible, read
     * throughout this class, reflects the value passed here.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        didVisibilityChange()
    }

    @SuppressLint("MissingPermission")
    override fun onResume() {
        super.onResume()
        // The flag is set by startLocationUpdates and not cleared in this class, so after the
        // first start, every resume registers the current callback again.
        if (requestingLocationUpdates){
            startLocationUpdates()
        }
        didVisibilityChange()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume so that updates do not keep running while the page is paused.
        stopLocationUpdates()
    }

    override fun onDestroy() {
        // Requested in onCreate, so released when the fragment goes for good.
        (ContextCompat.getSystemService(requireContext(), ConnectivityManager::class.java) as ConnectivityManager)
            .unregisterNetworkCallback(networkCallback)
        super.onDestroy()
    }

    /**
     * Removes only the callback currently held in the field.
     */
    private fun stopLocationUpdates() {
        locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
        }
    }

    var locationCallback : LocationCallback ?= null
    /**
     * Decremented on each requestLocation call while the page is shown, and permission is asked
     * only while it stays above zero. Starting at 2, only the first such call can ask (2→1); later
     * calls (1→0, then below) go straight on to register updates.
     */
    var permissionCount = 2

    @SuppressLint("MissingPermission")
    fun requestLocation() {
        try {
            // The request to WearMobileCommunication is made on every call, before any visibility
            // or permission check.
            WearMobileCommunication.requestForLocation()
            if (isAdded && isVisible){
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
            }
            if (isMenuVisible) {
                permissionCount--
                if (permissionCount > 0){
                    // Asks only when both fine and coarse location are missing; a granted coarse
                    // permission is enough to proceed.
                    if (
                        ContextCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        try {
                            // The request is posted with a 1000 ms delay, and the return means no
                            // updates are registered on this pass; the permission result re-enters
                            // requestLocation through request code 15.
                            Handler().postDelayed({
                                try {
                                    requestPermissions(
                                        arrayOf(
                                            Manifest.permission.ACCESS_FINE_LOCATION
                                        ),
                                        15
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }, 1000)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return
                    }
                }
            }
            // Shared by the update callback and the one-shot lookups below. Once a live update has
            // called fetchMasjids, the last-known and current location results no longer do.
            var gotAnUpdate = false
            // A new callback replaces the field on every call, so the previous one is removed first
            // and stopLocationUpdates always removes the only one registered.
            stopLocationUpdates()
            locationCallback = object : LocationCallback() {
                override fun onLocationAvailability(availability: LocationAvailability) {
                    super.onLocationAvailability(availability)
                }

                override fun onLocationResult(result: LocationResult) {
                    super.onLocationResult(result)
                    try {
                        // Uses the first location in the batch; an empty batch makes first()
                        // throw, which is caught, and gotAnUpdate stays false.
                        helper.fetchMasjids(
                            result.locations.first().latitude,
                            result.locations.first().longitude
                        )
                        gotAnUpdate = true
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }
            // Both intervals are in milliseconds, so a value of 1 asks for updates as often as the
            // provider can give them at high accuracy.
            locationRequest = LocationRequest.create()?.apply {
                interval = 1
                fastestInterval = 1
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }
            startLocationUpdates()
            // Runs alongside the live updates. A null last location falls back to a one-shot
            // getCurrentLocation, and a null there falls back to a retry of requestLocation.
            fusedLocationClient.lastLocation
                .addOnCanceledListener {
                    //Not necessary
                }
                .addOnSuccessListener { location: Location? ->
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        if (!gotAnUpdate) {
                            // Logic to handle location object
                            helper.fetchMasjids(location.latitude, location.longitude)
                        }
                    } else {
                        // The token is never cancelled here, so the current-location request runs
                        // until it succeeds or fails.
                        val cancellationTokenSource = CancellationTokenSource()
                        fusedLocationClient.getCurrentLocation(
                            LocationRequest.PRIORITY_HIGH_ACCURACY,
                            cancellationTokenSource.token
                        ).addOnSuccessListener { location ->
                            if (location != null) {
                                if (!gotAnUpdate) {
                                    // Logic to handle location object
                                    helper.fetchMasjids(location.latitude, location.longitude)
                                }
                            } else {
                                // Each retry goes through the whole of requestLocation, including
                                // another permissionCount decrement and a replacement callback.
                                if (maxRetry > 0){
                                    maxRetry--
                                    requestLocation()
                                }
                            }
                        }
                            .addOnCanceledListener {
                            }
                            .addOnFailureListener {
                                it.printStackTrace()
                            }
                    }
                }.addOnFailureListener {
                    it.printStackTrace()
                }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }



    /**
     * A budget shared by all calls and not reset in this class. Starting at 5, retries take it
     * 5→4→…→0, after which a null current location ends the chain.
     */
    var maxRetry = 5

}
