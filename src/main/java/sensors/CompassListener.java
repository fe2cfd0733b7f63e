package sensors;

/**
 * Told by CompassSensor when it starts and on every sensor reading (CompassViewFrame).
 */
public interface CompassListener {
    void start();

    void onCompassUpdate();
}
