package unnamed;

/** An app version: its code, name and where its APK is. */
public class VersionInfo {
    public int code;
    public String name;
    public String url;
}
