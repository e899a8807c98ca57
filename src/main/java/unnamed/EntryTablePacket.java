/*
 * Parses a packet segment into an entry table: a two-byte header, a two-byte first index, then
 * six-byte records of a two-byte id and a four-byte value, with two trailing bytes giving the
 * final index. Input shorter than six bytes is rejected, and the id and value arrays are filled
 * together in one pass.
 */
package unnamed;

public final class EntryTablePacket extends BasePacket {
   public static final Class typeClass;
   public final int header;
   public final int firstIndex;
   public final int entryCount;
   public final int[] entryValues;
   public final int[] entryIds;

   static {
      typeClass = EntryTablePacket.class;

      Bootstrap.init();
   }

   public EntryTablePacket(Segment segment) {
      super(segment);
      byte[] data = segment.getData();
      // Clamping to the array size keeps every read inside the data, even if the segment claims
      // more.
      int length = Math.min(segment.length, data.length);
      if (length < 6) {
         throw new IllegalArgumentException("Entry table packet too short: " + length);
      }
      int i = 0;
      this.header = StringUtil.toUnsignedShort(data[0], data[1]);
      this.firstIndex = StringUtil.toUnsignedShort(data[2], data[3]);
      // the last two bytes hold the index of the final entry
      int declaredCount = StringUtil.toUnsignedShort(data[length - 2], data[length - 1]) - this.firstIndex + 1;
      // The count is capped by the room for records and floored at zero. For example, length 18
      // with firstIndex 8 and final index 10 gives 3 declared, but only (18 - 6) / 6 = 2 are read.
      this.entryCount = Math.max(0, Math.min(declaredCount, (length - 6) / 6));
      this.entryValues = new int[this.entryCount];
      this.entryIds = new int[this.entryCount];
      int offset = 4;

      for(; i < this.entryCount; i++) {
         this.entryIds[i] = StringUtil.toUnsignedShort(data[offset], data[offset + 1]);
         this.entryValues[i] = StringUtil.toInt(data[offset + 2], data[offset + 3], data[offset + 4], data[offset + 5]);
         offset += 6;
      }

   }
}
