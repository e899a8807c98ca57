/*
 * Serializes a command into a byte frame that is built once and cached in data. The frame holds a
 * fixed header with the flag, the length byte and the address, then either a one-byte key id or
 * the raw name bytes, then a 0x3B marker and ten bytes taken from the first measurement record.
 */
package unnamed;

public final class CommandPacket extends AttributeBase
{
    public int address;
    public String name;
    public KeyInfo key;
    public Measurement[] records;
    public int count;
    public byte[] data;

    public CommandPacket(SourceData source)
    {
        super(source);
    }

    @Override
    public final byte[] encode()
    {
        int address = this.address;
        String name = this.name;
        KeyInfo key = this.key;

        // Once built, the cached frame is returned as it is, so later changes to address, name,
        // key or records have no effect unless data is set back to null.
        if (this.data != null)
        {
            return this.data;
        }

        // name must be non-null when key is null; its encoded bytes are counted, not its chars.
        // For name "ab": 28 bytes, name at 15-16, 0x3B at 17, record values at 18-27. With a key:
        // 27 bytes, id at 15, 0x3B at 16.
        int metaLen = key != null ? 1 : name.getBytes().length;
        int totalLen = 26 + metaLen;

        this.data = new byte[totalLen];

        int flag = key != null ? 0x20 : 0x00;
        StringUtil.putValue(this.data, flag, 0);

        this.data[2] = 0x00;

        if (key != null)
        {
            this.data[3] = 0x01;
        }
        else
        {
            this.data[3] = (byte) name.getBytes().length;
        }

        StringUtil.putValue(this.data, 0x0B, 4);
        StringUtil.putValue(this.data, address, 6);
        // The address goes into both the slot at 6 and the slot at 8.
        StringUtil.putValue(this.data, address, 8);

        if (key != null)
        {
            this.data[15] = (byte) key.id;
        }
        else
        {
            byte[] nameBytes = name.getBytes();
            System.arraycopy(nameBytes, 0, this.data, 15, nameBytes.length);
        }

        int offset = key != null ? 16 : 15 + name.getBytes().length;
        this.data[offset] = 0x3B;

        Measurement[] recs = this.records;
        // records must hold at least one entry; only the first is encoded and any others are
        // ignored.
        Measurement rec = recs[0];
        byte[] tempData = new byte[10];

        StringUtil.putValue(tempData, rec.valueA, 0);
        StringUtil.putValue(tempData, rec.valueB, 2);
        StringUtil.putValue(tempData, rec.valueC, 4);
        // valueD and valueE are masked to their low byte before going into their two-byte slots.
        StringUtil.putValue(tempData, rec.valueD & 0xFF, 6);
        StringUtil.putValue(tempData, rec.valueE & 0xFF, 8);

        System.arraycopy(tempData, 0, this.data, offset + 1, 10);

        return this.data;
    }
}
