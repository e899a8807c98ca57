package unnamed;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * Watches scan results for either of two addresses. On a match it records the address, sets found
 * and wakes any thread waiting on lock. targetAddress must be set before results arrive, and
 * alternateAddress is also needed whenever the target doesn't match.
 */
public final class BleScanCallback extends ScanCallback {
    public final Object lock = new Object();
    public String foundAddress;
    public boolean found;
    public String alternateAddress;
    public String targetAddress;
    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        String address = result.getDevice().getAddress();
        if (this.targetAddress.equals(address) || this.alternateAddress.equals(address)) {
            this.foundAddress = address;
            this.found = true;
            synchronized(this.lock) {
                this.lock.notifyAll();
            }
        }

    }
}
