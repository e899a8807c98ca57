package unnamed;

import cn.dalbenor.tsensor.activity.Activity_BulkOTA;

public final class OtaTask implements Runnable {
	public final int kind;
	public final Activity_BulkOTA activity;

	@Override
	public final void run() {
		// Kind 0 registers the activity and adds the "DfuTarg" name filter at most once. Any other
		// kind scrolls the log to the bottom.
		switch(kind) { default:
			activity.logScroll.fullScroll(130);
			break;
		case 0:
			Activity_BulkOTA x = activity;
			BeaconUtils.registerBeaconHandler(x, true);
			if((BeaconUtils.bleManager != null) && !BeaconUtils.bleManager.nameFilters.contains("DfuTarg")) {
				BeaconUtils.bleManager.nameFilters.add("DfuTarg");
			}
			EventBus.register(x);
		}
	}

	public OtaTask(Activity_BulkOTA activity, int k) {
		this.kind = k;
		this.activity = activity;
	}
}
