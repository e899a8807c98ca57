/*
 * Encodes a topic filter as a 5-byte packet: the TOPIC_FILTER category code, then a 16-bit topic
 * index at offset 1, with the last two bytes left zero.
 */
package unnamed;

public final class TopicFilterPacket extends ConstantBase
{
  public String topicFilter;
  public int topicIndex;
  
  public TopicFilterPacket(String topicFilter, Callback callback)
  		throws PacketException
  {
    this.topicFilter = topicFilter;
    this.topicIndex = callback.lookup(topicFilter);
    int index = this.topicIndex;
    // A negative lookup result rejects the filter with PacketException. Otherwise the stored index
    // is one-based, so lookup result 0 is sent as 1.
    if (index < 0) {
      throw new PacketException(PacketException.INVALID_TOPIC, this.topicFilter);
    }
    this.topicIndex = (index + 1);
  }
  
  @Override
  public final byte[] toBytes()
  {
    byte[] dest = new byte[5];
    
    dest[0] = Category.TOPIC_FILTER.code();
    StringUtil.writeShort(dest, topicIndex, 1);
    return dest;
  }
  
  @Override
  public final void appendTo(StringBuffer buffer)
  {
    buffer.append(topicFilter);
  }
  
  public TopicFilterPacket() {}
}
