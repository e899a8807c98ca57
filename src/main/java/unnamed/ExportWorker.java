/*
 * Builds an export file from a list of sensor device records in one of three formats, then hands
 * the resulting path back to the export activity. The activity supplies the output directory, the
 * date format, each device's resampled readings and a flag array per device. Each flag index gates
 * one measurement: 0 temperature, 1 humidity, 2 air pressure and 3 altitude, and that order is
 * reused by every branch. Each branch creates the directory when missing, renders its content in
 * memory and writes it. It then dismisses the loading dialog and posts a DeferredAction to the UI
 * thread carrying the written path, or null when nothing was written.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.util.Log;

import cn.dalbenor.tsensor.activity.Activity_ExportData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Runs one export job selected by kind: 0 writes a tab-separated text file, 1 a PDF, 2 an HTML
 * chart page. The three fields are untyped because what they hold depends on kind.
 */
public final class ExportWorker implements Runnable {
    /**
     * The switch in run has no default case, so any value other than 0, 1 or 2 makes run return at
     * once: nothing is written, the loading dialog is not dismissed and no callback is posted.
     */
    public final int kind;
    /**
     * Cast back to Activity_ExportData in every branch; the activity provides filePath,
     * dateFormat, beginDate, endDate, the string resources and the data helpers, and it receives
     * the result callback.
     */
    public Object owner;
    public Object fileName;
    /**
     * Cast unchecked to ArrayList<DeviceRecord>. The order of this list fixes the order of device
     * sections in the text and PDF output, and the order of legend entries and series in the HTML
     * charts.
     */
    public Object records;

    /**
     * Kinds 0 to 2 expect the export activity, a base file name without extension, and a list of
     * DeviceRecord. The extension is added per format.
     */
    public ExportWorker(Activity_ExportData activity, String name, ArrayList list, int kindValue) {
        kind = kindValue;
        owner = activity;
        fileName = name;
        records = list;
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // A null value becomes the four letters null, which callers place between quotes, so it
        // shows up as text rather than as the JavaScript null literal.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again;
        // for example It's becomes It\'s. Replacing < with the \x3c escape keeps a name containing
        // </script> from ending the enclosing script element, while JavaScript still reads the
        // character as <.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
    }

    /**
     * Casts owner, fileName and records back to their types for the chosen kind. Every branch ends
     * the same way: it dismisses the loading dialog through a static helper, then posts a
     * DeferredAction with this worker and the saved path. The code is 5 for text, 6 for PDF and 7
     * for HTML.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Text branch: the whole report is collected in one StringBuilder before the file
                // is opened, so the file receives it in a single write.
                Activity_ExportData activity = (Activity_ExportData) owner;
                String activeName = (String) fileName;
                ArrayList<DeviceRecord> currentList = (ArrayList<DeviceRecord>) records;
                // The mkdirs result is ignored; if the directory still cannot be used, opening the
                // stream below throws an IOException and the callback receives null.
                File dir = new File(activity.filePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                StringBuilder output = new StringBuilder();
                for (DeviceRecord current : currentList) {
                    // The flag array is read by index up to 3, so it must hold at least four
                    // entries; the units in the headings show the mapping: °C and °F for 0, %RH
                    // for 1, mbar for 2, m for 3.
                    ArrayList<Reading> parsedData = activity.getResampledData(current);
                    boolean[] flags = activity.getAvailableFlags(current);
                    output.append(current.name).append(" - ").append(current.mac).append("\n\n");
                    // The header row starts with a label followed by four tabs; each present
                    // measurement then adds its heading, temperature adding two (Celsius, then
                    // Fahrenheit). Headings after the first are separated by single tabs, while
                    // the data cells below are each preceded by two tabs.
                    output.append(activity.getString(2131886348)).append("\t\t\t\t");
                    if (flags[0]) {
                        output.append(activity.getString(2131886237)).append("(°C)\t");
                        output.append(activity.getString(2131886237)).append("(°F)");
                    }
                    if (flags[1]) {
                        output.append("\t").append(activity.getString(2131886236)).append("(%RH)");
                    }
                    if (flags[2]) {
                        output.append("\t").append(activity.getString(2131886234)).append("(mbar)");
                    }
                    if (flags[3]) {
                        output.append("\t").append(activity.getString(2131886235)).append("(m)");
                    }
                    output.append("\n");
                    for (Reading recordData : parsedData) {
                        // Each data row starts with the timestamp in the activity's dateFormat,
                        // followed by cells in the same order as the header. For flags {true,
                        // false, true, false} a row holds time, Celsius, Fahrenheit and pressure.
                        output.append(activity.dateFormat.format(recordData.timestamp));
                        if (flags[0]) {
                            // Fahrenheit is derived from the stored Celsius value through
                            // BeaconUtils.celsiusToFahrenheit, and both go through formatValue.
                            // Readings of -9999 or lower are written like any other value here,
                            // since this branch does no filtering.
                            output.append("\t\t").append(Activity_ExportData.formatValue(recordData.temperature)).append("\t\t")
                                    .append(Activity_ExportData.formatValue(BeaconUtils.celsiusToFahrenheit(recordData.temperature)));
                        }
                        if (flags[1]) {
                            output.append("\t\t").append(Activity_ExportData.formatValue(recordData.humidity));
                        }
                        if (flags[2]) {
                            output.append("\t\t").append(Activity_ExportData.formatValue(recordData.airPressure));
                        }
                        if (flags[3]) {
                            output.append("\t\t").append(Activity_ExportData.formatValue(recordData.altitude));
                        }
                        output.append("\n");
                    }
                    // Five newlines follow every device section, including the last one,
                    // separating consecutive sections.
                    output.append("\n\n\n\n\n");
                }
                String savedPath;
                // savedPath ends up as this full path only when the write completes; after any
                // IOException it is null, and that value is what the callback receives.
                String file = activity.filePath + "/" + activeName + ".txt";
                // The file is opened in append mode, so exporting twice under the same name
                // adds a second copy to the end instead of replacing the file. The streams are
                // closed also when the write fails.
                try (FileOutputStream fos = new FileOutputStream(file, true);
                     OutputStreamWriter writ = new OutputStreamWriter(fos, "UTF-8");
                     BufferedWriter wrapped = new BufferedWriter(writ)) {
                    wrapped.write(output.toString());
                    // Closing the buffered writer flushes its content to the file before the path
                    // is reported.
                    wrapped.close();
                    writ.close();
                    fos.close();
                    savedPath = file;
                } catch (IOException e) {
                    savedPath = null;
                }
                Activity_ExportData.dismissLoadingDialog(activity);
                // The result is posted to the UI thread rather than handled here, so the activity
                // reacts to the saved path on its main thread.
                activity.runOnUiThread(new DeferredAction(5, this, savedPath));
                return;
            }
            case 1: {
                // PDF branch: pages are 800 by 1200 points. Each device starts on a new page, and
                // its readings table continues onto further pages that repeat the column headings.
                Activity_ExportData activity1 = (Activity_ExportData) owner;
                String activeNameCopy = (String) fileName;
                ArrayList<DeviceRecord> pdfRecords = (ArrayList<DeviceRecord>) records;
                DateFormat pdfDateFormat = activity1.dateFormat;
                File pdfOutputDir = new File(activity1.filePath);
                if (!pdfOutputDir.exists()) {
                    pdfOutputDir.mkdirs();
                }
                PdfDocument pdfDocument = new PdfDocument();
                int pageWidth = 800;
                int pageHeight = 1200;
                int pageNumber = 1;
                // The first page is started before the loop so the first device can draw on it;
                // each later device finishes the current page and opens the next one.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create();
                PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                Canvas canvas = page.getCanvas();
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setTextSize(12.0f);

                // y is the baseline of the current device's title; text in this branch is drawn
                // from a left margin at x = 80.
                int y = 100;
                boolean firstRecord = true;
                for (DeviceRecord record : pdfRecords) {
                    // Every device after the first closes the current page before drawing, so each
                    // section begins at the top of a fresh page with y back at 100 and a new
                    // Paint. pageNumber grows by one per page, whether the page is opened here or
                    // by the table overflow below.
                    if (!firstRecord) {
                        pdfDocument.finishPage(page);
                        pageNumber++;
                        int pw = 800;
                        int ph = 1200;
                        int pn = pageNumber;
                        PdfDocument.PageInfo pi = new PdfDocument.PageInfo.Builder(pw, ph, pn).create();
                        page = pdfDocument.startPage(pi);
                        canvas = page.getCanvas();
                        paint = new Paint();
                        paint.setColor(Color.BLACK);
                        paint.setTextSize(12.0f);
                        y = 100;
                    } else {
                        firstRecord = false;
                    }
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(20.0f);
                    // The title is drawn at size 20, and the size drops back to 12 for the rest of
                    // the section.
                    StringBuilder titleBuilder = new StringBuilder().append(record.name).append("   (mac = ");
                    canvas.drawText(titleBuilder.append(record.mac).append(")").toString(), 80, y, paint);
                    paint.setTextSize(12.0f);

                    ArrayList<Reading> pdfData = activity1.getResampledData(record);
                    boolean[] availableFlags = activity1.getAvailableFlags(record);
                    // The period line shows the activity's beginDate and endDate passed through
                    // BeaconUtils.startOfDay and endOfDay, formatted with the same dateFormat used
                    // for the rows. It is taken from the activity, not from the readings.
                    String beginDateStr = pdfDateFormat.format(BeaconUtils.startOfDay(activity1.beginDate).getTime());
                    String endDateStr = pdfDateFormat.format(BeaconUtils.endOfDay(activity1.endDate).getTime());
                    // Layout below the title baseline: the period at +40, the reading count at +60
                    // and statistics from +80 in steps of 20. With y = 100 they land at 140, 160
                    // and 180.
                    int titleY = y;

                    paint.setColor(Color.BLACK);
                    canvas.drawText(String.format(activity1.getString(2131886322), beginDateStr, endDateStr), 80, y + 40, paint);

                    paint.setColor(Color.BLACK);
                    canvas.drawText(String.format(activity1.getString(2131886319), pdfData.size()), 80, titleY + 60, paint);
                    int currentY = titleY + 80;

                    // With no readings, the statistics and the table are skipped, and the section
                    // ends after the count line.
                    if (!pdfData.isEmpty()) {
                        // Min, max, sum and count are gathered per measurement in one pass over
                        // the readings. A reading of -9999 or lower is left out of all four, so it
                        // counts as missing.
                        float tempMin = 1000, tempMax = -1000;
                        float humMin = 100, humMax = 0;
                        float pressMin = 10000000, pressMax = -10000000;
                        float altMin = 100000000, altMax = -100000000;
                        float tempSum = 0, humSum = 0, pressSum = 0, altSum = 0;
                        int tempCount = 0, humCount = 0, pressCount = 0, altCount = 0;

                        for (Reading result : pdfData) {
                            if (availableFlags[0] && result.temperature > -9999) {
                                if (result.temperature > tempMax) tempMax = result.temperature;
                                if (result.temperature < tempMin) tempMin = result.temperature;
                                tempSum += result.temperature;
                                tempCount++;
                            }
                            if (availableFlags[1] && result.humidity > -9999) {
                                if (result.humidity > humMax) humMax = result.humidity;
                                if (result.humidity < humMin) humMin = result.humidity;
                                humSum += result.humidity;
                                humCount++;
                            }
                            if (availableFlags[2] && result.airPressure > -9999) {
                                if (result.airPressure > pressMax) pressMax = result.airPressure;
                                if (result.airPressure < pressMin) pressMin = result.airPressure;
                                pressSum += result.airPressure;
                                pressCount++;
                            }
                            if (availableFlags[3] && result.altitude > -9999) {
                                if (result.altitude > altMax) altMax = result.altitude;
                                if (result.altitude < altMin) altMin = result.altitude;
                                altSum += result.altitude;
                                altCount++;
                            }
                        }

                        paint.setColor(Color.BLACK);
                        // Each statistics line fills a format string with min, max and mean, then
                        // the record's alarm maximum and minimum, in that order. The mean is sum
                        // divided by count, or 0 when count is 0. For example, temperatures 20.0,
                        // 22.0 and -9999 give count 2 and mean 21.0.
                        if (availableFlags[0]) {
                            String tempStr = String.format(activity1.getString(2131886320),
                                    Activity_ExportData.formatValue(tempMin),
                                    Activity_ExportData.formatValue(tempMax),
                                    Activity_ExportData.formatValue(tempCount > 0 ? tempSum / tempCount : 0),
                                    Activity_ExportData.formatValue(record.temperatureAlarmMax), Activity_ExportData.formatValue(record.temperatureAlarmMin));
                            canvas.drawText(tempStr, 80, currentY, paint);
                            currentY += 20;
                        }

                        paint.setColor(Color.BLACK);
                        if (availableFlags[0]) {
                            // The Fahrenheit line converts the Celsius min, max, mean and alarm
                            // limits one by one, so it needs no separate accumulation.
                            String tempStrF = String.format(activity1.getString(2131886321),
                                    Activity_ExportData.formatValue(BeaconUtils.celsiusToFahrenheit(tempMin)),
                                    Activity_ExportData.formatValue(BeaconUtils.celsiusToFahrenheit(tempMax)),
                                    Activity_ExportData.formatValue(BeaconUtils.celsiusToFahrenheit(tempCount > 0 ? tempSum / tempCount : 0)),
                                    Activity_ExportData.formatValue(BeaconUtils.celsiusToFahrenheit(record.temperatureAlarmMax)),
                                    Activity_ExportData.formatValue(BeaconUtils.celsiusToFahrenheit(record.temperatureAlarmMin)));
                            canvas.drawText(tempStrF, 80, currentY, paint);
                            currentY += 20;
                        }

                        paint.setColor(Color.BLACK);
                        if (availableFlags[1]) {
                            String humStr = String.format(activity1.getString(2131886318),
                                    Activity_ExportData.formatValue(humMin),
                                    Activity_ExportData.formatValue(humMax),
                                    Activity_ExportData.formatValue(humCount > 0 ? humSum / humCount : 0),
                                    Activity_ExportData.formatValue(record.humidityAlarmMax), Activity_ExportData.formatValue(record.humidityAlarmMin));
                            canvas.drawText(humStr, 80, currentY, paint);
                            currentY += 20;
                        }

                        paint.setColor(Color.BLACK);
                        // Pressure and altitude follow the same pattern. Only present measurements
                        // advance currentY by 20, so the lines close up when a measurement is
                        // absent.
                        if (availableFlags[2]) {
                            String pressStr = String.format(activity1.getString(2131886316),
                                    Activity_ExportData.formatValue(pressMin),
                                    Activity_ExportData.formatValue(pressMax),
                                    Activity_ExportData.formatValue(pressCount > 0 ? pressSum / pressCount : 0),
                                    Activity_ExportData.formatValue(record.airPressureAlarmMax), Activity_ExportData.formatValue(record.airPressureAlarmMin));
                            canvas.drawText(pressStr, 80, currentY, paint);
                            currentY += 20;
                        }

                        paint.setColor(Color.BLACK);
                        if (availableFlags[3]) {
                            String altStr = String.format(activity1.getString(2131886317),
                                    Activity_ExportData.formatValue(altMin),
                                    Activity_ExportData.formatValue(altMax),
                                    Activity_ExportData.formatValue(altCount > 0 ? altSum / altCount : 0),
                                    Activity_ExportData.formatValue(record.altitudeAlarmMax), Activity_ExportData.formatValue(record.altitudeAlarmMin));
                            canvas.drawText(altStr, 80, currentY, paint);
                            currentY += 20;
                        }

                        // A 40-point gap separates the statistics from the table's heading row.
                        currentY += 40;

                        paint.setColor(Color.BLACK);
                        canvas.drawText(activity1.getString(2131886334), 80, currentY, paint);
                        // Column layout: the timestamp sits at x = 80 and the first value column
                        // at 230. Temperature takes two 100-wide columns (Celsius, then
                        // Fahrenheit), and the others take one each. With all four flags set, the
                        // columns start at 230, 330, 430, 530 and 630.
                        int columnX = 80 + 150;
                        if (availableFlags[0]) {
                            canvas.drawText(activity1.getString(2131886332), columnX, currentY, paint);
                            canvas.drawText(activity1.getString(2131886333), columnX + 100, currentY, paint);
                            columnX += 200;
                        }
                        if (availableFlags[1]) {
                            canvas.drawText(activity1.getString(2131886331), columnX, currentY, paint);
                            columnX += 100;
                        }
                        if (availableFlags[2]) {
                            canvas.drawText(activity1.getString(2131886329), columnX, currentY, paint);
                            columnX += 100;
                        }
                        if (availableFlags[3]) {
                            canvas.drawText(activity1.getString(2131886330), columnX, currentY, paint);
                        }

                        // The first row sits 20 below the heading, and a gray rule 4 points under
                        // the heading baseline spans x = 80 to 720.
                        int rowY = currentY + 20;
                        paint.setColor(Color.GRAY);
                        canvas.drawLine(80, currentY + 4, 720, currentY + 4, paint);

                        for (Reading result : pdfData) {
                            paint.setColor(Color.BLACK);
                            // Each row sets the paint back to black for the timestamp and resets
                            // columnX, so the cells follow the same column positions as the
                            // heading.
                            canvas.drawText(pdfDateFormat.format(result.timestamp), 80, rowY, paint);
                            columnX = 80 + 150;

                            if (availableFlags[0]) {
                                // A value strictly above the record's alarm maximum or strictly
                                // below its minimum is drawn in red; a value equal to a limit
                                // stays black. The Fahrenheit cell reuses the color chosen for the
                                // Celsius value.
                                if (result.temperature > record.temperatureAlarmMax || result.temperature < record.temperatureAlarmMin) {
                                    paint.setColor(Color.RED);
                                } else {
                                    paint.setColor(Color.BLACK);
                                }
                                canvas.drawText(Activity_ExportData.formatValue(result.temperature), columnX, rowY, paint);
                                canvas.drawText(Activity_ExportData.formatValue(BeaconUtils.celsiusToFahrenheit(result.temperature)), columnX + 100, rowY, paint);
                                columnX += 200;
                            }

                            if (availableFlags[1]) {
                                if (result.humidity > record.humidityAlarmMax || result.humidity < record.humidityAlarmMin) {
                                    paint.setColor(Color.RED);
                                } else {
                                    paint.setColor(Color.BLACK);
                                }
                                canvas.drawText(Activity_ExportData.formatValue(result.humidity), columnX, rowY, paint);
                                columnX += 100;
                            }

                            if (availableFlags[2]) {
                                if (result.airPressure > record.airPressureAlarmMax || result.airPressure < record.airPressureAlarmMin) {
                                    paint.setColor(Color.RED);
                                } else {
                                    paint.setColor(Color.BLACK);
                                }
                                canvas.drawText(Activity_ExportData.formatValue(result.airPressure), columnX, rowY, paint);
                                columnX += 100;
                            }

                            if (availableFlags[3]) {
                                if (result.altitude > record.altitudeAlarmMax || result.altitude < record.altitudeAlarmMin) {
                                    paint.setColor(Color.RED);
                                } else {
                                    paint.setColor(Color.BLACK);
                                }
                                canvas.drawText(Activity_ExportData.formatValue(result.altitude), columnX, rowY, paint);
                            }

                            // Rows advance by 20, but the overflow test looks 40 ahead: once rowY
                            // + 40 reaches 1100, a new page starts. A row drawn at 1060 is
                            // therefore the last on its page, while a row at 1040 is followed by
                            // one at 1060.
                            int nextRowY = rowY + 20;
                            paint.setColor(Color.GRAY);
                            canvas.drawLine(80, rowY + 4, 720, rowY + 4, paint);
                            rowY += 40;

                            if (rowY >= 1100) {
                                // A page break finishes the current page and opens the next
                                // number. It then redraws the heading row at y = 100 with its rule
                                // at 104, so the following rows, starting at 120, keep their
                                // column labels. The title and statistics are not repeated.
                                pdfDocument.finishPage(page);
                                pageNumber++;
                                PdfDocument.PageInfo.Builder nextPageBuilder = new PdfDocument.PageInfo.Builder(800, 1200, pageNumber);
                                PdfDocument.PageInfo nextPageInfo = nextPageBuilder.create();
                                PdfDocument.Page nextPage = pdfDocument.startPage(nextPageInfo);
                                canvas = nextPage.getCanvas();
                                // The fresh Paint is set to black at size 12, the settings the
                                // table rows expect.
                                paint = new Paint();
                                paint.setColor(Color.BLACK);
                                paint.setTextSize(12.0f);
                                page = nextPage;
                                paint.setColor(Color.BLACK);
                                canvas.drawText(activity1.getString(2131886334), 80, 100, paint);
                                columnX = 80 + 150;
                                if (availableFlags[0]) {
                                    canvas.drawText(activity1.getString(2131886332), columnX, 100, paint);
                                    canvas.drawText(activity1.getString(2131886333), columnX + 100, 100, paint);
                                    columnX += 200;
                                }
                                if (availableFlags[1]) {
                                    canvas.drawText(activity1.getString(2131886331), columnX, 100, paint);
                                    columnX += 100;
                                }
                                if (availableFlags[2]) {
                                    canvas.drawText(activity1.getString(2131886329), columnX, 100, paint);
                                    columnX += 100;
                                }
                                if (availableFlags[3]) {
                                    canvas.drawText(activity1.getString(2131886330), columnX, 100, paint);
                                }

                                paint.setColor(Color.GRAY);
                                canvas.drawLine(80, 104, 720, 104, paint);
                                paint.setColor(Color.BLACK);
                                rowY = 120;
                            } else {
                                rowY = nextRowY;
                            }
                        }
                        rowY += 100;
                        y = rowY;
                    } else {
                        y = currentY;
                    }
                }
                // The last open page is finished after the loop. With an empty record list, this
                // is the blank first page started above, so the PDF still holds one page.
                pdfDocument.finishPage(page);
                String pdfPath = activity1.filePath + "/" + activeNameCopy + ".pdf";
                File pdfFile = new File(pdfPath);
                String pdfResult;
                // Unlike the text export, this opens without append and replaces any existing
                // file of the same name. The stream is closed also when the write fails.
                try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                    pdfDocument.writeTo(fos);
                    fos.close();
                    // MediaScannerConnection.scanFile asks the system media scanner to index the
                    // new file so other apps can find it. The text and HTML branches do not make
                    // this call.
                    MediaScannerConnection.scanFile(activity1, new String[]{pdfFile.getAbsolutePath()}, null, null);
                    pdfResult = pdfPath;
                } catch (Exception e) {
                    pdfResult = null;
                }
                // The PdfDocument is closed whether or not the write succeeded, releasing the
                // pages it holds.
                pdfDocument.close();
                Activity_ExportData.dismissLoadingDialog(activity1);
                activity1.runOnUiThread(new DeferredAction(6, this, pdfResult));
                return;
            }
            case 2: {
                // HTML branch: readings are gathered per device and merged onto one shared time
                // axis, which is thinned to at most 500 points. The result becomes up to four
                // ECharts line charts, one per measurement, each with one line per device.
                Activity_ExportData activity2 = (Activity_ExportData) owner;
                String activeName = (String) fileName;
                ArrayList<DeviceRecord> currentList = (ArrayList<DeviceRecord>) records;
                String savedPath;

                File dir = new File(activity2.filePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // 预加载数据到 Map 中
                HashMap<String, List<Reading>> deviceDataMap = new HashMap<>();
                // Devices whose resampled list is empty are left out entirely. The map is keyed by
                // MAC, so when two records share a MAC only the later one's data remains, and both
                // records then look it up.
                for (DeviceRecord record : currentList) {
                    ArrayList<Reading> data = activity2.getResampledData(record);
                    if (!data.isEmpty()) {
                        deviceDataMap.put(record.mac, data);
                    }
                }

                // If no device has any reading, no file is written: the message is logged and the
                // callback receives null.
                if (deviceDataMap.isEmpty()) {
                    Log.e("exportHtmlChart", activity2.getString(2131886341));
                    savedPath = null;
                } else {
                    String title = activity2.getString(2131886359);
                    String header = activity2.getString(2131886362);
                    String exportBtn = activity2.getString(2131886360);
                    String resetBtn = activity2.getString(2131886363);
                    String legendNote = activity2.getString(2131886364);
                    String labelTime = activity2.getString(2131886700);
                    String moreText = activity2.getString(2131886683);

                    String labelTemperature = activity2.getString(2131886446);
                    String labelHumidity = activity2.getString(2131886444);
                    String labelPressure = activity2.getString(2131886445);
                    String labelAltitude = activity2.getString(2131886443);

                    String unitT = activity2.getString(2131886685);
                    String unitH = activity2.getString(2131886691);
                    String unitP = activity2.getString(2131886687);
                    String unitA = activity2.getString(2131886688);

                    // result not used
                    activity2.getString(2131886361);

                    StringBuilder html = new StringBuilder();

                    html.append("<!DOCTYPE html><html><head><meta charset='UTF-8'>");
                    html.append("<title>").append(title).append("</title>");
                    // ECharts is loaded from a public CDN by this script tag, so the charts render
                    // only when the page is opened with network access.
                    html.append("<script src='https://cdn.jsdelivr.net/npm/echarts@5/dist/echarts.min.js'></script>");
                    html.append("<style>");
                    html.append("body { font-family: Arial, sans-serif; margin: 20px; background-color: #f5f5f5; }");
                    html.append(".chart-container { background: white; border-radius: 8px; padding: 15px; margin-bottom: 30px; box-shadow: 0 2px 4px rgba(0,0,0,0.1); }");
                    html.append(".chart-header { display: flex; justify-content: space-between; align-items: center; margin-bottom: 10px; flex-wrap: wrap; }");
                    html.append(".chart-title { font-size: 18px; font-weight: bold; color: #333; padding-left: 10px; border-left: 4px solid #5470c6; }");
                    html.append(".btn-group { display: flex; gap: 8px; }");
                    html.append(".btn { background: #5470c6; color: white; border: none; padding: 6px 12px; border-radius: 4px; cursor: pointer; font-size: 12px; transition: all 0.2s; }");
                    html.append(".btn:hover { background: #3e5a9e; transform: translateY(-1px); }");
                    html.append(".btn-reset { background: #6c757d; }");
                    html.append(".btn-reset:hover { background: #5a6268; }");
                    html.append(".chart { height: 450px; width: 100%; }");
                    html.append(".legend-note { font-size: 11px; color: #999; text-align: center; margin-top: 8px; }");
                    html.append(".no-data-message { text-align: center; padding: 50px; color: #999; font-size: 14px; }");
                    html.append("</style></head><body>");

                    html.append("<h1 style='text-align:center; color:#333;'>").append(header).append("</h1>");
                    html.append("<p style='text-align:center; color:#666; margin-bottom:30px;'>");
                    html.append(activity2.getString(2131886325)).append(": ");
                    // The subtitle shows the moment of export from new Date() in the device's
                    // default locale, not the range of the data.
                    html.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date()));
                    html.append("</p>");

                    // Collects every distinct timestamp in milliseconds across all devices in
                    // ascending order; the sampled subset becomes the shared category axis of
                    // every chart.
                    TreeSet<Long> allTimestampsSet = new TreeSet<>();
                    // Per device, readings are re-keyed by timestamp so each chart can look up a
                    // device's value at a given axis point. Both maps are keyed by device name and
                    // keep list order. When two devices share a name, the later record's readings
                    // and flags replace the earlier ones, while the timestamps of both stay on the
                    // axis.
                    LinkedHashMap<String, Map<Long, Reading>> deviceDataMapByName = new LinkedHashMap<>();
                    LinkedHashMap<String, boolean[]> deviceFlagsMap = new LinkedHashMap<>();

                    for (DeviceRecord record : currentList) {
                        List<Reading> data = deviceDataMap.get(record.mac);
                        if (data == null || data.isEmpty()) continue;

                        Map<Long, Reading> dataMap = new HashMap<>();
                        for (Reading result : data) {
                            long ts = result.timestamp.getTime();
                            // Readings with the same timestamp within one device collapse to the
                            // last one in the list.
                            dataMap.put(ts, result);
                            allTimestampsSet.add(ts);
                        }
                        deviceDataMapByName.put(record.name, dataMap);

                        boolean[] flags = activity2.getAvailableFlags(record);
                        deviceFlagsMap.put(record.name, flags);
                    }

                    List<Long> allTimestamps = new ArrayList<>(allTimestampsSet);
                    Collections.sort(allTimestamps);

                    // Thinning: when there are n timestamps and n is above 500, step = ceil(n /
                    // 500), and every step-th timestamp is kept, starting at index 0. For n =
                    // 1200, step is 3 and indices 0, 3, ..., 1197 give 400 points, so the two
                    // newest are dropped. When n is 500 or fewer, every point is kept.
                    int step = 1;
                    int maxPoints = 500;
                    if (allTimestamps.size() > maxPoints) {
                        step = (int) Math.ceil((double) allTimestamps.size() / maxPoints);
                    }

                    List<Long> sampledTimestamps = new ArrayList<>();
                    List<String> sampledTimeLabels = new ArrayList<>();
                    // Axis labels show only hour, minute and second, so a range spanning several
                    // days repeats labels; values are still matched by exact millisecond
                    // timestamp.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    for (int i = 0; i < allTimestamps.size(); i += step) {
                        long ts = allTimestamps.get(i);
                        sampledTimestamps.add(ts);
                        sampledTimeLabels.add(timeFormat.format(new Date(ts)));
                    }

                    // The metric index also serves as the index into each device's flags, so these
                    // arrays must stay in flag order: temperature, humidity, pressure, altitude.
                    String[] metricKeys = {"temperature", "humidity", "pressure", "altitude"};
                    String[] metricTitles = {labelTemperature, labelHumidity, labelPressure, labelAltitude};
                    String[] metricUnits = {unitT, unitH, unitP, unitA};
                    String[] colors = {"#5470c6", "#fac858", "#ee6666", "#73c0de", "#fc8452", "#9a60b4", "#ea7ccc"};

                    for (int metricIdx = 0; metricIdx < metricKeys.length; metricIdx++) {
                        String metricKey = metricKeys[metricIdx];
                        String metricTitle = metricTitles[metricIdx];
                        String metricUnit = metricUnits[metricIdx];
                        // chartId names both the chart's div and the window property that the
                        // page's export and reset buttons use to find the chart.
                        String chartId = "chart_" + metricKey;

                        LinkedHashMap<String, List<Float>> seriesData = new LinkedHashMap<>();
                        HashMap<String, Float> minValues = new HashMap<>();
                        HashMap<String, Float> maxValues = new HashMap<>();
                        List<String> validDeviceNames = new ArrayList<>();

                        for (String deviceName : deviceDataMapByName.keySet()) {
                            Map<Long, Reading> dataMap = deviceDataMapByName.get(deviceName);
                            boolean[] flags = deviceFlagsMap.get(deviceName);

                            // A device without this measurement contributes no series to this
                            // chart.
                            if (!flags[metricIdx]) continue;

                            List<Float> values = new ArrayList<>();
                            float min = Float.MAX_VALUE;
                            float max = -Float.MAX_VALUE;
                            boolean hasValidData = false;

                            // Values line up with sampledTimestamps by position. A device gets
                            // null at a point when it has no reading at exactly that millisecond,
                            // or when its reading is -9999 or lower. Example: A at 10:00:00 and
                            // 10:00:10 and B at 10:00:05 give A [a1, null, a2] and B [null, b1,
                            // null].
                            for (long ts : sampledTimestamps) {
                                Reading result = dataMap.get(ts);
                                if (result == null) {
                                    values.add(null);
                                    continue;
                                }

                                float value = 0;
                                switch (metricKey) {
                                    case "temperature": value = result.temperature; break;
                                    case "humidity": value = result.humidity; break;
                                    case "pressure": value = result.airPressure; break;
                                    case "altitude": value = result.altitude; break;
                                }

                                if (value > -9999) {
                                    values.add(value);
                                    if (value < min) min = value;
                                    if (value > max) max = value;
                                    hasValidData = true;
                                } else {
                                    values.add(null);
                                }
                            }

                            // A device whose sampled points are all missing is dropped from this
                            // chart, and a chart with no device left is skipped entirely.
                            if (hasValidData) {
                                seriesData.put(deviceName, values);
                                minValues.put(deviceName, min);
                                maxValues.put(deviceName, max);
                                validDeviceNames.add(deviceName);
                            }
                        }

                        if (seriesData.isEmpty()) continue;

                        // The y range spans the lowest min and highest max over the included
                        // devices, widened on each side by 10% of that span. For example, min 20
                        // and max 30 give padding 1 and an axis from 19 to 31. When all values are
                        // equal, the padding is 0 and both bounds coincide.
                        float minY = Float.MAX_VALUE;
                        float maxY = -Float.MAX_VALUE;
                        for (String name : seriesData.keySet()) {
                            if (minValues.get(name) < minY) minY = minValues.get(name);
                            if (maxValues.get(name) > maxY) maxY = maxValues.get(name);
                        }

                        float padding = (maxY - minY) * 0.1f;
                        float yMin = minY - padding;
                        float yMax = maxY + padding;

                        html.append("<div class='chart-container'>");
                        html.append("<div class='chart-header'>");
                        html.append("<div class='chart-title'>📈 ").append(metricTitle).append(activity2.getString(2131886358)).append(" (").append(metricUnit).append(")</div>");
                        html.append("<div class='btn-group'>");
                        // The buttons call exportChartData and resetZoom, which are defined once
                        // in the final script block, passing this chart's id; the metric title
                        // becomes the start of the CSV file name.
                        html.append("<button class='btn' onclick=\"exportChartData('").append(chartId).append("', '").append(metricTitle).append("')\">").append(exportBtn).append("</button>");
                        html.append("<button class='btn btn-reset' onclick=\"resetZoom('").append(chartId).append("')\">").append(resetBtn).append("</button>");
                        html.append("</div></div>");
                        html.append("<div class='chart' id='").append(chartId).append("'></div>");
                        html.append("<div class='legend-note'>").append(legendNote).append("</div></div>");

                        html.append("<script>");
                        // Each chart's script is wrapped in an immediately invoked function, so
                        // the local chart variable of one chart does not clash with another's.
                        html.append("(function() {");
                        html.append("var chart = echarts.init(document.getElementById('").append(chartId).append("'));");
                        html.append("chart.setOption({");

                        // The tooltip keeps the series that have a value at the hovered point and
                        // lists them from highest to lowest value with two decimals. Device names
                        // are escaped with echarts.format.encodeHTML. When some series had no
                        // value there, a final line shows the moreText resource string.
                        html.append("tooltip: { trigger: 'axis', axisPointer: { type: 'shadow' }, ");
                        html.append("formatter: function(params) { ");
                        html.append("    if (!params || params.length === 0) return ''; ");
                        html.append("    var timeStr = params[0].axisValue; ");
                        html.append("    var result = '<div style=\"font-weight:bold; margin-bottom:8px; border-bottom:1px solid #444; padding-bottom:4px;\">📅 ' + timeStr + '</div>'; ");
                        html.append("    var devices = []; ");
                        html.append("    for (var i = 0; i < params.length; i++) { ");
                        html.append("        var param = params[i]; ");
                        html.append("        if (param.value !== null && param.value !== undefined) { ");
                        html.append("            devices.push({ name: param.seriesName, value: param.value, marker: param.marker }); ");
                        html.append("        } ");
                        html.append("    } ");
                        html.append("    devices.sort(function(a, b) { return b.value - a.value; }); ");
                        html.append("    for (var i = 0; i < devices.length; i++) { ");
                        html.append("        var d = devices[i]; ");
                        html.append("        result += '<div style=\"margin:4px 0; display: flex; justify-content: space-between; align-items: center;\">'; ");
                        html.append("        result += '<span>' + d.marker + ' <span style=\"margin-left:4px;\">' + echarts.format.encodeHTML(d.name) + ':</span></span>'; ");
                        html.append("        result += '<b style=\"margin-left:15px;\">' + d.value.toFixed(2) + '</b>'; ");
                        html.append("        result += '</div>'; ");
                        html.append("    } ");
                        html.append("    if (params.length > devices.length) { ");
                        html.append("        result += '<div style=\"color:#aaa; margin-top:8px; border-top:1px solid #444; padding-top:4px;\">").append(moreText).append("</div>'; ");
                        html.append("    } ");
                        html.append("    return result; ");
                        html.append("}, backgroundColor: 'rgba(30,30,40,0.95)', borderColor: '#555', borderWidth: 1, textStyle: { color: '#fff', fontSize: 12 } }, ");

                        // Legend entries are quoted through escapeJs just like the series names
                        // below and appear in the same order, so ECharts can match them by name.
                        html.append("legend: { data: [");
                        int idx = 0;
                        for (String name : seriesData.keySet()) {
                            if (idx > 0) html.append(",");
                            html.append("'").append(escapeJs(name)).append("'");
                            idx++;
                        }
                        html.append("], left: 'left', top: 0, itemWidth: 25, itemHeight: 12, type: 'scroll' },");

                        html.append("grid: { left: '8%', right: '8%', top: '12%', bottom: '15%', containLabel: true, backgroundColor: '#fefefe' },");
                        html.append("xAxis: { type: 'category', name: '").append(labelTime).append("', nameLocation: 'middle', nameGap: 40, data: [");
                        for (int i = 0; i < sampledTimeLabels.size(); i++) {
                            if (i > 0) html.append(",");
                            // Labels are quoted directly; the HH:mm:ss pattern yields no quote
                            // characters.
                            html.append("'").append(sampledTimeLabels.get(i)).append("'");
                        }
                        html.append("], axisLabel: { rotate: 45, interval: 'auto', fontSize: 10, showMinLabel: true, showMaxLabel: true }, ");
                        html.append("axisLine: { lineStyle: { color: '#999' } }, axisTick: { alignWithLabel: true } },");

                        html.append("yAxis: { type: 'value', name: '").append(metricTitle).append(" (").append(metricUnit).append(")', nameLocation: 'middle', nameGap: 50, ");
                        // Bounds are formatted with Locale.US so the decimal separator is a point;
                        // in a locale that uses a comma, the output would read min: 19,00 and
                        // break the object literal.
                        html.append("min: ").append(String.format(Locale.US, "%.2f", yMin)).append(", max: ").append(String.format(Locale.US, "%.2f", yMax)).append(", ");
                        html.append("splitLine: { lineStyle: { type: 'dashed', color: '#ddd' } }, ");
                        html.append("axisLabel: { fontSize: 10, formatter: function(value) { return value.toFixed(1); } } },");

                        // Three zoom controls are set up: a slider and an inside zoom on the time
                        // axis, plus an inside zoom on the value axis. All start at the full
                        // range, and resetZoom dispatches a dataZoom action back to 0 to 100.
                        html.append("dataZoom: [");
                        html.append("{ type: 'slider', xAxisIndex: 0, start: 0, end: 100, bottom: 10, height: 20, handleSize: '80%' },");
                        html.append("{ type: 'inside', xAxisIndex: 0, start: 0, end: 100 },");
                        html.append("{ type: 'inside', yAxisIndex: 0, start: 0, end: 100 }");
                        html.append("],");

                        html.append("series: [");
                        int seriesIdx = 0;
                        for (Map.Entry<String, List<Float>> entry : seriesData.entrySet()) {
                            if (seriesIdx > 0) html.append(",");
                            html.append("{ ");
                            html.append("name: '").append(escapeJs(entry.getKey())).append("', ");
                            html.append("type: 'line', ");
                            html.append("smooth: false, ");
                            html.append("connectNulls: false, ");
                            // Series colors cycle through the seven-entry palette by series
                            // position, so the eighth device reuses the first color (7 % 7 = 0).
                            // The line and its point markers share that color.
                            html.append("lineStyle: { width: 1.5, color: '").append(colors[seriesIdx % colors.length]).append("', type: 'solid' }, ");
                            html.append("symbol: 'circle', symbolSize: 5, symbolKeepAspect: true, ");
                            html.append("itemStyle: { color: '").append(colors[seriesIdx % colors.length]).append("', borderColor: '#fff', borderWidth: 1.5 }, ");
                            html.append("emphasis: { focus: 'series', lineStyle: { width: 3, shadowBlur: 10, shadowColor: 'rgba(0,0,0,0.3)' } }, ");
                            html.append("blur: { lineStyle: { opacity: 0.3 } }, ");
                            html.append("data: [");
                            List<Float> values = entry.getValue();
                            for (int i = 0; i < values.size(); i++) {
                                if (i > 0) html.append(",");
                                Float val = values.get(i);
                                // Values are written with two decimals in Locale.US, and missing
                                // points as the literal null, which keeps each data array the same
                                // length as the axis labels.
                                if (val != null)
                                    html.append(String.format(Locale.US, "%.2f", val));
                                else
                                    html.append("null");
                            }
                            html.append("] }");
                            seriesIdx++;
                        }
                        html.append("] });");

                        // Storing the chart on window under its id lets exportChartData and
                        // resetZoom reach it from outside this function; the resize listener keeps
                        // the chart sized to its container.
                        html.append("window['").append(chartId).append("'] = chart;");
                        html.append("window.addEventListener('resize', function() { chart.resize(); });");
                        html.append("})();");
                        html.append("</script>");
                    }

                    html.append("<script>");
                    // exportChartData rebuilds a CSV from the chart's current option. The first
                    // row holds a time-column label plus the series names. Then comes one row per
                    // axis label, with each series' value or an empty cell where the value is
                    // missing. The file is downloaded through a temporary object URL and link
                    // element, named from the metric title plus a fixed suffix.
                    html.append("function exportChartData(chartId, metricName) { ");
                    html.append("    var chart = window[chartId]; ");
                    html.append("    if (!chart) { ");
                    html.append("        console.error('Chart not found:', chartId); ");
                    html.append("        return; ");
                    html.append("    } ");
                    html.append("    var option = chart.getOption(); ");
                    html.append("    var xAxisData = option.xAxis[0].data; ");
                    html.append("    var seriesData = option.series; ");
                    html.append("    var csvRows = []; ");
                    html.append("    var headers = ['").append(activity2.getString(2131886348)).append("']; ");
                    html.append("    for (var i = 0; i < seriesData.length; i++) { ");
                    html.append("        headers.push(seriesData[i].name); ");
                    html.append("    } ");
                    html.append("    csvRows.push(headers.join(',')); ");
                    html.append("    for (var i = 0; i < xAxisData.length; i++) { ");
                    html.append("        var row = [xAxisData[i]]; ");
                    html.append("        for (var j = 0; j < seriesData.length; j++) { ");
                    html.append("            var val = seriesData[j].data[i]; ");
                    html.append("            row.push(val !== null && val !== undefined ? val : ''); ");
                    html.append("        } ");
                    html.append("        csvRows.push(row.join(',')); ");
                    html.append("    } ");
                    html.append("    var blob = new Blob([csvRows.join('\\n')], { type: 'text/csv;charset=utf-8;' }); ");
                    html.append("    var link = document.createElement('a'); ");
                    html.append("    var url = URL.createObjectURL(blob); ");
                    html.append("    link.href = url; ");
                    html.append("    link.download = metricName + '_数据导出.csv'; ");
                    html.append("    document.body.appendChild(link); ");
                    html.append("    link.click(); ");
                    html.append("    document.body.removeChild(link); ");
                    html.append("    URL.revokeObjectURL(url); ");
                    html.append("} ");
                    // resetZoom does nothing when no chart is registered under the given id.
                    html.append("function resetZoom(chartId) { ");
                    html.append("    var chart = window[chartId]; ");
                    html.append("    if (chart) { ");
                    html.append("        chart.dispatchAction({ type: 'dataZoom', start: 0, end: 100 }); ");
                    html.append("    } ");
                    html.append("} ");
                    html.append("</script>");

                    html.append("</body></html>");

                    // FileWriter replaces any existing file and uses the platform default charset,
                    // which on Android is UTF-8, matching the page's meta charset.
                    String htmlPath = activity2.filePath + "/" + activeName + ".html";
                    try (FileWriter writer = new FileWriter(htmlPath)) {
                        writer.write(html.toString());
                        savedPath = htmlPath;
                    } catch (IOException e) {
                        // On failure the stack trace is printed and savedPath becomes null, the
                        // same result contract as the other branches.
                        e.printStackTrace();
                        savedPath = null;
                    }
                }

                // Dismissal and the code-7 callback run on both paths, including the no-data case
                // in which savedPath was set to null above.
                Activity_ExportData.dismissLoadingDialog(activity2);
                activity2.runOnUiThread(new DeferredAction(7, this, savedPath));
                return;
            }
        }
    }
}
