// Stand-in for the physical T-Sensor device: a device is not rebuilt; this plays its part through
// Robolectric's Bluetooth shadows. This is the sensor's side of one GATT link: its Nordic
// UART service and its Legacy DFU service (DfuTarget), and the app's callback decorated so that each
// write to RX or to the DFU characteristics gets the device's replies.
package stubs.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

class UartLink extends BluetoothGattCallback {
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** GATT_CONN_TIMEOUT: the status a link lost out of range reports. */
    static final int CONN_TIMEOUT = 8;
    /** GATT_ERROR: the status of a connect attempt that found no device. */
    static final int GATT_ERROR = 133;

    final TSensor sensor;
    final BluetoothGatt gatt;
    final BluetoothGattCallback app;
    final BluetoothGattCharacteristic tx;
    final BluetoothGattCharacteristic controlPoint;
    final DfuTarget dfu;
    private boolean lost;

    /** Called by connectGatt after it has set the app's callback on the new gatt. */
    UartLink(TSensor sensor, BluetoothGatt gatt) {
        this.sensor = sensor;
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        BluetoothGattService uart = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // the shadow refuses writes to a characteristic without a write property
        uart.addCharacteristic(new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(tx);
        shadow.addDiscoverableService(uart);
        shadow.allowCharacteristicNotification(tx);
        // no DFU Version characteristic: the shadow cannot answer the library's read of it
        BluetoothGattService dfuService = new BluetoothGattService(DfuTarget.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        controlPoint = new BluetoothGattCharacteristic(DfuTarget.CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        dfuService.addCharacteristic(controlPoint);
        dfuService.addCharacteristic(new BluetoothGattCharacteristic(DfuTarget.PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(dfuService);
        shadow.allowCharacteristicNotification(controlPoint);
        dfu = new DfuTarget(sensor);
        shadow.setRssi(sensor.rssi);
        // The app stores the gatt only when connectGatt has returned, so the link comes up later.
        sensor.main.post(() -> {
            if (shadow.isClosed()) {
                return;
            }
            if (sensor.inRange) {
                shadow.notifyConnection(sensor.mac);
            } else {
                // a phone gives up on a device it cannot hear after about 30 s, unless the app closed that gatt
                sensor.main.postDelayed(() -> {
                    if (!shadow.isClosed()) {
                        app.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
                    }
                }, 30000);
            }
        });
    }

    /** The sensor went out of range: the link drops with a supervision timeout. */
    void lose() {
        if (shadowOf(gatt).isConnected()) {
            lost = true;
            shadowOf(gatt).notifyDisconnection(sensor.mac);
        }
    }

    private void send(BluetoothGattCharacteristic c, byte[] reply) {
        // as the framework does for a notification: the value is set, then the callback is called
        c.setValue(reply);
        app.onCharacteristicChanged(gatt, c, reply);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        // the app may reuse the characteristic for its next write before the device answers
        byte[] cmd = c.getValue() == null ? null : c.getValue().clone();
        if (cmd != null && status == BluetoothGatt.GATT_SUCCESS && DfuTarget.SERVICE.equals(c.getService().getUuid())) {
            // taken before the library hears of the write, as it writes its next packet from that callback
            byte[] reply = dfu.write(c.getUuid(), cmd);
            boolean reset = dfu.reset;
            sensor.main.post(() -> {
                if (shadowOf(gatt).isConnected()) {
                    if (reply != null) {
                        send(controlPoint, reply);
                    }
                    if (reset) {
                        shadowOf(gatt).notifyDisconnection(sensor.mac);
                    }
                }
            });
        }
        app.onCharacteristicWrite(g, c, status);
        if (cmd != null && status == BluetoothGatt.GATT_SUCCESS && RX.equals(c.getUuid())) {
            sensor.main.post(() -> {
                if (shadowOf(gatt).isConnected()) {
                    for (byte[] reply : sensor.answer(cmd)) {
                        send(tx, reply);
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED && sensor.link == this) {
            sensor.link = null;
        }
        app.onConnectionStateChange(g, lost ? CONN_TIMEOUT : status, newState);
        lost = false;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        if (d.getCharacteristic() == controlPoint) {
            // the DFU library checks the descriptor only after it waited: the answer comes later, as over the air
            sensor.main.post(() -> app.onDescriptorWrite(g, d, status));
            return;
        }
        app.onDescriptorWrite(g, d, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        app.onCharacteristicRead(g, c, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
        app.onReadRemoteRssi(g, rssi, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
        app.onMtuChanged(g, mtu, status);
    }
}
