package unnamed;

/** Gets the firmware list the web service gave, parsed. */
public interface ProgressListener {
    void onFirmwareList(FirmwareList firmwareList);
}
