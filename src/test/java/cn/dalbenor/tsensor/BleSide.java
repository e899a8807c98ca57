package cn.dalbenor.tsensor;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;
import cn.dalbenor.tsensor.core.MainService;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.BeaconEvent;
import unnamed.BeaconInfo;
import unnamed.BeaconUtils;
import unnamed.BleController;
import unnamed.Command;
import unnamed.CommandQueue;
import unnamed.ConnectionState;
import unnamed.DatabaseHelper;
import unnamed.DeviceMap;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.EventBus;
import unnamed.ScanContext;

/**
 * The BLE side of the screens' tests: a controller with an empty queue (what a screen sends is
 * read back from it), scan and connect events as the engine hands them to a screen, and a
 * sensor's answers to a 0x0805 read, as the frames of map D §4.3.
 */
final class BleSide {
    private BleSide() {
    }

    static void install() {
        BleController controller = new BleController();
        controller.beaconHandlers = new ArrayList<>();
        controller.commandQueue = new CommandQueue();
        controller.commandQueue.items = new ArrayList<>();
        controller.scanContext = new ScanContext();
        controller.scanContext.beacons = new DeviceMap();
        controller.scanContext.beacons.map = new ConcurrentHashMap<>();
        BeaconUtils.bleManager = controller;
    }

    /**
     * A device starts each run in a new process; here the statics of the last test's app would
     * live on (its open database among them), so they are dropped.
     */
    static void reset() {
        MainService.flashProgress.clear();
        MainService.sensorInfos.clear();
        EventBus.listeners.clear();
        DatabaseHelper.instance.close();
        DatabaseHelper.database = null;
        Host.endWithoutTerminate();
    }

    static DeviceRecord saveSensor(String mac) {
        DeviceRecord record = new DeviceRecord();
        record.mac = mac;
        record.name = "T-Sensor " + mac.substring(15);
        DeviceRegistry.save(record);
        return record;
    }

    /** Frames sent to mac, in order; all frames for a null mac. */
    static List<byte[]> sent(String mac) {
        List<byte[]> frames = new ArrayList<>();
        for (Command command : BeaconUtils.bleManager.commandQueue.items) {
            if (mac == null || mac.equals(command.address)) {
                frames.add(command.data);
            }
        }
        return frames;
    }

    static int command(byte[] frame) {
        return BeaconUtils.readChar(0, frame);
    }

    /** The sensor is seen in range, then (when the screen picked it) connected. */
    static void scan(OnBeaconEventHandler screen, String mac, int rssi) {
        scan(screen, mac, rssi, ConnectionState.Disconnected);
    }

    /** Seen in range with its link in that state already (the service connects saved sensors). */
    static void scan(OnBeaconEventHandler screen, String mac, int rssi, ConnectionState state) {
        BeaconEvent event = new BeaconEvent();
        event.found = true;
        event.mac = mac;
        event.beacon = new BeaconInfo(mac);
        event.beacon.name = "T-Sensor";
        event.beacon.rssi = rssi;
        event.beacon.state = state;
        screen.onBeaconScanEvent(event);
    }

    static void connect(OnBeaconEventHandler screen, String mac) {
        screen.onBeaconConnectStatusChanged(mac, ConnectionState.Disconnected, ConnectionState.Connected);
    }

    /** Hourly records at hh:30 from day's 00:30 on, for two days; T raw 26214 (25 °C), RH raw 32768 (50 %). */
    static List<Long> twoDays(long dayStart) {
        List<Long> times = new ArrayList<>();
        for (int h = 0; h < 48; h++) {
            times.add(dayStart + h * 3600000L + 1800000L);
        }
        return times;
    }

    /** The sensor's answer to a 0x0805 frame: its records within [start, end], then the end marker. */
    static void answerRead(MainService service, String mac, byte[] read, List<Long> records) {
        ByteBuffer range = ByteBuffer.wrap(read);
        long start = range.getLong(3);
        long end = range.getLong(11);
        for (long t : records) {
            if (t >= start && t <= end) {
                byte[] frame = ByteBuffer.allocate(15).put((byte) 0x08).put((byte) 0x07).put((byte) 12)
                        .putLong(t).putShort((short) 26214).putShort((short) 32768).array();
                service.onBeaconData(mac, frame, null);
            }
        }
        service.onBeaconData(mac, new byte[]{0x08, 0x07, 0x00}, null);
    }
}
