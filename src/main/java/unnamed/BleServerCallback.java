/*
 * Answers writes to the phone's GATT server and forwards each written value, with the writer's MAC
 * address, to BleController.onDataReceived.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;

/** The phone's own UART service: what a sensor writes to it reaches the handlers like a notification. */
public final class BleServerCallback extends BluetoothGattServerCallback {
    public final BleController controller;

    public BleServerCallback(BleController controller) {
        this.controller = controller;
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        BluetoothGattServer server = controller.gattServer;
        // A write that needs no response, or a null server handle, skips the reply but still
        // delivers the value below; the reply echoes the request's offset and value with success.
        if (responseNeeded && server != null) {
            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
        // The controller copies its handler list and reports the value on the main thread.
        controller.onDataReceived(value, device.getAddress());
    }
}
