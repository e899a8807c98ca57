package unnamed;

import com.hivemq.client.internal.mqtt.handler.disconnect.MqttDisconnectEvent;
import com.hivemq.client.internal.mqtt.handler.disconnect.MqttDisconnectHandler;

import io.netty.channel.Channel;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

/**
 * Netty listener that hands the completed future to one of several MqttDisconnectHandler steps
 * along with the same handler, channel and event.
 */
public final class DisconnectCompletionListener
  implements GenericFutureListener
{
  public final int operation;
  public final MqttDisconnectHandler handler;
  public final Channel channel;
  public final MqttDisconnectEvent event;
  
  public DisconnectCompletionListener(MqttDisconnectHandler handler, Channel channel, MqttDisconnectEvent event, int operation)
  {
    this.operation = operation;
    this.handler = handler;
    this.channel = channel;
    this.event = event;
  }
  
  @Override
  public final void operationComplete(Future future)
  {
    int operation = this.operation;
    MqttDisconnectEvent event = this.event;
    Channel channel = this.channel;
    MqttDisconnectHandler handler = this.handler;
    // Values other than 0 to 2 all go to g.
    switch (operation)
    {
    case 0: 
      MqttDisconnectHandler.f(handler, channel, event, future);
      break;
    case 1: 
      MqttDisconnectHandler.b(handler, channel, event, future);
      break;
    case 2: 
      MqttDisconnectHandler.d(handler, channel, event, future);
      break;
    default: 
      MqttDisconnectHandler.g(handler, channel, event, future);
    }
  }
}
