package unnamed;

import android.util.Log;

/**
 * Merged callbacks. Kind 17: the SOAP service's answer to IoT_SetSensorName (null when it failed).
 * Kind 10: the firmware list of family 2000, which the bulk update asks for and does not use.
 */
public final class LoggingCallback implements SoapClient.Callback, MessageSender.Callback {
    public final int kind;

    public LoggingCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSoapResult(String result) {
        if (kind == 17) {
            // The name is already saved here and Activity_Rename has closed; only the log tells.
            Log.d("T-Sensor", "IoT_SetSensorName: " + result);
        }
    }

    @Override
    public void onMessageReceived(String message) {
        if (kind == 10) {
            Log.d("T-Sensor", "Firmware list 2000: " + message);
        }
    }
}
