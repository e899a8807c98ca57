package unnamed;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.MqttGlobalPublishFilter;
import com.hivemq.client.mqtt.mqtt5.Mqtt5AsyncClient;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import cn.dalbenor.tsensor.core.MainService;

/**
 * The MQTT 5 client of the service. Gateways publish the sensors they hear on SE/<name>/<mac>;
 * every reading is handed to each receiver's saveRecord.
 */
public final class MqttManager {
    public Mqtt5AsyncClient client;
    public final ArrayList<MainService> receivers = new ArrayList<>();
    // Set by MqttConnectedHandler and cleared by ReconnectListener, so a lost connection raises
    // its alarms once.
    public boolean connected;
    // Messages queued for the broker; nothing in the app queues one yet, a disconnect drops them.
    public final ArrayList pendingMessages = new ArrayList();

    /** The broker is named by the settings tsensor.mqtt.host and tsensor.mqtt.port. */
    public final void build() {
        String host = System.getProperty("tsensor.mqtt.host", "127.0.0.1");
        int port = Integer.parseInt(System.getProperty("tsensor.mqtt.port", "1883"));
        client = MqttClient.builder()
                .useMqttVersion5()
                .identifier("tsensor-" + UUID.randomUUID())
                .serverHost(host)
                .serverPort(port)
                .automaticReconnectWithDefaultConfig()
                .addConnectedListener(new MqttConnectedHandler(this))
                .addDisconnectedListener(new ReconnectListener(this))
                .buildAsync();
        client.publishes(MqttGlobalPublishFilter.ALL, new MqttCallbackDispatcher(0, this));
    }

    public final void connect() {
        client.connectWith().send().exceptionally(new MqttFunctionAdapter(this));
    }

    /**
     * Subscribes the sensor's topic when it is enabled, saved, not deleted and its data comes from
     * an MQTT gateway; otherwise unsubscribes it.
     */
    public final CompletableFuture<?> refreshSubscription(String mac, boolean enabled) {
        String topic = "SE/+/" + mac;
        DeviceRecord record = DeviceRegistry.find(mac);
        if (enabled && record != null && record.dataSource == 1) {
            return client.subscribeWith().topicFilter(topic).send();
        }
        return client.unsubscribeWith().topicFilter(topic).send();
    }
}
