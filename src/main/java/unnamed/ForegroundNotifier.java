package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Starts the service in the foreground as a connected-device service (declared in the manifest). */
public abstract class ForegroundNotifier {
    public static void startForegroundWithType(Service service, Notification notification) {
        service.startForeground(99999, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }
}
