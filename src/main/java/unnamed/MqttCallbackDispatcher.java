package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hivemq.client.internal.mqtt.MqttBlockingClient;
import com.hivemq.client.internal.mqtt.datatypes.MqttUserPropertiesImplBuilder;
import com.hivemq.client.internal.mqtt.handler.auth.MqttReAuthHandler;
import com.hivemq.client.internal.mqtt.message.disconnect.MqttDisconnect;
import com.hivemq.client.internal.mqtt.message.subscribe.MqttSubscribeBuilder;
import com.hivemq.client.internal.mqtt.message.subscribe.mqtt3.Mqtt3SubscribeViewBuilder;
import com.hivemq.client.internal.mqtt.message.unsubscribe.MqttUnsubscribeBuilder;
import com.hivemq.client.internal.mqtt.message.unsubscribe.mqtt3.Mqtt3UnsubscribeViewBuilder;
import com.hivemq.client.internal.mqtt.mqtt3.Mqtt3AsyncClientView;
import com.hivemq.client.mqtt.datatypes.MqttTopicFilter;
import com.hivemq.client.mqtt.mqtt3.message.subscribe.Mqtt3Subscription;
import com.hivemq.client.mqtt.mqtt5.datatypes.Mqtt5UserProperty;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;
import com.hivemq.client.mqtt.mqtt5.message.subscribe.Mqtt5Subscription;

import io.netty.channel.ChannelHandlerContext;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * One Consumer class serves several callbacks. kind picks the behaviour and fixes which types
 * target and the accepted value must have; any other pairing fails in the casts with
 * ClassCastException.
 */
public final class MqttCallbackDispatcher implements Consumer {
  public final int kind;
  public final Object target;

  public MqttCallbackDispatcher(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object value) {
    switch (this.kind) {
      case 0: {
        MqttClientManager manager = (MqttClientManager)this.target;
        Mqtt5Publish publish = (Mqtt5Publish)value;
        // Any failure while decoding, splitting or parsing is logged here, so one bad message does
        // not escape the consumer.
        try {
          String topic = publish.getTopic().toString();
          String payload = new String(publish.getPayloadAsBytes(), StandardCharsets.UTF_8);
          Log.i("MQTT",
                  "\u6536\u5230\u6d88\u606f - \u4e3b\u9898: " + topic + ", QoS: " + publish.getQos()
                  + ", \u5185\u5bb9: " + payload + ", \u4fdd\u7559: " + publish.isRetain());
          // Messages with an empty topic or an empty payload are dropped without logging beyond
          // the line above.
          if (!topic.isEmpty() && !payload.isEmpty()) {
            String[] topicParts = topic.split("/");
            // only topics under "SE" are parsed; the result is handed to the main thread
            if (Objects.equals(topicParts[0], "SE")) {
              // The receipt time is taken as the current time, not read from the message. A null
              // result means nothing is posted.
              SensorMessage sensorMessage = new SensorMessageParser(new Date(), topicParts, payload).parse();
              if (sensorMessage != null) {
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable(4, manager, sensorMessage));
              }
            }
          }
        } catch (Exception e) {
          Log.e("MQTT", "\u5904\u7406\u6d88\u606f\u5f02\u5e38: ", e);
        }
        break;
      }
      case 1:
        Mqtt3AsyncClientView.a((Consumer)this.target, (Mqtt5Publish)value);
        break;
      case 2:
        ((Mqtt3SubscribeViewBuilder)this.target).addSubscription((Mqtt3Subscription)value);
        break;
      case 3:
        ((Mqtt3UnsubscribeViewBuilder)this.target).addTopicFilter((MqttTopicFilter)value);
        break;
      case 4:
        ((MqttBlockingClient)this.target).disconnect((MqttDisconnect)value);
        break;
      case 5:
        MqttReAuthHandler.o((MqttReAuthHandler)this.target, (ChannelHandlerContext)value);
        break;
      case 6:
        ((MqttSubscribeBuilder)this.target).addSubscription((Mqtt5Subscription)value);
        break;
      case 7:
        ((MqttUnsubscribeBuilder)this.target).addTopicFilter((MqttTopicFilter)value);
        break;
      // Any kind other than 0 to 7 lands here and treats target as a user-properties builder.
      default:
        ((MqttUserPropertiesImplBuilder)this.target).add((Mqtt5UserProperty)value);
    }

  }
}
