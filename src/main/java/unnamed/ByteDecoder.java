package unnamed;

/**
 * The three-value sensor sends each value as a signed 24-bit big-endian integer in hundredths:
 * 25.00 °C, 1013.25 hPa and 123.45 m are 2500, 101325 and 12345.
 */
public abstract class ByteDecoder {
    public static float decode(byte b0, byte b1, byte b2) {
        int raw = (b0 << 16) | ((b1 & 0xFF) << 8) | (b2 & 0xFF);
        return raw / 100.0F;
    }
}
