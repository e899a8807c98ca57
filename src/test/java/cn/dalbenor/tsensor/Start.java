package cn.dalbenor.tsensor;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import unnamed.AppSettings2;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;

/**
 * The app's start in its host (README "Start"): Robolectric boots TSensorApplication and this
 * prints what it loaded. -Dstart.db=FILE installs that tsensor.db first, as an existing install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Start.App.class)
public class Start {

    /** The app itself; only the host's install step (copying a database into place) is added. */
    public static class App extends TSensorApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            String db = System.getProperty("start.db", "");
            if (!db.isEmpty()) {
                try {
                    File target = getDatabasePath("tsensor.db");
                    target.getParentFile().mkdirs();
                    Files.copy(new File(db).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot install " + db, e);
                }
            }
        }
    }

    @Test
    public void start() {
        System.out.println("T-Sensor started: " + DeviceRegistry.devices.size() + " sensor(s) saved");
        for (DeviceRecord r : DeviceRegistry.devices.values()) {
            System.out.println("  " + r.mac + "  " + r.name + (r.deleted ? "  (deleted)" : "")
                    + "  source=" + (r.dataSource == 1 ? "MQTT" : "BLE")
                    + "  temperature alarm " + (r.temperatureAlarmEnabled ? "on " + r.temperatureAlarmMin + ".." + r.temperatureAlarmMax : "off"));
        }
        System.out.println("Settings: unit=" + (AppSettings2.isCelsius ? "°C" : "°F")
                + " alarm sound=" + AppSettings2.alarmSoundEnabled + " vibration=" + AppSettings2.alarmVibrateEnabled
                + " alarm length=" + AppSettings2.alarmTimeLength + " graph type=" + AppSettings2.graphType);
        Host.endWithoutTerminate();
    }
}
