package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;

import java.util.ArrayList;

/** The BLE kit: adapter, scan, beacons, the connection task and the handlers it reports to. */
public class BleController {
    public ArrayList<OnBeaconEventHandler> beaconHandlers;
    public ScanContext scanContext;
    public int rssiThreshold;
    /** Only adverts with one of these names are taken. */
    public ArrayList<String> nameFilters;
    public ArrayList connectedDevices;
    public boolean scanning;
    public BluetoothAdapter.LeScanCallback scanCallback;
    public BluetoothGattServerCallback serverCallback;
    public GattCallback gattCallback;
    public BleConnectionTask connectionTask;
    public long timeoutMs;
    public BluetoothManager manager;
    public BluetoothAdapter adapter;
    public BluetoothGattServer gattServer;
    public CommandQueue commandQueue;

    /** Ends the running scan window; the connection task starts the next one. */
    public void stopScan() {
        if (scanning && adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
        scanning = false;
    }

    /** A frame from a beacon's TX characteristic goes to every handler on the main thread. */
    public void onDataReceived(byte[] value, String mac) {
        ArrayList<OnBeaconEventHandler> handlers = new ArrayList<>(beaconHandlers);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnBeaconEventHandler handler : handlers) {
                handler.onBeaconData(mac, value, "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
            }
        });
    }
}
