package cn.dalbenor.lib.bluetooth.dfu;

import android.app.Activity;

import cn.dalbenor.tsensor.activity.Activity_Main;

import no.nordicsemi.android.dfu.DfuBaseService;

/** The app's DFU service: Nordic's library does the work; its notification opens the main screen. */
public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return Activity_Main.class;
    }
}
