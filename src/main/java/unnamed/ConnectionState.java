package unnamed;

/** Link state of one beacon. */
public enum ConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting
}
