/*
 * Exports recorded sensor data for several devices at once. onCreate fills the format and interval
 * spinners, sets the default span from now to the same time tomorrow, and lists every registered
 * device, sorted, with a per-device selection flag. The export button clears the volatile
 * cancelled flag, shows a dialog that can only be closed by its negative button, and starts
 * BulkExportRunnable on a new thread. exportSensor builds one device's file from the spinners and
 * both calendars, and showMessage sends text to the main thread. The date pickers write back
 * through DateSetListener, which gets the isStart flag.
 */
package cn.dalbenor.tsensor.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import unnamed.AlertComparator;
import unnamed.BaseActivity;
import unnamed.BeaconUtils;
import unnamed.BulkExportRunnable;
import unnamed.DeferredAction;
import unnamed.DeviceListAdapter;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.DialogClickListener;
import unnamed.DateSetListener;
import unnamed.ExportWrapper;
import unnamed.ItemClickListener;
import unnamed.StringUtil;
import unnamed.TsDataTable;

/**
 * Activity_BulkExportSensorData
 * 批量导出传感器数据页面
 *
 * 功能：
 *   - 时间区间选择、导出格式选择、采样间隔选择
 *   - 传感器多选导出
 *   - 后台线程执行导出，通过 Handler 在主线程处理消息
 *
 * 继承自 BaseActivity
 */
public class Activity_BulkExportSensorData extends BaseActivity
        implements View.OnClickListener {

    // ==================== 控件引用 ====================
    /** 根布局 ScrollView（ID 2131296983） */
    public ScrollView scrollView;
    /** 标题文本（ID 2131297062） */
    public TextView titleText;
    /** 进度文本（ID 2131297065），开始导出时重置为 "0" */
    public TextView progressText;
    /** 导出按钮（ID 2131296357），点击触发批量导出 */
    public Button exportButton;
    /** 全选按钮（ID 2131296356），设备列表多选的全选/取消全选 */
    public Button selectAllButton;
    /** 起始日期显示控件（ID 2131297061） */
    public TextView startDateText;
    /** 结束日期显示控件（ID 2131297056） */
    public TextView endDateText;
    /** 文本控件（ID 2131297052） */
    public TextView fileNameText;
    /** 文本控件（ID 2131297059） */
    public TextView countText;
    /** 设备多选列表（ID 2131296608），传感器列表展示 */
    public ListView sensorList;
    /** 导出格式下拉框（ID 2131296954）：Excel/PDF/TEXT/HTML */
    public Spinner formatSpinner;
    /** 采样间隔下拉框（ID 2131296955） */
    public Spinner intervalSpinner;
    /** 进度对话框，导出启动时显示 */
    public AlertDialog progressDialog;

    // ==================== 数据状态 ====================
    /** 起始日历实例，默认当前时间 */
    public Calendar startCalendar = Calendar.getInstance();
    /** 结束日历实例，onCreate 中设为当前时间+1天 */
    public Calendar endCalendar = Calendar.getInstance();
    /** 导出文件目标目录 */
    public String exportDirectory;
    /** 传感器对象列表，从 DeviceRegistry 取出并排序 */
    public ArrayList sensors;
    /** 设备多选列表适配器 */
    public DeviceListAdapter sensorAdapter;
    /** 导出取消标志，开始导出时复位为 false */
    public volatile boolean cancelled = false;
    /** 采样间隔值数组，与 intervalSpinner 条目顺序对应（单位秒） */
    public final int[] intervalValues = {0, 5, 10, 20, 30, 60, 300, 600, 900, 1800, 3600};

    // ==================== View.OnClickListener ====================
    /**
     * 点击分发：
     *   2131296779/2131296783 -> 返回/取消（finish）
     *   2131297061/2131297056 -> 选择起始/结束日期
     *   2131296356 -> 全选/取消全选
     *   2131296357 -> 开始导出（弹出进度对话框 + 启动后台线程）
     */
    @Override
    public void onClick(View view) {
        // 取消/关闭：直接退出
        if (view.getId() == 2131296779 || view.getId() == 2131296783) {
            // Both views close the screen.
            finish();
            return;
        }
        // 选择起始日期
        if (view.getId() == 2131297061) {
            showDatePicker(true);
            return;
        }
        // 选择结束日期
        if (view.getId() == 2131297056) {
            showDatePicker(false);
            return;
        }
        // 全选/取消全选切换
        if (view.getId() == 2131296356) {
            // Select-all is a toggle: if every device is selected, all become unselected;
            // otherwise all become selected. For example, with 2 of 3 selected, allSelected ends
            // false and all 3 become selected. An empty list leaves allSelected true, so only the
            // button text changes.
            boolean allSelected = true;
            Iterator it = this.sensors.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (!((DeviceRecord) it.next()).selected) {
                        allSelected = false;
                        break;
                    }
                } else {
                    break;
                }
            }
            boolean newSelect = !allSelected;
            Iterator it2 = this.sensors.iterator();
            while (it2.hasNext()) {
                ((DeviceRecord) it2.next()).selected = newSelect;
            }
            // The flags live on the shared DeviceRecord objects, so the adapter only has to redraw
            // to show them.
            this.sensorAdapter.notifyDataSetChanged();
            // The label follows the new state: one string after selecting all, the other after
            // clearing all.
            this.selectAllButton.setText(getString(newSelect ? 2131886247 : 2131886563));
        } else if (view.getId() == 2131296357) {
            // 开始导出
            this.cancelled = false;
            this.progressText.setText("0");
            // 弹出进度对话框（不可通过返回键关闭，带取消按钮）
            this.progressDialog = new AlertDialog.Builder(this).setTitle(2131886350).setMessage(2131886531).setCancelable(false).setNegativeButton(2131886186, new DialogClickListener(0, this)).show();
            // 启动后台导出线程
            new Thread(new BulkExportRunnable(this, 0)).start();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492896);
        // Every exported file goes into this directory, which comes from a string resource passed
        // through StringUtil.toStoragePath.
        this.exportDirectory = StringUtil.toStoragePath(getString(2131886327));
        this.scrollView = (ScrollView) findViewById(2131296983);
        this.titleText = (TextView) findViewById(2131297062);
        this.progressText = (TextView) findViewById(2131297065);
        this.exportButton = (Button) findViewById(2131296357);
        this.selectAllButton = (Button) findViewById(2131296356);
        this.startDateText = (TextView) findViewById(2131297061);
        this.endDateText = (TextView) findViewById(2131297056);
        this.fileNameText = (TextView) findViewById(2131297052);
        this.countText = (TextView) findViewById(2131297059);
        this.sensorList = (ListView) findViewById(2131296608);
        this.formatSpinner = (Spinner) findViewById(2131296954);
        this.intervalSpinner = (Spinner) findViewById(2131296955);
        CheckBox temperatureCheckBox = (CheckBox) findViewById(2131296401);
        CheckBox humidityCheckBox = (CheckBox) findViewById(2131296399);
        CheckBox pressureCheckBox = (CheckBox) findViewById(2131296400);
        CheckBox altitudeCheckBox = (CheckBox) findViewById(2131296398);
        findViewById(2131296779).setOnClickListener(this);
        findViewById(2131296783).setOnClickListener(this);
        this.exportButton.setOnClickListener(this);
        this.selectAllButton.setOnClickListener(this);
        this.startDateText.setOnClickListener(this);
        this.endDateText.setOnClickListener(this);
        // exportSensor compares the selected item with these exact strings; anything other than
        // the first three produces HTML.
        ArrayAdapter<String> formatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{"Excel", "PDF", "TEXT", "HTML"});
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.formatSpinner.setAdapter(formatAdapter);
        // These eleven labels must stay in the same order as the eleven entries of intervalValues,
        // because exportSensor uses the spinner position as the array index.
        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{getString(2131886308), getString(2131886306), getString(2131886298), getString(2131886302), getString(2131886304), getString(2131886301), getString(2131886305), getString(2131886297), getString(2131886299), getString(2131886303), getString(2131886300)});
        intervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.intervalSpinner.setAdapter(intervalAdapter);
        // The end becomes one day after the time both calendars were
        // created, so the default span runs from now to the same time tomorrow.
        this.endCalendar.add(Calendar.DATE, 1);
        refreshDateTexts();
        // The registry's values are copied into a new list, so sorting reorders only this list and
        // not the registry.
        this.sensors = new ArrayList(DeviceRegistry.getAll().values());
        Collections.sort(this.sensors, new AlertComparator(0));
        DeviceListAdapter bulkExportDeviceAdapter = new DeviceListAdapter(this, this.sensors);
        this.sensorAdapter = bulkExportDeviceAdapter;
        this.sensorList.setAdapter(bulkExportDeviceAdapter);
        // Item taps go to ItemClickListener with this activity.
        this.sensorList.setOnItemClickListener(new ItemClickListener(0, this));
    }

    // ==================== Helpers ====================

    /** 通过 Handler 在主线程处理消息（用于后台线程调用）。 */
    public final void showMessage(String msg) {
        // A Handler on the main looper lets a caller on the export thread have DeferredAction run
        // with the message on the UI thread.
        new Handler(Looper.getMainLooper()).post(new DeferredAction(4, this, msg));
    }

    /**
     * 导出单台设备：按格式确定目标文件，
     * 查询 TsDataTable 中该设备在时间区间内的记录，有记录时写入文件并返回 true。
     */
    public final boolean exportSensor(DeviceRecord device) throws IOException {
        String format = (String) this.formatSpinner.getSelectedItem();
        // The spinner position indexes intervalValues. For example, position 5 gives 60 seconds
        // and position 0 gives 0.
        int interval = this.intervalValues[this.intervalSpinner.getSelectedItemPosition()];
        StringBuilder fileName = new StringBuilder();
        // The device name plus the current milliseconds makes file names differ between runs and
        // between devices exported in different milliseconds.
        fileName.append(device.name).append("_").append(System.currentTimeMillis());
        File outputFile;
        // The format picks only the extension here; the same string is also passed to
        // ExportWrapper.write below.
        if (format.equals("Excel")) {
            outputFile = new File(this.exportDirectory, fileName.toString() + ".xlsx");
        } else if (format.equals("PDF")) {
            outputFile = new File(this.exportDirectory, fileName.toString() + ".pdf");
        } else if (format.equals("TEXT")) {
            outputFile = new File(this.exportDirectory, fileName.toString() + ".txt");
        } else {
            outputFile = new File(this.exportDirectory, fileName.toString() + ".html");
        }
        // Whole days, from the start of the first to the end of the last, as on the export screen,
        // averaged onto the chosen interval.
        ArrayList readings = Activity_ExportData.resample(TsDataTable.queryRange(device.mac, BeaconUtils.startOfDay(this.startCalendar).getTime(), BeaconUtils.endOfDay(this.endCalendar).getTime()), interval);
        // This is true only when the device has at least one record in those days; only then is
        // its file written.
        if (readings.isEmpty()) {
            return false;
        }
        // The directory is created only when there are readings to write. If it already exists,
        // mkdirs returns false and that result is ignored.
        new File(this.exportDirectory).mkdirs();
        ExportWrapper.write(outputFile, format, device, ExportWrapper.table(this, readings));
        return true;
    }

    /**
     * 弹出选择起/止日期的 DatePickerDialog，
     * 选中结果由 DateSetListener 接收。
     *
     * @param isStart true = 起始日期；false = 结束日期
     */
    public final void showDatePicker(boolean isStart) {
        // The picker opens on the calendar being edited, and the listener is told which one
        // through isStart.
        Calendar targetCalendar = isStart ? this.startCalendar : this.endCalendar;
        // DatePickerDialog takes a zero-based month, as Calendar does, so the fields are passed
        // unchanged.
        new DatePickerDialog(this, new DateSetListener(this, isStart, 0), targetCalendar.get(Calendar.YEAR), targetCalendar.get(Calendar.MONTH), targetCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** 把 startCalendar/endCalendar 拼成 yyyy-MM-dd 文本回显到 startDateText/endDateText。 */
    public final void refreshDateTexts() {
        // Calendar months are zero-based, hence the +1: month 0, day 5 is shown as "-01-05" after
        // the year.
        this.startDateText.setText(String.format("%d-%02d-%02d", Integer.valueOf(this.startCalendar.get(Calendar.YEAR)), Integer.valueOf(this.startCalendar.get(Calendar.MONTH) + 1), Integer.valueOf(this.startCalendar.get(Calendar.DAY_OF_MONTH))));
        this.endDateText.setText(String.format("%d-%02d-%02d", Integer.valueOf(this.endCalendar.get(Calendar.YEAR)), Integer.valueOf(this.endCalendar.get(Calendar.MONTH) + 1), Integer.valueOf(this.endCalendar.get(Calendar.DAY_OF_MONTH))));
    }

}
