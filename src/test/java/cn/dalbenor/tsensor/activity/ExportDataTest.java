/*
 * Exports the stored readings of two sensors from the export screen as text, HTML, PDF, xls and
 * xlsx, and from the bulk export screen. Before each test two sensors are saved and four readings
 * written: three today and one yesterday. If 5.50, yesterday's value, appears in an export, the
 * day selection was not honoured. Exports finish on another thread and report through dialogs, so
 * awaitDialog and awaitPath idle the main looper until the finished dialog shows and then read the
 * file path from its message. The tests also cover Open and Share, a missing viewer, a range of
 * days, an empty or unselected day, bulk progress and cancelling.
 */
package cn.dalbenor.tsensor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipFile;

import cn.dalbenor.tsensor.Host;
import cn.dalbenor.tsensor.PdfHost;
import cn.dalbenor.tsensor.R;
import jxl.Sheet;
import jxl.Workbook;
import unnamed.BulkExportRunnable;
import unnamed.DialogClickListener;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.Reading;
import unnamed.TsDataTable;

/** J11: stored readings of two sensors exported as each format, one at a time and in bulk. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PdfHost.class)
public class ExportDataTest {
    static final String A = "AA:BB:CC:DD:EE:01";
    static final String B = "AA:BB:CC:DD:EE:02";

    @Before
    public void sensors() {
        save(A, "Cellar");
        save(B, "Attic");
        // Today at 10:00 and 11:00 for Cellar and 10:00 for Attic. Cellar's 5.5 is stored
        // yesterday at 12:00.
        record(A, at(0, 10), 21.5f);
        record(A, at(0, 11), 22.25f);
        record(B, at(0, 10), 18.75f);
        record(A, at(-1, 12), 5.5f);
    }

    @After
    public void tearDown() {
        // FileProvider keeps its roots for the process; each test has other folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Host.endWithoutTerminate();
    }

    static void save(String mac, String name) {
        DeviceRecord r = new DeviceRecord();
        r.mac = mac;
        r.name = name;
        DeviceRegistry.save(r);
    }

    /**
     * The day is added before the hour is set, and Calendar handles month and year rollover. For
     * example, at(-1, 12) gives yesterday at 12:00:00.000 in the default time zone.
     */
    static Date at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** As the service stores a reading: pressure and altitude are not carried here. */
    static void record(String mac, Date time, float temperature) {
        Reading r = new Reading();
        r.mac = mac;
        r.timestamp = time;
        r.temperature = temperature;
        r.humidity = 40f;
        r.airPressure = -9999f;
        r.altitude = -9999f;
        // The table for this MAC is ensured before the insert.
        TsDataTable.ensureTable(mac);
        TsDataTable.insertRecord(r);
    }

    /** Runs the main looper until the export thread has posted a dialog titled so. */
    static AlertDialog awaitDialog(String title) throws InterruptedException {
        // Tries up to 200 times at 20 ms, about 4 s, and idles the looper first on each pass.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // The title must match exactly, and a dialog that is no longer showing is skipped, so
            // a dismissed dialog from an earlier export is not returned.
            if (d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString())) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog " + title);
    }

    static Activity_ExportData open() {
        // The MACs go in as an Object[], and the day as today's time in milliseconds.
        Intent intent = new Intent().putExtra("IEDN_GRAPH_DISPLAY_MAC_LIST", new Object[]{A, B})
                .putExtra("IEDN_GRAPH_DISPLAY_DAY", new Date().getTime());
        intent.setClassName("cn.dalbenor.tsensor", Activity_ExportData.class.getName());
        return Robolectric.buildActivity(Activity_ExportData.class, intent).setup().get();
    }

    /** The path the finished dialog shows; the dialog is closed. */
    static String awaitPath(Activity_ExportData activity) throws Exception {
        AlertDialog done = awaitDialog(activity.getString(R.string.str_export_finished));
        String message = shadowOf(done).getMessage().toString();
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The path is whatever follows the first line break. With no line break, indexOf gives -1
        // and the whole message is returned.
        return message.substring(message.indexOf('\n') + 1);
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    static String excel(Activity_ExportData activity, int pick) throws Exception {
        activity.findViewById(R.id.btn_fn_excel).performClick();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 produces the xls file and item 1 the xlsx file, as the test uses them.
        shadowOf(choice).clickOnItem(pick);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return awaitPath(activity);
    }

    @Test
    public void eachFormatHoldsTheDaysRowsAndOpensOrShares() throws Exception {
        Activity_ExportData activity = open();
        activity.findViewById(R.id.btn_fn_txt).performClick();
        String txt = read(awaitPath(activity));
        assertTrue(txt, txt.contains("Cellar - " + A) && txt.contains("Attic - " + B));
        // 5.50 is absent because only today is selected.
        assertTrue(txt, txt.contains("21.50") && txt.contains("22.25") && txt.contains("18.75") && !txt.contains("5.50"));

        activity.findViewById(R.id.btn_fn_html).performClick();
        String html = read(awaitPath(activity));
        assertTrue(html.contains("21.50") && html.contains("18.75") && !html.contains("5.50"));

        activity.findViewById(R.id.btn_fn_pdf).performClick();
        String pdf = read(awaitPath(activity));
        // The PDF is read as text, and its values appear as PDF string literals in parentheses.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(21.50)") && pdf.contains("(18.75)") && !pdf.contains("(5.50)"));

        Workbook xls = Workbook.getWorkbook(new File(excel(activity, 0)));
        Sheet cellar = xls.getSheet("Cellar");
        // jxl's getCell takes the column first and then the row. Cellar's sheet has 3 rows: the
        // first row, which is not checked, and the two readings from today, with 21.5 in column 1
        // of row 1.
        assertEquals(3, cellar.getRows());
        assertEquals("21.5", cellar.getCell(1, 1).getContents());
        assertEquals("18.75", xls.getSheet("Attic").getCell(1, 1).getContents());

        try (ZipFile xlsx = new ZipFile(excel(activity, 1))) {
            // The two sheets are joined, one per sensor, so the values of both can be searched at
            // once.
            String sheet = new String(xlsx.getInputStream(xlsx.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), StandardCharsets.UTF_8)
                    + new String(xlsx.getInputStream(xlsx.getEntry("xl/worksheets/sheet2.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(sheet, sheet.contains("<v>21.5</v>") && sheet.contains("<v>18.75</v>") && !sheet.contains("<v>5.5</v>"));
        }

        // Open goes to a viewer, Share to a chooser, both through the app's FileProvider.
        activity.findViewById(R.id.btn_fn_txt).performClick();
        AlertDialog done = awaitDialog(activity.getString(R.string.str_export_finished));
        // The positive button opens the file. The viewer intent is recorded on the application,
        // not the activity, and carries a content: URI.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // The neutral button shares the file. The chooser is started from the activity and wraps
        // an ACTION_SEND intent of type text/plain.
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
    }

    /** With no app to view the file, Open says so on the export screen's window. */
    @Test
    public void openWithNoViewerSaysSoOnTheScreen() throws Exception {
        Activity_ExportData activity = open();
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // can handle an intent, so Open finds no viewer.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_fn_txt).performClick();
        AlertDialog done = awaitDialog(activity.getString(R.string.str_export_finished));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog none = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(none != done && none.isShowing());
        // A non-null window token shows that the new dialog is attached to the export screen's
        // window.
        assertNotNull(none.getWindow().getAttributes().token);
    }

    @Test
    public void rangeRunsFromTheEarliestDaysStartToTheLatestDaysEnd() throws Exception {
        // Adds a reading two days back at midnight and one tomorrow at midnight.
        record(A, at(-2, 0), 1.25f);
        record(A, at(1, 0), 9.75f);
        Activity_ExportData activity = open();
        // Today is preselected; a tap two days back adds that day, then the day between.
        activity.calendarView.setDateSelected(at(-2, 0), true);
        // Today, two days back and yesterday are now selected. The export takes in all three days
        // and leaves out tomorrow's 9.75.
        activity.calendarView.setDateSelected(at(-1, 0), true);
        activity.findViewById(R.id.btn_fn_txt).performClick();
        String txt = read(awaitPath(activity));
        assertTrue(txt, txt.contains("1.25") && txt.contains("5.50") && txt.contains("22.25") && !txt.contains("9.75"));
    }

    @Test
    public void emptyDayOffersAnotherTryAndNoDayAMessage() throws Exception {
        Activity_ExportData activity = open();
        // setSelectedDate leaves only day -3 selected, and no reading is stored on that day.
        activity.calendarView.setSelectedDate(at(-3, 0));
        activity.findViewById(R.id.btn_fn_html).performClick();
        AlertDialog again = awaitDialog(activity.getString(R.string.str_export_confirm_title));
        // The positive button asks again, and a new dialog with the same title appears.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(awaitDialog(activity.getString(R.string.str_export_confirm_title)) != again);

        // With no day selected, a message is shown directly, without waiting for an export thread.
        activity.calendarView.clearSelection();
        activity.findViewById(R.id.btn_fn_txt).performClick();
        assertEquals(activity.getString(R.string.dialog_content_please_select_validate_period),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void bulkExportWritesOneFilePerSensor() throws Exception {
        Activity_BulkExportSensorData bulk = Robolectric.buildActivity(Activity_BulkExportSensorData.class).setup().get();
        bulk.selectAllButton.performClick();
        // Position 2 of the spinner writes files that contain the same "Cellar - " heading as the
        // txt export.
        bulk.formatSpinner.setSelection(2);
        bulk.exportButton.performClick();
        // Polls up to 200 times at 20 ms until the title reports completion, idling the looper
        // each time.
        for (int i = 0; i < 200 && !bulk.titleText.getText().toString().contains("Export completed"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(bulk.titleText.getText().toString().contains("Export completed. 2/2 succeeded."));
        assertEquals("2", bulk.progressText.getText().toString());
        // One file is written per sensor, so the folder holds exactly two files.
        File[] files = new File(bulk.exportDirectory).listFiles();
        assertEquals(2, files.length);
        // listFiles gives no fixed order, so both files are joined before their contents are
        // searched.
        String both = read(files[0].getPath()) + read(files[1].getPath());
        assertTrue(both, both.contains("Cellar - " + A) && both.contains("22.25") && both.contains("18.75") && !both.contains("5.50"));
    }

    @Test
    public void cancelStopsTheBulkExport() {
        Activity_BulkExportSensorData bulk = Robolectric.buildActivity(Activity_BulkExportSensorData.class).setup().get();
        bulk.selectAllButton.performClick();
        // The progress dialog's Cancel, before the export thread reaches the first sensor.
        new DialogClickListener(0, bulk).onClick(new AlertDialog.Builder(bulk).show(), DialogInterface.BUTTON_NEGATIVE);
        // The export runs on the test thread and sees the cancel before it reaches the first
        // sensor.
        new BulkExportRunnable(bulk, 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bulk.titleText.getText().toString().contains("Export cancelled by user."));
        // A cancelled export leaves no export folder behind.
        assertFalse(new File(bulk.exportDirectory).exists());
    }
}
