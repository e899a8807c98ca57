/*
 * Lets the user tick devices and pick a range of calendar days, then exports the readings of the
 * ticked devices on a background ExportWorker thread, or after a format dialog for Excel. onCreate
 * fills the device list from DeviceRegistry and preselects the MACs and the day passed in the
 * intent. exportData turns the selected days into beginDate and endDate. getResampledData reads
 * those bounds and the interval spinner, queries TsDataTable for one device and hands the rows to
 * resample, which averages them onto a fixed time grid. The dialog helpers are static and take the
 * activity as a parameter.
 */
package cn.dalbenor.tsensor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import cn.dalbenor.tsensor.R;
import unnamed.BeaconUtils;
import unnamed.BaseActivity;
import unnamed.DeviceListAdapter;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.DialogClickListener;
import unnamed.ExportChoiceListener;
import unnamed.ExportWorker;
import unnamed.MessageDialog;
import unnamed.Reading;
import unnamed.SingleChoiceListener;
import unnamed.StringUtil;
import unnamed.TsDataTable;

/**
 * Screen for choosing devices and a calendar date range, then exporting their readings as HTML,
 * Excel, TXT or PDF. Readings can be averaged onto a fixed time grid first.
 */
public class Activity_ExportData extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int DEFAULT_STATE;

    /**
     * Every registered device, in the order DeviceRegistry's values() gives them; the adapter
     * wraps this same list, and each record's selected flag marks it for export.
     */
    public final ArrayList<DeviceRecord> devices = new ArrayList<>();
    /**
     * Set by showLoadingDialog and set back to null by dismissLoadingDialog, which only does so
     * while the dialog is showing.
     */
    public AlertDialog loadingDialog;
    public String filePath;
    public MaterialCalendarView calendarView;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Range bounds read by getResampledData; both start as the intent's day, and exportData
     * replaces them with local-midnight calendars from the earliest and latest selected days.
     */
    public Calendar beginDate;
    public Calendar endDate;
    public DeviceListAdapter adapter;

    // Resampling interval options (stored in seconds)
    public final int[] intervalSeconds = new int[]{0, 5, 10, 20, 30, 60, 300, 600, 900, 1800, 3600};
    public TextView pathText;
    /**
     * Its selected position indexes intervalSeconds, so export_interval_options must list the same
     * choices in the same order; position 0 maps to 0, which turns resampling off.
     */
    public Spinner intervalSpinner;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Values at or below -9999 are the no-data mark used throughout this class and print as "--";
     * others print with two decimals, so 21.456f becomes "21.46", using the default locale's
     * decimal separator.
     */
    public static String formatValue(float value) {
        if (value == -9999 || value < -9999) {
            return "--";
        }
        return String.format("%.2f", Float.valueOf(value));
    }

    /**
     * Not cancelable, so it stays on screen until dismissLoadingDialog runs.
     */
    public final void showLoadingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.str_msg_info));
        builder.setMessage(getString(R.string.str_exporting_data));
        builder.setCancelable(false);
        this.loadingDialog = builder.show();
    }

    /**
     * Does nothing when no dialog is set or it is already gone, and clearing the field makes a
     * second call do nothing too.
     */
    public static void dismissLoadingDialog(Activity_ExportData activity) {
        Dialog dialog = activity.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }

    /**
     * Only the positive button carries the runnable through DialogClickListener; the negative
     * button has no listener and just closes the dialog.
     */
    public static void showConfirmDialog(Activity_ExportData activity, Runnable runnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.str_export_confirm_title));
        builder.setMessage(activity.getString(R.string.str_confirm_export));
        builder.setPositiveButton(activity.getString(R.string.str_dialog_con_see), new DialogClickListener(3, runnable));
        builder.setNegativeButton(activity.getString(R.string.str_dialog_can), null);
        builder.setCancelable(false);
        builder.show();
    }

    public static void showShareDialog(Activity_ExportData activity, String exportedPath) {
        String suffix = StringUtil.getExtension(exportedPath);
        String mimeType;
        switch (suffix.toLowerCase()) {
            case "html":
            case "htm":
                mimeType = "text/html";
                break;
            case "txt":
                mimeType = "text/plain";
                break;
            case "pdf":
                mimeType = "application/pdf";
                break;
            case "xls":
            case "xlsx":
                mimeType = "application/vnd.ms-excel";
                break;
            case "csv":
                mimeType = "text/csv";
                break;
            default:
                mimeType = "*/*";
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.str_export_finished));
        builder.setMessage(activity.getString(R.string.str_file_has_been_saved_to) + '\n' + exportedPath);
        builder.setPositiveButton(activity.getString(R.string.str_dialog_con_open), new DialogClickListener(2, exportedPath));
        builder.setNegativeButton(activity.getString(R.string.str_dialog_con_not), null);
        builder.setNeutralButton(activity.getString(R.string.str_export), new ExportChoiceListener(activity, mimeType, exportedPath, 0));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * CalendarDay months run from 0 like Calendar months, so month 2 is Calendar.MARCH.
     * Calendar.set(y, m, d) keeps the current time of day, so the time fields are zeroed to get
     * local midnight.
     */
    public static Calendar toCalendar(CalendarDay dateKey) {
        int year = dateKey.getYear();
        int month = dateKey.getMonth();
        int day = dateKey.getDay();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Back and close both finish the activity; the four format buttons pass their view id on,
        // and exportData branches on it.
        if (view.getId() == R.id.btn_back || view.getId() == R.id.btn_close) {
            finish();
        } else if (view.getId() == R.id.btn_fn_excel || view.getId() == R.id.btn_fn_pdf || view.getId() == R.id.btn_fn_txt || view.getId() == R.id.btn_fn_html) {
            exportData(view.getId());
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_export_data);
        this.filePath = StringUtil.toStoragePath(getString(R.string.str_default_folder));
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_fn_excel).setOnClickListener(this);
        findViewById(R.id.btn_fn_pdf).setOnClickListener(this);
        findViewById(R.id.btn_fn_txt).setOnClickListener(this);
        findViewById(R.id.btn_fn_html).setOnClickListener(this);
        this.pathText = findViewById(R.id.text_file_path);
        // Only the label drops the primary storage prefix; filePath keeps the full path.
        String shownPath = this.filePath.replace("/storage/emulated/0/", "");
        this.pathText.setText(getString(R.string.str_save_file_folder) + shownPath);

        this.calendarView = findViewById(R.id.calendarView);
        // Range mode lets the user pick a start and an end day; exportData takes the earliest and
        // latest of getSelectedDates.
        this.calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);

        ListView listView = findViewById(R.id.list_devices);
        this.adapter = new DeviceListAdapter(this, this.devices);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);

        this.intervalSpinner = findViewById(R.id.spinner_interval);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                this, R.array.export_interval_options, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.intervalSpinner.setAdapter(spinnerAdapter);

        // The graph sends its MACs and its shown day; both bounds start on that day.
        Object[] macList = (Object[]) getIntent().getSerializableExtra("IEDN_GRAPH_DISPLAY_MAC_LIST");
        long dateStart = getIntent().getLongExtra("IEDN_GRAPH_DISPLAY_DAY", new Date().getTime());
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.setTimeInMillis(dateStart);
        this.beginDate = beginCalendar;
        // The end bound reads the same extra, so the range starts as a single day; without the
        // extra both bounds are the current time.
        long dateEnd = getIntent().getLongExtra("IEDN_GRAPH_DISPLAY_DAY", new Date().getTime());
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(dateEnd);
        this.endDate = endCalendar;
        // That day is preselected (today without extras), so exportData finds a selected date
        // unless the user clears it.
        this.calendarView.setSelectedDate(this.beginDate);
        // Fills the list the adapter was built with, so the adapter shows these records without
        // being given a new list.
        for (DeviceRecord deviceRecord : (Collection<DeviceRecord>) DeviceRegistry.getAll().values()) {
            this.devices.add(deviceRecord);
        }
        // All ticks are cleared first, so only the MACs from the intent start ticked, whatever
        // selected held before.
        Iterator it = this.devices.iterator();
        while (it.hasNext()) {
            ((DeviceRecord) it.next()).selected = false;
        }
        if (macList != null && macList.length > 0) {
            Iterator it2 = this.devices.iterator();
            while (it2.hasNext()) {
                DeviceRecord deviceRecord2 = (DeviceRecord) it2.next();
                // Matching compares each record's mac with the intent's entries by equals; a null
                // or empty MAC list leaves every device unticked.
                if (Arrays.asList(macList).contains(deviceRecord2.mac)) {
                    deviceRecord2.selected = true;
                }
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long rowId) {
        // Positions match devices because the adapter wraps this same unfiltered list; the tick is
        // toggled and the rows redrawn.
        this.devices.get(position).selected = !this.devices.get(position).selected;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Indexes 0 to 3 say whether temperature, humidity, air pressure and altitude have data,
     * judged only from the first resampled reading; an empty range gives four false values. Each
     * call queries and resamples the whole range again.
     */
    public final boolean[] getAvailableFlags(DeviceRecord deviceRecord) {
        boolean[] flags = new boolean[4];
        Arrays.fill(flags, false);
        ArrayList resampledData = getResampledData(deviceRecord);
        if (!resampledData.isEmpty()) {
            Reading reading = (Reading) resampledData.get(0);
            flags[0] = reading.temperature > -9999.0f;
            flags[1] = reading.humidity > -9999.0f;
            flags[2] = reading.airPressure > -9999.0f;
            flags[3] = reading.altitude > -9999.0f;
        }
        return flags;
    }

    /**
     * Queries from the start of beginDate's day to the end of endDate's day, so the bounds
     * exportData sets must be in place first; the spinner's interval is read on each call.
     */
    public final ArrayList getResampledData(DeviceRecord deviceRecord) {
        ArrayList<Reading> queryRange = TsDataTable.queryRange(
                deviceRecord.mac,
                BeaconUtils.startOfDay(this.beginDate).getTime(),
                BeaconUtils.endOfDay(this.endDate).getTime());

        int selectedPosition = this.intervalSpinner.getSelectedItemPosition();
        int intervalSecs = this.intervalSeconds[selectedPosition];
        return resample(queryRange, intervalSecs);
    }

    /** Also used by the bulk export, with its own interval. */
    public static ArrayList resample(ArrayList<Reading> queryRange, int intervalSecs) {
        // An interval of 0 or less, or an empty list, returns the input list itself rather than a
        // new one.
        if (intervalSecs <= 0 || queryRange.isEmpty()) {
            return queryRange;
        }

        // The 1000L makes this long arithmetic, so the product is not computed in int.
        long intervalMs = intervalSecs * 1000L;
        long halfInterval = intervalMs / 2;

        // Find time range
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;
        for (Reading reading : queryRange) {
            long t = reading.timestamp.getTime();
            if (t < minTime) minTime = t;
            if (t > maxTime) maxTime = t;
        }

        // Get start of day for alignment
        Calendar cal = Calendar.getInstance();
        // The grid is anchored to local midnight of the earliest reading's day; over several days
        // the slots stay on the same clock times only when the interval divides a day, as each
        // value in intervalSeconds does.
        cal.setTimeInMillis(minTime);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startOfDay = cal.getTimeInMillis();

        // Align start and end times to intervalMs boundaries
        long alignedStart = ((minTime - startOfDay - halfInterval) / intervalMs) * intervalMs;
        // With 60 s and a first reading at 00:02:05, (125000 - 30000) / 60000 truncates to 1, so
        // the grid starts at 00:01:00. A first reading less than half an interval after midnight
        // gives a negative numerator that truncates to 0, so the grid starts at midnight.
        if (alignedStart < 0) alignedStart = 0;
        alignedStart += startOfDay;

        // Adds half an interval and rounds up: a last reading at 01:00:10 gives (3610000 + 30000 +
        // 59999) / 60000 = 61, so the last slot is 01:01:00, and with the example above slots run
        // from 00:01 to 01:01 a minute apart.
        long alignedEnd = ((maxTime - startOfDay + halfInterval + intervalMs - 1) / intervalMs) * intervalMs;
        alignedEnd += startOfDay;

        // Build result list
        ArrayList<Reading> result = new ArrayList<>();
        long slotTime = alignedStart;

        // A slot with no reading even in its widest bucket is left out, so gaps stay gaps and the
        // result is not a full grid. Each slot rescans all the readings, so the cost is slots
        // times readings.
        while (slotTime <= alignedEnd) {
            long rangeStart;
            long rangeEnd;
            boolean hasData = false;
            float sumTemperature = 0, sumHumidity = 0, sumPressure = 0, sumAltitude = 0;
            int countTemperature = 0, countHumidity = 0, countPressure = 0, countAltitude = 0;

            // Try with progressively wider buckets: 0.5x, 1x, 1.5x, 2x interval
            double[] widthMultipliers = {0.5, 1.0, 1.5, 2.0};

            for (double multiplier : widthMultipliers) {
                // Buckets are centred on the slot with an exclusive end, and the start never goes
                // before midnight of the first day. In the example, slot 00:01:00 finds nothing at
                // ±30 s or ±60 s, then at ±90 s takes the 00:02:05 reading, so neighbouring slots
                // can share readings.
                long bucketWidth = (long)(intervalMs * multiplier);
                rangeStart = slotTime - bucketWidth;
                if (rangeStart < startOfDay) rangeStart = startOfDay;
                rangeEnd = slotTime + bucketWidth;

                // Reset for each width so that a wider try does not add the readings a narrower
                // try already summed.
                sumTemperature = 0; sumHumidity = 0; sumPressure = 0; sumAltitude = 0;
                countTemperature = 0; countHumidity = 0; countPressure = 0; countAltitude = 0;

                for (Reading reading : queryRange) {
                    long readingTime = reading.timestamp.getTime();
                    if (readingTime >= rangeStart && readingTime < rangeEnd) {
                        // Each measure is averaged over its own valid values, so a reading with no
                        // humidity still adds its temperature.
                        if (reading.temperature > -9999) {
                            sumTemperature += reading.temperature;
                            countTemperature++;
                        }
                        if (reading.humidity > -9999) {
                            sumHumidity += reading.humidity;
                            countHumidity++;
                        }
                        if (reading.airPressure > -9999) {
                            sumPressure += reading.airPressure;
                            countPressure++;
                        }
                        if (reading.altitude > -9999) {
                            sumAltitude += reading.altitude;
                            countAltitude++;
                        }
                    }
                }

                // If we found any data in this bucket, stop expanding
                if (countTemperature > 0 || countHumidity > 0 || countPressure > 0 || countAltitude > 0) {
                    // The first width with any valid measure wins, even when the other measures
                    // have no values at that width.
                    hasData = true;
                    break;
                }
            }

            // Only add entry if any measure has data
            if (hasData) {
                Reading averaged = new Reading();
                // The slot time becomes the timestamp, not the time of any input reading; a
                // measure with no values gets -9999, which formatValue prints as "--".
                averaged.timestamp = new Date(slotTime);
                averaged.temperature = countTemperature > 0 ? sumTemperature / countTemperature : -9999;
                averaged.humidity = countHumidity > 0 ? sumHumidity / countHumidity : -9999;
                averaged.airPressure = countPressure > 0 ? sumPressure / countPressure : -9999;
                averaged.altitude = countAltitude > 0 ? sumAltitude / countAltitude : -9999;
                result.add(averaged);
            }

            slotTime += intervalMs;
        }

        return result;
    }

    public final void exportData(int buttonId) {
        // Only ticked records are passed on, in the order of devices.
        ArrayList<DeviceRecord> selectedDevices = new ArrayList<>();
        for (DeviceRecord deviceRecord : this.devices) {
            if (deviceRecord.selected) {
                selectedDevices.add(deviceRecord);
            }
        }
        List<CalendarDay> dates = this.calendarView.getSelectedDates();
        // Nothing is exported unless at least one device is checked and one day is selected.
        if (selectedDevices.isEmpty() || dates.isEmpty()) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.iconView.setImageResource(R.drawable.ic_info_35x);
            messageDialog.setTitleAndMessage("", getString(selectedDevices.isEmpty() ? R.string.str_no_device_selected : R.string.dialog_content_please_select_validate_period));
            messageDialog.show();
            return;
        }
        // The earliest and the latest selected days become the range bounds: the list keeps the
        // order the days were picked in.
        Comparator<CalendarDay> byDay = (a, b) -> a.getDate().compareTo(b.getDate());
        // toCalendar gives local midnight, and getResampledData widens both bounds to whole days.
        this.beginDate = toCalendar(Collections.min(dates, byDay));
        this.endDate = toCalendar(Collections.max(dates, byDay));
        // The base name is the current local time to the second, so two exports in the same second
        // get the same name.
        String nowTimeStr = new SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(new Date());
        String fileBaseName = "ExportData_" + nowTimeStr;
        if (buttonId == R.id.btn_fn_txt) {
            // For HTML, TXT and PDF, the loading dialog is shown before the export thread starts.
            // Excel first asks for xls or xlsx, with the first option preselected.
            showLoadingDialog();
            // Each format button starts an ExportWorker with the same name and devices but a
            // different last argument.
            new Thread(new ExportWorker(this, fileBaseName, selectedDevices, 0)).start();
        } else if (buttonId == R.id.btn_fn_excel) {
            String[] formatOptions = {getString(R.string.str_excel_format_xls), getString(R.string.str_excel_format_xlsx)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.str_export_excel_format));
            // Option 0 is preselected and SingleChoiceListener handles taps on the options; the
            // positive button's ExportChoiceListener gets the same base name and devices, and no
            // loading dialog is shown from this branch.
            builder.setSingleChoiceItems(formatOptions, 0, new SingleChoiceListener(0));
            builder.setPositiveButton(getString(R.string.str_confirm), new ExportChoiceListener(this, fileBaseName, selectedDevices, 1));
            builder.setNegativeButton(getString(R.string.str_dialog_can), null);
            builder.show();
        } else if (buttonId == R.id.btn_fn_pdf) {
            showLoadingDialog();
            new Thread(new ExportWorker(this, fileBaseName, selectedDevices, 1)).start();
        } else if (buttonId == R.id.btn_fn_html) {
            showLoadingDialog();
            new Thread(new ExportWorker(this, fileBaseName, selectedDevices, 2)).start();
        }
    }

}
