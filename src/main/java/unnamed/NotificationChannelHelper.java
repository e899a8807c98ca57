/*
 * Holds the channel id and the steps that create a low-importance channel and silence it. The
 * configure calls must run before the channel is registered, since the system then fixes its
 * settings. applyChannel tags a notification builder with the same id.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The channel of the service's ongoing notification: quiet, no lights, vibration or badge. */
public abstract class NotificationChannelHelper {
    /**
     * Notifications reach this channel only through this id, and a new id makes a separate
     * channel.
     */
    public static final String CHANNEL_ID = "tsensor_service";

    public static NotificationChannel create() {
        return new NotificationChannel(CHANNEL_ID, "T-Sensor", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static void configureVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void configureBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void configureSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void applyChannel(Notification.Builder builder) {
        builder.setChannelId(CHANNEL_ID);
    }
}
