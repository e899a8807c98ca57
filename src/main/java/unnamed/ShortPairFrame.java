/*
 * Packet that decodes two 16-bit values, width then height, from the first four bytes of its
 * segment.
 */
package unnamed;

public final class ShortPairFrame extends BasePacket {
	public static final Class clazz = ShortPairFrame.class;
	
	public final int width;
	public final int height;

	public ShortPairFrame(Segment segment) {
		super(segment);
		final byte[] data = segment.toBytes();
		// Needs at least four bytes; a shorter segment throws ArrayIndexOutOfBoundsException.
		this.width = StringUtil.readShort(data[0], data[1]);
		this.height = StringUtil.readShort(data[2], data[3]);
	}

	static {
		Bootstrap.init();
	}
}
