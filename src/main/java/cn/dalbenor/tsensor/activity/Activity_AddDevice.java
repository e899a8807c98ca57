/*
 * Screen for adding sensors, either from devices found during a Bluetooth scan or from addresses
 * typed in or read from a QR code. While scanning, class 6 status events add reported addresses to
 * the adapter list when their signal is at or above the seek bar threshold, and refreshRange drops
 * listed devices that fall below a new threshold. addDeviceByMac saves a device record, refreshes
 * its subscription through MainService.mqttManager, requests its name and posts an event.
 * startScan and stopScan follow onStart, onResume and onPause, switching the radar sweep, panels
 * and BLE session settings.
 */
package cn.dalbenor.tsensor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalbenor.lib.view.RadarView;
import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.core.MainService;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BaseActivity;
import unnamed.BeaconCache;
import unnamed.BeaconInfo;
import unnamed.BeaconUtils;
import unnamed.BleConnectionTask;
import unnamed.DeviceListAdapter;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.EventBus;
import unnamed.RadarDirection;
import unnamed.RadarSweepThread;
import unnamed.Reading;
import unnamed.SeekBarListener;
import unnamed.DeviceClickListener2;
import unnamed.StringUtil;
import unnamed.StringUtils;

public class Activity_AddDevice extends BaseActivity implements View.OnClickListener {
    /**
     * Its text, background and text colour flip between start and stop in startScan and stopScan.
     */
    public Button toggleButton;

    public RadarView radarView;
    public LinearLayout controlPanel;
    public TextView statusText;
    public TextView countText;
    public TextView rangeText;
    public SeekBar rangeSeekBar;

    /**
     * True only while scanning; when false, class 6 events still refresh the list but add no
     * address.
     */
    public boolean autoAdd = true;
    /**
     * Its items list of address strings is shared by onStatusChanged, refreshRange and onDestroy.
     */
    public DeviceListAdapter adapter;

    @Override
    public final void onStatusChanged(int type, String deviceMac) {
        // Class 6 events carry a device address in deviceMac and may add it to the list. Class 7 only
        // refreshes the count.
        switch (StringUtils.toZeroBased(type)) {
            case 6:
                // Events for addresses with no cached reading are ignored.
                if (BeaconCache.getReading(deviceMac) == null) {
                    return;
                }
                BeaconInfo deviceInfo = BeaconUtils.findDevice(deviceMac);
                // The seek bar progress is the negated threshold; for example, progress 70 gives
                // -70, so a device at -65 passes and one at -75 does not.
                int threshold = 0 - rangeSeekBar.getProgress();
                // A device that findDevice cannot resolve still passes the range check.
                if (deviceInfo == null || deviceInfo.rssi >= threshold) {
                    if (autoAdd && !adapter.items.contains(deviceMac)) {
                        adapter.items.add(deviceMac);
                    }

                    // Notifies even when nothing was added, so visible rows refresh.
                    adapter.notifyDataSetChanged();

                    countText.setText(String.valueOf(adapter.items.size()));
                }
                break;
            case 7:
                countText.setText(String.valueOf(adapter.items.size()));
                break;
            default:
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for request codes the scanner did not start, so other
        // results pass through untouched.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // handle scan result
        if (scanResult != null) {
            // A scan that returned no contents gives a toast and adds nothing.
            if (scanResult.getContents() == null) {
                Toast.makeText(this, R.string.bar_code_is_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            String mac = scanResult.getContents();
            // A bare 12-character code goes through normalizeMac before the pattern search.
            if (mac.length() == 12) {
                mac = StringUtil.normalizeMac(mac);
            }
            // When the code starts with this 21-character prefix and names one of the two models,
            // the 12 characters after the prefix are taken as the address.
            if (mac.indexOf("http://s.example?mac=") == 0
                    && (scanResult.getContents().contains("JW1407HT")
                    || scanResult.getContents().contains("JW1407PTA"))) {
                mac = mac.substring(21, 21 + 12);
                mac = StringUtil.normalizeMac(mac);
            }
            // 提取所有Mac地址
            List<String> macs = new ArrayList<>();
            // Matches six colon- or dash-separated hex pairs, or three dot-separated groups of
            // four hex digits. Every match is kept, so one code can add several devices.
            String regex = "\\b([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}\\b|\\b([0-9A-Fa-f]{4}\\.){2}[0-9A-Fa-f]{4}\\b";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(mac);
            while (matcher.find()) {
                macs.add(matcher.group());
            }
            // Each match is normalized again before it is added; no match gives a toast.
            if (!macs.isEmpty()) {
                for (String mac2 : macs) {
                    addDeviceByMac(StringUtil.normalizeMac(mac2));
                }
            }
            else {
                Toast.makeText(this, R.string.sensor_mac_addr_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.btn_start:
                // The panel's visibility stands in as the scanning flag: visible means a scan is
                // running, so the button stops it.
                if (controlPanel.getVisibility() == View.VISIBLE) {
                    stopScan();
                } else {
                    startScan();
                }
                break;
            case R.id.btn_add_by_input:
                final EditText editText = new EditText(this);
                final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.input_sensor_mac)
                        .setMessage(R.string.input_sensor_mac_comment)
                        .setView(editText)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                alertDialog.show();
                // The listener is set after show() because getButton returns null before the
                // dialog is shown. Replacing the builder's null listener also keeps the button
                // from dismissing the dialog, which is why the dialog is handed to
                // DeviceClickListener2.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DeviceClickListener2(this, editText, 0, alertDialog));
                break;
            case R.id.btn_add_by_scan:
                IntentIntegrator scanBuilder = new IntentIntegrator(this);
                // Only QR codes are accepted.
                scanBuilder.setDesiredBarcodeFormats(Arrays.asList(new String[]{"QR_CODE"}));
                String prompt = getString(R.string.scan_barcode_tips);
                // These extras are added to the scanner intent when initiateScan builds it.
                Map extras = scanBuilder.getMoreExtras();
                if (prompt != null) {
                    extras.put("PROMPT_MESSAGE", prompt);
                }
                extras.put("SCAN_CAMERA_ID", 0);
                extras.put("BEEP_ENABLED", Boolean.TRUE);
                extras.put("BARCODE_IMAGE_ENABLED", Boolean.TRUE);
                extras.put("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);
                // ZXing's CaptureActivity answers with request code 0xC0DE, handled in onActivityResult.
                scanBuilder.initiateScan();
                break;
            default:
                break;
        }
    }

    public final void addDeviceByMac(String mac) {
        // An existing record is reused, so re-adding an address overwrites its name, model and
        // deleted flag.
        DeviceRecord deviceRecord = DeviceRegistry.devices.get(mac);
        if (deviceRecord == null) {
            deviceRecord = new DeviceRecord();
        }
        // The suffix is the text after the last colon, e.g. AA:BB:CC:DD:EE:FF gives "-FF"; callers
        // hand in that form, dash and dotted codes included.
        String suffix = mac.substring(mac.lastIndexOf(":") + 1);
        String name = getString(R.string.sensor) + "-" + suffix;

        deviceRecord.mac = mac;
        deviceRecord.name = name;
        // A fixed default model, kept unless a cached reading supplies one.
        deviceRecord.model = "JW1407V016_TSensorV107";
        Reading reading = BeaconCache.getReading(mac);
        if (reading != null) {
            deviceRecord.model = reading.model;
        }
        // Clearing the flag brings back a record that was previously marked deleted.
        deviceRecord.deleted = false;

        // Saved before the subscription, name request and event, so listeners of event 8 find the
        // record.
        DeviceRegistry.save(deviceRecord);
        // 启用mac
        MainService.mqttManager.refreshSubscription(deviceRecord.mac, true);
        BeaconUtils.requestSensorName(mac);
        EventBus.post(8, mac);
        Toast.makeText(this, getString(R.string.add_device_success) + ".\r\nMac= " + mac, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addandscan);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        toggleButton = findViewById(R.id.btn_start);
        toggleButton.setOnClickListener(this);
        radarView = findViewById(R.id.radar_view);
        radarView.setDirection(RadarDirection.ANTI_CLOCK_WISE);
        controlPanel = findViewById(R.id.ll_scan_lo);
        statusText = findViewById(R.id.tv_scan_status);
        countText = findViewById(R.id.tv_found_devices);
        rangeText = findViewById(R.id.tv_range);
        rangeSeekBar = findViewById(R.id.sb_range);
        rangeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        findViewById(R.id.btn_add_by_input).setOnClickListener(this);
        findViewById(R.id.btn_add_by_scan).setOnClickListener(this);
        ListView deviceListView = findViewById(R.id.simple_list_view);
        adapter = new DeviceListAdapter(this);
        deviceListView.setAdapter(adapter);

        // Runs after the adapter exists because it reads adapter.items; with an empty list it only
        // sets the range text and count.
        refreshRange();
        // 110 dp, converted to pixels by setViewSize.
        radarView.setViewSize(110);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        adapter.items.clear();
        // Clears the flag that onStart sets.
        MainService.alarmEnabled = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A fresh launch passes through onStart and then onResume, so startScan runs twice, and
        // each call starts another sweep thread.
        startScan();
    }

    @Override
    public final void onStart() {
        super.onStart();
        MainService.alarmEnabled = true;
        startScan();
    }

    public final void refreshRange() {
        // Uses the same negation as onStatusChanged, so the two checks agree.
        int rssi = 0 - rangeSeekBar.getProgress();
        double range = BeaconUtils.rssiToDistance(rssi);
        rangeText.setText(String.format(getString(R.string.range), range, rssi));
        // Iterating over a copy lets entries be removed from adapter.items inside the loop.
        List<String> list = new ArrayList<>(adapter.items);
        for (String mac : list) {
            BeaconInfo beaconInfo = BeaconUtils.findDevice(mac);
            // Strictly below: a device exactly at the threshold stays, matching the >= check that
            // added it.
            if (beaconInfo != null && beaconInfo.rssi < rssi) {
                adapter.items.remove(mac);
            }
        }

        adapter.notifyDataSetChanged();

        countText.setText(String.valueOf(adapter.items.size()));
    }

    public final void startScan() {
        toggleButton.setText(R.string.stop);
        toggleButton.setBackgroundResource(R.drawable.btn_stop_bg);
        toggleButton.setTextColor(Color.BLACK);

        // Each call creates and starts a new sweep thread, which receives the view twice.
        Thread sweepThread = new RadarSweepThread(radarView, radarView);
        sweepThread.setName("radar");
        sweepThread.start();
        radarView.isScanning = true;
        controlPanel.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        autoAdd = true;
        if (BeaconUtils.bleManager != null) {
            BleConnectionTask connectionTask = BeaconUtils.bleManager.connectionTask;
            if (connectionTask != null) {
                connectionTask.setState(5, true);
            }
        }

        if (BeaconUtils.bleManager != null) {
            BeaconUtils.bleManager.rssiThreshold = -200;
        }
        // The session window and the -200 threshold are the same in startScan and stopScan; only
        // the sync timeout differs, -1 while scanning and 0 when stopped.
        BeaconUtils.setSessionWindow(8000L, 2000L);
        BeaconUtils.setSyncTimeout(-1L);
    }

    public final void stopScan() {
        toggleButton.setText(R.string.start);
        toggleButton.setBackgroundResource(R.drawable.btn_start_bg);
        toggleButton.setTextColor(Color.WHITE);

        radarView.isScanning = false;
        controlPanel.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        // With this false, later class 6 events stop adding addresses, though listed ones stay.
        autoAdd = false;
        if (BeaconUtils.bleManager != null) {
            BeaconUtils.bleManager.rssiThreshold = -200;
        }
        BeaconUtils.setSessionWindow(8000L, 2000L);
        BeaconUtils.setSyncTimeout(0L);
    }
}
