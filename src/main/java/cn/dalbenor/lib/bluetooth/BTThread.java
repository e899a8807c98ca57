/*
 * A TimerTask that runs a Bluetooth state machine on a 50 ms fixed-rate Timer. It makes sure the
 * adapter is on (enabling it if needed), adds the phone's GATT service once, scans for a period,
 * connects tags that should be connected but are not, drains the shared sending queue for up to
 * 500 ms, then waits out a scan interval and starts over. Elapsed time comes from tick counters
 * multiplied by 50 ms, not from a clock. In every state, RSSI reads are issued when the run
 * counter reaches a multiple of the configured interval. init must be called first: it sets _bt
 * and starts the timer.
 */
package cn.dalbenor.lib.bluetooth;

import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class BTThread extends TimerTask {
    /**
     * Tick length. Every modulo check below only fires on exact multiples of this value, so
     * intervals should be multiples of 50; the 20000 and 500 used below are.
     */
    final long TIMER_INTERVAL_MS = 50;
    /**
     * Minimum time spent in Scanning before moving to Connecting. It only applies while
     * m_scanningIntervalLength_ms > 0.
     */
    long m_scanningPeriodLength_ms = 3000;
    /**
     * Length of ScanningInterval. It also gates the period cutoff in Scanning: at 0 or below,
     * scanning ends only through _timeRemainedForScanning.
     */
    long m_scanningIntervalLength_ms = 3000;
    final long SENDING_PERIOD_LEN = 500;

    Timer _timer;
    BTClass _bt;

    enum State{
        CheckingBluetoothStatus,
        TurningOnBluetooth,
        AddingServiceToMobileGatt,
            /** 扫描状态，一直扫描，直到一系列扫描条件都满足，或超时。具体看代码
             */
        Scanning,
            /**
             * 对每个需要连接但现在已断开的tag各发起一次连接
             */
        Connecting,
            /**
             * 发送数据的周期。<br />
             * 请修改SENDING_PERIOD_LEN参数来调整本周期的时间长度
             */
        SendingData,
            /**
             * 扫描的间隔时间。请见以下变量：
             * m_scanningIntervalLength_ms
             */
        ScanningInterval
    };
    State _state ;

    /**
     * Ticks since the last state change. setState_resetStateTimerCount resets it; it is
     * incremented at the end of run or in the SendingData branch.
     */
    long _timerCountOfState = 0;
    /**
     * Ticks since the timer started. It drives the RSSI cadence and the per-tick send check.
     */
    long _timerCountOfAppRunning = 0;

    BTThread(){
    }
    /**
     * Re-entering the current state does not reset the counter, so forceScanNow during Scanning
     * keeps the running scan period.
     */
    void setState_resetStateTimerCount(State state){
        if (_state != state) {
            _state = state;
            _timerCountOfState = 0;
        }
    }

    /**
     * While this is true, run returns at once without counting any ticks.
     */
    boolean _skipTimerEventBecauseConnectingMultiTags = false;
    /**
     * Remaining scan budget in ms, where -1 means unlimited. Any other value ≤ 0 means no
     * scanning: Scanning goes straight to Connecting, and an empty queue sends SendingData back to
     * CheckingBluetoothStatus instead of ScanningInterval.
     */
    long _timeRemainedForScanning = 0;

    String _lastTagMacToReadRssi;
    /**
     * RSSI poll period in ms; 0 or below disables polling. Because elapsed time moves in 50 ms
     * steps, 1000 fires every 20 ticks, while 1025 only fires when both values divide the time,
     * i.e. every 2050 ms.
     */
    int _timeIntervalForReadingTagRssi_byMS = -1;
    /**
     * Round robin over tags that need RSSI reads, e.g. A,B,C with last B gives C, then A. If the
     * last MAC is no longer listed, the first tag is returned and remembered.
     */
    String getNextTagMacToReadRssi()
    {
        final List<Tag> tags = _bt._tagMgr.getTagsWhoNeedReadRssi();
        if (tags.size() == 0) {
            return null;
        }

        if (_lastTagMacToReadRssi == null) {
            _lastTagMacToReadRssi = tags.get(0)._mac;
            return _lastTagMacToReadRssi;
        }

        for (int i = 0; i < tags.size(); ++i) {
            if (tags.get(i)._mac.equalsIgnoreCase(_lastTagMacToReadRssi)) {
                if (i+1 >= tags.size()) {
                    _lastTagMacToReadRssi = tags.get(0)._mac;
                } else {
                    _lastTagMacToReadRssi = tags.get(i+1)._mac;
                }
                return _lastTagMacToReadRssi;
            }
        }

        _lastTagMacToReadRssi = tags.get(0)._mac;
        return _lastTagMacToReadRssi;
    }

    /**
     * BluetoothThread 在收到这个指令之后，立刻进入Scanning状态。<br />
     * 如果Scanning状态比较遥远，可以用这个提高响应速度
     */
    public void  forceScanNow()
    {
        // The state tick counter is reset only if the machine was not already scanning. The next
        // tick then starts a scan if none is running.
        setState_resetStateTimerCount(State.Scanning);
    }

    /**
     * @param timeInMs 设置扫描的时间(毫秒)。在该时间过去之后，<br />
     * ——————1. 扫描将会被停止；<br />
     * ——————2. scanningInterval参数之前的设置会被搁置；<br />
     * ——————3. tag都会被连接上，接下来就是发送任务的时间了。<br />
     * ——————4. 这个时间会随着时间推移递减，因此随时可读；<br />
     * <br >
     * 如设置为-1，那么以上各条都不起作用。<br />
     */
    public void setTimeLengthToScan(long timeInMs)
    {
        _timeRemainedForScanning = timeInMs;
        // Zero causes an immediate jump only from Scanning or ScanningInterval. In other states
        // the zero takes effect the next time the Scanning branch runs.
        if (_timeRemainedForScanning == 0) {
            if (_state == State.Scanning) {
                // 下面处理：现在已经在扫描了！而且没有时间扫描了，立刻停！
                    _bt.stopScan();
                Log.d("DalbenorLog", "======设置不需要扫描，立即跳转状态到“连接TAG状态”======");
                setState_resetStateTimerCount(State.Connecting);
            }
            else if (_state == State.ScanningInterval) {
                Log.d("DalbenorLog", "======设置不需要扫描，立即跳转状态到“检查蓝牙开关状态”======");
                setState_resetStateTimerCount(State.CheckingBluetoothStatus);
            }
        }
    }

    @Override
    public void run() {

        if (_skipTimerEventBecauseConnectingMultiTags){
            Log.d("DalbenorLog", "在执行某些耗时耗资源的任务时，不希望timerEvent来打扰，就直接返回\n");
            return;
        }


        // Both values are multiples of 50. A state count of 0 marks the first tick after a state
        // change.
        long milisecondPassedFromLastStateChanged = _timerCountOfState * TIMER_INTERVAL_MS;
        long milisecondPassedFromAppRunning = _timerCountOfAppRunning * TIMER_INTERVAL_MS;

        // This runs before the state dispatch, so RSSI reads also happen on ticks where a state
        // branch returns early.
        if (_timeIntervalForReadingTagRssi_byMS > 0
                && (milisecondPassedFromAppRunning % _timeIntervalForReadingTagRssi_byMS) == 0) {

            List<Tag> tags = _bt._tagMgr.getTagsWhoNeedReadRssi();
            for (Tag tag : tags) {
                if (tag != null
                        && tag._gatt != null) {
                    tag._gatt.readRemoteRssi();
                }
            }
        }


        if (_state == State.CheckingBluetoothStatus) {
            // The counter starts at 0 on entry, so the check runs on the first tick and then every
            // 400 ticks. A null adapter returns without counting ticks, so the elapsed time stays
            // at 0 and the check repeats on every tick.
            if (milisecondPassedFromLastStateChanged % 20000 == 0) {
                // 每20秒检查一次手机蓝牙是否打开
                if (_bt._adapter != null) {
                    if (_bt._adapter.isEnabled()) {
                        setState_resetStateTimerCount(State.Scanning);
                        _timerCountOfAppRunning++;
                        return;
                    } else {
                        // After enable, TurningOnBluetooth checks every 10 ticks and waits with no
                        // timeout until the adapter reports enabled.
                        _bt._adapter.enable();
                        Log.d("DalbenorLog", "蓝牙没开，现在打开它。。。\n");
                        setState_resetStateTimerCount(State.TurningOnBluetooth);
                        _timerCountOfAppRunning++;
                        return;
                    }
                } else {
                    Log.d("DalbenorLog", "【异常】_bt._adapter是NULL");
                    return;
                }
            }
        }
        else if (_state == State.TurningOnBluetooth) {
            // 每0.5秒检查一次
            if (milisecondPassedFromLastStateChanged % 500 == 0) {
                if (_bt._adapter != null) {
                    if (_bt._adapter.isEnabled()) {
                        Log.d("DalbenorLog", "bluetooth is ... ON ...");
                        setState_resetStateTimerCount(State.AddingServiceToMobileGatt);
                        _timerCountOfAppRunning++;
                        return;
                    }
                }
            }
        }
        else if (_state == State.AddingServiceToMobileGatt) {
            // Runs only on the first tick in this state; success and failure both move on to
            // Scanning.
            if (milisecondPassedFromLastStateChanged == 0) {
                if (_bt.addServiceToMobileGatt()) {
                    Log.d("DalbenorLog", "手机添加服务到gatt。。。成功。。。");
                }
                else{
                    Log.d("DalbenorLog", "手机添加服务到gatt。。。失败 ！！！");
                }
                setState_resetStateTimerCount(State.Scanning);
                _timerCountOfAppRunning++;
                return;
            }
        }
        else if (_state == State.Scanning) {
            // Any budget at or below zero other than -1 counts as exhausted, so the machine goes
            // to Connecting without scanning.
            if (_timeRemainedForScanning <= 0 && _timeRemainedForScanning != -1) {
                if (_bt.isScanning() == true){
                    _bt.stopScan();
                    Log.d("DalbenorLog", "<======上层没要扫描，停止扫描");
                }
                setState_resetStateTimerCount(State.Connecting);
                _timerCountOfAppRunning++;
                return;
            }


            // Restarts the scan if it was stopped, e.g. on the first tick or after forceScanNow.
            if (!_bt.isScanning()) {
                _bt.startScan();
                Log.d("DalbenorLog", "启动扫描=====>");
            }
            // The budget drops 50 per tick and is clamped at 0, e.g. 120 → 70 → 20 → 0. On the
            // following tick the check at the top of this branch leaves Scanning.
            if (_timeRemainedForScanning > 0) {
                _timeRemainedForScanning -= TIMER_INTERVAL_MS;
                if (_timeRemainedForScanning < 0) {
                    _timeRemainedForScanning = 0;
                }
            }


            // With the defaults, scanning lasts 3000 ms (60 ticks) and then moves to Connecting.
            if (m_scanningIntervalLength_ms > 0
                    && milisecondPassedFromLastStateChanged >= m_scanningPeriodLength_ms) {
                if (_bt.isScanning() == true){
                    _bt.stopScan();
                    Log.d("DalbenorLog", "<======停止扫描");
                }

                setState_resetStateTimerCount(State.Connecting);
                _timerCountOfAppRunning++;
                return;
            }
        }
        else if (_state == State.Connecting) {
            // 关闭timerEvent()函数
            _skipTimerEventBecauseConnectingMultiTags = true;
            Log.d("DalbenorLog", "在执行连接多个tag的过程中，不需要timerEvent来打扰\n");

            // Tags are connected one after another with a 200 ms sleep each, which blocks the
            // timer thread; 5 tags hold it for over 1 s. java.util.Timer runs delayed fixed-rate
            // executions in rapid succession to catch up. Connecting always finishes within this
            // single run.
            final List<Tag> tags = _bt._tagMgr.getTagsWhoNeedConnectButDisconnectedNow();
            for (Tag tag : tags) {
                {
                    final String mac = tag._mac;
                    _bt.doConnectTagOnce(mac);

                    Log.d("DalbenorLog", "连接Tag：" + mac);


                    try {
                        Log.d("DalbenorLog", "连接Tag时休眠200ms：");
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 重开timerEvent()函数
            _skipTimerEventBecauseConnectingMultiTags = false;
            Log.d("DalbenorLog", "现在已经连接完多个tag了，退出免打扰模式\n");


            setState_resetStateTimerCount(State.SendingData);
            _timerCountOfAppRunning++;
            return;
        }
        else if (_state == State.SendingData) {
            boolean timeToQuitThisStateToNextState = false;
            // The do/while(false) lets each break skip the remaining checks.
            do {
                // Sending lasts 10 ticks (500 ms) and then returns to Scanning rather than
                // ScanningInterval, so a busy queue alternates between scanning and sending.
                if (milisecondPassedFromLastStateChanged >= SENDING_PERIOD_LEN) {
                    setState_resetStateTimerCount(State.Scanning);
                    timeToQuitThisStateToNextState = true;
                    Log.d("DalbenorLog", "发送周期结束，切换到下一个状态\n");
                    break;
                }

                // 每50毫秒发送一个包
                if (milisecondPassedFromAppRunning % 50 == 0) {
                    BTSendingTask task = BTSendingTaskMgr.sharedInstance().getCurrentTask();
                    if (task != null) {
                        // A task whose tag is not connected stays queued; the index moves on to the
                        // next task, so later tasks are sent and this one is tried again later.
                        if (BT.isTagConnected(task._tagMac)) {
                                _bt.sendBytesToTag(task._tagMac, task._data);
                                // Removal shifts the next task into the cursor slot, so the cursor
                                // is not advanced here.
                                BTSendingTaskMgr.sharedInstance().removeCurrentTask();

                                Log.d("DalbenorLog", "发送数据：" + task.toString());
                        }
                        else {
                            BTSendingTaskMgr.sharedInstance().moveIndex(1);
                        }
                    }
                    else {
                        // The index is past the end (the last task was removed): back to the first
                        BTSendingTaskMgr.sharedInstance().moveIndex(0);
                    }
                }

                // An empty queue with an exhausted budget skips ScanningInterval and goes straight
                // to the adapter check. With -1 or a positive budget, the next check sends it to
                // ScanningInterval.
                if (BTSendingTaskMgr.sharedInstance().getTaskCount() == 0
                        && (_timeRemainedForScanning != -1
                        && _timeRemainedForScanning <= 0)) {
                    // 跳转至“检查蓝牙开关”状态
                    setState_resetStateTimerCount(State.CheckingBluetoothStatus);
                    timeToQuitThisStateToNextState = true;
                    break;
                }

                if (BTSendingTaskMgr.sharedInstance().getTaskCount() == 0) {
                    // 跳转至“扫描间隔”状态，不再进行后续的剩余发送任务
                    setState_resetStateTimerCount(State.ScanningInterval);
                    timeToQuitThisStateToNextState = true;
                    Log.d("DalbenorLog", "没有发送任务，直接跳到下一个状态: 扫描间隔");
                    break;
                }
            }while (false);

            // Both paths count the run tick; only the path that stays counts a state tick, because
            // a transition has just reset it.
            if (timeToQuitThisStateToNextState) {
                // 走到这里你就不必再加1，因为已经跳转至下一个状态了
                ++_timerCountOfAppRunning;
                return;
            }
            else {
                // 执行到这里，说明“发送数据周期”尚未结束，所以要给“该周期的计数”加1。
                ++_timerCountOfState;
                ++_timerCountOfAppRunning;
                return;
            }
        }
        else if (_state == State.ScanningInterval){
            // With the default, the machine waits 3000 ms (60 ticks) before checking the adapter
            // again.
            if (milisecondPassedFromLastStateChanged >= m_scanningIntervalLength_ms) {

                setState_resetStateTimerCount(State.CheckingBluetoothStatus);
                ++_timerCountOfAppRunning;
                return;
            }
        }

        // Reached by every branch that neither changed state nor returned early.
        ++_timerCountOfState;
        ++_timerCountOfAppRunning;
    }

    public void init(BTClass aBTClass){
        _bt = aBTClass;
        // Starting in TurningOnBluetooth means the adapter is polled every 500 ms until it is
        // enabled, then the service is added.
        _state = State.TurningOnBluetooth;

        // The timer is created once, so a second init only replaces _bt and resets the state.
        if (_timer == null) {
            _timer = new Timer();
            _timer.scheduleAtFixedRate(this, 0, TIMER_INTERVAL_MS);
        }
    }
}
