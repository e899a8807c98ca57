package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * Kind 15: the BLE kit's LE scan callback. Kind 19: the permission message's OK, which opens the
 * app's settings page so the user can grant what was denied.
 */
public final class GestureListener implements BluetoothAdapter.LeScanCallback, MessageDialog.OnConfirmListener {
    public final int kind;

    public GestureListener(int kind) {
        this.kind = kind;
    }

    /** Adverts below the signal floor or with a name not wanted are dropped. */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BleController controller = BeaconUtils.bleManager;
        if (controller == null || rssi < controller.rssiThreshold) {
            return;
        }
        String name = device.getName();
        if (!controller.nameFilters.isEmpty() && !controller.nameFilters.contains(name)) {
            return;
        }
        String mac = device.getAddress();
        ScanContext scanContext = controller.scanContext;
        BeaconInfo beacon = scanContext.beacons.find(mac);
        if (beacon == null) {
            beacon = new BeaconInfo(mac);
            scanContext.beacons.map.put(mac, beacon);
        }
        beacon.remoteDevice = device;
        beacon.name = name;
        beacon.rssi = rssi;
        beacon.lastAdvTime = System.currentTimeMillis();
        beacon.scanRecord = scanRecord;
        new Handler(Looper.getMainLooper()).post(new MultiTaskRunnable2(scanContext, mac, 0, beacon));
    }

    @Override
    public void onConfirm(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
