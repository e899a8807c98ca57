/*
 * Adapts one of three Mqtt3ConnectViewBuilder setters to a Function, so a will publish, simple
 * auth or restrictions value can be fed to the builder through a functional callback. The kind
 * fixed at construction picks the setter.
 */
package unnamed;

import com.hivemq.client.internal.mqtt.message.auth.mqtt3.Mqtt3SimpleAuthView;
import com.hivemq.client.internal.mqtt.message.connect.MqttConnectRestrictions;
import com.hivemq.client.internal.mqtt.message.connect.mqtt3.Mqtt3ConnectViewBuilder;
import com.hivemq.client.internal.mqtt.message.publish.mqtt3.Mqtt3PublishView;

import java.util.function.Function;

public final class MqttConnectViewFunction implements Function {
	public final int kind;
	public final Mqtt3ConnectViewBuilder builder;

	public MqttConnectViewFunction(Mqtt3ConnectViewBuilder builder, int kind) {
		this.kind = kind;
		this.builder = builder;
	}

	@Override
	public final Object apply(Object value) {
		// Kinds 0 and 1 pick will and auth, and every other kind falls to restrictions; the value
		// is cast to that setter's type, so a mismatched value throws ClassCastException.
		switch (kind) {
		case 0:
			return builder.willPublish((Mqtt3PublishView) value);
		case 1:
			return builder.simpleAuth((Mqtt3SimpleAuthView) value);
		default:
			return builder.restrictions((MqttConnectRestrictions) value);
		}
	}
}
