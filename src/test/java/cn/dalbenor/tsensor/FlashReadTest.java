/*
 * Tests reading a sensor's stored records for picked days, from the single-sensor screen and from
 * the bulk screen. A screen queues a 0x0805 frame carrying the range; BleSide.answerRead decodes
 * that range and feeds the matching hourly records plus an end marker into a live MainService,
 * which stores them where stored() queries. setUp fixes day1 and day2 as consecutive local
 * midnights. The single-sensor screen also needs the sensor's config block in
 * MainService.sensorInfos before it sends anything, which measuresHourly supplies.
 */
package cn.dalbenor.tsensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cn.dalbenor.tsensor.activity.Activity_BulkReadAndClearFlashMemory;
import cn.dalbenor.tsensor.activity.Activity_readExFlashData;
import cn.dalbenor.tsensor.core.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.BeaconUtils;
import unnamed.ConnectionState;
import unnamed.DeviceRecord;
import unnamed.Reading;
import unnamed.SensorInfo;
import unnamed.TsDataTable;

/** J12: a sensor's stored records read for picked days, from its own screen and in bulk. */
@RunWith(RobolectricTestRunner.class)
public class FlashReadTest {
    static final String A = "AA:BB:CC:DD:EE:01";
    static final String B = "AA:BB:CC:DD:EE:02";

    long day1;
    long day2;
    MainService service;

    @Before
    public void setUp() {
        BleSide.install();
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so set() gives exactly local midnight of 10 March; day2 is
        // the next midnight, the exclusive end of day1.
        c.clear();
        c.set(2025, Calendar.MARCH, 10);
        day1 = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, 1);
        day2 = c.getTimeInMillis();
        // The service receives the sensor's answers; its onBeaconData parses each frame and stores
        // the records.
        service = Robolectric.buildService(MainService.class).create().get();
    }

    @After
    public void tearDown() {
        BleSide.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static List<Reading> stored(String mac) {
        // From the epoch to a far-off end, so every record kept for the mac is returned.
        return TsDataTable.queryRange(mac, new Date(0), new Date(Long.MAX_VALUE / 2));
    }

    /** The config block as read by the settings screen: measuring interval 1 h at [13..15]. */
    static void measuresHourly() {
        byte[] block = new byte[72];
        // 3600000 ms is one hour and fits in 24 bits (below 16777216), so three bytes of its
        // four-byte form, from offset 1, are copied into block[13..15].
        System.arraycopy(BeaconUtils.intToBytes(3600000), 1, block, 13, 3);
        MainService.sensorInfos.put(A, new SensorInfo(block));
    }

    Activity_readExFlashData openReadScreen() {
        // The screen takes its sensor from the "mac" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_readExFlashData.class).putExtra("mac", A);
        return Robolectric.buildActivity(Activity_readExFlashData.class, intent).setup().get();
    }

    @Test
    public void readingOneDayStoresThatDaysRecordsWithCorrections() {
        DeviceRecord record = BleSide.saveSensor(A);
        // Corrections saved on the record are applied to each stored reading.
        record.temperatureCorrection = 0.5f;
        record.humidityCorrection = -1f;
        measuresHourly();
        Activity_readExFlashData screen = openReadScreen();
        screen.pickerStartDate.updateDate(2025, Calendar.MARCH, 10);
        screen.pickerEndDate.updateDate(2025, Calendar.MARCH, 10);

        screen.btnReadData.performClick();

        List<byte[]> sent = BleSide.sent(A);
        assertEquals(1, sent.size());
        assertEquals(0x0805, BleSide.command(sent.get(0)));
        // Before any answer the progress reads 0 of 24: one picked day at one record per hour.
        assertEquals("0/24 => 0%", screen.textViewState.getText().toString());
        // twoDays yields 48 records; answerRead replays only those inside the range the frame
        // asked for.
        BleSide.answerRead(service, A, sent.get(0), BleSide.twoDays(day1));
        idle();

        List<Reading> rows = stored(A);
        // Only day1's 24 records, 00:30 to 23:30, are stored. Each carries raw 25 °C and 50 %,
        // shifted by the corrections: 25 + 0.5 = 25.5 and 50 - 1 = 49.
        assertEquals(24, rows.size());
        for (Reading r : rows) {
            assertTrue(r.timestamp.getTime() >= day1 && r.timestamp.getTime() < day2);
            assertEquals(25.5f, r.temperature, 0.01f);
            assertEquals(49f, r.humidity, 0.01f);
        }
        assertEquals(24, screen.progressBar.getProgress());
        assertEquals(24, screen.progressBar.getMax());
        assertEquals("Reading finished", screen.textViewState.getText().toString());
        assertTrue(screen.btnReadData.isEnabled());
    }

    @Test
    public void readingWithoutTheSensorsConfigBlockAsksForARefreshAndSendsNothing() {
        // reset emptied sensorInfos and measuresHourly is not called here, so the screen has no
        // config block for A.
        Activity_readExFlashData screen = openReadScreen();

        screen.btnReadData.performClick();

        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.dialog_content_data_expired_please_refresh_and_try_again), message.getText().toString());
        assertTrue(BleSide.sent(null).isEmpty());
    }

    @Test
    public void anEndDayBeforeTheStartDayIsRefusedAndNothingIsSent() {
        measuresHourly();
        Activity_readExFlashData screen = openReadScreen();
        // End day 10 March falls before start day 11 March.
        screen.pickerStartDate.updateDate(2025, Calendar.MARCH, 11);
        screen.pickerEndDate.updateDate(2025, Calendar.MARCH, 10);

        screen.btnReadData.performClick();

        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.dialog_content_please_select_validate_period), message.getText().toString());
        assertTrue(BleSide.sent(null).isEmpty());
        assertTrue(screen.btnReadData.isEnabled());
    }

    @Test
    public void syncTimeSetsTheSensorsClock() {
        Activity_readExFlashData screen = openReadScreen();
        long before = System.currentTimeMillis();

        screen.btnSyncTime.performClick();

        byte[] frame = BleSide.sent(A).get(0);
        // Three header bytes plus eight for a long make 11; the time it carries is no earlier than
        // the moment before the click.
        assertArrayEquals(new byte[]{0x08, 0x01, 0x08}, java.util.Arrays.copyOf(frame, 3));
        assertEquals(11, frame.length);
        assertTrue(BeaconUtils.readLong(frame) >= before);
    }

    @Test
    public void bulkReadReadsTheTickedSensorsOneAfterTheOtherForThePickedDays() {
        BleSide.saveSensor(A);
        BleSide.saveSensor(B);
        Activity_BulkReadAndClearFlashMemory screen = Robolectric.buildActivity(Activity_BulkReadAndClearFlashMemory.class).setup().get();
        // Ticks both rows, A and B.
        screen.deviceList.performItemClick(null, 0, 0);
        screen.deviceList.performItemClick(null, 1, 1);
        // Both labels are set through their date pickers to 10 March, so the bulk read covers day1
        // only.
        for (android.widget.TextView label : new android.widget.TextView[]{screen.startDateView, screen.endDateView}) {
            label.performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2025, Calendar.MARCH, 10);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("2025-03-10", screen.endDateView.getText().toString());
        screen.startReadButton.performClick();
        // Lets start's posted work run so the screen registers as a beacon handler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(BeaconUtils.bleManager.beaconHandlers.contains(screen));

        BleSide.scan(screen, A, -60);
        // B is only seen, not connected, so nothing is sent to it yet.
        BleSide.scan(screen, B, -60);
        BleSide.connect(screen, A);
        // Exactly one frame in all: only the connected A is being read.
        assertEquals(1, BleSide.sent(null).size());
        BleSide.answerRead(service, A, BleSide.sent(A).get(0), BleSide.twoDays(day1));
        idle();
        // The end marker closes A's read and raises the count to 1.
        assertEquals("1", screen.readCountView.getText().toString());

        // B is connected already: it is read at once.
        BleSide.scan(screen, B, -60, ConnectionState.Connected);
        assertEquals(1, BleSide.sent(B).size());
        BleSide.answerRead(service, B, BleSide.sent(B).get(0), BleSide.twoDays(day1));
        idle();

        assertEquals("2", screen.readCountView.getText().toString());
        assertEquals(24, stored(A).size());
        assertEquals(24, stored(B).size());
        // B's last stored record still falls before day2, because the picked range ends with day1.
        assertTrue(stored(B).get(23).timestamp.getTime() < day2);
    }

    @Test
    public void bulkReadStoppedDuringAReadStartsAgainWithTheNextSensor() {
        BleSide.saveSensor(A);
        BleSide.saveSensor(B);
        Activity_BulkReadAndClearFlashMemory screen = Robolectric.buildActivity(Activity_BulkReadAndClearFlashMemory.class).setup().get();
        screen.deviceList.performItemClick(null, 0, 0);
        screen.deviceList.performItemClick(null, 1, 1);
        screen.startReadButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BleSide.scan(screen, A, -60, ConnectionState.Connected);
        // Stop is pressed while A's read is open; A's answer still arrives afterwards.
        screen.stopReadButton.performClick();
        BleSide.answerRead(service, A, BleSide.sent(A).get(0), BleSide.twoDays(day1));
        idle();

        // After starting again, the connected B gets its own read frame at once.
        screen.startReadButton.performClick();
        BleSide.scan(screen, B, -60, ConnectionState.Connected);
        assertEquals(1, BleSide.sent(B).size());
    }
}
