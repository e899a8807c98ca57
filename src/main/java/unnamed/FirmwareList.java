package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/** Firmware publishes from the web service: their ids in the order given, and each one's entry. */
public class FirmwareList {
    public ArrayList<Integer> codes;
    public HashMap<Integer, FirmwareEntry> entries;

    /** The highest publish id, -1 when the list is empty. */
    public int getLatestCode() {
        int latest = -1;
        for (int code : codes) {
            latest = Math.max(latest, code);
        }
        return latest;
    }

    /** The latest publish's name and description. */
    public String getInfo() {
        FirmwareEntry entry = entries.get(getLatestCode());
        return entry == null ? "" : entry.name + " " + entry.description;
    }

    /** One line per publish: "code name description". */
    public String getSummary() {
        StringBuilder builder = new StringBuilder();
        for (int code : codes) {
            FirmwareEntry entry = entries.get(code);
            builder.append(code).append(' ').append(entry.name).append(' ').append(entry.description).append('\n');
        }
        return builder.toString().trim();
    }
}
