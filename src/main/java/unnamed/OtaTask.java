/*
 * Runs a step for the bulk OTA screen. Kind 0 registers the activity for beacon handling, makes
 * sure DfuTarg is a BLE name filter, and registers the activity on the event bus. Any other kind
 * scrolls the log to the bottom.
 */
package unnamed;

import android.view.View;

import cn.dalbenor.tsensor.activity.Activity_BulkOTA;

public final class OtaTask implements Runnable {
	public final int kind;
	public final Activity_BulkOTA activity;

	@Override
	public final void run() {
		switch(kind) { default:
			activity.logScroll.fullScroll(View.FOCUS_DOWN);
			break;
		case 0:
			BeaconUtils.registerBeaconHandler(activity, true);
			// The contains check avoids duplicate filter entries, and the step is skipped when
			// there is no BLE manager.
			if((BeaconUtils.bleManager != null) && !BeaconUtils.bleManager.nameFilters.contains("DfuTarg")) {
				BeaconUtils.bleManager.nameFilters.add("DfuTarg");
			}
			EventBus.register(activity);
		}
	}

	public OtaTask(Activity_BulkOTA activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}
}
