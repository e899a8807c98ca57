/*
 * Base for beacon commands: extends BaseCommand with a fixed profile, callback and command id,
 * plus a payload that can be replaced; getSegment hands back the transition given to the
 * constructor.
 */
package unnamed;

public abstract class BaseBeaconCommand extends BaseCommand implements Sendable {

	public final Callback callback;
	public final Profile profile;
	public final int commandId;
	public byte[] payload;

	public BaseBeaconCommand(Segment transition, Listener listener,
	                         Profile profile, Callback callback, Options options, int commandId) {
		super(transition, listener, options);
		this.profile = profile;
		this.callback = callback;
		this.commandId = commandId;
	}

	@Override
	public final Segment getSegment() {
		return transition;
	}


}
