package unnamed;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds a named byte payload with its points and owning tag, plus optional extras keyed by
 * ResultMetadataType.
 */
public final class DataPacket {
	public final byte[] bytes;
	public final String name;
	public Map extras;
	public final Tag owner;
	public ResultPoint[] attributes;

	public DataPacket(String name, byte[] payload, ResultPoint[] points, Tag tag) {
		this(name, payload, points, tag, 0);
	}

	public DataPacket(String name, byte[] payload, ResultPoint[] points, Tag tag, int key) {
		this.name = name;
		this.bytes = payload;
		this.attributes = points;
		this.owner = tag;
		this.extras = null;
	}

	/**
	 * The first non-null map is adopted as the extras map itself, not copied. Later merges and
	 * putExtra calls therefore write into the caller's map.
	 */
	public final void mergeExtras(Map extras) {
		if (extras != null) {
			Map merged = this.extras;
			if (merged == null) {
				this.extras = extras;
			} else {
				merged.putAll(extras);
			}
		}
	}

	/**
	 * An EnumMap over ResultMetadataType is created only when no extras map exists yet.
	 */
	public final void putExtra(ResultMetadataType type, Object value) {
		if (this.extras == null) {
			this.extras = new EnumMap(ResultMetadataType.class);
		}

		this.extras.put(type, value);
	}

	@Override
	public final String toString() {
		return this.name;
	}

}
