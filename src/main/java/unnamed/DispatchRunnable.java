package unnamed;

import cn.dalbenor.tsensor.core.MainService;

/** Runs on the main thread what another thread hands over; kind picks what. */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public DispatchRunnable(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                // A reading from the MQTT client goes to every service that listens to it.
                MqttManager manager = (MqttManager) target;
                for (MainService receiver : manager.receivers) {
                    receiver.saveRecord((Reading) value);
                }
                break;
            }
        }
    }
}
