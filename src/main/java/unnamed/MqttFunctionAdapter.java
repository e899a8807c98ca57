/*
 * A Function that logs the Throwable it receives under the "MQTT" tag and returns null.
 */
package unnamed;

import android.util.Log;

import java.util.function.Function;

public final class MqttFunctionAdapter implements Function {
    public final int kind;

    @Override
    public final Object apply(Object t){
        // Only kind 0 is left: the connect future's failure.
        switch(kind){
            default: {
                // The cast expects a Throwable; any other argument throws ClassCastException.
                Throwable e = (Throwable)t;
                Log.e("MQTT", "连接失败: ", e);
                return null;
            }
        }
    }

    public MqttFunctionAdapter(MqttManager outer){
        // The outer manager is not stored.
        kind = 0;
    }
}
