package com.ems.masaajidalkuwait.util.compass;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import sensors.CompassListener;

/**
 * Frame that rotates itself so that it points from the current location towards the destination.
 */
public class CompassViewFrame extends FrameLayout implements Animation.AnimationListener, CompassListener {
    private CompassSensor sensor;
    private float lastRotation;
    public Location currentLocation;
    private Location destination;

	public CompassViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * nearestAngle
	 * @param: float h, float v
	 * @return: float target angle reached from h by the shorter way round
	 */
	private float nearestAngle(float h, float v) {
		float clockwise, counterclockwise;

		// Plain difference v - h; used as the clockwise candidate when it is no longer than the
		// other way round.
		clockwise = angleDiff(h,v);
		// Same move taken the other way round, for example h = 350, v = 10: v - h = -340, so this
		// gives 20.
		counterclockwise = shortestDelta(h,v);
		// The animation goes from h to the returned angle, so returning a value near h keeps the
		// turn under half a circle instead of spinning back through 0.
		if (Math.abs(counterclockwise) < Math.abs(clockwise)) {
			return h + counterclockwise;
		} else {
			return v;
		}
	}
	/**
	 * angleDiff
	 * @param: float h, float v
	 * @return: float plain difference from h to v
	 */
	private float angleDiff(float h, float v) {
		return v - h;
	}
	/**
	 * shortestDelta
	 * @param: float h, float v
	 * @return: float difference from h to v going the other way round the circle
	 */
	private float shortestDelta(float h, float v) {
		// Adds or subtracts one full turn so the result has the opposite sign to v - h: v - h =
		// 300 gives -60, v - h = -340 gives 20.
		float k = (v - h < 0) ? 360 : -360;
		return k + v - h;
	}


    /**
     * animateRotation
     * @param: FrameLayout v, float degree
     * @return: void starts a rotation animation, skipped while the sensor is paused
     */
    private void animateRotation(FrameLayout v, float degree) {
        // While paused no animation is started, so onAnimationEnd never fires and the
        // start/animate loop stops until the sensor restarts it.
        if (sensor.isPaused()) return; // skip animation when not running
        // Java's % keeps the sign, so a negative input stays negative; start() only passes values
        // in 0 to 360.
        degree = degree % 360;
        float target = nearestAngle(lastRotation, degree);


        RotateAnimation rotateAnimation = new RotateAnimation(
                lastRotation,
                target,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );

        rotateAnimation.setDuration(1_000); // one second
        // Keeps the frame at the end angle after the animation, so the next one does not jump back
        // to zero first.
        rotateAnimation.setFillAfter(true);
        // The end callback calls start(), which makes each finished rotation start the next one
        // about once a second.
        rotateAnimation.setAnimationListener(this);
        // Stores the reduced degree, not target, so the next animation starts from 0 to 360 even
        // when target went past that range.
        lastRotation = degree;

        v.startAnimation(rotateAnimation);
    }
    /**
     * setup
     * @param: CompassSensor sensor, Location currentLocation, Location destination
     * @return: void starts the animation and listens to the sensor
     */
    public void setup(CompassSensor sensor, Location currentLocation, Location destination) {
        this.sensor = sensor;
        this.currentLocation = currentLocation;
        this.destination = destination;
        start();
        // start() runs before the listener is added, so it needs currentLocation and destination
        // to be set already.
        sensor.addListener(this);
    }
    /**
     * onAnimationEnd
     * @param: Animation animation
     * @return: void starts the next rotation
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        start();
    }
    /**
     * onCompassUpdate
     * @param:
     * @return: void
     */
    @Override
    public void onCompassUpdate() {
    }

    /**
     * start
     * @param: 
     * @return: void rotates towards the destination using the current azimuth
     */
    @Override
    public void start() {
        GeomagneticField geomagneticField = new GeomagneticField(
                (float) currentLocation.getLatitude(),
                (float) currentLocation.getLongitude(),
                (float) currentLocation.getAltitude(),
                System.currentTimeMillis()
        );
        // Turns the magnetic azimuth into one against true north, since bearingTo gives true
        // bearings.
        float heading = sensor.getAzimuth() + geomagneticField.getDeclination();
        float bearing = currentLocation.bearingTo(destination);
        // bearingTo returns -180 to 180; this maps it to 0 to 360, for example -90 becomes 270.
        bearing = (bearing < 0 ? (360 + bearing) : bearing);

        // Angle of the destination from the device heading, for example bearing 270 and heading
        // 300 give -30, then 330.
        float rotation = bearing - heading;
        rotation = (rotation < 0 ? (360 + rotation) : rotation); // make it unsigned

        animateRotation(this, rotation);
    }

    /**
     * onAnimationRepeat
     * @param: Animation animation
     * @return: void
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    /**
     * onAnimationStart
     * @param: Animation animation
     * @return: void
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }
}
