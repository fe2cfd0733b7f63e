package nordaro.ui_homeScreens

import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.ems.masaajidalkuwait.databinding.AlertBinding
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource

/**
 * Screen shown once after first launch; its close button decides whether a location lookup is
 * started before the screen finishes.
 */
class AlertActivity : FragmentActivity() {

    private lateinit var binding: AlertBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = AlertBinding.inflate(layoutInflater)

        setContentView(binding.root)

        binding.close.setOnClickListener {

            try {

                // The lookup starts when fine or coarse location is granted; with neither granted
                // the permission is asked first and the screen waits for the answer.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // Initialize the FusedLocationProviderClient
                    val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

                    // Request the current location
                    // The result arrives asynchronously, after finish() below has already run, so
                    // the callback must not touch this activity's views.
                    fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, CancellationTokenSource().token).addOnSuccessListener { location: Location? ->

                        // Handle the obtained location
                        location?.let {

                            // A null location, possible when no fix is available, skips the masjid
                            // fetch entirely.
                            Page3MasjidListHelper().apply { activity = this@AlertActivity }.fetchMasjids(it.latitude, it.longitude)
                        }
                    }

                    finish()

                } else {
                    // Request code 15 brings the answer back to onRequestPermissionsResult below.
                    requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 15)
                }

            } catch (e: Exception) {
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 15) {

            // Granted: close again, now taking the lookup branch; refused: just finish.
            if (grantResults.contains(PackageManager.PERMISSION_GRANTED)) binding.close.performClick() else finish()
        }
    }
}
