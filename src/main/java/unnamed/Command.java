package unnamed;

/** A frame waiting to be written to one beacon. */
public class Command {
    public String address;
    public byte[] data;
}
