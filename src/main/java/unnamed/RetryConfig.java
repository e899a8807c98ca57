/*
 * Packet holding host, port, keepAlive, cleanSession, clientConfig and pendingMessages, filled in
 * after construction; the static block sets CLASS_REF and a logger from Bootstrap.
 */
package unnamed;

import java.util.ArrayList;

public final class RetryConfig extends BasePacket {
    public static final ClassLogger LOGGER;
    public static final Class CLASS_REF;
    public rb clientConfig;
    public String host;
    public ArrayList pendingMessages;
    public boolean cleanSession;
    public int port, keepAlive;

    public RetryConfig(final Segment segment) {
        super(segment);
    }

    static {
        CLASS_REF = RetryConfig.class;
        LOGGER = Bootstrap.createLogger();
    }
}
