// Stand-in for the physical T-Sensor device: a device is not rebuilt; this plays its part through
// Robolectric's Bluetooth shadows. It talks to the app only over Bluetooth: adverts to
// the LE scan callbacks of the default adapter, and the Nordic UART service over a shadowed GATT link.
package stubs.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One sensor. Format 1 carries temperature (°C) and humidity (%RH); format 0 carries temperature
 * (°C), air pressure (hPa) and altitude (m). Everything it sends is computed from the fields below.
 */
public class TSensor {
    public static final String NAME = "T-Sensor";

    public final String mac;
    /** 1 = temperature/humidity, 0 = temperature/air pressure/altitude. */
    public final int format;
    /** format 1: {°C, %RH}; format 0: {°C, hPa, m}. */
    public final float[] values;
    public int battery = 100;
    /** Device clock minus the host's clock, ms. */
    public long clockOffset;
    /** The 72-byte config block: [12] TX power dBm, [13..15] measuring and [16..18] advertising interval ms, [19] flag. */
    public byte[] config = new byte[72];
    /** Firmware publish id. */
    public int fwpid = 3001;
    /** Status byte answered to 0x0808. */
    public byte status;
    /** Stored samples, as the device's flash keeps them. */
    public final List<Record> records = new ArrayList<>();

    int rssi = -60;
    boolean inRange = true;
    boolean advertising;
    UartLink link;
    /** The block being written by 0x0005 frames. */
    private final byte[] pending = new byte[72];
    final BluetoothDevice device;
    final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable advertTick = new Runnable() {
        @Override
        public void run() {
            if (!advertising) {
                return;
            }
            advertise();
            main.postDelayed(this, Math.max(100, int24(config, 16)));
        }
    };

    public static class Record {
        public final long time;
        public final float[] values;

        public Record(long time, float... values) {
            this.time = time;
            this.values = values;
        }
    }

    public TSensor(String mac, int format, float... values) {
        if (values.length != (format == 1 ? 2 : 3)) {
            throw new IllegalArgumentException("format " + format + " takes " + (format == 1 ? 2 : 3) + " values");
        }
        this.mac = mac.toUpperCase();
        this.format = format;
        this.values = values;
        // 0 dBm, measuring every 60 s, advertising every 1 s
        put(config, 13, 60000, 3);
        put(config, 16, 1000, 3);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.mac);
        shadowOf(device).setName(NAME);
        // connectGatt sets the app's callback on the new gatt and then calls this
        shadowOf(device).setGattConnectionInterceptor(gatt -> link = new UartLink(this, gatt));
    }

    /**
     * A spec "MAC=°C/%RH" gives a format 1 sensor, "MAC=°C/hPa/m" a format 0 one, e.g.
     * {@code AA:BB:CC:DD:EE:01=21.5/40} or {@code AA:BB:CC:DD:EE:03=25.0/1013.25/120.0}.
     */
    public static TSensor parse(String spec) {
        int eq = spec.indexOf('=');
        if (eq < 0) {
            throw new IllegalArgumentException("expected MAC=v1/v2[/v3]: " + spec);
        }
        String[] parts = spec.substring(eq + 1).split("/");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return new TSensor(spec.substring(0, eq).trim(), parts.length == 2 ? 1 : 0, values);
    }

    /** Several specs separated by commas or blanks. */
    public static List<TSensor> parseAll(String specs) {
        List<TSensor> sensors = new ArrayList<>();
        for (String spec : specs.trim().split("[,\\s]+")) {
            if (!spec.isEmpty()) {
                sensors.add(parse(spec));
            }
        }
        return sensors;
    }

    public long clock() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Out of range: no adverts, and a connected link is lost. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange && link != null) {
            link.lose();
        }
    }

    /** The scan record: flags, the 0x1805 service data, the complete local name. */
    public byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 2, 1, 6 }, 0, 3);
        byte[] data;
        if (format == 1) {
            int t = temperatureRaw(values[0]);
            int rh = humidityRaw(values[1]);
            data = new byte[] { 0x0B, 0x16, 0x05, 0x18, 0x01, (byte) (t >> 8), (byte) t, 0,
                    (byte) (rh >> 8), (byte) rh, 0, (byte) battery };
            data[7] = crc8(data, 5);
            data[10] = crc8(data, 8);
        } else {
            data = new byte[15];
            System.arraycopy(new byte[] { 0x0E, 0x16, 0x05, 0x18, 0x00 }, 0, data, 0, 5);
            for (int i = 0; i < 3; i++) {
                put(data, 5 + 3 * i, hundredths(values[i]), 3);
            }
            data[14] = (byte) battery;
        }
        out.write(data, 0, data.length);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /** One advert to every LE scan callback registered with the default adapter, while in range. */
    public int advertise() {
        if (!inRange) {
            return 0;
        }
        byte[] record = scanRecord();
        // a callback may stop the scan while it is called
        List<BluetoothAdapter.LeScanCallback> callbacks =
                new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            callback.onLeScan(device, rssi, record);
        }
        return callbacks.size();
    }

    /** Advertises now and then every advertising interval (config [16..18]) on the main looper. */
    public void startAdvertising() {
        if (!advertising) {
            advertising = true;
            main.post(advertTick);
        }
    }

    /** The replies to one command written to RX; none for a word it does not know. */
    public List<byte[]> answer(byte[] cmd) {
        List<byte[]> replies = new ArrayList<>();
        if (cmd.length < 2) {
            return replies;
        }
        int word = (cmd[0] & 0xFF) << 8 | cmd[1] & 0xFF;
        switch (word) {
            case 0x0007: {
                byte[] r = { 0x00, 0x08, 0x05, 0x00, 0, 0, 0, 0 };
                put(r, 4, fwpid, 4);
                replies.add(r);
                break;
            }
            case 0x0808: {
                replies.add(new byte[] { 0x08, 0x09, 0x01, status });
                byte[] r = new byte[11];
                r[0] = 0x08;
                r[1] = 0x0C;
                r[2] = 0x08;
                put(r, 3, clock(), 8);
                replies.add(r);
                break;
            }
            case 0x0801:
                if (cmd.length >= 11) {
                    clockOffset = get(cmd, 3, 8) - System.currentTimeMillis();
                    replies.add(new byte[] { 0x08, 0x02, 0x01, 0x00 });
                }
                break;
            case 0x0003:
                // 15-byte parts, the last one 12 bytes: 00 04 len 00 part <bytes>
                for (int part = 0; part * 15 < config.length; part++) {
                    int n = Math.min(15, config.length - part * 15);
                    byte[] r = new byte[5 + n];
                    r[0] = 0x00;
                    r[1] = 0x04;
                    r[2] = (byte) (n + 2);
                    r[3] = 0x00;
                    r[4] = (byte) part;
                    System.arraycopy(config, part * 15, r, 5, n);
                    replies.add(r);
                }
                break;
            case 0x0005:
                // 16-byte parts 0..3 and an 8-byte part 4: 00 05 len part <bytes>
                if (cmd.length >= 4 && cmd[3] >= 0 && cmd[3] <= 4) {
                    int at = cmd[3] * 16;
                    System.arraycopy(cmd, 4, pending, at, Math.min(cmd.length - 4, pending.length - at));
                    if (cmd[3] == 4) {
                        byte result = validConfig(pending) ? (byte) 0 : (byte) 2;
                        if (result == 0) {
                            config = pending.clone();
                        }
                        replies.add(new byte[] { 0x00, 0x06, 0x01, result });
                    }
                }
                break;
            case 0x0805:
                if (cmd.length >= 19) {
                    long start = get(cmd, 3, 8);
                    long end = get(cmd, 11, 8);
                    replies.add(new byte[] { 0x08, 0x06, 0x01, 0x00 });
                    List<Record> sorted = new ArrayList<>(records);
                    sorted.sort((a, b) -> Long.compare(a.time, b.time));
                    for (Record rec : sorted) {
                        if (rec.time >= start && rec.time <= end) {
                            replies.add(recordFrame(rec));
                        }
                    }
                    replies.add(new byte[] { 0x08, 0x07, 0x00 });
                }
                break;
            default:
                break;
        }
        return replies;
    }

    private byte[] recordFrame(Record rec) {
        byte[] r;
        if (format == 1) {
            r = new byte[15];
            r[2] = 0x0C;
            put(r, 11, temperatureRaw(rec.values[0]), 2);
            put(r, 13, humidityRaw(rec.values[1]), 2);
        } else {
            r = new byte[20];
            r[2] = 0x11;
            for (int i = 0; i < 3; i++) {
                put(r, 11 + 3 * i, hundredths(rec.values[i]), 3);
            }
        }
        r[0] = 0x08;
        r[1] = 0x07;
        put(r, 3, rec.time, 8);
        return r;
    }

    /** The device's own checks of a written block: TX power step, interval range, advertising ≤ measuring. */
    static boolean validConfig(byte[] block) {
        int measuring = int24(block, 13);
        int advertising = int24(block, 16);
        return Arrays.asList(4, 0, -4, -8, -12, -16, -20).contains((int) block[12])
                && measuring >= 1000 && measuring <= 16777000
                && advertising >= 1000 && advertising <= 16777000
                && advertising <= measuring;
    }

    /** SHT3x-style raw value: 0..65535 over −45..130 °C, saturating like the chip. */
    static int temperatureRaw(float celsius) {
        return clamp(Math.round((celsius + 45) * 65535 / 175));
    }

    static int humidityRaw(float percent) {
        return clamp(Math.round(percent * 65535 / 100));
    }

    private static int clamp(int raw) {
        return Math.max(0, Math.min(65535, raw));
    }

    /** Signed 24-bit value in hundredths: 25.00 → 2500. */
    static int hundredths(float value) {
        return Math.round(value * 100);
    }

    /** The SHT3x CRC-8 of two bytes (polynomial 0x31, init 0xFF) that follows each value. */
    static byte crc8(byte[] data, int at) {
        int crc = 0xFF;
        for (int i = at; i < at + 2; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x31 : crc << 1;
            }
        }
        return (byte) crc;
    }

    static void put(byte[] b, int at, long value, int n) {
        for (int i = n - 1; i >= 0; i--, value >>= 8) {
            b[at + i] = (byte) value;
        }
    }

    static long get(byte[] b, int at, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = v << 8 | b[at + i] & 0xFF;
        }
        return v;
    }

    static int int24(byte[] b, int at) {
        return (int) get(b, at, 3);
    }
}
