/*
 * Draws a chart legend onto a canvas. drawLegend sets the text paint from the legend and finds a
 * start x from orientation, direction and offsets. It then lays entries out in one of two ways,
 * picked by the index of horizontalAlignment: index 0 places them in rows using widths and wrap
 * flags precomputed on the legend, index 1 stacks them in a column, and any other index draws
 * nothing. Each symbol is drawn by drawSymbol through the shared symbolPaint and linePath, and
 * each label through textPaint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public final class LegendRenderer extends Renderer {
    public ArrayList entries;
    public Paint textPaint;
    public Paint symbolPaint;
    public Legend legend;
    public Paint.FontMetrics fontMetrics;
    public Path linePath;

    /**
     * Draws one symbol with its left edge at x and its vertical centre at y. The entry's form size
     * and line width are in dp, and NaN in either falls back to the legend default.
     */
    public final void drawSymbol(Canvas canvas, float x, float y, SeriesInfo entry, Legend legend) {
        Path path = this.linePath;
        Paint paint = this.symbolPaint;
        int color = entry.formColor;
        float entryLineWidth = entry.formLineWidth;
        float entryFormSize = entry.formSize;

        // Entries with one of these two color values, or with fully transparent 0, draw nothing
        // and leave the canvas unsaved.
        if (color == 0x112234 || color == 0x112233 || color == 0x00000000) {
            return;
        }

        // Restoring by count returns the canvas to its state before this call. Paint style and
        // stroke width set below stay on symbolPaint.
        int saved = canvas.save();

        int form = entry.form;
        // Form 3 means use legend.defaultForm. The index derived from the result chooses the
        // shape, and indexes outside 2 to 5 draw nothing.
        if (form == 3) {
            form = legend.defaultForm;
        }

        paint.setColor(color);
        boolean formSizeUnset = Float.isNaN(entryFormSize);
        float formSizePx = Utils.dpToPx(formSizeUnset ? legend.formSize : entryFormSize);
        // E.g. formSizePx 16 gives halfSize 8: a circle of radius 8 centred at x + 8, or a square
        // spanning y − 8 to y + 8.
        float halfSize = formSizePx / 2.0f;
        int index = Ordinals.indexOf(form);

        switch (index) {
            case 2: // CIRCLE
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x + halfSize, y, halfSize, paint);
                break;
            case 3: // SQUARE
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, y - halfSize, x + formSizePx, y + halfSize, paint);
                break;
            case 4: // CIRCLE
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x + halfSize, y, halfSize, paint);
                break;
            case 5: // LINE
                boolean lineWidthUnset = Float.isNaN(entryLineWidth);
                float customLineWidth = Utils.dpToPx(lineWidthUnset ? legend.formLineWidth : entryLineWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(customLineWidth);
                // Cleared because symbolPaint is shared and may still carry an earlier path
                // effect.
                paint.setPathEffect(null);

                path.reset();
                path.moveTo(x, y);
                path.lineTo(x + formSizePx, y);
                canvas.drawPath(path, paint);
                break;
            default:
                break;
        }

        canvas.restoreToCount(saved);
    }

    public final void drawLegend(Canvas canvas) {
        Paint.FontMetrics fm = this.fontMetrics;
        Paint paint = this.textPaint;
        ViewPortHandler viewPortHandler = (ViewPortHandler) this.viewPortHandler;
        Legend legend = this.legend;

        if (!legend.enabled) {
            return;
        }

        paint.setTextSize(legend.textSize);
        paint.setColor(legend.textColor);

        DisplayMetrics displayMetrics = Utils.displayMetrics;
        paint.getFontMetrics(fm);

        // ascent is negative, so this is the full text height. E.g. ascent −30 and descent 8 give
        // 38, which is also the baseline offset used for labels.
        float baseLinesDiff = fm.descent - fm.ascent;
        paint.getFontMetrics(fm);
        float ascent = fm.ascent;
        float top = fm.top;
        // E.g. top −32, ascent −30 and bottom 9 give 11. With zero stack space this is the whole
        // lineHeight, and a new line advances ypos by baseLinesDiff + lineHeight.
        float lineSpacing = ascent - top + fm.bottom;
        // stackSpace
        float stackSpace = Utils.dpToPx(0.0f);
        float lineHeight = stackSpace + lineSpacing;

        float textHeight = Utils.measureTextHeight(paint, "ABC");
        // Symbols are centred at ypos + yOffset, which is half the height of "ABC" above the label
        // baseline.
        float yOffset = baseLinesDiff - (textHeight / 2.0f);

        // Coordinate calculation
        SeriesInfo[] computedEntries = legend.entries;
        float xEntrySpace = Utils.dpToPx(legend.xEntrySpace);
        float yEntrySpace = Utils.dpToPx(legend.yEntrySpace);

        int horizontalAlignment = legend.horizontalAlignment;
        int orientation = legend.orientation;
        int verticalAlignment = legend.verticalAlignment;
        int direction = legend.direction;
        float defaultFormSize = Utils.dpToPx(legend.formSize);
        float formSpace = Utils.dpToPx(legend.formSpace);
        float legendYOffset = legend.yOffset;
        float xOffset = legend.xOffset;

        float xpos;
        int orientationIndex = Ordinals.indexOf(orientation);
        // Orientation index 0 starts from the left, 1 from the centre and 2 from the right; other
        // indexes start at 0. horizontalAlignment 2 measures against the whole chart width, other
        // values against the content rectangle.
        if (orientationIndex != 0) {
            if (orientationIndex != 1) {
                if (orientationIndex != 2) {
                    xpos = 0.0f;
                } else {
                    xpos = (horizontalAlignment == 2 ? viewPortHandler.chartWidth : viewPortHandler.contentRect.right) - xOffset;
                    // Direction 1 draws rightward, so the start moves one legend width left of the
                    // right edge.
                    if (direction == 1) xpos -= legend.legendWidth;
                }
            } else {
                float center;
                if (horizontalAlignment == 2) {
                    center = viewPortHandler.chartWidth / 2.0f;
                } else {
                    RectF contentRect = viewPortHandler.contentRect;
                    center = contentRect.width() / 2.0f + contentRect.left;
                }
                xpos = center + (direction == 1 ? xOffset : -xOffset);
                if (horizontalAlignment == 2) {
                    float legendWidth = legend.legendWidth;
                    // E.g. chartWidth 400, xOffset 5, legendWidth 100 and direction 1: the centre
                    // is 200, xpos becomes 205, then 205 − 50 + 5 = 160.
                    xpos = (float) (xpos + (direction == 1 ? -legendWidth / 2.0d + xOffset : legendWidth / 2.0d - xOffset));
                }
            }
        } else {
            if (horizontalAlignment != 2) xOffset += viewPortHandler.contentRect.left;
            // Direction 2 draws leftward, so drawing starts at the legend's right end.
            xpos = (direction == 2) ? legend.legendWidth + xOffset : xOffset;
        }

        int alignIndex = Ordinals.indexOf(horizontalAlignment);
        if (alignIndex != 0) {
            if (alignIndex == 1) {
                int vAlignIndex = Ordinals.indexOf(verticalAlignment);
                // Vertical index 0 is top, 1 is centre and 2 is bottom; other indexes give 0.
                // Orientation 2 uses the whole chart height and other values use the content
                // rectangle, but the centre case always uses chart height.
                float ypos = vAlignIndex != 0
                        ? (vAlignIndex != 1
                                ? (vAlignIndex != 2 ? 0.0f : (orientation == 2 ? viewPortHandler.chartHeight : viewPortHandler.contentRect.bottom) - (legend.legendHeight + legendYOffset))
                                : viewPortHandler.chartHeight / 2.0f - legend.legendHeight / 2.0f + legendYOffset)
                        : (orientation == 2 ? 0.0f : viewPortHandler.contentRect.top) + legendYOffset;

                // formDone becomes 1 at the first entry without a label and stays 1 for the rest
                // of the loop. xposBuffer sums the widths of unlabelled symbols so they sit side
                // by side.
                int formDone = 0;
                float xposBuffer = 0.0f;

                for (int i = 0; i < computedEntries.length; i++) {
                    SeriesInfo e = computedEntries[i];
                    int formType = e.form;
                    String labelText = e.label;

                    boolean drawingForm = formType != 1;
                    float formSizeDp = e.formSize;
                    float formWidth = Float.isNaN(formSizeDp) ? defaultFormSize : Utils.dpToPx(formSizeDp);

                    float drawX;
                    if (drawingForm) {
                        drawX = (direction == 1) ? xpos + xposBuffer : xpos - (formWidth - xposBuffer);
                        drawSymbol(canvas, drawX, ypos + yOffset, e, this.legend);
                        if (direction == 1) drawX += formWidth;
                    } else {
                        drawX = xpos;
                    }

                    if (labelText != null) {
                        // The gap after a symbol is added only before any unlabelled entry has
                        // appeared. After that, each label restarts at xpos one line lower,
                        // because ypos advances before drawing.
                        if (drawingForm && formDone == 0) {
                            drawX += direction == 1 ? xEntrySpace : -xEntrySpace;
                        } else if (formDone != 0) {
                            drawX = xpos;
                        }

                        if (direction == 2) {
                            // Direction 2 right-aligns the label at drawX by its measured width,
                            // truncated to whole pixels.
                            drawX -= (float) ((int) paint.measureText(labelText));
                        }

                        if (formDone == 0) {
                            canvas.drawText(labelText, drawX, ypos + baseLinesDiff, paint);
                        } else {
                            ypos = baseLinesDiff + lineHeight + ypos;
                            canvas.drawText(labelText, drawX, ypos + baseLinesDiff, paint);
                        }

                        ypos = baseLinesDiff + lineHeight + ypos;
                        xposBuffer = 0.0f;
                    } else {
                        xposBuffer = formWidth + formSpace + xposBuffer;
                        formDone = 1;
                    }
                }
            }
        } else {
            // labelWidths is read at each labelled entry's index with no bounds check, so it needs
            // an element there. wrapFlags and rowWidths are bounds-checked.
            ArrayList rowWidths = legend.rowWidths;
            ArrayList labelWidths = legend.labelWidths;
            ArrayList wrapFlagList = legend.wrapFlags;

            int vAlignIndex = Ordinals.indexOf(verticalAlignment);
            // Vertical index 0 puts the legend yOffset below the chart top, 1 centres it, and 2
            // lifts it yOffset above the bottom; other indexes give 0.
            float ypos = (vAlignIndex != 0) ? (vAlignIndex != 1 ? ((vAlignIndex != 2) ? 0.0f : viewPortHandler.chartHeight - legendYOffset - legend.legendHeight) : ((viewPortHandler.chartHeight - legend.legendHeight) / 2.0f) + legendYOffset) : legendYOffset;

            float xposBuffer = xpos;
            int rowIndex = 0;

            for (int idx = 0; idx < computedEntries.length; idx++) {
                SeriesInfo e = computedEntries[idx];
                int formType = e.form;
                String labelText = e.label;

                boolean drawingForm = formType != 1;
                float formSizeDp = e.formSize;
                float formWidth = Float.isNaN(formSizeDp) ? defaultFormSize : Utils.dpToPx(formSizeDp);

                // A true wrap flag starts a new line: ypos moves down by baseLinesDiff +
                // lineHeight and x returns to xpos.
                if (idx < wrapFlagList.size() && ((Boolean) wrapFlagList.get(idx)).booleanValue()) {
                    ypos = baseLinesDiff + lineHeight + ypos;
                    xposBuffer = xpos;
                }

                // At a row start with orientation 2, the next rowWidths element shifts the row by
                // half its width against the drawing direction, which centres it.
                if (xposBuffer == xpos && orientation == 2 && rowIndex < rowWidths.size()) {
                    xposBuffer += (direction == 2 ? ((LabelSize) rowWidths.get(rowIndex)).width : -((LabelSize) rowWidths.get(rowIndex)).width) / 2.0f;
                    rowIndex++;
                }

                boolean isStacked = labelText == null;
                // Direction 2 steps left before drawing and direction 1 steps right after, so for
                // both directions x ends on the symbol's far side.
                if (drawingForm) {
                    if (direction == 2) xposBuffer -= formWidth;
                    drawSymbol(canvas, xposBuffer, ypos + yOffset, e, this.legend);
                    if (direction == 1) xposBuffer += formWidth;
                }

                float spacing;
                if (!isStacked) {
                    if (drawingForm) {
                        xposBuffer += direction == 2 ? -xEntrySpace : xEntrySpace;
                    }
                    if (direction == 2) {
                        xposBuffer -= ((LabelSize) labelWidths.get(idx)).width;
                    }
                    canvas.drawText(labelText, xposBuffer, ypos + baseLinesDiff, paint);
                    if (direction == 1) {
                        xposBuffer += ((LabelSize) labelWidths.get(idx)).width;
                    }
                    // E.g. direction 1 starting at x 10: a 16 px symbol, xEntrySpace 12, label
                    // width 40 and yEntrySpace 20 put the label at 38 and the next entry at 98.
                    spacing = direction == 2 ? -yEntrySpace : yEntrySpace;
                } else {
                    spacing = direction == 2 ? -formSpace : formSpace;
                }
                xposBuffer += spacing;
            }
        }
    }

    /**
     * Only the viewport handler is set here. The paints, legend, fontMetrics and linePath must be
     * assigned before drawing, because both draw methods use them without null checks.
     */
    public LegendRenderer(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
    }
}
