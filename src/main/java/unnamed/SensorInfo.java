package unnamed;

/**
 * A sensor's 72-byte config block as last read or written: [12] TX power dBm (signed), [13..15]
 * and [16..18] two 24-bit big-endian intervals in ms, [19] a flag; the rest is zero.
 */
public class SensorInfo {
    public final byte[] advData;

    /** Keeps a copy, since the screens go on filling and reusing their buffers. */
    public SensorInfo(byte[] block) {
        this.advData = block.clone();
    }
}
