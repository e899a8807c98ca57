package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.dalbenor.lib.bluetooth.dfu.DfuService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * The firmware web service and the DFU start. The server is not named in the code: the system
 * property tsensor.firmware.server (scheme://host:port) gives it. Its replies are plain text:
 * GET /firmware/list?family=N gives "code||name|description|||code||…" for that family,
 * GET /firmware/info?id=N the same for the publish that is the latest for that id,
 * GET /firmware/package?id=N the DFU package (zip) of that publish.
 */
public abstract class MessageSender {

    /** Gets the reply text on the main thread, or null when the call failed. */
    public interface Callback {
        void onMessageReceived(String message);
    }

    /** DFU progress of one device: code 7 with the percent, code 10 when done. */
    public interface DfuListener {
        void handleProgress(int code, int value, String mac);
    }

    public static String server() {
        return System.getProperty("tsensor.firmware.server", "");
    }

    /** The firmware list of a family. */
    public static void fetchFirmwareList(int familyCode, Callback callback) {
        get("/firmware/list?family=" + familyCode, callback);
    }

    /** Publish info for a device's firmware id. */
    public static void fetchPublishInfo(int publishId, PublishIdMessage callback) {
        get("/firmware/info?id=" + publishId, callback::onSoapResult);
    }

    public static String firmwareUrl(int publishId) {
        return server() + "/firmware/package?id=" + publishId;
    }

    static void get(String path, Callback callback) {
        new Thread(() -> {
            byte[] reply = read(server() + path);
            String text = reply == null ? null : new String(reply, java.nio.charset.StandardCharsets.UTF_8);
            new Handler(Looper.getMainLooper()).post(() -> callback.onMessageReceived(text));
        }).start();
    }

    static byte[] read(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Off the main thread: fetches the package from the firmware URL into the cache and starts
     * Nordic's DFU service on the address; the library's progress broadcasts reach the listener.
     * The device object is not needed by the library, which finds the device by its address.
     */
    public static void startDfu(Context context, Object device, String address, String firmware, int firmwareType, String name, boolean keepBond, DfuListener listener) {
        byte[] bytes = read(firmware);
        if (bytes == null) {
            return;
        }
        File file = new File(context.getCacheDir(), "firmware.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (Exception e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            DfuServiceListenerHelper.registerProgressListener(context, new DfuProgressListenerAdapter() {
                @Override
                public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
                    listener.handleProgress(7, percent, deviceAddress);
                }

                @Override
                public void onDfuCompleted(String deviceAddress) {
                    DfuServiceListenerHelper.unregisterProgressListener(context, this);
                    listener.handleProgress(10, 100, deviceAddress);
                }
            }, address);
            DfuServiceInitiator initiator = new DfuServiceInitiator(address).setDeviceName(name).setKeepBond(keepBond);
            if (firmwareType == DfuService.TYPE_AUTO) {
                initiator.setZip(file.getPath());
            } else {
                initiator.setBinOrHex(firmwareType, file.getPath());
            }
            initiator.start(context, DfuService.class);
        });
    }
}
