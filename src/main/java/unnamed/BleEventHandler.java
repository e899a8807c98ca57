package unnamed;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;
import cn.dalbenor.tsensor.core.MainService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Turns a T-Sensor advert into a reading for the service. The advert carries the sensor's values
 * as a service-data structure for UUID 0x1805, the same frame an MQTT gateway forwards, so it is
 * decoded by SensorRecord.
 */
public class BleEventHandler implements OnBeaconEventHandler {
    public ArrayList<MainService> receivers;
    public HashMap callbacks;

    @Override
    public void onBeaconScanEvent(BeaconEvent event) {
        BeaconInfo beacon = event.beacon;
        byte[] frame = serviceData(beacon.scanRecord);
        if (frame == null) {
            return;
        }
        SensorRecord record = new SensorRecord(new Date(), new String[]{"", beacon.name, event.mac}, String.valueOf(beacon.rssi));
        record.rssi = beacon.rssi;
        record.payload = frame;
        Reading reading = record.toReading();
        if (reading == null) {
            return;
        }
        for (MainService service : new ArrayList<>(receivers)) {
            service.saveRecord(reading);
        }
    }

    /** The AD structure "len 16 05 18 …" of the scan record, length byte included. */
    static byte[] serviceData(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        for (int i = 0; i + 3 < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xFF) + 1) {
            int len = scanRecord[i] & 0xFF;
            if (scanRecord[i + 1] == 0x16 && scanRecord[i + 2] == 0x05 && scanRecord[i + 3] == 0x18
                    && i + len < scanRecord.length) {
                byte[] frame = new byte[len + 1];
                System.arraycopy(scanRecord, i, frame, 0, len + 1);
                return frame;
            }
        }
        return null;
    }

    @Override
    public void onBeaconConnectStatusChanged(String address, ConnectionState old, ConnectionState state) {
    }

    @Override
    public void onBeaconData(String address, byte[] data, String uuid) {
    }

    @Override
    public void onBeaconRssiChanged(String address, int rssi, int count) {
    }

    @Override
    public void onDataSentToBeacon(String address, byte[] data, String uuid) {
    }
}
