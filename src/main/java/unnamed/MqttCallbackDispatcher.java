/*
 * Handles incoming MQTT 5 publishes for an MqttManager when kind is 0, and does nothing for other
 * kinds. It decodes the topic and UTF-8 payload and logs them. For three-part topics starting with
 * SE, it builds a reading from the current time, the topic parts and the payload. A non-null
 * reading is then posted to the main looper inside a DispatchRunnable.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Objects;
import java.util.function.Consumer;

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
        MqttManager manager = (MqttManager)this.target;
        Mqtt5Publish publish = (Mqtt5Publish)value;
        // Any failure in decoding or parsing is logged here, so it is not thrown back into the
        // MQTT client's callback.
        try {
          String topic = publish.getTopic().toString();
          String payload = new String(publish.getPayloadAsBytes(), StandardCharsets.UTF_8);
          Log.i("MQTT",
                  "\u6536\u5230\u6d88\u606f - \u4e3b\u9898: " + topic + ", QoS: " + publish.getQos()
                  + ", \u5185\u5bb9: " + payload + ", \u4fdd\u7559: " + publish.isRetain());
          // Messages with an empty topic or empty payload are dropped without building a record.
          if (!topic.isEmpty() && !payload.isEmpty()) {
            String[] topicParts = topic.split("/");
            // only SE/<name>/<mac> topics are parsed; the result is handed to the main thread
            if (topicParts.length == 3 && Objects.equals(topicParts[0], "SE")) {
              Reading reading = new SensorRecord(new Date(), topicParts, payload).toReading();
              if (reading != null) {
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable(4, manager, reading));
              }
            }
          }
        } catch (Exception e) {
          Log.e("MQTT", "\u5904\u7406\u6d88\u606f\u5f02\u5e38: ", e);
        }
        break;
      }
    }

  }
}
