/*
 * Parses one logged scan line into name, address, RSSI and payload bytes, and toReading then
 * decodes the payload into a Reading when it matches one of two fixed headers. The constructor
 * does all the parsing, and toReading only reads the fields it set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

public final class SensorRecord
{
    public String name;
    public String address;
    public int rssi;
    public byte[] payload;
    public final Date timestamp;

    public SensorRecord(Date ts, String[] meta, String raw)
    {
        this.timestamp = ts;
        // Only a three-element meta sets name and address, from its second and third entries;
        // otherwise both stay null.
        if (meta.length == 3)
        {
            this.name = meta[1];
            this.address = meta[2];
        }

        String[] parts = raw.split("\\|");
        // Unless raw splits into exactly two parts, rssi stays 0 and payload stays null, so
        // toReading then returns null.
        if (parts.length == 2)
        {
            String rssiStr = parts[0];
            int rssi;
            try
            {
                rssi = Integer.parseInt(rssiStr);
            }
            catch (Exception e)
            {
                // An RSSI that cannot be parsed falls back to -120.
                rssi = -120;
            }
            this.rssi = rssi;

            String hex = parts[1];
            ArrayList<Byte> byteList = new ArrayList<>();
            String clean = hex.replace("-", "").replace(":", "").replace(",", "").replace(" ", "");
            // Pairs are read after stripping dashes, colons, commas and spaces, so "0B-16" gives
            // 0x0B, 0x16; an odd trailing digit is dropped and "XX" becomes 0.
            for (int i = 0; i < clean.length() / 2; i++)
            {
                int pos = i * 2;
                String pair = clean.substring(pos, pos + 2);
                if (pair.equalsIgnoreCase("XX"))
                {
                    byteList.add((byte) 0);
                }
                else
                {
                    int hi = Character.digit(pair.charAt(0), 16);
                    int lo = Character.digit(pair.charAt(1), 16);
                    byteList.add((byte) (hi * 16 + lo));
                }
            }
            Byte[] boxed = byteList.toArray(new Byte[0]);
            byte[] result = new byte[boxed.length];
            for (int i = 0; i < boxed.length; i++)
            {
                result[i] = boxed[i];
            }
            this.payload = result;
        }
    }

    public final Reading toReading()
    {
        String name = this.name;
        Date timestamp = this.timestamp;
        int rssi = this.rssi;
        String address = this.address;
        byte[] raw = this.payload;
        // Bytes 0..11 are read below, so the packet needs at least 12 bytes
        if (raw != null && raw.length >= 12 && raw[0] == 0x0B && raw[1] == 0x16 && raw[2] == 0x05 && raw[3] == 0x18 && raw[4] == 0x01)
        {
            // Big-endian 16-bit values from bytes 5-6 and 8-9; bytes 7 and 10 are skipped.
            double rawTemp = (raw[5] & 0xFF) * 256 + (raw[6] & 0xFF);
            double rawHumidity = (raw[8] & 0xFF) * 256 + (raw[9] & 0xFF);
            Reading reading = new Reading();
            reading.model = "JW1407V016_TSensorV107";
            reading.mac = address;
            reading.type = "T-Sensor";
            // Both values are scaled over 0..65535: rawTemp 0x6666 (26214) gives 26214 × 175 /
            // 65535 − 45 = 25.0, and rawHumidity 32768 gives about 50.0.
            float temp = (float) (rawTemp * 175.0 / (Math.pow(2.0, 16.0) - 1.0) - 45.0);
            reading.temperature = temp;
            // -9999 marks the fields this format does not carry.
            reading.airPressure = -9999.0F;
            reading.altitude = -9999.0F;
            reading.humidity = (float) (rawHumidity * 100.0 / (Math.pow(2.0, 16.0) - 1.0));
            reading.battery = raw[11] & 0xFF;
            reading.rssi = rssi;
            reading.timestamp = timestamp;
            reading.extra = name;
            return reading;
        }
        // The second format needs exactly 15 bytes and 0 at byte 4, where the first needs 1, so no
        // payload matches both.
        if (raw != null && raw.length == 15 && raw[0] == 0x0E && raw[1] == 0x16 && raw[2] == 0x05 && raw[3] == 0x18 && raw[4] == 0x00)
        {
            Reading reading = new Reading();
            reading.model = "JW1407V015_TSensorV106";
            reading.mac = address;
            reading.type = "T-Sensor";
            float temp = ByteDecoder.decode(raw[5], raw[6], raw[7]);
            reading.temperature = temp;
            reading.airPressure = ByteDecoder.decode(raw[8], raw[9], raw[10]);
            reading.altitude = ByteDecoder.decode(raw[11], raw[12], raw[13]);
            reading.humidity = -9999.0F;
            reading.battery = raw[14] & 0xFF;
            reading.rssi = rssi;
            reading.timestamp = timestamp;
            reading.extra = name;
            return reading;
        }

        // Any other payload, including a missing one, yields no reading.
        return null;
    }
}
