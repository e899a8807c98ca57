package unnamed;

import android.util.Log;

import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;

public final class ReconnectListener implements MqttClientDisconnectedListener {
    public final MqttManager manager;

    public ReconnectListener(MqttManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDisconnected(MqttClientDisconnectedContext disconnectedContext) {
        // Only the log message depends on the reconnector. Everything below runs on every
        // disconnect.
        if (disconnectedContext.getReconnector() != null) {
            Log.w("MQTT5", "连接断开，自动重连中...");
        } else {
            Log.w("MQTT5", "连接断开，手动触发重连");
        }

        // The flag is cleared afterwards, so alerts are scheduled once per lost connection. Only
        // MQTT-sourced devices with the lost-connection alarm on get a timestamp and an alert.
        if (manager.connected) {
            AlertManager.initPlayer();
            for (DeviceRecord dev : DeviceRegistry.getAll().values()) {
                if (dev.dataSource == 1 && dev.lostConnectionAlarmEnabled) {
                    AlertManager.keyToRunnable.put(dev.mac, System.currentTimeMillis());
                    AlertManager.scheduleAlert(1, 60, dev.mac);
                }
            }
            SearchScreen.reconnected = true;
            manager.connected = false;
        }
        // Queued messages are dropped on every disconnect.
        manager.pendingMessages.clear();
    }
}
