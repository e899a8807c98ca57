/*
 * Lets the user choose a date range, asks one sensor to send its stored flash records for that
 * range, and shows the transfer's progress. On the read button, the two dates become a start at
 * 00:00:00 and an end at 23:59:59. The record count is estimated from the interval in the sensor's
 * cached advertisement, a FlashProgress is stored under the device MAC in
 * MainService.flashProgress, and the command is queued. MainService counts each received record
 * into that same FlashProgress and posts event 15 per record and 16 when the device reports the
 * end. onStatusChanged keeps only this MAC's events and calls refreshState, which redraws the bar
 * and locks or unlocks the inputs.
 */
package cn.dalbenor.tsensor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.core.MainService;

import java.util.Calendar;

import unnamed.BaseActivity;
import unnamed.BeaconUtils;
import unnamed.EventBus;
import unnamed.FlashProgress;
import unnamed.SensorInfo;

public class Activity_readExFlashData extends BaseActivity implements View.OnClickListener {

    public DatePicker pickerStartDate, pickerEndDate;
    public TextView textViewState;
    public Button btnReadData,  btnSyncTime;
    public ProgressBar progressBar;
    /**
     * Read from the "mac" intent extra in onCreate; it is the key into both MainService maps and
     * the filter for bus events.
     */
    public String mac;

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id)
        {
            case R.id.btnCancel:
            case R.id.btnClose:
                    finish();
                break;
            case R.id.btnOK1:
            {
                Calendar calendarStart = Calendar.getInstance();
                Calendar calendarEnd = Calendar.getInstance();
                // DatePicker months are zero-based, as Calendar.set expects, so they pass through
                // unchanged.
                calendarStart.set(pickerStartDate.getYear(), pickerStartDate.getMonth(), pickerStartDate.getDayOfMonth(), 0,0,0);
                calendarEnd.set(pickerEndDate.getYear(), pickerEndDate.getMonth(), pickerEndDate.getDayOfMonth(), 23,59,59);
                long startTimeStamp = calendarStart.getTimeInMillis();
                long endTimeStamp = calendarEnd.getTimeInMillis();
                // Null when no advertisement from this MAC is cached; the else branch then asks
                // the user to refresh.
                SensorInfo info = (SensorInfo) MainService.sensorInfos.get(this.mac);
                if(info != null) {
                    // A 24-bit value at offset 13 of the advertisement, divided into a millisecond
                    // span below; a zero here makes floorDiv throw ArithmeticException.
                    int interval = BeaconUtils.readInt24(13, info.advData);    //保存周期
                    // Span divided by interval, rounded down, plus one for the first
                    // record. A one-day span of 86,399,000 with an interval of 60,000 gives 1,439
                    // + 1 = 1,440.
                    int totalCount = (int)Math.floorDiv(endTimeStamp - startTimeStamp, (long)interval) + 1;   // 共N条数据
                    // This fires whenever the end lies before the start: an end day one day before
                    // the start day spans -1 s, which rounds down to -1.
                    if(totalCount <= 0){
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                        dialogBuilder.setTitle(R.string.dialog_title_warning);
                        dialogBuilder.setMessage(R.string.dialog_content_please_select_validate_period);
                        dialogBuilder.create()
                                .show();
                        return;
                    }
                    byte startTimeBytes[] = BeaconUtils.longToBytes(startTimeStamp);
                    byte endTimeBytes[] = BeaconUtils.longToBytes(endTimeStamp);
                    // Layout is 0x0805 high byte first, then a length byte of 0x10 for the two
                    // 8-byte times, then start at bytes 3–10 and end at 11–18; 2 + 1 + 8 + 8 = 19.
                    byte cmdBytes[] = new byte[19];
                    cmdBytes[0] = BeaconUtils.charHighByte('\u0805');
                    cmdBytes[1] = BeaconUtils.charLowByte('\u0805');
                    cmdBytes[2] = (byte)0x10;
                    System.arraycopy(startTimeBytes, 0, cmdBytes, 2 + 1, 8);
                    System.arraycopy(endTimeBytes, 0, cmdBytes, 2 + 1 + 8, 8);

                    // Replaces any earlier entry for this MAC. MainService raises done by one per
                    // record and sets it to total when the device reports the end.
                    FlashProgress flashProgress = new FlashProgress();
                    flashProgress.total = totalCount;
                    flashProgress.done = 0;
                    MainService.flashProgress.put(this.mac, flashProgress);

                    // Runs before the write is queued so the button and pickers lock at once,
                    // since done (0) is below total (at least 1).
                    this.refreshState();

                    BeaconUtils.enqueueWrite(cmdBytes, this.mac);
                }else{
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(R.string.dialog_title_warning);
                    dialogBuilder.setMessage(R.string.dialog_content_data_expired_please_refresh_and_try_again);
                    dialogBuilder.create()
                            .show();
                }
            }
            break;
            case R.id.btnSyncTime:
            {
                // Sets the sensor's clock to the phone's (0x0801).
                BeaconUtils.sendTimeSyncCommand(this.mac);
            }
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readexflashdata);
        EventBus.register(this);

        Intent intent = getIntent();
        this.mac = intent.getStringExtra("mac");

        pickerStartDate = findViewById(R.id.datePickerStartDate);
        pickerEndDate = findViewById(R.id.datePickerEndDate);
        textViewState = findViewById(R.id.textViewState);
        progressBar = findViewById(R.id.progressBar);

        btnReadData = findViewById(R.id.btnOK1);
        btnSyncTime = findViewById(R.id.btnSyncTime);

        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
        btnReadData.setOnClickListener(this);
        btnSyncTime.setOnClickListener(this);

        this.refreshState();
    }

    public final void refreshState(){
        // With no entry, no read has started for this MAC, and the controls keep their layout
        // state.
        if(MainService.flashProgress.containsKey(this.mac)){
            FlashProgress flashProgress = (FlashProgress) MainService.flashProgress.get(this.mac);

            if(flashProgress == null){
                btnReadData.setEnabled(true);
                pickerStartDate.setEnabled(true);
                pickerEndDate.setEnabled(true);
            }else{
                int total = flashProgress.total;
                progressBar.setMax(total);
                progressBar.setProgress(flashProgress.done);

                // Uses the bar's own values; 720 of 1,440 gives 50. done can pass the estimate, so
                // the test below is >= 100.
                int percent = (int)(100.0f * progressBar.getProgress() / progressBar.getMax());
                if(percent >= 100){
                    // At or above 100 %, a fixed string resource is shown instead of the counts.
                    textViewState.setText(2131886537);
                }else{
                    textViewState.setText(progressBar.getProgress() + "/" + progressBar.getMax()
                        + " => " + percent + "%");
                }

                // Inputs stay locked only while records are still expected; the end report sets
                // done to total and unlocks them.
                if(total > 0 && flashProgress.done < total){
                    btnReadData.setEnabled(false);
                    pickerStartDate.setEnabled(false);
                    pickerEndDate.setEnabled(false);
                }else{
                    btnReadData.setEnabled(true);
                    pickerStartDate.setEnabled(true);
                    pickerEndDate.setEnabled(true);
                }
            }

        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops calling a destroyed activity.
        EventBus.unregister(this);
    }

    @Override
    public final void onStatusChanged(int statusCode, String mac){
        if(mac == null || !mac.equals(this.mac)){
            // 不是要处理的设备发的信号，我们需要过滤处理
            return;
        }
        // 15 arrives per received record and 16 on completion; both only redraw from the shared
        // progress.
        if(statusCode == 15){
            this.refreshState();
        }
        else if(statusCode == 16){
            this.refreshState();
        }
    }
}
