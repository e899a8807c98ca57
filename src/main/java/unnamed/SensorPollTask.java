package unnamed;

import java.util.TimerTask;

/** Every 30 s the sensor list is redrawn, so readings show their age and lost sensors show it. */
public final class SensorPollTask extends TimerTask {
    @Override
    public void run() {
        SearchScreen.needsRefresh = true;
    }
}
