package unnamed;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import cn.dalbenor.tsensor.activity.Activity_BulkReadAndClearFlashMemory;
import cn.dalbenor.tsensor.core.MainService;

/**
 * Without a screen, kind 0 is posted by the main screen after its start: starts the service that
 * records the sensors. With the bulk flash screen, kind 0 (1 s after its start) makes it hear the
 * beacons and the bus, as its onDestroy undoes; kind 1 scrolls its log to the last line.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object activity;

    public DelayedTask(int kind) {
        this(null, kind);
    }

    public DelayedTask(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity instanceof Activity_BulkReadAndClearFlashMemory) {
            Activity_BulkReadAndClearFlashMemory screen = (Activity_BulkReadAndClearFlashMemory) activity;
            if (kind == 0) {
                BeaconUtils.registerBeaconHandler(screen, true);
                EventBus.register(screen);
            } else {
                screen.logScroll.fullScroll(View.FOCUS_DOWN);
            }
            return;
        }
        Intent intent = new Intent(StringUtil.context, MainService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StringUtil.context.startForegroundService(intent);
        } else {
            StringUtil.context.startService(intent);
        }
    }
}
