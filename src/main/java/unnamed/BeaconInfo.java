package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;

import java.util.ArrayList;

/** One sensor seen by the scan: its device, link and latest advert. */
public class BeaconInfo {
    public String mac;
    public String name;
    public BluetoothDevice remoteDevice;
    public BluetoothGatt gatt;
    public ConnectionState state = ConnectionState.Disconnected;
    /** Connect whenever it is seen and not connected. */
    public boolean autoConnect;
    public boolean inConnectTask;
    public int rssi;
    public long lastAdvTime;
    /** The raw advertisement of the last scan. */
    public byte[] scanRecord;

    public BeaconInfo(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    /**
     * Handlers hear of a change on the main thread, with the old and the new state. A lost link or
     * a failed connect forgets the device, so it is connected again only once a scan sees it.
     */
    public void setConnectionState(ConnectionState next) {
        ConnectionState previous = state;
        if (next == ConnectionState.Disconnected) {
            remoteDevice = null;
        }
        state = next;
        if (previous != next && BeaconUtils.bleManager != null) {
            ArrayList<OnBeaconEventHandler> handlers = new ArrayList<>(BeaconUtils.bleManager.beaconHandlers);
            new Handler(Looper.getMainLooper()).post(() -> {
                for (OnBeaconEventHandler handler : handlers) {
                    handler.onBeaconConnectStatusChanged(mac, previous, next);
                }
            });
        }
    }

    public void setRssi(int value) {
        rssi = value;
        if (BeaconUtils.bleManager != null) {
            ArrayList<OnBeaconEventHandler> handlers = new ArrayList<>(BeaconUtils.bleManager.beaconHandlers);
            new Handler(Looper.getMainLooper()).post(() -> {
                for (OnBeaconEventHandler handler : handlers) {
                    handler.onBeaconRssiChanged(mac, value, 0);
                }
            });
        }
    }
}
