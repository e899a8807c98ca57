/*
 * Turns proximity readings into near/far actions posted to handler, which must be set before
 * events arrive. A reading of 45 or less posts a near action and 450 or more posts a far one.
 * Anything in between, such as 100, posts nothing, so a wavering reading does not flip the state.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

public final class ProximitySensorListener implements SensorEventListener
{
    public Handler handler;
    public SensorCallback callback;

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // no-op
    }

    @Override
    public final void onSensorChanged(SensorEvent event)
    {
        Handler h = this.handler;
        float proximity = event.values[0];
        if (proximity <= 45.0F)
        {
            ProximityAction runnable = new ProximityAction(this, true, 0);
            h.post(runnable);
        }
        else if (proximity >= 450.0F)
        {
            ProximityAction runnable = new ProximityAction(this, false, 0);
            h.post(runnable);
        }
    }
}
