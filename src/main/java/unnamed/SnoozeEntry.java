package unnamed;

/** An alarm the user snoozed, until expiresAt. */
public class SnoozeEntry {
    public String address;
    public int type;
    public long expiresAt;
}
