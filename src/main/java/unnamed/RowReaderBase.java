package unnamed;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Common base for readers that decode a barcode one image row at a time. Provides:
 *  - {@link #decode}: scans rows outwards from the middle of the image and, under TRY_HARDER, retries once on
 *    the rotated image via {@link BinarizerCallback#rotated()};
 *  - {@link #reset()} no-op; stateless;
 *  - {@link #computeDeviation}/{@link #fillRunLengths(int,BitArray,int[])} run length helpers;
 *  - decodeRow is abstract and reads only the given row.
 */
public abstract class RowReaderBase implements Reader {

    // Returns the summed deviation of the observed run lengths from the pattern, as a fraction of the
    // total observed width, or infinity when a single run deviates by more than the allowed amount.
    public static float computeDeviation(int[] runWidths, int[] patternWidths, float maxIndividualVariance) {
        // runWidths holds observed widths in pixels and patternWidths the pattern's widths in
        // modules. patternWidths must be at least as long as runWidths.
        int len = runWidths.length;
        int totalRunWidth = 0, totalModules = 0;
        for (int i = 0; i < len; i++) {
            int runWidth = runWidths[i];
            int patternModules = patternWidths[i];
            totalRunWidth += runWidth;
            totalModules += patternModules;
        }
        // If there are fewer pixels than pattern modules, each module would be under one pixel
        // wide, so no match is possible.
        if (totalRunWidth < totalModules) {
            return Float.POSITIVE_INFINITY;
        }

        // moduleWidth is pixels per module. For runWidths {2,4,2} and patternWidths {1,2,1}:
        // moduleWidth = 8 / 4 = 2, the expected widths are 2, 4, 2, and the deviation is 0.
        float moduleWidth = (float) totalRunWidth / totalModules, variance = 0;
        // The per-run limit is given in modules and scaled to pixels here. With 0.5 and moduleWidth 2,
        // any run off by more than 1 pixel rejects the match.
        float maxSingleVariance = maxIndividualVariance * moduleWidth;
        for (int i = 0; i < len; i++) {
            int runWidth = runWidths[i];
            float expectedWidth = patternWidths[i] * moduleWidth; // expected width of this run
            float runVariance = Math.abs(runWidth - expectedWidth);
            if (runVariance > maxSingleVariance) {
                return Float.POSITIVE_INFINITY;
            }
            variance += runVariance;
        }
        // Dividing by the total width makes scores comparable between large and small renderings.
        return variance / totalRunWidth;
    }

    // Records the lengths of the alternating runs starting at i into counters.
    public static void fillRunLengths(int i, BitArray row, int[] counters) throws NotFoundException {
        int numCounters = counters.length;
        int counterPosition = 0;
        Arrays.fill(counters, 0, numCounters, 0);
        int rowEnd = row.size;
        if (i >= rowEnd) {
            throw NotFoundException.getNotFoundInstance();
        }
        // counters[0] counts pixels of the colour at i. whiteExpected is the colour that ends the
        // current run.
        boolean whiteExpected = !row.get(i);
        while (i < rowEnd) {
            if (row.get(i) != whiteExpected) {
                counters[counterPosition]++;
            } else {
                // On success, i stops on the first pixel past the last recorded run.
                if (++counterPosition == numCounters) {
                    break;
                }
                counters[counterPosition] = 1;
                whiteExpected = !whiteExpected;
            }
            i++;
        }

        // Either every counter was filled, or the last one ran up to the end of the row
        if (counterPosition != numCounters && (counterPosition != numCounters - 1 || i != rowEnd)) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    // Walks back from i past as many colour changes as there are counters, then records the runs forwards.
    public static void fillRunLengthsReverse(int i, BitArray row, int[] counters) throws NotFoundException {
        int transitionsLeft = counters.length;
        // Each pixel that differs from the current run's colour is one boundary; passing it flips
        // the expected colour.
        boolean whiteExpected = row.get(i);

        while (i > 0 && transitionsLeft >= 0) {
            i--;
            if (row.get(i) != whiteExpected) {
                transitionsLeft--;
                whiteExpected = !whiteExpected;
            }
        }

        // Reaching the row start before counters.length + 1 boundaries have been passed means
        // there is not enough row to the left.
        if (transitionsLeft >= 0) {
            throw NotFoundException.getNotFoundInstance();
        }

        // i sits on the last pixel of the run just beyond the wanted ones. Stepping forward gives
        // the counters.length runs that end just before the run containing the original i.
        i++;
        fillRunLengths(i, row, counters);
    }

    @Override
    public DataPacket decode(BinaryBitmap image, Map hints) throws FormatException, NotFoundException {
        try {
            return decodeInternal(image, hints);
        } catch (NotFoundException nfe) {
            boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
            // Both casts require the binarizer to be a CallbackWrapper holding a
            // BinarizerCallback; anything else throws ClassCastException.
            if (tryHarder && ((BinarizerCallback) ((CallbackWrapper) image.binarizer).callback).canRotate()) {
                // retry on the rotated image
                BinarizerCallback rotatedCallback =
                        ((BinarizerCallback) ((CallbackWrapper) image.binarizer).callback).rotated();
                BinaryBitmap rotatedImage = new BinaryBitmap(6, new CallbackWrapper(rotatedCallback));
                // This calls decodeInternal directly, so rotation is tried only once. A failure
                // here propagates its own NotFoundException.
                DataPacket result = decodeInternal(rotatedImage, hints);
                Map metadata = result.extras;
                // 270 is added to any orientation already reported. For example, 180 becomes (180
                // + 270) % 360 = 90.
                int orientation = metadata != null && metadata.containsKey(ResultMetadataType.ORIENTATION) ?
                        (((Integer) metadata.get(ResultMetadataType.ORIENTATION) + 270) % 360) : 270;
                result.putExtra(ResultMetadataType.ORIENTATION, orientation);
                // Map the result points back into the unrotated image
                ResultPoint[] prevPoints = result.attributes;
                if (prevPoints != null) {
                    int rotatedHeight = rotatedCallback.height;
                    for (int i = 0; i < prevPoints.length; i++) {
                        ResultPoint point = prevPoints[i];
                        // A point (x, y) in the rotated image maps to (rotatedHeight - y - 1, x).
                        // With rotatedHeight 100, (10, 20) becomes (79, 10).
                        prevPoints[i] = new ResultPoint(rotatedHeight - point.y - 1.0F, point.x);
                    }
                }
                return result;
            } else {
                throw nfe;
            }
        }
    }

    public final DataPacket decodeInternal(BinaryBitmap image, Map hints) throws NotFoundException {
        BinarizerCallback callbackHolder = (BinarizerCallback) ((CallbackWrapper) image.binarizer).callback;
        int imageWidth = callbackHolder.width;
        int imageHeight = callbackHolder.height;
        BitArray row = new BitArray(imageWidth);

        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        // For 480 rows the step is 480 >> 5 = 15 normally and 480 >> 8 = 1 under TRY_HARDER. It is
        // never below 1.
        int rowStep = Math.max(1, imageHeight >> (tryHarder ? 8 : 5));
        int maxLines;
        if (tryHarder) {
            maxLines = imageHeight; // Look at the whole image, not just the center
        } else {
            maxLines = 15; // 15 rows spaced 1/32 apart is roughly the middle half of the image
        }

        for (int signedDist = 0; signedDist < maxLines; ++signedDist) {
            int distRows = signedDist + 1;

            // Scanning from the middle out. Determine which row we're looking at next:
            int rowStepsAboveOrBelow = distRows >> 1;
            boolean isAbove = (signedDist & 0x01) == 0; // i.e. is signedDist even?
            // Rows go middle, one step lower, one step higher, two lower, and so on. With 480 rows
            // and step 15: 240, 225, 255, 210, 270, ending at 135 and 345 after 15 rows.
            int rowNumber = (imageHeight / 2) + rowStep * (isAbove ? rowStepsAboveOrBelow : -rowStepsAboveOrBelow);

            // Later rows only lie farther from the middle, so the first row outside the image ends
            // the scan.
            if (rowNumber < 0 || rowNumber >= imageHeight) {
                // Oops, if we run off the top or bottom, stop
                break;
            }

            // Estimate black point for this row and load it:
            try {
                // The same BitArray is passed in for reuse. A row that cannot be binarized is
                // skipped.
                row = image.getBlackRow(row, rowNumber);
            } catch (NotFoundException ignored) {
                continue;
            }

            // forward, retry backward
            for (int attempt = 0; attempt < 2; attempt++) {
                if (attempt == 1) { // trying again?
                    // The reversal changes row in place. The next row number reloads it, so only
                    // attempt 1 sees the flipped bits.
                    row.reverse(); // reverse the row and continue
                    // This means we will only ever draw result points *once* in the life of this method
                    // since we want to avoid drawing the wrong points after flipping the row, and,
                    // don't want to clutter with noise from every single row scan -- just the scans
                    // that start on the center line.
                    if (hints != null && hints.containsKey(DecodeHintType.NEED_RESULT_POINT_CALLBACK)) {
                        // From here on, hints stays replaced for all later rows. Copying into an
                        // EnumMap requires every key to be a DecodeHintType; any other key throws
                        // ClassCastException.
                        EnumMap<DecodeHintType, Object> newHints = new EnumMap<>(DecodeHintType.class);
                        newHints.putAll(hints);
                        newHints.remove(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
                        hints = newHints;
                    }
                }

                // Only AttemptFailedException moves on to the next try. Anything else thrown by
                // decodeRow ends the whole scan.
                try {
                    // Look for a barcode
                    DataPacket result = decodeRow(rowNumber, row, hints);

                    // We found our barcode
                    if (attempt == 1) {
                        // But it was upside down, so note that
                        result.putExtra(ResultMetadataType.ORIENTATION, 180);
                        // And remember to flip the result points horizontally.
                        ResultPoint[] points = result.attributes;
                        if (points != null) {
                            // This mirrors x back into the unreversed row: with imageWidth 640, x =
                            // 100 becomes 539. Only the first two points are flipped, so a
                            // non-null array must hold at least two.
                            points[0] = new ResultPoint(imageWidth - points[0].x - 1, points[0].y);
                            points[1] = new ResultPoint(imageWidth - points[1].x - 1, points[1].y);
                        }
                    }
                    return result;

                } catch (AttemptFailedException ignored) {
                    // Keep trying, with the reversed row next
                }
            }
        }

        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    public void reset() {
        // stateless
    }

    /**
     * Decodes a single row of the image.
     */
    public abstract DataPacket decodeRow(int rowNumber, BitArray row, Map hints)
            throws ReaderException, FormatException, NotFoundException;

}
