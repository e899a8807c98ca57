/*
 * Wraps an MqttAuth as a BiConsumer that reports the outcome of an auth exchange to
 * MqttReAuthHandler. Kind 0 goes to handleAuthResult and any other kind to handleReAuthResult.
 */
package unnamed;

import com.hivemq.client.internal.mqtt.handler.auth.MqttReAuthHandler;
import com.hivemq.client.internal.mqtt.message.auth.MqttAuth;

import io.netty.channel.ChannelHandlerContext;

import java.util.function.BiConsumer;

public final class MqttReAuthConsumer implements BiConsumer {
	public final int kind;
	public final MqttAuth auth;

	public MqttReAuthConsumer(MqttAuth auth, int kind) {
		this.kind = kind;
		this.auth = auth;
	}

	@Override
	public final void accept(Object context, Object throwable) {
		// The untyped arguments are cast to the channel context and the throwable, then passed on
		// with the stored auth.
		switch (kind) {
		case 0:
			MqttReAuthHandler.handleAuthResult(auth, (ChannelHandlerContext) context, (Throwable) throwable);
			break;
		default:
			MqttReAuthHandler.handleReAuthResult(auth, (ChannelHandlerContext) context, (Throwable) throwable);
		}

	}
}
