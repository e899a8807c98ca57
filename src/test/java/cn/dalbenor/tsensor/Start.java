package cn.dalbenor.tsensor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import cn.dalbenor.tsensor.activity.Activity_Main;
import stubs.sensor.TSensor;
import stubs.soap.SoapServer;
import stubs.update.UpdateServer;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;

/**
 * The app's start in its host (README "Start"): Robolectric boots TSensorApplication and launches
 * Activity_Main, which starts the service; stand-in sensors advertise; the main thread runs for a
 * while; then the screen's text is printed and a picture of it saved.
 * -Dstart.db=FILE installs that tsensor.db first; -Dstart.sensors="MAC=°C/%RH, MAC=°C/hPa/m …"
 * are the sensors nearby; -Dstart.save="MAC …" are saved as on an earlier install;
 * -Dstart.seconds (10) how long it runs; -Dstart.png (target/start.png) the picture.
 * The MQTT broker, the SOAP service and the update server are started on this machine and the
 * app's settings (tsensor.mqtt.*, tsensor.soap.server, tsensor.update.url) point at them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Start.App.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
    public void start() throws Exception {
        Broker.start();
        SoapServer soap = new SoapServer(0).start();
        System.setProperty("tsensor.soap.server", soap.url());
        UpdateServer update = new UpdateServer(1, "1.0");
        System.setProperty("tsensor.update.url", update.versionUrl());
        Host.newProcess();
        Host.grantAndEnableBluetooth();
        List<TSensor> sensors = TSensor.parseAll(System.getProperty("start.sensors", ""));
        for (String mac : System.getProperty("start.save", "").split("[,\\s]+")) {
            if (!mac.isEmpty() && DeviceRegistry.devices.get(mac.toUpperCase()) == null) {
                DeviceRecord record = new DeviceRecord();
                record.mac = mac.toUpperCase();
                record.name = getSensorName(record.mac);
                DeviceRegistry.save(record);
            }
        }
        // A saved sensor that is not nearby answers a connect as a phone does: it fails after 30 s.
        for (String mac : DeviceRegistry.getAll().keySet()) {
            if (sensors.stream().noneMatch(sensor -> sensor.mac.equalsIgnoreCase(mac))) {
                new TSensor(mac, 1, 0f, 0f).setInRange(false);
            }
        }
        Activity_Main main = Host.launchMain().get();
        Host.advance(Duration.ofSeconds(11));
        for (TSensor sensor : sensors) {
            sensor.startAdvertising();
        }
        Host.runFor(Long.parseLong(System.getProperty("start.seconds", "10")) * 1000);

        View root = main.getWindow().getDecorView();
        System.out.println("== T-Sensor: " + DeviceRegistry.getAll().size() + " sensor(s) saved; the screen shows:");
        printText(root);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
        update.close();
        soap.stop();
        Broker.stop();
        Host.endWithoutTerminate();
    }

    static String getSensorName(String mac) {
        return "T-Sensor-" + mac.substring(mac.lastIndexOf(':') + 1);
    }

    static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\r\n", " / ").replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
