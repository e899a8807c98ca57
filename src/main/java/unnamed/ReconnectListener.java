package unnamed;

import android.util.Log;

import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;

import java.util.Collection;

public final class ReconnectListener implements MqttClientDisconnectedListener {
    public final ClientBuilder owner;

    public ReconnectListener(ClientBuilder messageReceiver) {
        this.owner = messageReceiver;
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

        ClientBuilder recv = this.owner;
        // The flag is cleared afterwards, so alerts are scheduled once per lost connection. Only
        // MQTT-sourced devices with the lost-connection alarm on get a timestamp and an alert.
        if (recv.connected) {
            AlertManager.initPlayer();
            for (DeviceRecord dev : (Collection<DeviceRecord>) DeviceRegistry.getAll().values()) {
                if (dev.dataSource == 1 && dev.lostConnectionAlarmEnabled) {
                    AlertManager.keyToRunnable.put(dev.mac, System.currentTimeMillis());
                    AlertManager.scheduleAlert(1, 60, dev.mac);
                }
            }
            SearchScreen.reconnected = true;
            recv.connected = false;
        }
        // Queued messages are dropped on every disconnect.
        recv.pendingMessages.clear();
    }
}
