/*
 * Stands in for PdfDocument. startPage hands each page a Canvas that records each drawText as a
 * PDF text operator, and keeps the page's info and text in two lists at the same index. writeTo
 * builds, in order, a catalog, a page tree and a Helvetica font, then a page object and a content
 * stream for each page. It ends with a cross-reference table of byte offsets and a trailer. Drawn
 * lines are dropped, and finishPage and close do nothing.
 */
package cn.dalbenor.tsensor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The platform's PDF writer, which Robolectric lacks (its PdfDocument has no native part): pages
 * keep the text drawn on them, and writeTo writes them as a plain PDF with one text line per call.
 */
@Implements(PdfDocument.class)
public class PdfHost {
    /**
     * Index i in both lists belongs to page i; writeTo reads them together.
     */
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<StringBuilder> contents = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        StringBuilder content = new StringBuilder();
        // Only drawText and drawLine are overridden; other drawing calls fall back to Canvas.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // PDF measures y from the bottom and Android from the top, so y becomes pageHeight
                // − y; for example, height 842 and y 100 give 742. Backslashes are escaped before
                // parentheses so the added backslashes aren't doubled. Size and position are
                // rounded to whole points.
                content.append(String.format(java.util.Locale.US, "BT /F1 %.0f Tf %.0f %.0f Td (%s) Tj ET\n", paint.getTextSize(),
                        x, info.getPageHeight() - y, text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")));
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            }
        };
        infos.add(info);
        contents.add(content);
        // Page has no public constructor, so it is built by reflection around the recording canvas
        // and the page info.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // Returns the live list, one entry for each startPage call.
        return infos;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < infos.size(); i++) {
            // Objects 1 to 3 are fixed, so page i is object 4 + 2i and its content is 5 + 2i: page
            // 0 takes 4 and 5, page 1 takes 6 and 7.
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        String[] fixed = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[" + kids + "]/Count " + infos.size() + ">>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        for (int i = 0; i < fixed.length; i++) {
            // Offsets are counted in characters; they equal byte offsets because ISO-8859-1 writes
            // each character as one byte.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj ").append(fixed[i]).append(" endobj\n");
        }
        for (int i = 0; i < infos.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(4 + 2 * i).append(" 0 obj <</Type/Page/Parent 2 0 R/MediaBox[0 0 ").append(infos.get(i).getPageWidth()).append(' ')
                    .append(infos.get(i).getPageHeight()).append("]/Resources<</Font<</F1 3 0 R>>>>/Contents ").append(5 + 2 * i).append(" 0 R>> endobj\n");
            offsets.add(pdf.length());
            // Length must be in bytes, so it is measured in the same encoding the file is written
            // in.
            byte[] stream = contents.get(i).toString().getBytes(StandardCharsets.ISO_8859_1);
            pdf.append(5 + 2 * i).append(" 0 obj <</Length ").append(stream.length).append(">> stream\n").append(contents.get(i)).append("endstream endobj\n");
        }
        int xref = pdf.length();
        // The count is one more than the objects because entry 0 is the free-list head written
        // next.
        pdf.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is a 10-digit zero-padded offset, generation 0 and "n" for in use, in
            // object order 1, 2, 3, 4 and so on.
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        // startxref carries the offset of the "xref" keyword so a reader can find the table from
        // the end of the file.
        pdf.append("trailer <</Size ").append(offsets.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    @Implementation
    protected void close() {
    }
}
