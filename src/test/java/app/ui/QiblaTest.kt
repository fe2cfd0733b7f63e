/*
 * Checks the Qibla compass screen of MainActivity, launched through the qibla_direction action. A
 * location saved in preferences, or a simulated GPS fix, must bring up the Kaaba frame. Fake
 * readings of a phone lying flat must then leave the north and Kaaba frames' rotation animations
 * ending at angles derived from declination and bearing. @Before pauses the Choreographer and
 * registers both sensors, and end angles are read by reflection and compared modulo 360. Other
 * tests check the location threads after pause and the calibration dialog.
 */
package app.ui

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.animation.RotateAnimation
import app.debug.getEditor
import com.ems.masaajidalkuwait.BackendRule
import com.ems.masaajidalkuwait.R
import com.ems.masaajidalkuwait.activity.MainActivity
import com.ems.masaajidalkuwait.launch
import com.ems.masaajidalkuwait.settle
import com.ems.masaajidalkuwait.util.compass.CompassViewFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** Qibla: the north and Kaaba frames from the saved location, turned by the device's sensors. */
@RunWith(RobolectricTestRunner::class)
class QiblaTest {
    @get:Rule
    val backend = BackendRule()

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val sensors get() = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val kuwait = Location("saved").apply { latitude = 29.3759; longitude = 47.9774 }

    @Before
    fun device() {
        ShadowChoreographer.setPaused(true) // frames come as the clock moves: the compass turns for ever
        getEditor().putBoolean("WALK_THROUGHAll", true).commit()
        // Without these, getDefaultSensor in holdFlat would return null for both sensor types.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
    }

    /**
     * The coordinates go in as strings with provider fused; commit writes synchronously, so they
     * are stored before openQibla launches the screen.
     */
    private fun saveLocation() {
        context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE).edit()
            .putString("lat", kuwait.latitude.toString()).putString("long", kuwait.longitude.toString())
            .putString("provider", "fused").commit()
    }

    private fun openQibla(): MainActivity =
        launch(MainActivity::class.java, Intent("qibla_direction")).also { settle(Duration.ofMillis(300)) }

    /** The phone lies flat with its top towards magnetic [heading] (degrees clockwise). */
    private fun holdFlat(heading: Double, times: Int) {
        // Gravity of 9.81 on z means lying flat. The magnetic vector has a horizontal strength of
        // 30 turned by the heading and -40 vertical. At heading 0 it is (0, 30, -40), with north
        // along the top; at 90 it is (-30, 0, -40), with north to the left, so the top faces east.
        val rad = Math.toRadians(heading)
        repeat(times) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(floatArrayOf(0f, 0f, 9.81f)).setTimestamp(1).build())
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(floatArrayOf((-30 * sin(rad)).toFloat(), (30 * cos(rad)).toFloat(), -40f))
                .setTimestamp(1).build())
        }
    }

    /** The angle the frame's running rotation ends at, 0..360. */
    private fun MainActivity.turn(id: Int): Float {
        // Fails if the frame has no running RotateAnimation. Its private end angle is read by
        // reflection and brought into 0..360: -370 gives -10, then 350; 725 gives 5.
        val animation = findViewById<CompassViewFrame>(id).animation as RotateAnimation
        return (ReflectionHelpers.getField<Float>(animation, "mToDegrees") % 360 + 360) % 360
    }

    /**
     * Wraps the difference into -180..180 first. For example, 359.8 against 0.1 gives 359.7, then
     * 899.7 % 360 = 179.7, minus 180 = -0.3, which is inside the half-degree limit.
     */
    private fun assertAngle(expected: Float, actual: Float) =
        assertTrue("$expected vs $actual", abs(((expected - actual) % 360 + 540) % 360 - 180) < 0.5f)

    /**
     * Taken from the clock at test time, since the field model changes with the date.
     */
    private fun declination() = GeomagneticField(kuwait.latitude.toFloat(), kuwait.longitude.toFloat(), 0f,
        System.currentTimeMillis()).declination

    @Test
    fun compassPointsNorthAndToTheKaabaAndTurnsWithTheDevice() {
        saveLocation()
        val main = openQibla()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.kaabaFrame).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.loadingBar).visibility)

        // bearingTo is in -180..180; the added 360 makes no difference to assertAngle, which
        // compares modulo 360.
        val kaaba = kuwait.bearingTo(Location("k").apply { latitude = 21.4225; longitude = 39.8262 }) + 360
        for (heading in listOf(0.0, 90.0)) {
            // Sixty reading pairs per heading; then 130 looper steps of 17 ms move the clock 2210
            // ms, past two one-second turns.
            holdFlat(heading, 60)
            // Frame by frame (16 ms each) the running one-second turn ends and the next one starts.
            repeat(130) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17)) }
            // True heading = magnetic heading + declination; each frame turns against it.
            val trueHeading = heading.toFloat() + declination()
            // At heading 90 with declination d, the north turn must end at -(90 + d) and the Kaaba
            // turn at the bearing minus (90 + d).
            assertAngle(-trueHeading, main.turn(R.id.northFrame))
            assertAngle(kaaba - trueHeading, main.turn(R.id.kaabaFrame))
        }
    }

    @Test
    fun withoutASavedLocationTheCompassWaitsForTheFirstFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val main = openQibla()
        // This test saves no location, so the screen must wait: the Kaaba frame is invisible and
        // the loading bar is shown.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.kaabaFrame).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.loadingBar).visibility)

        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = kuwait.latitude; longitude = kuwait.longitude; time = System.currentTimeMillis()
        })
        settle(Duration.ofMillis(300))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.kaabaFrame).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.loadingBar).visibility)
    }

    @Test
    fun locationThreadsEndWhenTheScreenPauses() {
        // Counts live threads named MyHandlerThread; the snapshot taken before launch keeps
        // threads from earlier tests out of the check.
        fun locationThreads() = Thread.getAllStackTraces().keys.filter { it.name == "MyHandlerThread" && it.isAlive }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val before = locationThreads()
        // Built here rather than through launch, so the controller stays available for pause and
        // resume.
        val screen = Robolectric.buildActivity(MainActivity::class.java, Intent("qibla_direction")).setup()
        settle(Duration.ofSeconds(3))
        repeat(3) { screen.pause().resume(); settle(Duration.ofMillis(300)) }
        val started = locationThreads() - before.toSet()
        assertTrue(started.isNotEmpty())
        screen.pause()
        // After the final pause, each started thread gets up to a second to end.
        started.forEach { it.join(1000) }
        assertEquals(emptyList<Thread>(), started.filter { it.isAlive })
    }

    @Test
    fun calibrationDialogOpensAndCloses() {
        val main = openQibla()
        main.findViewById<View>(R.id.calibrateButton).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.close_button).performClick()
        assertFalse(dialog.isShowing)
    }
}
