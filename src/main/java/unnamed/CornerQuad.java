/*
 * Holds four corner points over a BitMatrix together with integer bounds derived from them. The
 * main constructor needs at least one complete pair, either top or bottom, and builds the missing
 * pair so that all four corners exist. The copy constructor shares the same matrix and point
 * objects rather than copying them.
 */
package unnamed;

public final class CornerQuad {

    public final BitMatrix matrix;

    public final ResultPoint topLeft, topRight, bottomLeft, bottomRight;
    public final int minX, maxX, minY, maxY;

    public CornerQuad(BitMatrix matrix,
                      ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomLeft, ResultPoint bottomRight)
            throws NotFoundException {
        boolean hasTopPair = topLeft != null && topRight != null;
        boolean hasBottomPair = bottomLeft != null && bottomRight != null;
        if (!(hasTopPair || hasBottomPair)) {
            // at least one complete pair of points is required
            throw NotFoundException.getNotFoundInstance();
        }
        // When the top pair is missing, the new points sit at x 0 and keep the bottom points' y.
        // For example, bottomLeft (40, 12) gives topLeft (0, 12).
        if (!hasTopPair) {
            topLeft = new ResultPoint(0, bottomLeft.y);
            topRight = new ResultPoint(0, bottomRight.y);
        } else if (!hasBottomPair) {
            // When the bottom pair is missing, the new points sit in the last column and keep the
            // top points' y. With width 100, topLeft (5, 7) gives bottomLeft (99, 7).
            bottomLeft = new ResultPoint(matrix.width - 1, topLeft.y);
            bottomRight = new ResultPoint(matrix.width - 1, topRight.y);
        }

        this.matrix = matrix;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        // Each bound is truncated to int. minX comes from the top pair, maxX from the bottom pair,
        // minY from the left pair and maxY from the right pair.
        minX = (int) Math.min(topLeft.x, topRight.x);
        maxX = (int) Math.max(bottomLeft.x, bottomRight.x);
        minY = (int) Math.min(topLeft.y, bottomLeft.y);
        maxY = (int) Math.max(topRight.y, bottomRight.y);
    }

    public CornerQuad(CornerQuad cornerQuad) {
        matrix = cornerQuad.matrix;
        topLeft = cornerQuad.topLeft;
        topRight = cornerQuad.topRight;
        bottomLeft = cornerQuad.bottomLeft;
        bottomRight = cornerQuad.bottomRight;
        minX = cornerQuad.minX;
        maxX = cornerQuad.maxX;
        minY = cornerQuad.minY;
        maxY = cornerQuad.maxY;
    }
}
