/*
 * Shows a Qibla compass with two frames, one aimed at the North Pole and one at the Kaaba, both
 * driven by a CompassSensor. onViewCreated sets the two target locations, then posts initCompass,
 * which creates the sensor and calls updateCompass with location2 from LocationBaseFragment.
 * updateCompass needs both a location and the sensor; it sets up the frames, reveals the Kaaba
 * frame, hides the loading bar and starts the sensor. Later fixes arrive in onLocationChanged,
 * while onPause and onResume stop and restart the sensor.
 */
package app.ui

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.arabic.reportException
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.util.compass.CompassSensor
import com.ems.masaajidalkuwait.util.compass.CompassViewFrame

class QiblaFragment : LocationBaseFragment() {

    /**
     * Both targets are assigned in onViewCreated before initCompass is posted, so updateCompass
     * finds them set.
     */
    private lateinit var kaabaLocation: Location
    private lateinit var northLocation: Location
    /**
     * Null until initCompass runs, so onPause and onResume do nothing before then.
     */
    private var compassSensor: CompassSensor? = null

    /**
     * With isFromSideMenu true the host callback handles going back; otherwise the activity's own
     * back handling runs.
     */
    private fun handleBackClick(view: View) {
        val fromSideMenu = arguments?.getBoolean("isFromSideMenu", false) ?: false
        if (fromSideMenu) {
            callbacks?.onBackRequested()
        } else {
            activity?.onBackPressed()
        }
    }

    private fun initCompass() {
        compassSensor = CompassSensor(requireActivity())
        updateCompass(location2)
    }

    /**
     * Shows the calibration layout in a dialog with a transparent window background; its close
     * button dismisses it.
     */
    private fun showCalibrationDialog(view: View) {
        val customView =
            layoutInflater.inflate(R.layout.dialog_compass_caliberation, null, false)
        val builder = AlertDialog.Builder(activity)
        builder.setView(customView)
        val dialog = builder.show()
        val closeButton = customView.findViewById<View>(R.id.close_button)
        closeButton?.setOnClickListener { v -> dismissDialog(dialog, v) }
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    private fun dismissDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Returns early without a location or sensor, leaving the loading bar shown; exceptions are
     * reported rather than thrown.
     */
    private fun updateCompass(location: Location?) {
        try {
            if (location == null) return
            val sensor = compassSensor ?: return
            val northFrame = view?.findViewById<CompassViewFrame>(app.resources.ViewIds.northFrame)
            northFrame?.setup(sensor, location, northLocation)
            val kaabaFrame = view?.findViewById<CompassViewFrame>(app.resources.ViewIds.kaabaFrame)
            kaabaFrame?.setup(sensor, location, kaabaLocation)
            // A visible Kaaba frame marks the compass as set up, which onLocationChanged checks
            // before calling this again.
            if (kaabaFrame?.visibility != View.VISIBLE) {
                kaabaFrame?.visibility = View.VISIBLE
            }
            val loadingBar = view?.findViewById<ProgressBar>(app.resources.ViewIds.loadingBar)
            loadingBar?.visibility = View.GONE
            sensor.start()
        } catch (e: Exception) {
            reportException(e)
        }
    }

    /**
     * Ignored unless the fragment is added and visible; each fix becomes the current location of
     * both frames.
     */
    override fun onLocationChanged(location: Location) {
        if (isAdded && isVisible) {
            // The compass is set up on the first fix when no saved location was available at start.
            if (view?.findViewById<View>(app.resources.ViewIds.kaabaFrame)?.visibility != View.VISIBLE) updateCompass(location)
            requireView().findViewById<CompassViewFrame>(app.resources.ViewIds.northFrame)?.currentLocation =
                location
            requireView().findViewById<CompassViewFrame>(app.resources.ViewIds.kaabaFrame)?.currentLocation =
                location
        }
    }

    override val title: String
        get() = "Qibla"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_qibla, container, false)
    }

    override fun onPause() {
        super.onPause()
        compassSensor?.stop()
    }

    override fun onResume() {
        super.onResume()
        compassSensor?.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            requireView().findViewById<ImageView>(app.resources.ViewIds.backButton)
                .setOnClickListener { v -> handleBackClick(v) }
            kaabaLocation = Location("service Provider").apply {
                latitude = 21.4225 // Kaaba latitude
                longitude = 39.8262 // Kaaba longitude
            }
            northLocation = Location("service Provider").apply {
                latitude = 90.0 // North pole latitude
                longitude = 0.0 // North pole longitude
            }
            // Posted so the compass is set up after the view has been attached and laid out.
            view.post {
                initCompass()
            }
            requireView().findViewById<TextView>(app.resources.ViewIds.calibrateButton)
                .setOnClickListener { v -> showCalibrationDialog(v) }
        } catch (e: Exception) {
            reportException(e)
        }
    }
}
