package unnamed;

import android.content.Context;

/** What DeferredAction kind 11 hands to MessageSender.startDfu. */
public final class DfuStarter {
    public Context context;
    public Object device;
    public String firmware;
    public int firmwareType;
    public MessageSender.DfuListener listener;
}
