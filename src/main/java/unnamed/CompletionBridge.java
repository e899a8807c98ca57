/*
 * Adapts a BiConsumer completion callback, which receives a result and a Throwable, to one of
 * seven static HiveMQ client handlers. The operation code given at construction picks the handler.
 * Each handler receives the stored CompletableFuture plus the result, cast to what that operation
 * yields: a subscribe, connect, publish or unsubscribe acknowledgement, or Void. Codes 0 to 4 go
 * to Mqtt3AsyncClientView; code 5 and all others go to MqttAsyncClient.
 */
package unnamed;

import com.hivemq.client.internal.mqtt.MqttAsyncClient;
import com.hivemq.client.internal.mqtt.mqtt3.Mqtt3AsyncClientView;
import com.hivemq.client.mqtt.mqtt5.message.connect.connack.Mqtt5ConnAck;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5PublishResult;
import com.hivemq.client.mqtt.mqtt5.message.subscribe.suback.Mqtt5SubAck;
import com.hivemq.client.mqtt.mqtt5.message.unsubscribe.unsuback.Mqtt5UnsubAck;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

public final class CompletionBridge
  implements BiConsumer
{
  public final int operation;
  public final CompletableFuture future;
  
  public CompletionBridge(CompletableFuture future, int operation)
  {
    this.operation = operation;
    this.future = future;
  }
  
  @Override
  public final void accept(Object value, Object error)
  {
    int operation = this.operation;
    CompletableFuture future = this.future;
    // The cast in each case must match the value the source stage completes with. A mismatched
    // code throws ClassCastException once a non-null result arrives; a null result passes any
    // cast.
    switch (operation)
    {
    case 0: 
      Mqtt3AsyncClientView.e(future, (Mqtt5SubAck)value, (Throwable)error);
      break;
    case 1: 
      Mqtt3AsyncClientView.d(future, (Mqtt5ConnAck)value, (Throwable)error);
      break;
    case 2: 
      Mqtt3AsyncClientView.f(future, (Mqtt5PublishResult)value, (Throwable)error);
      break;
    case 3: 
      Mqtt3AsyncClientView.c(future, (Mqtt5UnsubAck)value, (Throwable)error);
      break;
    case 4: 
      Mqtt3AsyncClientView.b(future, (Void)value, (Throwable)error);
      break;
    case 5: 
      MqttAsyncClient.a(future, (Mqtt5SubAck)value, (Throwable)error);
      break;
    default: 
      // Every code outside 0 to 5, including negative ones, lands here and treats the value as an
      // unsubscribe acknowledgement.
      MqttAsyncClient.b(future, (Mqtt5UnsubAck)value, (Throwable)error);
    }
  }
}
