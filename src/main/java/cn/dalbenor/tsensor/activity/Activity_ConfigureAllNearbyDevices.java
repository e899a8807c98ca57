/*
 * Configures nearby sensors in bulk over Bluetooth, one at a time. Start validates the inputs
 * through buildParamBlock and sets the sync timeout to -1. onBeaconScanEvent picks a sensor that
 * is strong enough, named "T-Sensor", selected in the list and not yet done. It marks busy, turns
 * on auto-connect and arms a one-minute timeoutTask. When that MAC connects,
 * onBeaconConnectStatusChanged rebuilds the 72-byte block and writes it in five packets.
 * onBeaconData then reads the device's reply by result code, disconnects, clears busy and
 * currentMac, and records success. These callbacks share busy, currentMac, configuredMacs and
 * logBackup.
 */
package cn.dalbenor.tsensor.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;
import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.core.MainService;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AlertComparator;
import unnamed.BaseActivity;
import unnamed.BeaconEvent;
import unnamed.BeaconInfo;
import unnamed.BeaconUtils;
import unnamed.ConnectionState;
import unnamed.DeviceListAdapter;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.EventBus;
import unnamed.ItemClickListener;
import unnamed.SensorInfo;
import unnamed.SeekBarListener;
import unnamed.StringUtils;
import unnamed.TaskRunnable;
import unnamed.ViewUtils;

public class Activity_ConfigureAllNearbyDevices extends BaseActivity implements View.OnClickListener, OnBeaconEventHandler {

    public Spinner txPowerSpinner;
    public ArrayAdapter txPowerAdapter;
    /**
     * Parsed as integers by buildParamBlock; onCreate preselects "0".
     */
    public final String[] txPowerOptions = new String[]{"+4", "0", "-4", "-8", "-12"};

    public Spinner dataSourceSpinner;
    public ArrayAdapter dataSourceAdapter;
    /**
     * onBeaconData compares the selection with "Bluetooth" to store dataSource 0; any other choice
     * stores 1.
     */
    public final String[] dataSourceOptions = new String[]{"Bluetooth", "Internet"};

    public TextView configuredCountView;
    public TextView rssiLabel;
    public EditText advertiseIntervalInput;
    public EditText measureIntervalInput;
    public SwitchCompat flagSwitch;
    public Button startButton;
    public Button stopButton;
    public Button copyButton;

    public SeekBar rssiSeekBar;

    /**
     * Full log text. logView may show the configured MAC list instead, and the live-log button
     * restores this.
     */
    public String logBackup = "";

    public Button selectAllButton;
    /**
     * DeviceRecord snapshot from the registry. Each item's selected flag decides whether a scanned
     * sensor with that MAC is configured.
     */
    public ArrayList deviceList;
    public ListView deviceListView;

    public ScrollView logScroll;
    public TextView logView;
    public RadioButton devicesRadio;
    public RadioButton liveLogRadio;

    /**
     * MAC of the sensor being configured. It starts as "" and is null between sensors. appendLog
     * prefixes each line with it, colons removed.
     */
    public String currentMac = "";
    /**
     * True from the moment a sensor is picked until its reply is handled; scan events are ignored
     * meanwhile.
     */
    public boolean busy = false;

    /**
     * MACs that replied with success; later scans skip them, and their count is shown in
     * configuredCountView.
     */
    public final ArrayList configuredMacs = new ArrayList();

    public DeviceListAdapter deviceAdapter;

    /**
     * Main-looper handler that owns timeoutTask, so removeCallbacks can cancel it when a reply
     * arrives.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted one minute after a sensor is picked; removed when result code 0, 1 or 2 arrives.
     */
    public final TaskRunnable timeoutTask = new TaskRunnable(this, 0);

    @Override
    public void onClick(final View view) {

        if((view.getId() == R.id.configAllBackBtnL) || (view.getId() == R.id.configAllBackBtn1)) {

            finish();
        }
        else if(view.getId() == R.id.devicesBtn) {

            final StringBuilder builder = new StringBuilder();

            // Shows the configured MACs one per line. logBackup keeps the whole log (appendLog), so
            // liveLogBtn can restore it.
            for(Object mac : configuredMacs) {

                builder.append(mac + ";");
            }

            // Removes the trailing ';' so the replace does not leave an empty last line. For
            // example, two MACs A and B give "A;B;", then "A;B", then "A\r\nB".
            if((builder.length() > 0) && (builder.charAt(builder.length() - 1) == ';')) {

                builder.deleteCharAt(builder.length() - 1);
            }

            String macLines = builder.toString();

            macLines = macLines.replace(";", "\r\n");

            logView.setText(macLines);
        }
        else if(view.getId() == R.id.liveLogBtn) {

            logView.setText(logBackup);
        }
        else if(view.getId() == R.id.selectAllButton) { // choose all

            // Toggle: if every item is selected, all are cleared; otherwise all are selected. On
            // an empty list allSelected stays true and the label becomes select-all.
            boolean allSelected = true;

            for(Object deviceObject : deviceList) {

                final DeviceRecord device = (DeviceRecord)deviceObject;

                if(!device.selected) {

                    allSelected = false;

                    break;
                }
            }

            for(Object deviceObject : deviceList) {

                final DeviceRecord device = (DeviceRecord)deviceObject;

                device.selected = !allSelected;
            }

            deviceAdapter.notifyDataSetChanged();

            // The label names the next action. After clearing all it offers select-all; after
            // selecting all it offers select-none.
            selectAllButton.setText(getString(allSelected ? R.string.txt_select_all : R.string.txt_select_none));
        }
        else if(view.getId() == R.id.startButton) { // start task

            // The inputs are checked before any device is connected: a wrong one shows its error
            // and the batch does not start.
            if(buildParamBlock() == null) {

                return;
            }

            startButton.setEnabled(false);
            stopButton.setEnabled(true);

            // The sync timeout is -1 while a batch runs and 0 otherwise. onCreate, Stop and sensor
            // pickup set 0, and a reply restores -1 only while Stop is still enabled.
            BeaconUtils.setSyncTimeout(-1);

            appendLog("Start configuring all nearby devices...", false);
            appendLog("Scanning ...", false);

            Toast.makeText(this, R.string.txt_after_install, Toast.LENGTH_LONG).show();
        }
        else if(view.getId() == R.id.stopButton) { // stop task

            startButton.setEnabled(true);
            stopButton.setEnabled(false);

            // Stop does not abort the sensor in progress: busy, currentMac and the timeout stay.
            // Its reply later finds Stop disabled and leaves the timeout at 0.
            BeaconUtils.setSyncTimeout(0);

            appendLog("OK. Will stop configure after current task finished.", false);
        }
        else if(view.getId() == R.id.copyButton) {

            final ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

            if(clipboard != null) {

                // Copies whatever logView shows, which is the MAC list when the devices view is
                // active.
                clipboard.setPrimaryClip(ClipData.newPlainText("label", logView.getText().toString()));

                Toast.makeText(this, R.string.text_copied_to_clipboard, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config_all);

        // Keeps the screen on so a long batch is not interrupted by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        txPowerSpinner = findViewById(R.id.txPowerSpinner);

        txPowerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, txPowerOptions);

        txPowerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        txPowerSpinner.setAdapter(txPowerAdapter);

        ViewUtils.selectSpinnerItem(txPowerSpinner, "0");

        advertiseIntervalInput = findViewById(R.id.advertiseIntervalInput);

        measureIntervalInput = findViewById(R.id.measuringIntervalInput);

        flagSwitch = findViewById(R.id.flagSwitch);

        dataSourceSpinner = findViewById(R.id.dataSourceSpinner);

        dataSourceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dataSourceOptions);
        dataSourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dataSourceSpinner.setAdapter(dataSourceAdapter);

        ViewUtils.selectSpinnerItem(dataSourceSpinner, "Bluetooth");

        deviceListView = findViewById(R.id.deviceList);

        selectAllButton = findViewById(R.id.selectAllButton);

        selectAllButton.setOnClickListener(this);

        // Taken once: devices added to the registry later are not listed or configured until the
        // screen is recreated.
        deviceList = new ArrayList(DeviceRegistry.getAll().values());

        Collections.sort(deviceList, new AlertComparator(3));

        deviceAdapter = new DeviceListAdapter(this, deviceList);

        deviceListView.setAdapter(deviceAdapter);

        deviceListView.setOnItemClickListener(new ItemClickListener(3, this));

        logScroll = findViewById(R.id.logScroll);
        logView = findViewById(R.id.textLog);
        liveLogRadio = findViewById(R.id.liveLogBtn);
        devicesRadio = findViewById(R.id.devicesBtn);

        configuredCountView = findViewById(R.id.configuredCount);

        startButton = findViewById(R.id.startButton);
        stopButton = findViewById(R.id.stopButton);
        copyButton = findViewById(R.id.copyButton);

        rssiLabel = findViewById(R.id.powerLabel);
        rssiSeekBar = findViewById(R.id.powerSeekBar);

        findViewById(R.id.configAllBackBtnL).setOnClickListener(this);
        findViewById(R.id.configAllBackBtn1).setOnClickListener(this);

        liveLogRadio.setOnClickListener(this);
        devicesRadio.setOnClickListener(this);

        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        rssiSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 2));

        // Starts in the not-running state; Start is needed before the value becomes -1.
        BeaconUtils.setSyncTimeout(0);

        // onCreate runs on the main thread, so this no-argument Handler is bound to the main
        // looper; kind-1 task runs after one second.
        new Handler().postDelayed(new TaskRunnable(this, 1), 1000);

        updateRssiLabel();

        // Shows "0" because configuredMacs is still empty.
        configuredCountView.setText(String.valueOf(configuredMacs.size()));
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

        // Passing false together with the EventBus unregister detaches this screen from beacon and
        // bus callbacks once it is gone.
        BeaconUtils.registerBeaconHandler(this, false);

        EventBus.unregister(this);
    }

    // appends a line prefixed with the current MAC; optionally replaces the last line
    public final void appendLog(final String log, final boolean shouldReplaceLastLine) {

        // Drops the last line. For "A\r\nB\r\n", the cut at length-2 gives "A\r\nB", the last
        // "\r\n" is at 1, and "A\r\n" is kept. An empty log or a single line leaves "".
        if(shouldReplaceLastLine) {

            final String substr = logBackup.substring(0, Math.max(0, logBackup.length() - 2));

            final int last = substr.lastIndexOf("\r\n");

            logBackup = logBackup.substring(0, last < 0 ? 0 : last + 2);
        }

        // Prefix is the MAC without colons plus a space: "AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF
        // ". A null MAC leaves just the space.
        logBackup += (currentMac != null ? currentMac.replace(":", "") : "") + " ";

        logBackup = StringUtils.appendAndBuild(new StringBuilder(), logBackup, log);

        // Every line ends in "\r\n"; the last-line removal above depends on this when it cuts two
        // characters.
        logBackup = StringUtils.appendAndBuild(new StringBuilder(), logBackup, "\r\n");

        // When the device list is displayed, lines still go into logBackup but the view is left
        // alone.
        if(liveLogRadio.isChecked()) {

            logView.setText(logBackup);

            new Handler().postDelayed(new TaskRunnable(this, 2), 500);
        }
    }

    public final void updateRssiLabel() {

        // Progress is the threshold magnitude. Progress 70 shows -70 dBm and the distance
        // rssiToDistance gives for -70.
        final int progress = rssiSeekBar.getProgress();

        rssiLabel.setText(String.format(getString(R.string.format_tx_power), BeaconUtils.rssiToDistance(-progress), -progress));
    }

    @Override
    public final void onBeaconScanEvent(final BeaconEvent beaconEvent) {

        final int threshold = rssiSeekBar.getProgress();

        final BeaconInfo info = beaconEvent.beacon;

        // skip those weaker than the threshold
        if((info != null) && (info.rssi < 0 - threshold)) {

            return;
        }

        // skip if task busy
        if(busy) {

            return;
        }

        // Needs the found flag, beacon info and a MAC not yet done; contains uses exact string
        // equality, while list matching below ignores case.
        if(beaconEvent.found && (info != null) && !configuredMacs.contains(beaconEvent.mac)) {

            // Only an exact "T-Sensor" name qualifies.
            if(info.getName().equals("T-Sensor")) {

                // The MAC must be in deviceList and selected; sensors not listed, or deselected,
                // are skipped.
                boolean isInList = false;

                for(Object obj : deviceList) {

                    final DeviceRecord device = (DeviceRecord)obj;

                    if(device.mac.equalsIgnoreCase(beaconEvent.mac)) {

                        if (device.selected) {

                            isInList = true;
                            break;
                        }
                    }
                }

                if(!isInList) {

                    return;
                }

                // Sets the timeout to 0 while one sensor is handled; the reply sets it back to -1
                // if Stop is still enabled.
                BeaconUtils.setSyncTimeout(0);

                busy = true;

                currentMac = beaconEvent.mac;

                // With replace true, this line overwrites the previous last line (such as
                // "Scanning..."), and later status lines overwrite each other.
                appendLog("'" + info.getName() + "'", true);

                BeaconUtils.setAutoConnect(currentMac, true);

                appendLog("connecting...", true);

                // 60000 ms; armed after auto-connect so a sensor that never replies still triggers
                // the timeout task.
                handler.postDelayed(timeoutTask, 1 * 60 * 1000);

                // A sensor already connected hears no Connected change: go on as that change does.
                if(info.state == ConnectionState.Connected) {

                    onBeaconConnectStatusChanged(currentMac, ConnectionState.Connected, ConnectionState.Connected);
                }
            }
        }
    }

    @Override
    public final void onBeaconData(final String mac, final byte[] data, final String uuid) {

        // Command value read from the start of the packet; only 0x0006 replies are handled, and
        // other packets are ignored.
        final int cmd = BeaconUtils.readChar(0, data);

        if(cmd == 0x0006) { // device response

            // Result code in byte 3: 0 success, 1 rejected, 2 invalid parameters, per the log
            // texts below. Any other code changes nothing and leaves the timeout armed.
            final int resultCode = data[3];

            if(resultCode == 0) {

                handler.removeCallbacks(timeoutTask);

                appendLog("configure done.", true);

                // sync time
                appendLog("syncing clock...", true);

                // Clock sync is sent while still connected, before the disconnect below.
                BeaconUtils.sendTimeSyncCommand(mac);

                // save 'data source'
                final String what = (String)dataSourceSpinner.getSelectedItem();

                final DeviceRecord record = DeviceRegistry.find(mac);

                // With no registry record the data source is not saved, but the sensor still
                // counts as configured.
                if(record != null) {

                    record.dataSource = what.equals("Bluetooth") ? 0 : 1;

                    DeviceRegistry.save(record);

                    appendLog("data source saved: " + what, true);
                }

                // config is completed, disconnect device and reset state variables
                BeaconUtils.setAutoConnect(mac, false);

                BeaconUtils.disconnectDevice(mac);

                // Back to waiting for the next device, unless Stop was pressed meanwhile.
                BeaconUtils.setSyncTimeout(stopButton.isEnabled() ? -1 : 0);

                busy = false;

                currentMac = null;

                appendLog("Scanning...", false);

                // save to completion list
                configuredMacs.add(mac);

                for(Object obj : deviceList) {

                    final DeviceRecord item = (DeviceRecord)obj;

                    if(item.mac.equalsIgnoreCase(mac)) {

                        // Deselecting also keeps the list check from choosing the sensor again,
                        // and the adapter refresh below shows the change.
                        item.selected = false;

                        break;
                    }
                }

                deviceAdapter.notifyDataSetChanged();

                configuredCountView.setText(configuredMacs.size() + "");

                return;
            }

            if(resultCode == 2) { // invalid params

                handler.removeCallbacks(timeoutTask);
                BeaconUtils.setAutoConnect(mac, false);
                BeaconUtils.disconnectDevice(mac);

                busy = false;
                currentMac = null;

                appendLog("Params are invalid, task canceled, please check!", true);

                // Invalid parameters would fail on every sensor, so the whole batch stops through
                // the Stop button's handler.
                stopButton.performClick();

                return;
            }

            if(resultCode == 1) {

                handler.removeCallbacks(timeoutTask);

                BeaconUtils.setAutoConnect(mac, false);
                BeaconUtils.disconnectDevice(mac);

                // A rejected sensor is not added to configuredMacs and stays selected, so a later
                // scan may try it again.
                appendLog("configure rejected by device.", true);

                BeaconUtils.setSyncTimeout(stopButton.isEnabled() ? -1 : 0);
                busy = false;
                currentMac = null;

                appendLog("Scanning...", false);
            }
        }
    }

    @Override
    public final void onBeaconConnectStatusChanged(final String mac, final ConnectionState oldState, final ConnectionState newState) {

        // connected
        if(mac.equalsIgnoreCase(currentMac) && (newState == ConnectionState.Connected)) {

            appendLog("connected.", true);
            appendLog("sending params...", true);

            try {

                // Rebuilt from the current inputs. If they became invalid after Start, an error
                // dialog shows and nothing is sent, with busy and the timeout left as they are.
                byte[] buffer = buildParamBlock();

                if(buffer == null) {

                    return;
                }

                // send config
                int i;
                byte[] data;

                // The 72 bytes go out as four 20-byte packets holding 16 bytes each (offsets 0,
                // 16, 32, 48), then one 12-byte packet with the last 8 (offset 64).
                for(i = 0; i < 4; ++i) {

                    data = new byte[20];

                    data[0] = BeaconUtils.charHighByte((char)0x0005);
                    data[1] = BeaconUtils.charLowByte((char)0x0005);
                    // Header: command 0x0005 in two bytes, a length byte, and the chunk index.
                    // 0x11 = 17 = index byte + 16 data bytes.
                    data[2] = (byte)0x0011; // length
                    data[3] = (byte)i;

                    System.arraycopy(buffer, i * 16, data, 4, 16);

                    BeaconUtils.enqueueWrite(data, currentMac);
                }

                data = new byte[12];

                data[0] = BeaconUtils.charHighByte((char)0x0005);
                data[1] = BeaconUtils.charLowByte((char)0x0005);
                data[2] = (byte)0x0009; // length
                // i is 4 after the loop; 0x09 = index byte + 8 data bytes.
                data[3] = (byte)i;

                System.arraycopy(buffer, i * 16, data, 4, 8);

                BeaconUtils.enqueueWrite(data, currentMac);

                // Stores a SensorInfo built from the sent block under this MAC in the service's
                // shared map.
                MainService.sensorInfos.put(currentMac, new SensorInfo(buffer));

                // The toast uses Activity_Main.instance as its context rather than this activity.
                Toast toast = Toast.makeText(Activity_Main.instance, getString(R.string.txt_device_paired), Toast.LENGTH_LONG);

                toast.show();
            }
            catch(Exception ignored) {

                // Any exception only shows a toast; busy, currentMac and the timeout stay as they
                // are.
                Toast.makeText(this, R.string.txt_param_fail, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The 72-byte parameter block from the inputs, or null after showing what is wrong with them.
     */
    public final byte[] buildParamBlock() {

        int txPower = 0;

        try {

            txPower = Integer.parseInt((String)txPowerSpinner.getSelectedItem());
        }
        catch(Exception ignored) {

            // Text that does not parse becomes 0xFF, which fails the power check below.
            txPower = 0xFF;
        }

        int advertiseInterval;
        int measureInterval;

        try {

            advertiseInterval = Integer.parseInt(advertiseIntervalInput.getText().toString());
        }
        catch(Exception ignored) {

            // Empty or non-numeric input becomes -1, which is -1000 ms after scaling and fails the
            // range check.
            advertiseInterval = -1;
        }

        // Seconds to milliseconds: 5 becomes 5000. The upper limit of 16777000 ms (16777 s) stays
        // below 2^24 = 16777216, so it fits the 3 bytes used below.
        advertiseInterval *= 1000;

        try {

            measureInterval = Integer.parseInt(measureIntervalInput.getText().toString());
        }
        catch(Exception ignored) {

            measureInterval = -1;
        }

        measureInterval *= 1000;

        int flag = flagSwitch.isChecked() ? 1 : 0;

        // Also accepts -16 and -20, which the spinner does not offer. Only the first failing check
        // shows a dialog.
        if((txPower != 4) && (txPower != 0) && (txPower != -4) && (txPower != -8) && (txPower != -12) && (txPower != -16) && (txPower != -20)) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Error")
                    .setMessage("Transmit power level error: must be 4, 0, -4, -8, -12, -16 or -20 dBm.")
                    .show();

            return null;
        }
        // skip if advertise interval not in range
        if((advertiseInterval < 1000) || (advertiseInterval > 16777000)) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Error")
                    .setMessage("Advertising interval error: must in range 1~16777 seconds.")
                    .show();

            return null;
        }
        // skip if measure interval not in range
        else if((measureInterval < 1000) || (measureInterval > 16777000)) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Error")
                    .setMessage("Measuring interval error: must in range 1~16777 seconds.")
                    .show();

            return null;
        }
        // advertise interval can not larger than measure interval
        else if(advertiseInterval > measureInterval) {

            // Equal intervals pass; only a longer advertising interval is refused.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Error")
                    .setMessage("Advertising interval should not be longer than measuring interval.")
                    .show();

            return null;
        }

        // adjust to 0.1s for measuring interval
        measureInterval = (measureInterval / 100) * 100;

        // adjust to 0.1s for advertise interval
        advertiseInterval = (advertiseInterval / 100) * 100;

        // Layout: bytes 0–11 zero, 12 tx power, 13–15 measuring interval, 16–18 advertising
        // interval, 19 flag, 20–71 zero.
        byte[] buffer = new byte[72];

        for(int i = 0; i < 12; ++i) {

            buffer[i] = (byte)0;
        }

        // tx power
        buffer[12] = (byte)(txPower & 0xFF);

        // measureInterval
        System.arraycopy(BeaconUtils.intToBytes(measureInterval), 1, buffer, 13, 3);

        // advertiseInterval
        System.arraycopy(BeaconUtils.intToBytes(advertiseInterval), 1, buffer, 16, 3);

        // flag
        buffer[19] = (byte)flag;

        // remaining bytes are zero
        for(int i = 20; i < 72; ++i) {

            buffer[i] = (byte)0;
        }

        return buffer;
    }

    @Override
    public final void onBeaconRssiChanged(String address, int rssi, int txPower) {

    }

    @Override
    public final void onDataSentToBeacon(String address, byte[] data, String uuid) {

    }
}
