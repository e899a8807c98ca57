/*
 * Runs a bulk firmware update over nearby selected sensors. A scan event picks the next device
 * that passes the RSSI threshold and is still selected. startDfu then disconnects that device and
 * schedules ExportDoneTask, and onUpdateFinished records its firmware id, saves the map, deselects
 * the device and either resumes scanning or stops. The fields dfuInProgress, currentMac and
 * updating are shared by these callbacks: dfuInProgress blocks new picks while one device is
 * handled, and currentMac ties status events and log lines to that device. Scan picks wait until
 * latestFwpid differs from firmwareFamily, and the log and the updated-device map share one
 * TextView, switched by two radio buttons.
 */
package cn.dalbenor.tsensor.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;
import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.core.MainService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import unnamed.AlertComparator;
import unnamed.BaseActivity;
import unnamed.BeaconEvent;
import unnamed.BeaconInfo;
import unnamed.BeaconUtils;
import unnamed.ConnectionState;
import unnamed.DelegatingHolder;
import unnamed.DeviceListAdapter;
import unnamed.FirmwareList;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.LoggingCallback;
import unnamed.EventBus;
import unnamed.ExportDoneTask;
import unnamed.ItemClickListener;
import unnamed.MessageSender;
import unnamed.OtaTask;
import unnamed.SeekBarListener;
import unnamed.StringUtils;

/// 批量升级/刷信模式设置
public class Activity_BulkOTA extends BaseActivity implements View.OnClickListener,OnBeaconEventHandler{
    /**
     * Both fields are this activity; they are what gets handed to helper objects such as OtaTask,
     * ItemClickListener and ExportDoneTask.
     */
    public final Activity_BulkOTA self = this;
    public final Context context = this;

    public RadioButton logRadio;   //设置单选钮
    public RadioButton mapRadio;  //设置单选钮
    public TextView updatedCountView; //设置文本标签
    public Button startButton;  //设置按钮
    public Button stopButton;   //设置按钮
    public Button copyButton;   //设置按钮
    public Button selectAllButton;   //设置按钮
    public TextView rssiLabel;  //设置文本标签
    public SeekBar rssiSeekBar;  //设置滑动条
    public TextView statusLabel; //设置文本标签
    public ScrollView logScroll; //设置滚动控件
    public TextView logView;   //设置文本标签
    public TextView summaryLabel; //设置文本标签
    public ListView deviceList;    //设置列表
    public DeviceListAdapter deviceAdapter;  //设备适配器

    /**
     * Snapshot of DeviceRegistry taken in onCreate; the selected flag of each record decides
     * whether onBeaconScanEvent may pick that device, and onUpdateFinished clears it.
     */
    public ArrayList<DeviceRecord> deviceItems;   //设备列表
    /**
     * Grows for the life of the activity and is never trimmed except by appendLog's replace mode;
     * the log radio shows it again after the map view.
     */
    public String logBuffer = "";  //日志缓存

    /**
     * Set by Start and cleared by Stop. Scan picks are not gated by it; it is read in
     * onUpdateFinished to decide whether scanning resumes for the next device.
     */
    public boolean updating = false; //是否正在升级
    /**
     * Empty while no device is being handled; status events for any other address are ignored, and
     * every log line is prefixed with this value.
     */
    public String currentMac = ""; //当前升级的设备MAC地址

    /** The firmware family of these sensors, whose firmware list the server is asked for. */
    public static final int firmwareFamily = 3000;
    /**
     * The server's latest firmware id in that family. It equals firmwareFamily until the server's
     * list has come.
     */
    public static int latestFwpid = firmwareFamily;
    /** A second firmware family, whose list is only logged. */
    public static final int loggedFirmwareFamily = 2000;

    public static HashMap updatedFwpidMap = new HashMap(); //已升级设备的固件发布ID映射表,键为MAC地址,值为固件发布ID

    /**
     * Set when a scan event picks a device and cleared only in onUpdateFinished, and only while
     * updating is true.
     */
    public boolean dfuInProgress = false; //DFU是否正在进行

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_mode_setting);
        // Keeps the screen on while this activity is shown, since a batch can run for a long time
        // unattended.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BindControls();
        BindEvents();
        // This class sets 0 whenever it starts or finishes work on one device, and -1 when
        // scanning for the next device should go on (Start and the resume branch of
        // onUpdateFinished).
        BeaconUtils.setSyncTimeout(0);
        Handler handler = new Handler();
        // Runs OtaTask in mode 0 one second later, after onCreate has returned and all views are
        // bound.
        handler.postDelayed(new OtaTask(self, 0), 1000);

        // Needs rssiSeekBar, so it must come after BindControls.
        updateOffsetLabel();

        // Asks the server for the firmware list of firmwareFamily; the reply goes to
        // DelegatingHolder with mode 3 and this activity, and scan picks stay off until
        // latestFwpid changes.
        MessageSender.fetchFirmwareList(firmwareFamily, new DelegatingHolder(3, this));

        MessageSender.fetchFirmwareList(loggedFirmwareFamily, new LoggingCallback(10));

        //解析已升级设备列表,格式为 MAC=FWPID;MAC=FWPID
        String mapString=BeaconUtils.settingsPrefs.getString("FWPID_OF_UPDATED_DEVICES", "");
        // Parses the saved string into MAC to Integer entries. For example "AA:BB=3005;CC:DD=3001"
        // gives two entries, while an empty string splits into one empty entry and yields an empty
        // map. Entries without exactly one '=' are skipped, and a non-numeric id makes parseInt
        // throw NumberFormatException.
        HashMap map = new HashMap();
        for (String entry : mapString.split(";")){
            String[] pair = entry.split("=");
            if (pair.length == 2){
                map.put(pair[0], Integer.parseInt(pair[1]));
            }
        }
        // Replaces the static map as a whole, so any earlier in-memory entries are dropped in
        // favour of what was saved.
        updatedFwpidMap = map;
        updatedCountView.setText("" + updatedFwpidMap.size());

        //初始化设备列表
        deviceItems = new ArrayList(DeviceRegistry.getAll().values());
        Collections.sort(deviceItems, new AlertComparator(1));
        deviceAdapter = new DeviceListAdapter(this, deviceItems);
        deviceList.setAdapter(deviceAdapter);
        // Mode 1 with this activity; the item clicks act on the same deviceItems list the scan
        // check reads.
        deviceList.setOnItemClickListener(new ItemClickListener(1, self));
    }


    @Override
    public final void onDestroy(){
        super.onDestroy();

        BeaconUtils.registerBeaconHandler(self, false);
        if (BeaconUtils.bleManager != null){
            // Drops the "DfuTarg" name filter from the scanner, guarded because bleManager may be
            // null.
            BeaconUtils.bleManager.nameFilters.remove("DfuTarg");
        }
        EventBus.unregister(this);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
        case R.id.btn_stop:
            OnClick_Stop(view); //停止升级按钮事件处理
            break;
        case R.id.btn_back:
        case R.id.btn_back_icon:
            finish();   //关闭Activity
            break;
        case R.id.radio_log:
            OnClick_RadioLog(view);
            break;
        case R.id.radio_map:
            OnClick_RadioMap(view);
            break;
        case R.id.btn_copy:
            OnClick_Copy(view);
            break;
        case R.id.btn_select_all:
            OnClick_SelectAll(view);
            break;

        case R.id.btn_start:
            OnClick_Start(view); //开始升级按钮事件处理
            break;
        }
    }

    @Override
    public final void onDataSentToBeacon(String mac, byte[] data, String errorMessage){
    }

    @Override
    public final void onBeaconData(String mac, byte[] data, String errorMessage){

    }

    @Override
    public final void onBeaconRssiChanged(String mac, int newValue, int newRssi){

    }

    @Override
    public final void onStatusChanged(int eventCode, String mac){
        // Objects.equals also covers a null mac. While currentMac is "" only events with an empty
        // mac pass.
        if (Objects.equals(mac, currentMac) == false){
            return;
        }
        // Event 13 only logs the id stored in MainService.publishIds; event 14 decides whether
        // this device needs an update.
        if(eventCode == 13){
            //设备FWPID事件
            appendLog("Device FWPID=" + MainService.publishIds.get(mac), false);
        }else if(eventCode == 14){
            //固件发布信息事件
            FirmwareList data = (FirmwareList)MainService.firmwarePublishes.get(mac);

            if(data == null){
                appendLog("Error: get FirmwarePublishInfo event but can not find its data.", false);
                return;
            }

            // Both lookups must succeed before a comparison is made; a missing value logs an error
            // and leaves the device in progress.
            Integer deviceCurrentFWPID = (Integer)MainService.publishIds.get(mac);

            if (deviceCurrentFWPID == null){
                appendLog("Error: deviceCurrentFWPID == null || firmwarePublishInfo == null", false);
                return;
            }

            String s = String.format(Locale.getDefault(), "%s%d,%s", "Server FWPID=", data.getLatestCode(), data.getInfo());
            appendLog(s, false);

            // Example: device 3004 and server 3005 start a DFU from 3004 to 3005; device 3005 or
            // higher skips the update, and onUpdateFinished still records latestFwpid for it.
            if (deviceCurrentFWPID >= data.getLatestCode()){
                //设备正在使用最新版本的固件,不需要升级
                appendLog("It's using the latest version firmware, no need to update.", false);
                onUpdateFinished();
            } else  {
                //启动升级
                currentMac = mac;
                startDfu(deviceCurrentFWPID, data.getLatestCode());
            }
        }
    }


    @Override
    public final void onBeaconConnectStatusChanged(String mac, ConnectionState oldStatus, ConnectionState newStatus){
        if (newStatus == ConnectionState.Connected){
            appendLog("Connected.", false);
        }
    }


    @Override
    public final void onBeaconScanEvent(BeaconEvent msg){
        //获取RSSI阈值
        int rssiThreshold = 0 - rssiSeekBar.getProgress();
        // The threshold is the negated slider value: progress 70 gives -70, so a beacon at -80 is
        // dropped and one at -60 goes on. A null beacon skips this test and is dropped further
        // down.
        BeaconInfo beaconInfo = msg.beacon;
        if (beaconInfo != null  && beaconInfo.rssi < rssiThreshold){
            return;
        }
        // Only one device is handled at a time; every scan event is ignored until dfuInProgress is
        // cleared.
        if ((dfuInProgress == true)){
            return;
        }
        if (msg.found == false){
            //那么此次事件就不再处理
            return;
        }
        if (beaconInfo == null){
            return;
        }

        // All scan events are dropped while latestFwpid still equals firmwareFamily.
        if (firmwareFamily == latestFwpid){
            return;
        }else if (updatedFwpidMap.containsKey(msg.mac)){
            Integer deviceFwpid= (Integer)updatedFwpidMap.get(msg.mac);
            // A device already recorded with a value of at least latestFwpid is not picked
            // again. For example, a stored 3005 with latestFwpid 3005 is skipped.
            if (deviceFwpid != null && deviceFwpid >= Activity_BulkOTA.latestFwpid){
                return;
            }
        }

        //获取设备名称
        String name = msg.beacon.getName();

        //查找设备是否在选中列表中
        //判断设备是否在选中列表中(同时检查MAC地址匹配度)
        boolean isSelected = false;
        // MACs are compared case-insensitively, and only a record that is still selected lets the
        // device through.
        for (DeviceRecord item : deviceItems){
            if (item.mac.equalsIgnoreCase(msg.mac) && item.selected){
                isSelected = true;
                break;
            }
        }
        if (!isSelected){
            return;
        }

        //如果发现目标,就启动升级过程
        //DfuTarg设备启动升级
        if (name.equals("DfuTarg")){
            // Both matching names run the same steps. Unlike the event-14 path, startDfu gets
            // firmwareFamily as the id to update from rather than the device's own id, with
            // latestFwpid as the target.
            BeaconUtils.setSyncTimeout(0);
            dfuInProgress = true;
            currentMac = msg.mac;
            appendLog("'" + name + "'", false);
            startDfu(firmwareFamily, latestFwpid);
        }

        //T-Sensor设备也启动升级
        if (name.equals("T-Sensor")){
            BeaconUtils.setSyncTimeout(0);
            dfuInProgress = true;
            currentMac = msg.mac;
            appendLog("'" + name + "'", false);
            startDfu(firmwareFamily, latestFwpid);
        }
    }


    /**
     * currentMac must already be set: auto-connect is turned off and the device is disconnected
     * first. After one second ExportDoneTask gets both ids, for example 3000 and 3005, and mode 1.
     */
    public final void startDfu(int fwpidToUpdate, int fwpidInUpdateServer){
        appendLog("Start DFU...", false);
        appendLog("Prepare to update...", false);
        BeaconUtils.setAutoConnect(currentMac, false);
        BeaconUtils.disconnectDevice(currentMac);
        BeaconUtils.setSyncTimeout(0);

        new Handler().postDelayed(new ExportDoneTask(self, fwpidToUpdate, fwpidInUpdateServer, 1), 1000);

    }


    /**
     * Records latestFwpid as the device's value and persists the whole map at once. The order
     * matters: currentMac is read by the steps below, so it is cleared only after them.
     */
    public final void onUpdateFinished(){
        //标记为已升级
        updatedFwpidMap.put(currentMac, latestFwpid);
        // The whole map is written again under FWPID_OF_UPDATED_DEVICES, in the
        // MAC=FWPID;MAC=FWPID form that onCreate parses; apply writes in the background.
        SharedPreferences.Editor editor = BeaconUtils.settingsPrefs.edit();
        editor.putString("FWPID_OF_UPDATED_DEVICES", BeaconUtils.mapToString(updatedFwpidMap));
        editor.apply();
        String s = BeaconUtils.mapToString(updatedFwpidMap).replace(";", "\r\n");
        // logBuffer keeps the whole log (appendLog), so the log radio can show it again.
        logView.setText(s);

        //取消选中已完成更新的设备
        for (DeviceRecord item : deviceItems){
            // Deselects only the first record whose MAC matches, so this device is no longer
            // picked by scan events.
            if (item.mac.equalsIgnoreCase(currentMac)){
                item.selected = false;
                break;
            }
        }
        deviceAdapter.notifyDataSetChanged();

        //断开设备连接
        BeaconUtils.setAutoConnect(currentMac, false);
        BeaconUtils.disconnectDevice(currentMac);

        //更新统计
        updatedCountView.setText("" + updatedFwpidMap.size());

        //清除当前MAC地址
        currentMac = "";

        // The reset of dfuInProgress and the -1 sync timeout happen only in this branch. After
        // Stop, dfuInProgress stays true, so later scan events are ignored.
        if (updating){
            //正在进行批量升级,就继续下一个设备
            dfuInProgress = false;
            BeaconUtils.setSyncTimeout(-1);
            appendLog("", false);
            appendLog("-----------------------------------", false);
            appendLog("Scanning for other devices...", false);
        }else {
            //停止升级
            appendLog("Updating stopped.", false);
        }
    }


    /**
     * logBuffer keeps the whole log (appendLog), so the log can be restored after the map.
     */
    private void OnClick_RadioMap(View view){
        //显示"已升级设备列表"
        String s = BeaconUtils.mapToString(updatedFwpidMap).replace(";", "\r\n");

        logView.setText(s);

    }


    /**
     * Copies whatever the log view currently shows, which is either the log or the updated-device
     * map, depending on which radio was used last.
     */
    private void OnClick_Copy(View view){
        ClipboardManager clipboard= (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null){
            ClipData clip= ClipData.newPlainText("label", logView.getText().toString());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, R.string.msg_copy_completed, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Restores the full buffer after the map view replaced the text.
     */
    private void OnClick_RadioLog(View view){
        //显示日志
        logView.setText(logBuffer);
    }


    /**
     * Toggles selection: if every record is selected, all are deselected; otherwise all are
     * selected. An empty list counts as all selected, so the label goes back to select-all. The
     * button then names the next action, so selecting all shows the deselect-all label.
     */
    private void OnClick_SelectAll(View view){
        boolean allSelected = true;
        for (DeviceRecord item : deviceItems){
            if (!item.selected){
                allSelected = false;
                break;
            }
        }
        final boolean newState = !allSelected;
        for (DeviceRecord item : deviceItems){
            item.selected = newState;
        }
        deviceAdapter.notifyDataSetChanged();
        selectAllButton.setText(getString(allSelected ? R.string.btn_select_all : R.string.btn_deselect_all));
    }


    /**
     * Only enables scanning with a -1 sync timeout; dfuInProgress and currentMac are left as they
     * are.
     */
    private void OnClick_Start(View view){
        updating = true;
        startButton.setEnabled(false);
        stopButton.setEnabled(true);
        BeaconUtils.setSyncTimeout(-1);

        appendLog("", false);
        appendLog("-----------------------------------", false);
        appendLog("Start updating all nearby devices' firmware...", false);
        appendLog("Scanning nearby devices...", false);
        Toast.makeText(this, R.string.msg_start_update_hint, Toast.LENGTH_LONG).show();
    }


    /**
     * The device in progress is not interrupted; its finish then takes the non-updating branch of
     * onUpdateFinished.
     */
    private void OnClick_Stop(View view){
        updating = false;
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        BeaconUtils.setSyncTimeout(0);
        appendLog("OK. Will stop update after current task finished.", false);
    }


    /**
     * With replace set, the last line is removed before appending: "a\r\nb\r\n" becomes "a\r\n".
     * Each line gets currentMac without colons plus a space, so "AA:BB" logs as "AABB msg", and
     * with no device the line starts with a space.
     */
    public final void appendLog(String message, boolean replace){
        if (replace){
            String lastStatus = logBuffer.substring(0, logBuffer.length()-2);
            int pos = lastStatus.lastIndexOf("\r\n");
            logBuffer = logBuffer.substring(0, pos+2);
        }
        String macPrefix = (currentMac != null) ? currentMac.replace(":", "") : "";
        logBuffer += macPrefix + " ";
        logBuffer = StringUtils.appendAndBuild(new StringBuilder(), logBuffer, message);
        logBuffer = StringUtils.appendAndBuild(new StringBuilder(), logBuffer, "\r\n");

        // The view is refreshed only while the log radio is checked, so appends made during the
        // map view appear when the log radio is used again.
        if (logRadio.isChecked()){
            logView.setText(logBuffer);

            new Handler().postDelayed(new OtaTask(this, 1), 500);
        }
    }


    /**
     * Uses the same negation as the scan filter, so the label shows the threshold that
     * onBeaconScanEvent applies, for example -70 and the distance rssiToDistance gives for it.
     */
    public final void updateOffsetLabel(){
        int rssiOffset = 0 - rssiSeekBar.getProgress();
        double distance = BeaconUtils.rssiToDistance(rssiOffset);
        rssiLabel.setText(String.format(getString(R.string.info_distance_4batchdfu_mode), distance, rssiOffset));
    }


    /**
     * Must run before BindEvents and updateOffsetLabel, which use these fields.
     */
    private void BindControls(){
        logScroll = findViewById(R.id.scroll_log);
        logView = findViewById(R.id.txt_log);
        logRadio = findViewById(R.id.radio_log);
        mapRadio = findViewById(R.id.radio_map);
        updatedCountView = findViewById(R.id.txt_updated_count);
        startButton = findViewById(R.id.btn_start);
        stopButton = findViewById(R.id.btn_stop);
        copyButton = findViewById(R.id.btn_copy);
        selectAllButton = findViewById(R.id.btn_select_all);
        rssiLabel = findViewById(R.id.txt_rssi);
        rssiSeekBar = findViewById(R.id.seekBar_rssi);
        statusLabel = findViewById(R.id.txt_status);
        summaryLabel = findViewById(R.id.txt_summary);
        deviceList = findViewById(R.id.view_device_list);
    }

    private void BindEvents(){
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_back_icon).setOnClickListener(this);
        logRadio.setOnClickListener(this);
        mapRadio.setOnClickListener(this);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        rssiSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
    }
}
