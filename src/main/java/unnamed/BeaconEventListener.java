package unnamed;

/** Hears the app's events: a code and, for most, the sensor's MAC. */
public interface BeaconEventListener {
    void onStatusChanged(int code, String mac);
}
