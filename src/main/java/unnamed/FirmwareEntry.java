package unnamed;

/** One firmware publish of the web service's list. */
public class FirmwareEntry {
    public int code;
    public String name;
    public String description;

    /** The publish id the device reports once it runs this firmware. */
    public int getVersion() {
        return code;
    }
}
