package unnamed;

import android.util.Log;

import com.hivemq.client.internal.mqtt.exceptions.mqtt3.Mqtt3ExceptionFactory;
import com.hivemq.client.internal.mqtt.message.publish.mqtt3.Mqtt3PublishView;
import com.hivemq.client.mqtt.mqtt5.auth.Mqtt5EnhancedAuthMechanism;
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish;

import java.util.function.Function;

public final class MqttFunctionAdapter implements Function {
    public final int kind;

    @Override
    public final Object apply(Object t){
        // The input must be the type its kind expects, otherwise the cast throws
        // ClassCastException. Kinds above 2 all take the default branch.
        switch(kind){
            case 0: {
                Throwable e = (Throwable)t;
                Log.e("MQTT", "连接失败: ", e);
                // The connection-failure error is logged and swallowed, mapping to null.
                return null;
            }
            case 1: {
                return Mqtt3ExceptionFactory.map((Throwable)t);
            }
            case 2: {
                return Mqtt3PublishView.of((Mqtt5Publish)t);
            }
            default: {
                Void auth = (Void)t;
                return Mqtt5EnhancedAuthMechanism.a(auth);
            }
        }
    }

    public MqttFunctionAdapter(ClientBuilder outer){
        // The outer argument is ignored, and this constructor always yields kind 0.
        kind = 0;
    }

    public MqttFunctionAdapter(int kind) {
        this.kind = kind;
    }
}
