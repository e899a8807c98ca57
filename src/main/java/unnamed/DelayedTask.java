package unnamed;

import android.content.Intent;
import android.os.Build;

import cn.dalbenor.tsensor.core.MainService;

/** Kind 0, posted by the main screen after its start: starts the service that records the sensors. */
public final class DelayedTask implements Runnable {
    public final int kind;

    public DelayedTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        Intent intent = new Intent(StringUtil.context, MainService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StringUtil.context.startForegroundService(intent);
        } else {
            StringUtil.context.startService(intent);
        }
    }
}
