package com.ems.masaajidalkuwait.util.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import sensors.AngleFilter;
import sensors.CompassListener;

import java.util.ArrayList;

/**
 * Reads accelerometer and magnetometer and provides a filtered azimuth to its listeners.
 */
public class CompassSensor implements SensorEventListener {
	private WindowManager windowManager;
	private SensorManager sensorManager;
	private Sensor accelerometer, magnetometer;
	/**
	 * Both 3x3 matrices are reused on every event so no arrays are allocated per sensor reading.
	 */
	private final float[] rotationMatrix = new float[9], remappedMatrix = new float[9];
	private final float[] orientation = new float[3];
	private float[] gravity = new float[3],
			geomagnetic = new float[3];

	private float azimuth;
	private boolean paused = true;
	private ArrayList<CompassListener> listeners = new ArrayList<>();
	AngleFilter angleFilter = new AngleFilter();

	/**
	 *<p> CompassSensor(Context context)
	 *<p>get window manager service
	 *<p>get sensor manager service
	 *<p>get default accelerometer sensor
	 *<p>get default magnetic sensor
	 */
	public CompassSensor(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	/**
	 * remapForDisplayRotation
	 * @param:
	 * @return: void use a applicable sensor coordinate system from the unchanged device coordinate system
	 */
	private void remapForDisplayRotation() {
		int rotation = windowManager.getDefaultDisplay().getRotation();

		// Other rotation values leave remappedMatrix unchanged from the previous event.
		switch (rotation) {
			case Surface.ROTATION_0:
				// Maps the axes so the azimuth follows the back of the device when it is held
				// upright, adjusted for each screen rotation.
				SensorManager.remapCoordinateSystem(rotationMatrix,
						SensorManager.AXIS_Z,
						SensorManager.AXIS_Y,
						remappedMatrix);
				break;
			case Surface.ROTATION_90:
				SensorManager.remapCoordinateSystem(rotationMatrix,
						SensorManager.AXIS_Y,
						SensorManager.AXIS_MINUS_Z,
						remappedMatrix);
				break;
			case Surface.ROTATION_180:
				SensorManager.remapCoordinateSystem(rotationMatrix,
						SensorManager.AXIS_MINUS_Z,
						SensorManager.AXIS_MINUS_Y,
						remappedMatrix);
				break;
			case Surface.ROTATION_270:
				SensorManager.remapCoordinateSystem(rotationMatrix,
						SensorManager.AXIS_MINUS_Y,
						SensorManager.AXIS_Z,
						remappedMatrix);
				break;
		}
	}

	/**
	 * action addListener
	 * @param: CompassListener handler
	 * @return: void
	 */
	public void addListener(CompassListener handler) {
		listeners.add(handler);
	}

	/**
	 * getAzimuth()
	 * @param:
	 * @return: float filtered azimuth in degrees
	 */
	public float getAzimuth() {
		return azimuth;
	}

	/**
	 * isPaused()
	 * @param:
	 * @return: boolean get Paused state
	 */
	boolean isPaused() {
		return paused;
	}

	/**
	 * stop()
	 * @param:
	 * @return: void stop accelerometer and Magnetometer
	 */
	public void stop() {
		paused = true;
		sensorManager.unregisterListener(this, accelerometer);
		sensorManager.unregisterListener(this, magnetometer);
	}

	/**
	 *<p> start ()
	 *<p> setting state not Paused
	 *<p> register accelerometer with the normal sampling rate
	 *<p> register Magnetometer with the normal sampling rate
	 *<p> start every listener
	 */
	public void start() {
		// paused is cleared before listeners start, because their animation step returns early
		// while paused.
		paused = false;
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

		for (CompassListener listener : listeners) {
			listener.start();
		}
	}

	/**
	 * onSensorChanged
	 * @param: SensorEvent event
	 * @return: void
	 * <p> case TYPE_ACCELEROMETER
	 * <p> case TYPE_MAGNETIC_FIELD
	 * <p> if gravity and geomagnetic are not null compute the filtered azimuth
	 * <p> notify every listener with onCompassUpdate
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// Keeps a reference to the event's array, not a copy; the array holds the latest
				// values of that sensor type.
				gravity = event.values;
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				geomagnetic = event.values;
				break;
		}

		// Both arrays begin as zero-filled arrays, not null, so this check always passes and a
		// result is computed before both sensors have reported.
		if (gravity != null && geomagnetic != null) {
			// The inclination matrix is not needed, so null is passed.
			SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
			remapForDisplayRotation(); // use a applicable sensor coordinate system from the unchanged device coordinate system

			SensorManager.getOrientation(remappedMatrix, orientation); // get world coordinate system

			// orientation[0] is the azimuth in radians, -pi to pi; the filter smooths it before it
			// is turned into degrees.
			angleFilter.update(orientation[0]);
			azimuth = (float) Math.toDegrees(angleFilter.getAngle());

		}

		// Listeners are told on every event from either sensor, even when no azimuth was computed.
		for (CompassListener listener : listeners) {
			listener.onCompassUpdate();
		}
	}
	/**
	 * action onAccuracyChanged
	 * @param: Sensor sensor, int i
	 * @return: void
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {

	}
}
