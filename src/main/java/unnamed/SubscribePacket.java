/*
 * Encodes a 9-byte packet: a category code, then four 16-bit words written by
 * StringUtil.writeShort at offsets 1, 3, 5 and 7. The two high words also carry flag bits. The
 * static initializer records the class and runs Bootstrap.init when the class loads.
 */
package unnamed;

public class SubscribePacket extends ConstantBase
{
  public static final Class callerClass;
  public int topicIdHigh;
  public int topicIdLow;
  public int packetIdHigh;
  public int packetIdLow;
  public boolean retainFlag;
  public boolean dupFlag;
  public boolean qosFlag;
  public boolean sharedFlag;
  
  static
  {
    callerClass = SubscribePacket.class;
    Bootstrap.init();
  }
  
  @Override
  public final byte[] toBytes()
  {
    byte[] result = new byte[9];
    
    // The alternate field inherited from ConstantBase picks which of the two SUBSCRIBE codes leads
    // the packet.
    result[0] = (!alternate ? Category.SUBSCRIBE.code() : Category.SUBSCRIBE.alternateCode());
    StringUtil.writeShort(result, topicIdLow, 1);
    StringUtil.writeShort(result, packetIdLow, 3);
    // the high words carry two flag bits: 0x8000 and 0x4000
    int value = topicIdHigh | (dupFlag ? 0x8000 : 0);
    
    value |= retainFlag ? 0x4000 : 0;
    // Example: topicIdHigh 0x0012 with dupFlag and retainFlag set is written as 0xC012. High
    // values must stay below 0x4000 or they overlap the flag bits.
    StringUtil.writeShort(result, value, 5);
    value = packetIdHigh | (sharedFlag ? 0x8000 : 0);
    
    value |= qosFlag ? 0x4000 : 0;
    StringUtil.writeShort(result, value, 7);
    return result;
  }
  
  @Override
  public void appendTo(StringBuffer buffer)
  {
    // The text form is the two topic words, a colon, then the two packet words; no flags appear.
    ByteFormatter.appendPair(topicIdHigh, topicIdLow, buffer);
    buffer.append(':');
    ByteFormatter.appendPair(packetIdHigh, packetIdLow, buffer);
  }
}
