package unnamed;

/** A scan event: a beacon found (or gone) with its address. */
public class BeaconEvent {
    public boolean found;
    public String mac;
    public BeaconInfo beacon;
}
