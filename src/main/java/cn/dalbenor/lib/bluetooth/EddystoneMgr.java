/*
 * Keeps the app's record of Eddystone beacons keyed by MAC and notifies registered handlers on the
 * main thread each time one is scanned. Scan results are merged field by field into the stored
 * instance. A timer started in the constructor ticks every 3 s and lowers the RSSI of beacons that
 * have not been seen for more than 5 s.
 */
package cn.dalbenor.lib.bluetooth;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Eddystone类相关操作
 */
class EddystoneMgr {
    BTClass _bt;
    volatile Eddystones _eddystones = new Eddystones();

    Timer _timerDetectEddystoneNotScanedAnyMore_and_decreaseRssiIfRssiNotUpdate;

    EddystoneMgr(BTClass btClass)
    {
        _bt = btClass;
        startTimer_removeNotScannedEddystones();
    }

    void startTimer_removeNotScannedEddystones()
    {
        // The guard keeps repeated calls from starting a second timer.
        if (_timerDetectEddystoneNotScanedAnyMore_and_decreaseRssiIfRssiNotUpdate == null) {
            _timerDetectEddystoneNotScanedAnyMore_and_decreaseRssiIfRssiNotUpdate = new Timer();
            _timerDetectEddystoneNotScanedAnyMore_and_decreaseRssiIfRssiNotUpdate.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    final List<Eddystone> eddystones = _eddystones.getAll();
                    for (Eddystone eddystone : eddystones) {
                        // 超过5秒没再扫描到，就逐步降低RSSI
                        if (System.currentTimeMillis() - eddystone._miliSecTimeOfLatestScaned > 5000) {
                            // The 2-point drop repeats every 3 s for as long as the beacon stays
                            // unseen.
                            eddystone.updateRssi(eddystone._rssiNew - 2);
                        }
                    }
                }
            }, 0, 3000);
        }
    }

    public void onEddystoneScanned(final Eddystone eddystone)
    {
        Eddystone dst;

        // The first scan of a MAC creates and stores a new instance; later scans update that same
        // object.
        dst = _eddystones.get_createNewInstanceIfNotExist(eddystone._mac);

        dst.updateRssi(eddystone._rssiNew);
        // Null or empty strings and the -255 marker leave stored values alone, so a packet
        // carrying only some fields keeps the values learned earlier.
        if (eddystone._urlType != null && !eddystone._urlType.isEmpty()) dst._urlType = eddystone._urlType;
        if (eddystone._url != null && !eddystone._url.isEmpty()) dst._url = eddystone._url;
        if (eddystone._uidNamespace != null && !eddystone._uidNamespace.isEmpty()) dst._uidNamespace = eddystone._uidNamespace;
        if (eddystone._uidInstance != null && !eddystone._uidInstance.isEmpty()) dst._uidInstance = eddystone._uidInstance;
        if (eddystone._appMeasuredRssi != -255) dst._appMeasuredRssi = eddystone._appMeasuredRssi;
        if (eddystone._temperatureOfIC != -255) dst._temperatureOfIC = eddystone._temperatureOfIC;

        final Eddystone stored = dst;
        // Handlers run later on the main looper and receive the stored object, which a newer scan
        // may change again before they read it.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {

                EddystoneScanEvent event = new EddystoneScanEvent();
                event._isScanned = true;
                event._mac = eddystone._mac;
                event._eddystone = stored;

                Iterator<OnEddystoneEventHandler> iterator = _bt.getEddystoneEventHandlers().iterator();
                while(iterator.hasNext()) {
                    OnEddystoneEventHandler onEddystoneEventHandler = iterator.next();
                    onEddystoneEventHandler.onEddystoneScanStatusChanged(event);
                }
            }
        });
    }

    /**
     * 新增或者更新_eddystones的实例
     */
    public boolean set(Eddystone eddystone){
        // Unlike onEddystoneScanned, this replaces the whole stored instance instead of merging
        // fields. A null or empty MAC is rejected with false.
        if (eddystone != null
                && eddystone._mac != null
                && eddystone._mac.isEmpty() == false) {

            _eddystones.add_or_update(eddystone);
            return true;
        }

        return false;
    }
    public Eddystone remove(String mac){
        return _eddystones.remove(mac);
    }
    public Eddystone get(String mac){
        return  _eddystones.get(mac);
    }
}
