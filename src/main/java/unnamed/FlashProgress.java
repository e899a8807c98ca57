package unnamed;

/** Records read so far from a sensor's flash, of how many. */
public class FlashProgress {
    public int done;
    public int total;
}
