package unnamed;

import java.util.ArrayList;

/** Frames waiting for their beacons; the connection task sends those whose beacon is connected. */
public class CommandQueue {
    public ArrayList<Command> items;
    public int cursor;
    public BleController controller;

    /** Whether a queued frame's beacon is in the given state; an unknown beacon counts as disconnected. */
    public boolean hasPendingFor(ConnectionState state) {
        for (Command command : new ArrayList<>(items)) {
            BeaconInfo beacon = BeaconUtils.findDevice(command.address);
            if ((beacon == null ? ConnectionState.Disconnected : beacon.state) == state) {
                return true;
            }
        }
        return false;
    }
}
