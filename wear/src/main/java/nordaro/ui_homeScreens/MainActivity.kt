/*
 * Hosts the home screen as a pager of pages and starts the masjid lookup from the watch's
 * location. The pages and their order come from ScreenOrderHelper, where each name is paired with
 * its on/off flag. A string snapshot of that list lets onResume rebuild the pages only when the
 * list has changed. On the first launch, as tracked by a Pref flag, AlertActivity is shown instead
 * of looking up the location. On later launches refreshMasjids asks for location permission at
 * most once, then passes the current coordinates to Page3MasjidListHelper.
 */
package nordaro.ui_homeScreens

import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.ems.masaajidalkuwait.databinding.ActivityMainBinding
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import nordaro.Pref
import nordaro.TimerHelper
import nordaro.alarm.AlarmHelpers
import nordaro.ui_screenRearrangeScreen.ScreenOrderHelper
import nordaro.wearAndMobile.WearMobileCommunication

private const val TAG = "MainActivity"

class MainActivity : FragmentActivity(), MessageClient.OnMessageReceivedListener {

    private lateinit var binding: ActivityMainBinding

    var pendingRequestLocation = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)

        setContentView(binding.root)

        refreshPages()

        Wearable.getMessageClient(this).addListener(this)


        // The flag is written before AlertActivity starts, so the alert appears only on the first
        // launch. On that launch refreshMasjids is skipped here, and AlertActivity runs its own
        // lookup.
        if (!Pref.getBoolean("isShownLocationDialog_V8")) {
            Pref.putBoolean("isShownLocationDialog_V8", true)

            startActivity(Intent(this, AlertActivity::class.java))

        } else {

            refreshMasjids()
        }


        // The offset is requested from the phone on every create until offsetSet1stTime reads
        // true.
        if (!Pref.getBoolean("offsetSet1stTime")) {

            WearMobileCommunication.requestForOffset()
        }

        // Set data on tiles and complications after 5 seconds.
        Handler().postDelayed({
            AlarmHelpers.updateTilesAndComplicationData()
        }, 5000)
    }

    /**
     * Joined text of every (name, isOn) pair from the last build, including disabled pages.
     */
    var lastPageList: String = ""

    fun refreshPages() {

        // Each screen name is paired with the flag at the same index, so the flag list needs at
        // least as many entries as the order list. Example: order [A, B, C] with flags [true,
        // false, true] gives the pages A and C.
        val list = ScreenOrderHelper.getScreenOrderList().mapIndexed { i, s ->

            s to ScreenOrderHelper.getScreenOrderIsOn()[i]
        }

        // The index is read before the adapter is replaced, so the user stays at the same
        // position. Any exception from restoring it is printed and ignored.
        var currentPosition = binding.viewPager.currentItem

        binding.viewPager.adapter = ScreenSlidePagerAdapter(supportFragmentManager, list.filter { it.second })

        try {

            binding.viewPager.currentItem = currentPosition
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Disabled entries are part of the snapshot, so switching a page off or on also counts as
        // a change in onResume.
        lastPageList = list.joinToString()
    }

    override fun onResume() {
        super.onResume()




        // The list is built and joined exactly as in refreshPages, so equal strings mean that
        // neither the order nor the flags have changed.
        if (lastPageList != ScreenOrderHelper.getScreenOrderList().mapIndexed { i, s -> s to ScreenOrderHelper.getScreenOrderIsOn()[i] }.joinToString()) {

            refreshPages()
        }

    }


    /**
     * Fragments are chosen by matching the stored canonical class name. An unrecognised name falls
     * back to Page1Fragment, and the count covers enabled pages only.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager, val list: List<Pair<String, Boolean>>) : FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int = list.size

        override fun getItem(position: Int): Fragment {

            val fragmentName = list[position].first

            return when (fragmentName) {

                Page1Fragment::class.java.canonicalName -> {
                    Page1Fragment()
                }

                Page2Fragment::class.java.canonicalName -> {
                    Page2Fragment()
                }

                Page3MasjidListFragment::class.java.canonicalName -> {
                    Page3MasjidListFragment()
                }

                Page4Fragment::class.java.canonicalName -> {
                    Page4Fragment()
                }

                Page5Fragment::class.java.canonicalName -> {
                    Page5Fragment()
                }

                else -> {
                    Page1Fragment()
                }
            }
        }
    }

    /**
     * The counter is decremented before it is tested. On the first empty-list call it goes from 2
     * to 1, so a missing permission is requested. On the retry from onRequestPermissionsResult it
     * drops to 0, the check is skipped and the location request is attempted anyway.
     */
    var permissionCount = 2
    fun refreshMasjids() {

        // Nothing happens when TimerHelper.masjidList already has entries, and the counter is left
        // unchanged.
        if (TimerHelper.masjidList.isEmpty()) {

            try {

                if (--permissionCount > 0) {

                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 15)

                        return
                    }
                }

                // Initialize the FusedLocationProviderClient
                val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

                // Request the current location
                fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, CancellationTokenSource().token).addOnSuccessListener { location: Location? ->

                    // Handle the obtained location

                    location?.let {

                        // The location result arrives asynchronously. Only a non-null location
                        // reaches this point, and the helper gets this activity before it fetches.
                        Page3MasjidListHelper().apply { activity = this@MainActivity }.fetchMasjids(it.latitude, it.longitude)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Either answer, granted or refused, retries refreshMasjids once. Because the counter is
        // already spent, that retry goes straight to the location request.
        if (requestCode == 15) {

            refreshMasjids()
        }
    }

    /**
     * Messages arrive through the listener registered in onCreate but are not acted on.
     */
    override fun onMessageReceived(messageEvent: MessageEvent) {

    }

    override fun onDestroy() {
        // Added in onCreate, so each instance lets go of its own listener here.
        Wearable.getMessageClient(this).removeListener(this)
        super.onDestroy()
    }
}
