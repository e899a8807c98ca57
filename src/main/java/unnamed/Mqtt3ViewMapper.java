/*
 * Serves as one RxJava mapping function for many streams, with the constructor's mode choosing the
 * conversion applied to each value. Modes 0, 2, 3 and 10 wrap MQTT 5 connect acks, publish
 * results, publishes and subscribe acks in their Mqtt3 view types. Mode 1 maps a Throwable through
 * Mqtt3ExceptionFactory, and modes 5 to 9 hand a Throwable to Mqtt3RxClientView's a to e. Mode 4
 * sends an Mqtt3Publish and the default sends an Mqtt5Publish to MqttChecks.publish, while mode 11
 * passes a Flowable to MqttOutgoingQosHandler.b.
 */
package unnamed;

import com.hivemq.client.internal.mqtt.exceptions.mqtt3.Mqtt3ExceptionFactory;
import com.hivemq.client.internal.mqtt.handler.publish.outgoing.MqttOutgoingQosHandler;
import com.hivemq.client.internal.mqtt.message.connect.connack.mqtt3.Mqtt3ConnAckView;
import com.hivemq.client.internal.mqtt.message.publish.mqtt3.Mqtt3PublishResultView;
import com.hivemq.client.internal.mqtt.message.publish.mqtt3.Mqtt3PublishView;
import com.hivemq.client.internal.mqtt.message.subscribe.suback.mqtt3.Mqtt3SubAckView;
import com.hivemq.client.internal.mqtt.mqtt3.Mqtt3RxClientView;
import com.hivemq.client.internal.mqtt.util.MqttChecks;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;
import com.hivemq.client.mqtt.mqtt5.message.connect.connack.Mqtt5ConnAck;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5PublishResult;
import com.hivemq.client.mqtt.mqtt5.message.subscribe.suback.Mqtt5SubAck;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

public final class Mqtt3ViewMapper implements Function {
    public final int mode;

    public Mqtt3ViewMapper(int mode) {
        this.mode = mode;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object value) {
        // The value is cast to the type its mode expects, so a value of the wrong type throws
        // ClassCastException.
        switch (this.mode) {
            case 0:
                return Mqtt3ConnAckView.of((Mqtt5ConnAck) value);
            case 1:
                return Mqtt3ExceptionFactory.map((Throwable) value);
            case 2:
                return Mqtt3PublishResultView.of((Mqtt5PublishResult) value);
            case 3:
                return Mqtt3PublishView.of((Mqtt5Publish) value);
            case 4:
                return MqttChecks.publish((Mqtt3Publish) value);
            case 5:
                return Mqtt3RxClientView.a((Throwable) value);
            case 6:
                return Mqtt3RxClientView.b((Throwable) value);
            case 7:
                return Mqtt3RxClientView.c((Throwable) value);
            case 8:
                return Mqtt3RxClientView.d((Throwable) value);
            case 9:
                return Mqtt3RxClientView.e((Throwable) value);
            case 10:
                return Mqtt3SubAckView.of((Mqtt5SubAck) value);
            case 11:
                return MqttOutgoingQosHandler.b((Flowable) value);
            default:
                // Every mode outside 0–11, negative ones included, ends here.
                return MqttChecks.publish((Mqtt5Publish) value);
        }
    }
}
