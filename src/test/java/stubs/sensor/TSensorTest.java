package stubs.sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dalbenor.tsensor.Host;

/** The stand-in sensor seen by a plain client: advert, connect, and two UART exchanges. */
@RunWith(RobolectricTestRunner.class)
public class TSensorTest {
    @After
    public void tearDown() {
        Host.endWithoutTerminate();
    }

    private final List<byte[]> received = new ArrayList<>();
    private boolean discovered;

    private final BluetoothGattCallback client = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic tx = gatt.getService(UartLink.SERVICE).getCharacteristic(UartLink.TX);
            gatt.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor cccd = tx.getDescriptor(UartLink.CCCD);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            discovered = gatt.writeDescriptor(cccd);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            received.add(c.getValue());
        }
    };

    private void write(BluetoothGatt gatt, byte... cmd) {
        BluetoothGattCharacteristic rx = gatt.getService(UartLink.SERVICE).getCharacteristic(UartLink.RX);
        rx.setValue(cmd);
        assertTrue(gatt.writeCharacteristic(rx));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void advertsAndAnswersUartCommands() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        TSensor sensor = TSensor.parseAll("AA:BB:CC:DD:EE:01=21.5/40, AA:BB:CC:DD:EE:03=25.0/1013.25/120.0").get(0);
        sensor.setRssi(-70);
        sensor.addRecord(1000L, 20.0f, 50.0f);
        sensor.addRecord(5000L, 22.0f, 55.0f);

        List<byte[]> adverts = new ArrayList<>();
        adapter.startLeScan((device, rssi, record) -> {
            assertEquals("T-Sensor", device.getName());
            assertEquals(-70, rssi);
            adverts.add(record);
        });
        assertEquals(1, sensor.advertise());
        // flags, 0x1805 service data with 21.5 °C and 40 %RH raw values, then the name
        byte[] record = adverts.get(0);
        assertArrayEquals(new byte[] { 2, 1, 6, 0x0B, 0x16, 0x05, 0x18, 0x01, 0x61, 0x47 },
                Arrays.copyOf(record, 10));
        assertEquals(0x6666, (record[11] & 0xFF) << 8 | record[12] & 0xFF);
        assertEquals("T-Sensor", new String(record, 17, 8));

        BluetoothGatt gatt = sensor.getDevice().connectGatt(RuntimeEnvironment.getApplication(), false, client);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(discovered);

        sensor.clockOffset = -60000;
        write(gatt, (byte) 0x08, (byte) 0x08);
        assertEquals(2, received.size());
        assertArrayEquals(new byte[] { 0x08, 0x09, 0x01, 0x00 }, received.get(0));
        assertEquals(System.currentTimeMillis() - 60000, TSensor.get(received.get(1), 3, 8));

        received.clear();
        byte[] range = new byte[19];
        range[0] = 0x08;
        range[1] = 0x05;
        range[2] = 0x10;
        TSensor.put(range, 3, 0L, 8);
        TSensor.put(range, 11, 2000L, 8);
        write(gatt, range);
        assertEquals(3, received.size());
        assertArrayEquals(new byte[] { 0x08, 0x06, 0x01, 0x00 }, received.get(0));
        byte[] rec = received.get(1);
        assertEquals(1000L, TSensor.get(rec, 3, 8));
        assertEquals(TSensor.temperatureRaw(20.0f), TSensor.get(rec, 11, 2));
        assertArrayEquals(new byte[] { 0x08, 0x07, 0x00 }, received.get(2));
    }
}
