package unnamed;

/** An alarm waiting to sound: which sensor, which type, after how long. */
public class AlertEntry {
    public String address;
    public int type;
    public int delaySeconds;
    public Runnable runnable;
}
