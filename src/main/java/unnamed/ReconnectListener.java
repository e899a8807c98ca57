package unnamed;

import android.util.Log;

import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext;
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedListener;

import java.util.Collection;

public final class ReconnectListener implements MqttClientDisconnectedListener {
    public final MessageReceiver owner;

    public ReconnectListener(MessageReceiver messageReceiver) {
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

        MessageReceiver recv = this.owner;
        // The flag is cleared afterwards, so alerts are scheduled once per pending reconnect. Only
        // devices in state 1 with autoReconnect get a timestamp and an alert.
        if (recv.reconnectPending) {
            AlertManager.initPlayer();
            for (DeviceRecord dev : (Collection<DeviceRecord>) DeviceRegistry.getAll().values()) {
                if (dev.state == 1 && dev.autoReconnect) {
                    AlertManager.keyToRunnable.put(dev.address, System.currentTimeMillis());
                    AlertManager.scheduleAlert(1, 60, dev.address);
                }
            }
            SearchScreen.reconnected = true;
            recv.reconnectPending = false;
        }
        // Queued messages are dropped on every disconnect.
        recv.pendingMessages.clear();
    }
}
