/*
 * Wraps a reactive MQTT client as a Function, so that one object maps a message to the matching
 * client call, with the operation fixed at construction.
 */
package unnamed;

import com.hivemq.client.internal.mqtt.MqttRxClient;
import com.hivemq.client.internal.mqtt.message.connect.MqttConnect;
import com.hivemq.client.internal.mqtt.message.disconnect.MqttDisconnect;
import com.hivemq.client.internal.mqtt.message.subscribe.MqttSubscribe;
import com.hivemq.client.internal.mqtt.message.unsubscribe.MqttUnsubscribe;

import java.util.function.Function;

public final class MqttClientOperation implements Function {
    public final int operation;
    public final MqttRxClient client;

    public MqttClientOperation(MqttRxClient client, int operation) {
        this.operation = operation;
        this.client = client;
    }

    @Override
    public final Object apply(Object input) {
        // 0 connects, 1 disconnects, 2 subscribes and 3 unsubscribes; any other value treats input
        // as a subscribe message and opens a subscribe stream. Input of another type fails the
        // cast.
        switch (this.operation) {
            case 0:
                return this.client.connect((MqttConnect) input);
            case 1:
                return this.client.disconnect((MqttDisconnect) input);
            case 2:
                return this.client.subscribe((MqttSubscribe) input);
            case 3:
                return this.client.unsubscribe((MqttUnsubscribe) input);
            default:
                return this.client.subscribeStream((MqttSubscribe) input);
        }
    }
}
