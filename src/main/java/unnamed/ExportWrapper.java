/*
 * Builds a table from a sensor's resampled readings and writes it as xls, a minimal xlsx zip, PDF,
 * tab-separated text or HTML. run is the export screen's path: started on its own thread, it makes
 * one table per selected record, writes them into one workbook in the screen's folder, closes the
 * loading dialog and hands the path back on the UI thread. write is the per-sensor path. Every
 * writer treats a Float of -9999 or below as a missing value.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.activity.Activity_ExportData;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * The Excel export of the export screen: one sheet per selected sensor, as xls or xlsx, then
 * DeferredAction kind 8 offers the file. holder is the ExportChoiceListener (kind 1) that started
 * it. The same table and writers make the bulk export's one file per sensor.
 */
public final class ExportWrapper implements Runnable {
    /**
     * Namespace URIs written into the xlsx parts; XML readers match them character for character.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    private static final String MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
    private static final String RELS = "http://schemas.openxmlformats.org/package/2006/relationships";
    private static final String DOC_RELS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    /**
     * Always the ExportChoiceListener from the constructor; run reads its activity, base file name
     * and list of selected records.
     */
    public final Object holder;
    public final boolean xlsx;

    public ExportWrapper(ExportChoiceListener holder, boolean xlsx) {
        this.holder = holder;
        this.xlsx = xlsx;
    }

    @Override
    public final void run() {
        ExportChoiceListener listener = (ExportChoiceListener) holder;
        Activity_ExportData activity = listener.activity;
        // Keyed by name as in the HTML export: sensors sharing a name share a sheet.
        LinkedHashMap<String, ArrayList<Object[]>> sheets = new LinkedHashMap<>();
        // The target list must hold DeviceRecords; another element fails the cast and ends the
        // thread before anything is written.
        for (Object device : (ArrayList) listener.target) {
            DeviceRecord record = (DeviceRecord) device;
            // A repeated name keeps its first position in the map but takes the later sensor's
            // table.
            sheets.put(record.name, table(activity, activity.getResampledData(record)));
        }
        String path = activity.filePath + "/" + listener.name + (xlsx ? ".xlsx" : ".xls");
        String savedPath = null;
        try {
            // Creates the folder if missing; its result is not checked, so a failure surfaces as
            // an exception from the writer.
            new File(activity.filePath).mkdirs();
            if (xlsx) {
                writeXlsx(new File(path), sheets);
            } else {
                writeXls(new File(path), sheets);
            }
            savedPath = path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the write attempt whether or not it succeeded.
        Activity_ExportData.dismissLoadingDialog(activity);
        // Kind 8 offers the file; a failed write only closes the loading dialog.
        if (savedPath != null) {
            activity.runOnUiThread(new DeferredAction(8, this, savedPath));
        }
    }

    /**
     * A header row, then one row per reading: time, °C, °F, %RH, mbar, m. Values are Floats, and
     * -9999 or below marks a value the sensor does not carry.
     */
    public static ArrayList<Object[]> table(Context context, ArrayList<Reading> readings) {
        ArrayList<Object[]> rows = new ArrayList<>();
        String temperature = context.getString(R.string.col_temperature);
        rows.add(new Object[]{context.getString(R.string.col_time), temperature + "(°C)", temperature + "(°F)",
                context.getString(R.string.col_humidity) + "(%RH)", context.getString(R.string.col_pressure) + "(mbar)",
                context.getString(R.string.col_altitude) + "(m)"});
        // A new formatter per call, since SimpleDateFormat holds mutable state that must not be
        // shared between threads; the English locale keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        for (Reading reading : readings) {
            // Only a real temperature is converted; a missing one keeps the exact -9999 marker.
            float fahrenheit = reading.temperature > -9999 ? BeaconUtils.celsiusToFahrenheit(reading.temperature) : -9999;
            // The floats are boxed to Float here, and the writers tell numbers from text by that
            // type.
            rows.add(new Object[]{format.format(reading.timestamp), reading.temperature, fahrenheit, reading.humidity,
                    reading.airPressure, reading.altitude});
        }
        return rows;
    }

    /** One sensor's table in the bulk export's format: "Excel" (xlsx), "PDF", "TEXT", else HTML. */
    public static void write(File file, String format, DeviceRecord device, ArrayList<Object[]> rows) throws IOException {
        String title = device.name + " - " + device.mac;
        // format must be non-null, as equals is called on it; Excel here always means xlsx, with
        // one sheet named after the sensor.
        if (format.equals("Excel")) {
            LinkedHashMap<String, ArrayList<Object[]>> sheets = new LinkedHashMap<>();
            sheets.put(device.name, rows);
            writeXlsx(file, sheets);
        } else if (format.equals("PDF")) {
            // 800 x 1200 pages as on the export screen, the title then a row every 20 points.
            PdfDocument pdf = new PdfDocument();
            Paint paint = new Paint();
            paint.setTextSize(12.0f);
            // The first page leaves room for the title at y 60, so its rows start at 100.
            PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(800, 1200, 1).create());
            page.getCanvas().drawText(title, 40, 60, paint);
            int y = 100;
            for (Object[] row : rows) {
                // Rows sit at y 100 to 1140 in steps of 20, so the first page takes 53 rows; later
                // pages start at 60 and take 55.
                if (y > 1140) {
                    pdf.finishPage(page);
                    // getPages lists the finished pages, so after page 1 is finished the new one
                    // is numbered 2.
                    page = pdf.startPage(new PdfDocument.PageInfo.Builder(800, 1200, pdf.getPages().size() + 1).create());
                    y = 60;
                }
                for (int c = 0; c < row.length; c++) {
                    // Columns are 125 points apart from x 40, so the sixth starts at 665 on the
                    // 800-point page; text is not clipped to its column.
                    page.getCanvas().drawText(cell(row[c]), 40 + c * 125, y, paint);
                }
                y += 20;
            }
            pdf.finishPage(page);
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdf.writeTo(out);
            }
            pdf.close();
        } else {
            // equals is case-sensitive, so any format other than exactly Excel, PDF or TEXT,
            // including text, falls through to HTML.
            boolean html = !format.equals("TEXT");
            StringBuilder text = new StringBuilder();
            if (html) {
                text.append("<!DOCTYPE html><html><head><meta charset='UTF-8'><title>").append(escape(title))
                        .append("</title></head><body><h3>").append(escape(title)).append("</h3><table border='1'>\n");
            } else {
                text.append(title).append("\n\n");
            }
            for (Object[] row : rows) {
                for (int c = 0; c < row.length; c++) {
                    if (html) {
                        text.append(c == 0 ? "<tr><td>" : "<td>").append(escape(cell(row[c]))).append("</td>");
                    } else {
                        text.append(c == 0 ? "" : "\t").append(cell(row[c]));
                    }
                }
                text.append(html ? "</tr>\n" : "\n");
            }
            if (html) {
                text.append("</table></body></html>");
            }
            // UTF-8 matches the charset the HTML head declares and keeps the headers' degree
            // signs.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                writer.write(text.toString());
            }
        }
    }

    /** Excel 97-2003, through JExcelAPI. A missing value leaves its cell empty. */
    public static void writeXls(File file, LinkedHashMap<String, ArrayList<Object[]>> sheets) throws Exception {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        int index = 0;
        for (Map.Entry<String, ArrayList<Object[]>> sheet : sheets.entrySet()) {
            // Sheets are added at increasing indexes, so they follow the map's insertion order.
            WritableSheet writable = workbook.createSheet(sheet.getKey(), index++);
            ArrayList<Object[]> rows = sheet.getValue();
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < rows.get(r).length; c++) {
                    Object value = rows.get(r)[c];
                    // Anything not a Float, header and time strings included, becomes a text
                    // label; String.valueOf turns null into the text null.
                    if (!(value instanceof Float)) {
                        writable.addCell(new Label(c, r, String.valueOf(value)));
                    } else if ((Float) value > -9999) {
                        writable.addCell(new jxl.write.Number(c, r, (Float) value));
                    }
                }
            }
        }
        // Both calls are needed: write puts the sheets into the file and close finishes it.
        workbook.write();
        workbook.close();
    }

    /** The smallest Office Open XML workbook: inline strings, numbers, one part per sheet. */
    public static void writeXlsx(File file, LinkedHashMap<String, ArrayList<Object[]>> sheets) throws IOException {
        // The three shared parts grow by one entry per sheet in the loop and go into the zip only
        // after it.
        StringBuilder types = new StringBuilder(XML).append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">")
                .append("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>")
                .append("<Default Extension=\"xml\" ContentType=\"application/xml\"/>")
                .append("<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>");
        StringBuilder book = new StringBuilder(XML).append("<workbook xmlns=\"").append(MAIN).append("\" xmlns:r=\"").append(DOC_RELS).append("\"><sheets>");
        StringBuilder rels = new StringBuilder(XML).append("<Relationships xmlns=\"").append(RELS).append("\">");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Sheet n gets part sheetN.xml, sheetId n and relationship rIdN, which links
            // workbook.xml to the part; two sheets give sheet1/rId1 and sheet2/rId2.
            int n = 0;
            for (Map.Entry<String, ArrayList<Object[]>> sheet : sheets.entrySet()) {
                n++;
                types.append("<Override PartName=\"/xl/worksheets/sheet").append(n)
                        .append(".xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>");
                book.append("<sheet name=\"").append(escape(sheet.getKey())).append("\" sheetId=\"").append(n).append("\" r:id=\"rId").append(n).append("\"/>");
                rels.append("<Relationship Id=\"rId").append(n).append("\" Type=\"").append(DOC_RELS).append("/worksheet\" Target=\"worksheets/sheet").append(n).append(".xml\"/>");
                StringBuilder data = new StringBuilder(XML).append("<worksheet xmlns=\"").append(MAIN).append("\"><sheetData>");
                for (Object[] row : sheet.getValue()) {
                    data.append("<row>");
                    for (Object value : row) {
                        if (!(value instanceof Float)) {
                            // Inline strings need no shared-strings part.
                            data.append("<c t=\"inlineStr\"><is><t>").append(escape(String.valueOf(value))).append("</t></is></c>");
                        } else if ((Float) value > -9999) {
                            // Float.toString ignores the locale, so 21.5f becomes <v>21.5</v> with
                            // a dot on every device.
                            data.append("<c><v>").append(value).append("</v></c>");
                        } else {
                            // Cells carry no r reference, so position alone decides the column;
                            // this empty cell keeps later values in their columns.
                            data.append("<c/>");
                        }
                    }
                    data.append("</row>");
                }
                put(zip, "xl/worksheets/sheet" + n + ".xml", data.append("</sheetData></worksheet>"));
            }
            put(zip, "[Content_Types].xml", types.append("</Types>"));
            put(zip, "_rels/.rels", new StringBuilder(XML).append("<Relationships xmlns=\"").append(RELS).append("\"><Relationship Id=\"rId1\" Type=\"")
                    .append(DOC_RELS).append("/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>"));
            put(zip, "xl/workbook.xml", book.append("</sheets></workbook>"));
            put(zip, "xl/_rels/workbook.xml.rels", rels.append("</Relationships>"));
        }
    }

    private static void put(ZipOutputStream zip, String name, StringBuilder content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String cell(Object value) {
        // Floats go through the export screen's formatter, which also decides how a missing value
        // reads in PDF, text and HTML.
        return value instanceof Float ? Activity_ExportData.formatValue((Float) value) : String.valueOf(value);
    }

    private static String escape(String text) {
        // & is replaced first so the entities added after it are not escaped again; a<b&c becomes
        // a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
