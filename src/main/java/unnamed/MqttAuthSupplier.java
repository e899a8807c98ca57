/*
 * Defers one HiveMQ auth handler call until get() runs, chosen by kind. Kind 0 passes a ConnAck to
 * the connect handler, kind 1 passes an auth message to the reauth handler, and any other kind
 * passes an auth builder to the reauth handler.
 */
package unnamed;

import com.hivemq.client.internal.mqtt.handler.auth.AbstractMqttAuthHandler;
import com.hivemq.client.internal.mqtt.handler.auth.MqttConnectAuthHandler;
import com.hivemq.client.internal.mqtt.handler.auth.MqttReAuthHandler;
import com.hivemq.client.internal.mqtt.message.auth.MqttAuth;
import com.hivemq.client.internal.mqtt.message.auth.MqttAuthBuilder;
import com.hivemq.client.internal.mqtt.message.connect.connack.MqttConnAck;

import java.util.function.Supplier;

public final class MqttAuthSupplier implements Supplier {
	public final int kind;
	public final AbstractMqttAuthHandler handler;
	public final Object input;

	@Override
	public final Object get() {
		int kind = this.kind;
		Object input = this.input;
		AbstractMqttAuthHandler handler = this.handler;
		switch(kind) { default: return MqttReAuthHandler.k(((MqttReAuthHandler) handler), (MqttAuthBuilder) input);
		case 0: return MqttConnectAuthHandler.k(((MqttConnectAuthHandler) handler), ((MqttConnAck) input));
		case 1: return MqttReAuthHandler.i(((MqttReAuthHandler) handler), ((MqttAuth) input));
		}
	}

	/**
	 * handler and input must match the casts for kind, or get() throws ClassCastException.
	 */
	public MqttAuthSupplier(AbstractMqttAuthHandler handler, Object input, int kind) {
		this.kind = kind;
		this.handler = handler;
		this.input = input;
	}
}
