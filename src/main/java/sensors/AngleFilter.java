package sensors;

/**
 * Low-pass filter for an angle in radians (CompassSensor's azimuth). It smooths the angle's unit
 * vector rather than the angle itself, so a jump across -pi/pi is averaged the short way round.
 */
public class AngleFilter {
    /**
     * Each update moves 15% of the way toward the new reading.
     */
    private static final float ALPHA = 0.15f;
    private float sin;
    private float cos;
    private boolean started = false;

    public void update(float radians) {
        float s = (float) Math.sin(radians);
        float c = (float) Math.cos(radians);
        // The first reading is taken as it is; otherwise the output would start from angle 0.
        if (!started) {
            sin = s;
            cos = c;
            started = true;
        } else {
            sin += ALPHA * (s - sin);
            cos += ALPHA * (c - cos);
        }
    }

    /** The filtered angle in radians, -pi to pi. */
    public float getAngle() {
        // atan2 uses only the vector's direction, so the shorter vector that averaging gives does
        // not skew the angle.
        return (float) Math.atan2(sin, cos);
    }
}
