/*
 * Function that passes its argument to an MQTT 3 reconnector view: mode 0 sets the connect message
 * and any other mode sets the transport config, returning what that call returns.
 */
package unnamed;

import com.hivemq.client.internal.mqtt.MqttClientTransportConfigImpl;
import com.hivemq.client.internal.mqtt.lifecycle.mqtt3.Mqtt3ClientReconnectorView;
import com.hivemq.client.internal.mqtt.message.connect.mqtt3.Mqtt3ConnectView;

import java.util.function.Function;

public final class ReconnectorFunction implements Function {
    public final int mode;
    public final Mqtt3ClientReconnectorView reconnector;

    public ReconnectorFunction(
            Mqtt3ClientReconnectorView reconnector, int mode) {
        this.mode = mode;
        this.reconnector = reconnector;
    }

    @Override
    public final Object apply(Object value) {
        // The argument must match the mode's cast, or ClassCastException is thrown.
        switch (this.mode) {
            case 0:
                return reconnector.connect((Mqtt3ConnectView) value);
            default:
                return reconnector.transportConfig((MqttClientTransportConfigImpl) value);
        }
    }
}
