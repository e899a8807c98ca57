/*
 * Runnable that, for type 1, stops the active alert only when its key equals the target string;
 * any other type does nothing.
 */
package unnamed;

public final class MultiTaskRunnable implements Runnable {
	public final int type;
	public final Object target;

	public MultiTaskRunnable(int type, Object target) {
		this.type = type;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (type) {
		case 1:
			String key = (String) target;
			String currentKey = AlertManager.currentAlertKey;
			// The null check skips the stop when no alert is current.
			if (currentKey != null && currentKey.equals(key))
				AlertManager.stopAlert();
			break;
		}

	}
}
