/*
 * Reads stored flash records from each selected sensor in turn. onBeaconScanEvent picks a selected
 * "T-Sensor", turns on its auto-connect and keeps its address in currentAddress. On connection,
 * onBeaconConnectStatusChanged writes a date-range request, and status 16 for that address marks
 * it read, deselects it, disconnects and either resumes scanning or ends a stop. connecting blocks
 * further picks while one device is in progress, and reading decides what follows each completion.
 * The date range defaults to today through tomorrow and is shown by two date pickers.
 */
package cn.dalbenor.tsensor.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;
import cn.dalbenor.tsensor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import unnamed.AlertComparator;
import unnamed.BaseActivity;
import unnamed.BeaconEvent;
import unnamed.BeaconUtils;
import unnamed.ConnectionState;
import unnamed.DateSetListener;
import unnamed.DeviceListAdapter;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.DialogClickListener;
import unnamed.DelayedTask;
import unnamed.EventBus;
import unnamed.ItemClickListener;

public class Activity_BulkReadAndClearFlashMemory extends BaseActivity implements View.OnClickListener, OnBeaconEventHandler {
    public TextView logView;
    public TextView readCountView;
    public Button startReadButton;
    public Button stopReadButton;
    public Button helpButton;
    public Button selectAllButton;
    public TextView startDateView;
    public TextView endDateView;
    public TextView currentDeviceView;
    public TextView progressView;
    public TextView statusView;
    public ListView deviceList;
    public DeviceListAdapter deviceAdapter;
    public ScrollView logScroll;

    public ArrayList<DeviceRecord> deviceItems;
    /**
     * Set by Start and cleared by Stop; read only after a completion, to choose between scanning
     * on and finishing.
     */
    public boolean reading = false;
    /**
     * Address of the device being read, empty while idle; connect and status events for other
     * addresses are ignored.
     */
    public String currentAddress = "";
    /**
     * True from a scan pick until status 16 for that device; it blocks every other pick meanwhile.
     */
    public boolean connecting = false;
    /**
     * Addresses read in the current session; Start clears it, and its size is the shown count.
     */
    public final ArrayList readAddresses = new ArrayList();

    public Calendar startDate=Calendar.getInstance();
    public Calendar endDate=Calendar.getInstance();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low2high_sensitivity_mode_setting);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        logScroll = findViewById(R.id.scroll_log_flash);
        logView = findViewById(R.id.txt_log_flash);
        readCountView = findViewById(R.id.txt_read_count);
        startReadButton = findViewById(R.id.btn_start_flash);
        stopReadButton = findViewById(R.id.btn_stop_flash);
        helpButton = findViewById(R.id.btn_help);
        selectAllButton = findViewById(R.id.btn_select_all_flash);
        startDateView = findViewById(R.id.txt_start_date);
        endDateView = findViewById(R.id.txt_end_date);
        currentDeviceView = findViewById(R.id.txt_current_device);
        progressView = findViewById(R.id.txt_progress);
        statusView = findViewById(R.id.txt_status_flash);
        deviceList = findViewById(R.id.view_device_list_flash);

        findViewById(R.id.btn_back_flash).setOnClickListener(this);
        findViewById(R.id.btn_back_icon_flash).setOnClickListener(this);
        startReadButton.setOnClickListener(this);
        stopReadButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        //设置默认结束日期为明天
        endDate.add(Calendar.DAY_OF_MONTH, 1);
        // Must follow the one-day shift so that the end label shows tomorrow.
        updateDateLabels();

        // 初始化设备列表
        deviceItems = new ArrayList(DeviceRegistry.getAll().values());
        Collections.sort(deviceItems, new AlertComparator(2));
        deviceAdapter = new DeviceListAdapter(this, deviceItems);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new ItemClickListener(2,this));

        // Sync timeout 0 while idle; Start sets -1 so scanning picks devices, and a pick sets 0
        // again.
        BeaconUtils.setSyncTimeout(0);
        // Runs DelayedTask in mode 0 one second later, after all views are bound.
        new Handler().postDelayed(new DelayedTask(this, 0), 1000);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        BeaconUtils.registerBeaconHandler(this, false);
        EventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_flash:
            case R.id.btn_back_icon_flash:
                finish();
                break;
            case R.id.txt_start_date:
                showDatePicker(true);
                break;
            case R.id.txt_end_date:
                showDatePicker(false);
                break;
            case R.id.btn_select_all_flash:
                OnClick_SelectAll(v);
                break;
            case R.id.btn_start_flash:
                OnClick_Start(v);
                break;
            case R.id.btn_stop_flash:
                OnClick_Stop(v);
                break;
            case R.id.btn_help:
                OnClick_Help(v);
                break;
        }
    }


    @Override
    public final void onBeaconScanEvent(BeaconEvent msg) {
        // The connecting check comes first, so nothing is picked while a device is being read.
        if (connecting || !msg.found || msg.beacon == null) {
            return;
        }

        if (!msg.beacon.getName().equals("T-Sensor")) {
            return;
        }

        // 检查设备是否在选中列表中
        boolean isSelected = false;
        for (DeviceRecord item : deviceItems) {
            if (item.mac.equalsIgnoreCase(msg.mac) && item.selected) {
                isSelected = true;
                break;
            }
        }
        if (!isSelected) {
            return;
        }

        // 找到选中的设备
        BeaconUtils.setSyncTimeout(0);
        // Set before auto-connect is turned on, so repeated scan events for the same device are
        // ignored.
        connecting = true;
        currentAddress = msg.mac;
        currentDeviceView.setText("Reading: " + msg.mac);
        progressView.setText("0%");
        statusView.setText("");

        appendLog("Reading flash for: " + msg.mac);

        // 开启该设备的自动连接
        BeaconUtils.setAutoConnect(msg.mac, true);
        // A sensor already connected hears no Connected change: go on as that change does.
        if (msg.beacon.state == ConnectionState.Connected) {
            // Both old and new states are passed as Connected, so the connect handler writes the
            // request at once.
            onBeaconConnectStatusChanged(msg.mac, ConnectionState.Connected, ConnectionState.Connected);
        }
    }

    @Override
    public final void onDataSentToBeacon(String address, byte[] content, String uuid) {
    }

    @Override
    public final void onBeaconData(String address, byte[] content, String uuid) {
    }

    @Override
    public final void onBeaconRssiChanged(String address, int rssi, int txPower) {
    }

    @Override
    public final void onStatusChanged(int status, String address) {
        // Only the device in progress counts; while currentAddress is "" no real address matches.
        if (!address.equalsIgnoreCase(currentAddress)) {
            return;
        }

        // Flash读取完成事件
        if (status == 16) {
            appendLog("Flash read completed for: ".concat(address));
            progressView.setText("100%");

            // A device read twice in one session, after being selected again, is added twice and
            // counted twice.
            readAddresses.add(address);
            readCountView.setText("" + readAddresses.size());

            // 标记设备为已完成
            for (DeviceRecord item : deviceItems) {
                if (item.mac.equalsIgnoreCase(address)) {
                    item.selected = false;
                    break;
                }
            }
            deviceAdapter.notifyDataSetChanged();

            // 断开设备连接
            BeaconUtils.setAutoConnect(currentAddress, false);
            // Auto-connect is turned off before disconnecting, which keeps the device from being
            // reconnected after the read.
            BeaconUtils.disconnectDevice(currentAddress);

            // 清除当前地址，准备读取下一个设备
            currentAddress = "";

            // 继续扫描下一个设备
            // Reset on either branch: after Stop, a later Start must be able to pick a device again.
            connecting = false;
            if (reading) {
                BeaconUtils.setSyncTimeout(-1);
                appendLog("Scanning for other devices...");
            } else {
                appendLog("Reading stopped.");
                startReadButton.setEnabled(true);
                stopReadButton.setEnabled(false);
                helpButton.setEnabled(true);
                selectAllButton.setEnabled(true);
            }
        }
    }

    @Override
    public final void onBeaconConnectStatusChanged(String address, ConnectionState oldStatus, ConnectionState newStatus) {
        if (!address.equalsIgnoreCase(currentAddress)) {
            return;
        }

        if (newStatus == ConnectionState.Connected) {
            appendLog("Connected. Starting flash read...");
            // Progress shows "Connecting..." until status 16 sets 100%.
            progressView.setText("Connecting...");
            // Asks for the records of the picked days (0x0805, start and end in ms); the sensor
            // ends its upload with 0x0807 length 0, which the service posts as 16.
            byte[] cmdBytes = new byte[19];
            // Layout is 19 bytes: bytes 0 and 1 hold the command, byte 2 is 0x10 (16), the length
            // of the two 8-byte times that follow, bytes 3 to 10 hold startOfDay(startDate) and
            // bytes 11 to 18 hold endOfDay(endDate), both in milliseconds.
            cmdBytes[0] = BeaconUtils.charHighByte('\u0805');
            cmdBytes[1] = BeaconUtils.charLowByte('\u0805');
            cmdBytes[2] = (byte) 0x10;
            System.arraycopy(BeaconUtils.longToBytes(BeaconUtils.startOfDay(startDate).getTimeInMillis()), 0, cmdBytes, 3, 8);
            System.arraycopy(BeaconUtils.longToBytes(BeaconUtils.endOfDay(endDate).getTimeInMillis()), 0, cmdBytes, 11, 8);
            // The request is queued for this address, not sent directly.
            BeaconUtils.enqueueWrite(cmdBytes, address);
        }
    }

    /**
     * Toggles selection: if every record is selected, all are deselected; otherwise all are
     * selected. An empty list counts as all selected. The label then names the next action.
     */
    private void OnClick_SelectAll(View view) {
        boolean allSelected = true;
        for (DeviceRecord item : deviceItems) {
            if (!item.selected) {
                allSelected = false;
                break;
            }
        }
        final boolean newState = !allSelected;
        for (DeviceRecord item : deviceItems) {
            item.selected = newState;
        }
        deviceAdapter.notifyDataSetChanged();
        selectAllButton.setText(getString(allSelected ? R.string.btn_select_all : R.string.btn_deselect_all));
    }

    /**
     * Clears the read count for the new session but leaves connecting and currentAddress as they
     * are; the buttons stay locked until Stop or a stopped completion.
     */
    private void OnClick_Start(View view) {
        reading = true;
        startReadButton.setEnabled(false);
        stopReadButton.setEnabled(true);
        helpButton.setEnabled(false);
        selectAllButton.setEnabled(false);

        readAddresses.clear();
        readCountView.setText("0");
        BeaconUtils.setSyncTimeout(-1);

        appendLog("-----------------------------------");
        appendLog("Start reading flash memory for selected devices...");
        appendLog("Scanning nearby devices...");
    }

    /**
     * The read in progress is not interrupted; when status 16 arrives it logs "Reading stopped."
     * again and resets connecting so that a later Start can pick a device.
     */
    private void OnClick_Stop(View view) {
        reading = false;
        startReadButton.setEnabled(true);
        stopReadButton.setEnabled(false);
        helpButton.setEnabled(true);
        selectAllButton.setEnabled(true);
        BeaconUtils.setSyncTimeout(0);
        appendLog("Reading stopped.");
    }

    /**
     * Only the OK button gets a listener, DialogClickListener with mode 1; Cancel just closes the
     * dialog.
     */
    private void OnClick_Help(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.info_title)
                .setMessage(R.string.info_bulk_read_flash)
                .setPositiveButton(R.string.btn_ok,new DialogClickListener(1,this))
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /**
     * Appends straight to the view with no separate buffer; DelayedTask with mode 1 runs 100 ms
     * later.
     */
    public final void appendLog(String message) {
        logView.append(message.concat("\r\n"));
        Handler handler=new Handler();
        handler.postDelayed(new DelayedTask(this, 1),100);
    }

    /**
     * The parameter shadows the field, so this.startDate and this.endDate pick the calendar, and
     * the picker opens on its current day.
     */
    public final void showDatePicker(boolean startDate){
        Calendar targetDate=startDate?this.startDate:this.endDate;
        int year = targetDate.get(Calendar.YEAR);
        int month = targetDate.get(Calendar.MONTH);
        int day = targetDate.get(Calendar.DAY_OF_MONTH);
        // DateSetListener is told which of the two dates it belongs to.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DateSetListener(this,startDate, 1), year, month, day);
        datePickerDialog.show();
    }

    /**
     * Calendar.MONTH is zero-based, so January (0) is shown as 01, and %02d pads day 7 to 07.
     */
    public final void updateDateLabels(){
        startDateView.setText(String.format("%d-%02d-%02d",
                startDate.get(Calendar.YEAR),
                startDate.get(Calendar.MONTH)+1,
                startDate.get(Calendar.DAY_OF_MONTH)));
        endDateView.setText(String.format("%d-%02d-%02d",
                endDate.get(Calendar.YEAR),
                endDate.get(Calendar.MONTH)+1,
                endDate.get(Calendar.DAY_OF_MONTH)));
    }
}
