/*
 * Shows a line chart of one day's readings for the devices selected in AppSettings2.deviceMacs and
 * keeps it current. onCreateView inflates the layout and configures the chart through static
 * ChartHelper fields, which act as state shared with other chart code, so they are set before
 * prepareChart runs. Buttons open the settings, export or calendar screens, or start background
 * threads that load data. onCreate snapshots the device list and graph type; onResume compares
 * them with the current settings and posts event 11 on a change. onDataEvent acts by event code:
 * it appends a live reading, removes or clears a device's data set, reloads the day, or renames a
 * set.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.activity.Activity_ExportData;
import cn.dalbenor.tsensor.activity.Activity_GraphOption;
import cn.dalbenor.tsensor.activity.Activity_choose_date_from_calendar;
import cn.dalbenor.tsensor.customized_control.MyLineChart;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrendChartFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The day being shown. It sets the export day, the title date and the day a live reading must
     * fall in. It starts as the current moment, not midnight.
     */
    public Calendar selectedDate;
    /**
     * Copy of deviceMacs taken in onCreate and refreshed in onResume. It is used to detect
     * selection changes and is handed to the export screen.
     */
    public ArrayList macList = new ArrayList();
    public RelativeLayout loadingLayout;                // 显示“正在加载”的提示
    public TextView loadingText;
    public MyLineChart chart;
    /**
     * The graphType seen at the last check, compared in onResume to spot a unit change.
     */
    public int lastUnit;

    public View rootView;
    public TextView titleText;
    public TextView subtitleText;
    /**
     * While this is false, updateTitle blanks both title views; it starts false.
     */
    public boolean hasSelection = false;
    
    public RelativeLayout fetchLatestButton;
    public RelativeLayout todayButton;
    public RelativeLayout fetchAllButton;
    public RelativeLayout pickDateButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout params, and the view is
        // returned for the framework to attach.
        rootView = inflater.inflate(R.layout.fragment_trend_chart, container, false);

        // Get view instances from inflated layout
        chart            = rootView.findViewById(R.id.linechart);
        titleText        = rootView.findViewById(R.id.mim01);
        subtitleText     = rootView.findViewById(R.id.mim02);
        fetchLatestButton= rootView.findViewById(R.id.loadMostRecentValues);
        fetchAllButton   = rootView.findViewById(R.id.loadAllValues);
        todayButton      = rootView.findViewById(R.id.selectToday);
        pickDateButton   = rootView.findViewById(R.id.localcalendar);
        loadingLayout    = rootView.findViewById(R.id.loadingLayout);
        loadingText      = rootView.findViewById(R.id.myProgressText);

        // Set listeners
        rootView.findViewById(R.id.selectGrid).setOnClickListener(this);
        rootView.findViewById(R.id.changeUnit).setOnClickListener(this);
        fetchLatestButton.setOnClickListener(this);
        fetchAllButton   .setOnClickListener(this);
        todayButton      .setOnClickListener(this);
        pickDateButton   .setOnClickListener(this);

        subtitleText.setText(null);

        // 初始化曲线图及其坐标轴
        ChartHelper.chart = chart;
        ChartHelper.leftAxis = chart.getAxisLeft();
        ChartHelper.rightAxis = ChartHelper.chart.getAxisRight();
        ChartHelper.xAxis = ChartHelper.chart.getXAxis();
        ChartHelper.activity = getHostActivity();
        ChartHelper.dates = new ArrayList<>();
        ChartMarkerView markerView = new ChartMarkerView(ChartHelper.activity, ChartHelper.chart);
        markerView.setChartView(ChartHelper.chart);
        MyLineChart lineChart = ChartHelper.chart;
        Activity activity = ChartHelper.activity;
        lineChart.markerView = markerView;
        lineChart.screenWidth = 0;
        WindowManager windowManager = (WindowManager) activity.getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
            lineChart.screenWidth = metrics.widthPixels;
        }
        // Rightmost allowed x for the marker's centre: screen width minus half the marker's
        // current width, e.g. 1080 px and a 200 px marker give 980. Without a WindowManager,
        // screenWidth stays 0 and this limit goes negative.
        lineChart.markerMaxX = lineChart.screenWidth - lineChart.markerView.getWidth() / 2.0F;
        ChartHelper.chart.setOnChartGestureListener(new GestureListener(3));
        ChartHelper.chart.setDrawGridBackground(false);
        ChartHelper.chart.setDrawBorders(false);
        // At most 100 x units are visible at once. Because each x is an index into
        // ChartHelper.dates, that means 100 timestamps.
        ChartHelper.chart.setVisibleXRangeMaximum(100.0F);
        ChartHelper.prepareChart();

        // 左侧纵坐标
        ChartHelper.leftAxis.enabled = true;
        ChartHelper.leftAxis.drawAxisLine = true;
        ChartHelper.leftAxis.drawGridLines = true;
        ChartHelper.leftAxis.gridColor = Color.parseColor("#ababab");
        ChartHelper.leftAxis.gridDashPathEffect = new DashPathEffect(new float[]{5.0F, 5.0F}, 1.0F);
        // Labels step by at least 0.1, and exactly ten are forced, so the spacing follows the axis
        // range rather than rounded values.
        ChartHelper.leftAxis.granularity = 0.1F;
        ChartHelper.leftAxis.granularityEnabled = true;
        ChartHelper.leftAxis.axisLineColor = Color.parseColor("#666666");
        ChartHelper.leftAxis.axisLineWidth = DisplayUtils.dpToPx(1.5F);
        ChartHelper.leftAxis.labelCount = 10;
        ChartHelper.leftAxis.forceLabels = true;

        // 横坐标
        ChartHelper.xAxis.enabled = true;
        ChartHelper.xAxis.drawAxisLine = true;
        ChartHelper.xAxis.drawGridLines = true;
        ChartHelper.xAxis.position = 2;
        ChartHelper.xAxis.axisLineWidth = DisplayUtils.dpToPx(1.5F);
        ChartHelper.xAxis.axisLineColor = Color.parseColor("#666666");
        // Granularity 1 keeps x labels on whole indexes, since each x is a position in
        // ChartHelper.dates and a fraction would match no timestamp.
        ChartHelper.xAxis.granularity = 1.0F;
        ChartHelper.xAxis.granularityEnabled = true;
        ChartHelper.xAxis.gridDashPathEffect = new DashPathEffect(new float[]{5.0F, 5.0F}, 1.0F);
        ChartHelper.xAxis.labelCount = 12;
        ChartHelper.xAxis.forceLabels = true;
        ChartHelper.xAxis.labelRotationAngle = -60.0F;

        // 右侧纵坐标不显示
        ChartHelper.rightAxis.enabled = false;
        // Values are only plotted against the left axis; the right axis is switched off but still
        // configured.
        ChartHelper.rightAxis.drawAxisLine = false;
        ChartHelper.rightAxis.drawLabels = false;
        ChartHelper.rightAxis.drawGridLines = false;
        ChartHelper.rightAxis.granularity = 0.1F;
        ChartHelper.rightAxis.granularityEnabled = true;
        ChartHelper.rightAxis.labelCount = 6;
        ChartHelper.rightAxis.forceLabels = true;
        ChartHelper.rightAxis.gridDashPathEffect = new DashPathEffect(new float[]{5.0F, 5.0F}, 1.0F);

        ChartHelper.rightAxis.valueFormatter = new AxisLabelFormatter(0);
        ChartHelper.xAxis.valueFormatter = new AxisLabelFormatter(1);
        ChartHelper.leftAxis.valueFormatter = new AxisLabelFormatter(2);

        Legend legend = ChartHelper.chart.getLegend();
        legend.form = 6;
        legend.formSize = 10.0F;
        legend.textSize = DisplayUtils.dpToPx(12.0F);
        legend.enabled = true;

        // 触摸与缩放
        ChartHelper.chart.setTouchEnabled(true);
        ChartHelper.chart.setDragEnabled(true);
        ChartHelper.chart.setScaleXEnabled(true);
        ChartHelper.chart.setScaleYEnabled(true);
        ChartHelper.chart.setPinchZoom(false);
        ChartHelper.chart.setDoubleTapToZoomEnabled(false);
        ChartHelper.chart.setHighlightPerDragEnabled(true);
        ChartHelper.chart.setDragDecelerationEnabled(true);
        ChartHelper.chart.setDragDecelerationFrictionCoef(0.9F);

        Description description = new Description();
        // A disabled description is not drawn, so the text, colour and size set below have no
        // visible effect while this stays false.
        description.enabled = false;
        description.text = ChartHelper.activity.getString(R.string.chart_description);
        description.textColor = Color.parseColor("#5d5d5d");
        description.textSize = DisplayUtils.dpToPx(15.0F);
        ChartHelper.chart.setDescription(description);

        // Calendar.getInstance gives the current time, so until this is replaced the selected day
        // carries the current hour, not midnight.
        selectedDate = Calendar.getInstance();

        return rootView;
         }

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        //
        //
        //                                Load All Values and Draw Chart
        //
        //
        //////////////////////////////////////////////////////////////////////////////////////////////////////

    // 判断所选设备在给定的这一天是否有记录
    public static boolean hasDataOnDay(Calendar calendar) {
        // Returns true at the first selected device with a reading between the day's start and
        // end. Returns false when none has one or no device is selected.
        ArrayList macs = AppSettings2.deviceMacs;
        for (Object mac : macs) {
            if (BeaconCache.countReadings((String) mac, BeaconUtils.startOfDay(calendar).getTime(), BeaconUtils.endOfDay(calendar).getTime()) > 0L) {
                return true;
            }
        }
        return false;
    }

        // 给定某一天，弹出进度对话框，提示正在加载，在后台线程加载所有的数据并展示
    public final void loadChartData(Calendar cal) {
        // The overlay and "0%" appear before the thread starts, so feedback is immediate while the
        // day's load runs off the UI thread.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText("0%");
        Log.d("DALBENOR", "\u5f00\u59cb\u52a0\u8f7d\u66f2\u7ebf\u56fe\u6570\u636e\u3002\u3002\u3002\u3002\u3002\u3002");
        // 开始加载一整天的数据
        Thread thread = new Thread(new DeferredAction(14, this,cal));   // 开启一个线程加载所有值
        thread.start();                                         // 启动线程
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //                                        UI Events Handlers
    //
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // 各种 UI 事件的处理函数。根据按钮的作用，调用上面相应的函数实现相关功能
    @Override
    public final void onClick(View v) {
        // Each branch handles one view id; a click on any other view does nothing.
        if (v.getId() == R.id.changeUnit) {
            // 用户点击设置按钮，跳转到单位设置界面
            Intent intent = new Intent(getHostContext(), Activity_GraphOption.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getHostActivity().startActivity(intent);
        } else if (v.getId() == R.id.selectGrid) {
            // 跳转到导出数据界面
            Intent intent = new Intent(getHostContext(), Activity_ExportData.class);
            // The export screen gets the device snapshot as an Object array and the selected day
            // as epoch milliseconds.
            intent.putExtra("IEDN_GRAPH_DISPLAY_MAC_LIST", macList.toArray());
            intent.putExtra("IEDN_GRAPH_DISPLAY_DAY", selectedDate.getTime().getTime());  // 此处决定选中日期

            // When the fragment is detached, launching throws instead of silently doing nothing.
            startActivity(intent);
        } else if (v.getId() == R.id.loadMostRecentValues) {
            // 点击下载最新数据
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setText(getStringRes(R.string.STR_LOADING));
            // The only difference between this load and the one below is the code, 0 here and 1
            // there. Each click starts its own thread with the overlay already shown.
            new Thread(new DataLoadTask(this, 0)).start();       // 开启一个线程加载最新值
        } else if (v.getId() == R.id.loadAllValues) {
            // 下载所有数据
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setText(getStringRes(R.string.STR_LOADING));
            new Thread(new DataLoadTask(this, 1)).start();       // 开启一个线程加载所有值
        } else if (v.getId() == R.id.selectToday) {
            // 下载今天的数据
            loadChartData(Calendar.getInstance());
        } else if (v.getId() == R.id.localcalendar) {
            // 选择日期
            Intent intent = new Intent(getHostContext(), Activity_choose_date_from_calendar.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getHostActivity().startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);

        // 记录最后一次的温湿度显示单位，用来检测设置修改否。
        macList.addAll(AppSettings2.deviceMacs);
        lastUnit = AppSettings2.graphType;
    }


    @Override
    public final void onResume() {
        super.onResume();

        // 如果已有设备但没有选中任何设备，则自动弹出设备选择界面
        if (DeviceRegistry.getAll().size() > 0 && AppSettings2.deviceMacs.size() == 0) {
            // This repeats on every resume for as long as devices are registered but none is
            // selected.
            Intent intent = new Intent(getHostContext(), Activity_GraphOption.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getHostActivity().startActivity(intent);
        }

        // 查询最后一次温湿度显示单位，和上次保存的是否一致，如果不一致，说明设置页面修改
        // 过设置，需要重新绘制整张 chart，因为纵坐标变了。
        boolean needsChartReload = false;
        if (lastUnit != AppSettings2.graphType) {
            lastUnit = AppSettings2.graphType;
            needsChartReload = true;
        }

        // Example: snapshot [A, B] and settings [A, C] have the same size, but containsAll fails,
        // so a reload is flagged. A reordering such as [B, A] counts as no change.
        if (AppSettings2.deviceMacs.size() != macList.size()) {
            needsChartReload = true;
            macList = new ArrayList(AppSettings2.deviceMacs);
        } else if (AppSettings2.deviceMacs.containsAll(macList) == false) {
            needsChartReload = true;
            macList = new ArrayList(AppSettings2.deviceMacs);
        }

        if (needsChartReload) {
            // Posted once even when both the unit and the device list changed, and with no MAC
            // attached.
            EventBus.post(11,null);
        }

        // Runs on every resume, so the title reflects the current unit whether or not a reload was
        // flagged.
        updateTitle();      // 更新标题
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    //                                        Display log events
    //
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onDataEvent(int event, final String mac) {
        // Codes are converted by toZeroBased before matching. Codes that map to anything but 0, 8,
        // 9, 10 or 11 are ignored.
        switch (StringUtils.toZeroBased(event)) {
            case 0: {
                // 当前记录所属的日期即 selectedDate，选定的时间正好在这一天的开始和结束时间之间
                final Reading reading = BeaconCache.getReading(mac);
                // A reading is plotted live only if it lies within selectedDate's day, comes from
                // a selected device, and selectedDate equals the start of today. Calendar.equals
                // compares time zone and other settings as well as the instant.
                if (reading != null
                        && reading.timestamp.before(BeaconUtils.startOfDay(selectedDate).getTime()) == false
                        && reading.timestamp.after(BeaconUtils.endOfDay(selectedDate).getTime()) == false
                        && AppSettings2.deviceMacs.contains(reading.mac)
                        && selectedDate.equals(BeaconUtils.startOfDay(Calendar.getInstance()))) {
                    // only add the latest record

                    // 根据曲线类型取对应通道的数值
                    float channelData = -9999f;
                    int curveType = AppSettings2.graphType;

                    if (1 == curveType) {
                        channelData = reading.temperature;
                    } else if (2 == curveType) {
                        channelData = reading.airPressure;
                    } else if (3 == curveType) {
                        channelData = reading.altitude;
                    } else if (4 == curveType) {
                        channelData = reading.humidity;
                    }

                    if (channelData != -9999f) {
                        final String readingMac = reading.mac;
                        final Date readingTime = reading.timestamp;
                        final float readingValue = channelData;

                        if (AppSettings2.deviceMacs.contains(readingMac) == false || readingValue == -9999f)
                            return;

                        // setCurrentDate runs before the indexOf lookup below. If the timestamp is
                        // still missing from ChartHelper.dates, indexOf returns -1 and the point
                        // lands at x = -1.
                        ChartHelper.setCurrentDate(readingTime);

                        LineData data = ChartHelper.chart.getLineData();
                        // 给定 macAddress，查询对应的设备名字
                        String title = DeviceRegistry.find(readingMac).name;    // 为方便表述，令 title = deviceName
                        // Data sets are matched by label, so a device without a name gets no
                        // point.
                        if (title == null || title.isEmpty()) {
                            return; // don't add the entry if the data set not exist
                        }

                        // 按名字查找数据集，不存在则新建
                        ArrayList dataSets = data.dataSets;
                        // Linear search by label. setIndex ends at -1 when no set has this name,
                        // and a new empty set with that label is then appended.
                        int setIndex = 0;
                        while (true) {
                            if (setIndex >= dataSets.size()) {
                                setIndex = -1;
                                break;
                            }
                            if (title.equals(((LineDataSet) dataSets.get(setIndex)).label)) {
                                break;
                            }
                            setIndex++;
                        }
                        LineDataSet set = (LineDataSet) (setIndex >= 0 && setIndex < dataSets.size() ? dataSets.get(setIndex) : null);
                        if (set == null) {
                            List<Entry> values = new ArrayList<>();
                            set = new LineDataSet(values, title);
                            data.calcMinMax(set);
                            dataSets.add(set);
                        }
                        int xInd = ChartHelper.dates.indexOf(readingTime);
                        int macIndex = AppSettings2.deviceMacs.indexOf(readingMac);
                        float x = xInd;
                        Entry newEntry = new Entry(x, readingValue);
                        // The point goes to the set at the device's position in deviceMacs, not
                        // necessarily the set found by name, so data set order must follow
                        // deviceMacs order.
                        if (dataSets.size() > macIndex && macIndex >= 0) {
                            LineDataSet target = (LineDataSet) dataSets.get(macIndex);
                            List entries = target.entries;
                            if (entries == null) {
                                entries = new ArrayList<>();
                            }
                            // Bounds are widened by hand, first for this set and then for the
                            // whole LineData, so scaling accounts for the new point without a full
                            // recalculation.
                            if (x < target.xMin) {
                                target.xMin = x;
                            }
                            if (x > target.xMax) {
                                target.xMax = x;
                            }
                            float y = newEntry.y;
                            if (y < target.yMin) {
                                target.yMin = y;
                            }
                            if (y > target.yMax) {
                                target.yMax = y;
                            }
                            if (entries.add(newEntry)) {
                                int axisDependency = target.axisDependency;
                                float yValue = newEntry.y;
                                if (data.yMax < yValue) {
                                    data.yMax = yValue;
                                }
                                if (data.yMin > yValue) {
                                    data.yMin = yValue;
                                }
                                if (data.xMax < x) {
                                    data.xMax = x;
                                }
                                if (data.xMin > x) {
                                    data.xMin = x;
                                }
                                // An axisDependency of 1 updates the left-axis bounds; any other
                                // value updates the right-axis bounds.
                                if (axisDependency == 1) {
                                    if (data.leftAxisMax < yValue) {
                                        data.leftAxisMax = yValue;
                                    }
                                    if (data.leftAxisMin > yValue) {
                                        data.leftAxisMin = yValue;
                                    }
                                } else {
                                    if (data.rightAxisMax < yValue) {
                                        data.rightAxisMax = yValue;
                                    }
                                    if (data.rightAxisMin > yValue) {
                                        data.rightAxisMin = yValue;
                                    }
                                }
                            }
                        } else {
                            Log.e("addEntry", "Cannot add Entry because dataSetIndex too high or too low.");
                        }
                        data.notifyDataChanged();
                        // After each point, the y range follows the overall data bounds.
                        ChartHelper.setYRange(data.yMax, data.yMin);

                        float windowSize = ChartHelper.chart.getVisibleXRange();
                        // Left edge that puts the newest index at the right of the view, e.g. 200
                        // dates and a visible range of 100 give 99. The job below adds 3, giving
                        // 102.
                        float xMax = ChartHelper.dates.size() - 1 - windowSize;

                        Entry e = null;
                        MyLineChart lineChart = ChartHelper.chart;
                        // Looks up the entry nearest the right edge of the chart. Only when it is
                        // the last date index, meaning the user is viewing the newest data, does
                        // the view follow; otherwise it stays where the user scrolled.
                        Highlight h = lineChart.getHighlightByTouchPoint(lineChart.getWidth(), 0.0f);
                        if (h != null)
                            e = ((LineData) lineChart.data).getEntryForHighlight(h);

                        // 最右侧的点是最新数据时，把视图移动到新数据处
                        if (e != null && e.x == ChartHelper.dates.size() - 1) {
                            float threshold = ChartHelper.threshold;
                            // -9999 means no threshold is set, and then the view is not moved.
                            if (threshold != -9999.0F) {
                                MyLineChart c = ChartHelper.chart;
                                ViewPortHandler viewPortHandler = c.viewPortHandler;
                                // yValue is the top of the view: half the visible y span above
                                // threshold. For example, an axis range of 40 at scaleY 2 shows 20
                                // units, so the top is threshold + 10 and threshold sits at
                                // mid-height.
                                float yCenter = c.axisLeft.axisRange / viewPortHandler.scaleY / 2f + threshold;
                                com.github.mikephil.charting.utils.Transformer trans = c.leftAxisTransformer;
                                MoveViewJob job = (MoveViewJob) MoveViewJob.pool.get();
                                job.viewPortHandler = viewPortHandler;
                                job.xValue = xMax + 3f;
                                job.yValue = yCenter;
                                job.transformer = trans;
                                job.view = c;
                                // The job runs now only if the chart has been laid out; otherwise
                                // it waits in pendingJobs until the chart has a size.
                                if (viewPortHandler.chartHeight > 0.0F && viewPortHandler.chartWidth > 0.0F) {
                                    c.post(job);
                                } else {
                                    c.pendingJobs.add(job);
                                }
                            }
                        }
                        ChartHelper.chart.notifyDataChanged();
                    }  // end of if channelData != -9999f
                }
                break;
            }
            case 8:
                // remove the data set
                if (AppSettings2.deviceMacs.contains(mac)) {
                    // 先得到需要删除的数据集的索引，然后从设备记录中删除，再通知图表删除，并显示
                    int index = AppSettings2.deviceMacs.indexOf(mac);
                    AppSettings2.deviceMacs.remove(mac);
                    // The removal is saved before the chart is touched, so it persists even when
                    // the chart or its data is missing.
                    AppSettings2.saveDeviceMacs(AppSettings2.deviceMacs);

                    // remove chart values
                    if (chart != null && chart.getData() != null) {
                        LineData lineData = (LineData) chart.getData();
                        ArrayList dataSets = lineData.dataSets;
                        // An out-of-range index leaves the data sets untouched, but the chart is
                        // still refreshed.
                        if (index < dataSets.size() && index >= 0) {
                            IDataSet set =
                                    (IDataSet) dataSets.get(index);
                            if (set != null) {
                                if (dataSets.remove(set)) {
                                    lineData.notifyDataChanged();
                                }
                            }
                        }
                        chart.notifyDataChanged();
                        chart.invalidate();         // show graph and clear highlight
                    }
                }
                break;
            case 9:
                // 清空对应数据集的数据
                if (AppSettings2.deviceMacs.contains(mac)) {
                    // The device's position in deviceMacs selects the set. The set keeps its place
                    // with no entries, so later points for the device still land in it.
                    int index = AppSettings2.deviceMacs.indexOf(mac);
                    LineData lineData = (LineData) chart.getData();

                    if (lineData != null) {
                        LineDataSet set =
                                (LineDataSet) lineData.getDataSetByIndex(index);
                        if (set != null) {
                            set.entries.clear();
                            set.notifyDataSetChanged();
                            chart.notifyDataChanged();
                            chart.invalidate();
                        }
                    }
                }
                break;
            case 10:
                // Reloads the day already shown, using the same path as the today and date
                // buttons.
                loadChartData(selectedDate);
                break;
            case 11:
                // 已经记录的数据集中的一个的显示名字变化了
                if (AppSettings2.deviceMacs.contains(mac)) {
                    // As when adding points, the device's position in deviceMacs is the data set
                    // index.
                    int index = AppSettings2.deviceMacs.indexOf(mac);
                    LineData lineData = (LineData) chart.getData();
                    if (lineData != null) {
                        // 根据设备列表的序号，作为数据集的索引号
                        LineDataSet set =
                                (LineDataSet) lineData.getDataSetByIndex(index);
                        // set can be null in the case that it was not plotted yet
                        if (set != null) {
                            DeviceRecord deviceRecord = DeviceRegistry.find(mac);
                            if (deviceRecord != null) {
                                MyLineChart lineChart = chart;
                                if (lineChart != null) {
                                    // Only the label changes; the entries and bounds stay as they
                                    // were.
                                    set.label = deviceRecord.name;
                                    lineChart.notifyDataChanged();
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /////////////////////////////
    //
    //
    //  Ui Element Update
    //
    //
    /////////////////////////////

    public static String getUnitSymbol(Context c) {
        // Static, so a Context is passed in to read resources. Type 0 follows useCelsius and picks
        // °C or °F; an unknown type gives an empty symbol, and the title then shows "()".
        int line = StringUtils.toZeroBased(AppSettings2.graphType);
        switch (line) {
            case 1:
                return c.getString(R.string.GraphTypeTemperature);
            case 2:
                return c.getString(R.string.GraphUnitChannel3);
            case 3:
                return "%RH";
            case 0: {
                // useCelsius holds the CorF setting, which is true for Celsius.
                if (AppSettings2.useCelsius) {
                    return "\u00b0C";
                } else {
                    return "\u00b0F";
                }
            }
            default:
                return "";
        }
    }



    public final String getSummaryText() {
        // Uses the same zero-based mapping as getUnitSymbol, so the name in the subtitle and the
        // unit in the title always come from the same graph type.
        int line = StringUtils.toZeroBased(AppSettings2.graphType);
        switch (line) {
            case 1:
                return getStringRes(R.string.STR_TEMPERATURE);
            case 2:
                return getStringRes(R.string.GraphTypeHumidity);
            case 3:
                return getStringRes(R.string.GraphTypePower);
            case 0: {
                return getStringRes(R.string.Temperature);
            }
            default:
                return "";
        }
    }

    // Update MIM title based on state
    public final void updateTitle() {
        // Example: with Celsius and type 0, the title reads "(°C)", and the subtitle is the type's
        // name followed by the selected date in year-month-day form in parentheses.
        if (hasSelection) {
            titleText.setText("(" + getUnitSymbol (getHostContext())  + ")");
            String summaryText = getSummaryText();
            Calendar calendar = selectedDate;
            Date date = calendar.getTime();
            // SimpleDateFormat uses the default locale and time zone, so the date shown is
            // selectedDate's instant as seen in the device's zone.
            String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
            subtitleText.setText(summaryText + " (" + dateStr + ")");
        } else {
            titleText.setText("");
            subtitleText.setText("");
        }
    }
}
