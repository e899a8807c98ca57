package unnamed;

import android.view.View;

import cn.dalbenor.lib.view.RadarView;

/** Turns the radar one degree a step (ViewTaskRunnable kind 16, on the view's thread) while it scans. */
public final class RadarSweepThread extends Thread {
    public final RadarView radarView;
    public final View view;

    public RadarSweepThread(RadarView radarView, View view) {
        this.radarView = radarView;
        this.view = view;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            // Checked after the first step: startScan sets isScanning just after starting this thread.
            if (!radarView.isScanning) {
                return;
            }
            view.post(new ViewTaskRunnable(16, this));
        }
    }
}
