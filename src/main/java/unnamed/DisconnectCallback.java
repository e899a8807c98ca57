package unnamed;

import android.util.Log;

import java.util.function.BiConsumer;

/** Completion of the MQTT client's disconnect; kind picks the owner. */
public final class DisconnectCallback implements BiConsumer {
    public final int kind;
    public final MqttManager manager;

    public DisconnectCallback(int kind, MqttManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void accept(Object result, Object error) {
        switch (kind) {
            case 1: {
                // The service is going: its client is dropped whether or not the broker answered.
                if (error != null) {
                    Log.e("MQTT", "断开连接失败: ", (Throwable) error);
                } else {
                    Log.i("MQTT", "已断开连接");
                }
                manager.client = null;
                manager.connected = false;
                break;
            }
        }
    }
}
