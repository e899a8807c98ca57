/*
 * Function that applies its argument to one setter of an MQTT publish builder and returns that
 * call's result: mode 0 sets the response topic, mode 1 the user properties, and any other mode
 * the topic.
 */
package unnamed;

import com.hivemq.client.internal.mqtt.datatypes.MqttTopicImpl;
import com.hivemq.client.internal.mqtt.datatypes.MqttUserPropertiesImpl;
import com.hivemq.client.internal.mqtt.message.publish.MqttPublishBuilder;

import java.util.function.Function;

public final class PublishBuilderFunction implements Function {
    public final MqttPublishBuilder builder;
    public final int mode;

    public PublishBuilderFunction(
            MqttPublishBuilder builder, int mode) {
        this.mode = mode;
        this.builder = builder;
    }

    @Override
    public final Object apply(Object value) {
        MqttPublishBuilder mqttPublishBuilder = this.builder;
        // A value of the wrong type for the mode fails with ClassCastException.
        switch (this.mode) {
            case 0:
                return mqttPublishBuilder.responseTopic((MqttTopicImpl) value);
            case 1:
                return mqttPublishBuilder.userProperties(
                        (MqttUserPropertiesImpl) value);
            default:
                return mqttPublishBuilder.topic((MqttTopicImpl) value);
        }
    }
}
