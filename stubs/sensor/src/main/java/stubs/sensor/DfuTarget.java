// Stand-in for the physical T-Sensor device: a device is not rebuilt; this plays its bootloader's side
// of Nordic's Legacy DFU, as Nordic's DFU library speaks it over the GATT link of
// UartLink: start with the image sizes, the init packet, the application image, validate, activate.
// Validate checks the image's CRC-16 against the init packet; activate runs the new firmware: the
// sensor's fwpid becomes the application version of the init packet it received.
package stubs.sensor;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

class DfuTarget {
    static final UUID SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    static final UUID PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    /** Status codes of a response: success, op code not supported, CRC error. */
    static final int SUCCESS = 1, NOT_SUPPORTED = 3, CRC_ERROR = 5;

    private final TSensor sensor;
    /** The op code whose data the packet characteristic carries now: 1 sizes, 2 init packet, 3 image. */
    private int step;
    private int imageSize;
    private final ByteArrayOutputStream init = new ByteArrayOutputStream();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    /** Set by activate and reset: the bootloader then drops the link. */
    boolean reset;

    DfuTarget(TSensor sensor) {
        this.sensor = sensor;
    }

    /** A write to the control point or the packet characteristic; the response to notify, or null. */
    byte[] write(UUID uuid, byte[] value) {
        if (PACKET.equals(uuid)) {
            if (step == 1) {
                // soft device, bootloader and application sizes, little-endian
                imageSize = (int) le(value, 8, 4);
                return response(1, SUCCESS);
            }
            (step == 2 ? init : image).write(value, 0, value.length);
            return step == 3 && image.size() == imageSize ? response(3, SUCCESS) : null;
        }
        switch (value[0]) {
            case 1:
                step = 1;
                init.reset();
                image.reset();
                return null;
            case 2:
                // 02 00 starts the init packet, 02 01 completes it
                step = 2;
                return value[1] == 1 ? response(2, SUCCESS) : null;
            case 3:
                step = 3;
                return null;
            case 4: {
                byte[] dat = init.toByteArray();
                boolean valid = dat.length >= 14 && le(dat, dat.length - 2, 2) == crc16(image.toByteArray());
                return response(4, valid ? SUCCESS : CRC_ERROR);
            }
            case 5:
                sensor.fwpid = (int) le(init.toByteArray(), 4, 4);
                reset = true;
                return null;
            case 6:
                reset = true;
                return null;
            default:
                return response(value[0], NOT_SUPPORTED);
        }
    }

    private static byte[] response(int op, int status) {
        return new byte[] { 0x10, (byte) op, (byte) status };
    }

    private static long le(byte[] b, int at, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | b[at + i] & 0xFF;
        }
        return v;
    }

    /** CRC-16/CCITT (polynomial 0x1021, init 0xFFFF), as the legacy init packet carries it. */
    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
