package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Listeners of several owners, picked by kind. Kind 3 is the graph's chart: its drag, zoom and
 * highlight settings do all the work, so the gestures need nothing more. Kind 15: the BLE kit's
 * LE scan callback. Kind 19: the permission message's OK, which opens the app's settings page so
 * the user can grant what was denied.
 */
public final class GestureListener implements OnChartGestureListener, BluetoothAdapter.LeScanCallback, MessageDialog.OnConfirmListener {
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
        // A followed sensor seen while its link is down ends the scan window: state 4 connects it.
        BleConnectionTask task = controller.connectionTask;
        if (beacon.autoConnect && beacon.state == ConnectionState.Disconnected && task != null && task.state == 5) {
            task.setState(4, false);
        }
        new Handler(Looper.getMainLooper()).post(new MultiTaskRunnable2(scanContext, mac, 0, beacon));
    }

    @Override
    public void onConfirm(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }
}
