/*
 * Adapts a two-argument callback to the static MqttConnectAuthHandler.j call. Arguments that are
 * not a ChannelHandlerContext and a Throwable fail the casts with ClassCastException.
 */
package unnamed;

import com.hivemq.client.internal.mqtt.handler.auth.MqttConnectAuthHandler;

import io.netty.channel.ChannelHandlerContext;

import java.util.function.BiConsumer;

public final class ConnectAuthErrorHandler implements BiConsumer {
    @Override
    public final void accept(Object context, Object throwable) {
        MqttConnectAuthHandler.j((ChannelHandlerContext) context, (Throwable) throwable);
    }
}
