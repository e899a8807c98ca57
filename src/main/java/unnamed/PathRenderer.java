/*
 * Draws a tree of groups and paths into a Canvas, scaling from a viewport of viewportWidth by
 * viewportHeight to the requested pixel size. drawGroup recurses through groups, combining each
 * group's matrix with its parent's. Each path either narrows the canvas clip or is optionally
 * trimmed, then filled and stroked. tempPath, clipPath, renderMatrix, pathMeasure and both paints
 * are shared scratch state that each path overwrites.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.Shader;

import java.util.ArrayList;

public final class PathRenderer {
    public static final Matrix IDENTITY_MATRIX = new Matrix();

    public final GroupNode rootGroup;
    public final Path tempPath;
    public final Path clipPath;
    public final Matrix renderMatrix = new Matrix();
    public float originX = 0.0F;
    public float originY = 0.0F;
    public float viewportWidth = 0.0F;
    public float viewportHeight = 0.0F;
    public int rootAlpha = 255;
    public String rootName = null;
    public Boolean cachedFlag = null;
    public final NameMap namedNodes = new NameMap();
    public PathMeasure pathMeasure;
    public Paint fillPaint;
    public Paint strokePaint;

    public final void drawGroup(GroupNode groupNode, Matrix matrix, Canvas canvas, int width, int height) {
        // The group's stored matrix becomes parent times local; preConcat applies the local
        // transform first. Child calls read this stored matrix as their parent.
        groupNode.groupMatrix.set(matrix);
        groupNode.groupMatrix.preConcat(groupNode.localMatrix);
        // Clips set by clip paths stay in force for the later siblings in this group and their
        // descendants, and are removed by the matching restore.
        canvas.save();
        
        ArrayList<DrawNode> children = groupNode.children;
        for (int i = 0; i < children.size(); i++) {
            DrawNode child = children.get(i);
            if (child instanceof GroupNode) {
                this.drawGroup((GroupNode)child, groupNode.groupMatrix, canvas, width, height);
            } else if (child instanceof PathNode) {
                PathNode pathNode = (PathNode)child;
                // Viewport-to-pixel scale; a 24-unit viewport drawn 48 pixels wide gives scaleX =
                // 2.
                float scaleX = (float)width / this.viewportWidth;
                float scaleY = (float)height / this.viewportHeight;
                float minScale = Math.min(scaleX, scaleY);
                Matrix matrix2 = groupNode.groupMatrix;
                Matrix renderMatrix = this.renderMatrix;
                // Path coordinates go through the group transform first, then the pixel scale.
                renderMatrix.set(matrix2);
                renderMatrix.postScale(scaleX, scaleY);
                float[] unitVectors = new float[]{0.0f, 1.0f, 1.0f, 0.0f};
                // mapVectors ignores translation, so these are the images of the unit vectors
                // under the group transform alone.
                matrix2.mapVectors(unitVectors);
                float firstX = unitVectors[0];
                float firstY = unitVectors[1];
                float firstLength = (float)Math.hypot(firstX, firstY);
                float secondLength = (float)Math.hypot(unitVectors[2], unitVectors[3]);
                float det = firstX * unitVectors[3] - firstY * unitVectors[2];
                float maxLength = Math.max(firstLength, secondLength);
                float finalScale = 0.0f;
                if (maxLength > 0.0f) {
                    // Area scale divided by the longest mapped vector. With a uniform scale of 2
                    // the vectors are (0,2) and (2,0), det = -4, the max length is 2, and
                    // finalScale = 2. A pure rotation gives 1.
                    finalScale = Math.abs(det) / maxLength;
                }
                // A collapsed transform (det 0) skips the path entirely, with no clip, fill or
                // stroke.
                if (finalScale != 0.0f) {
                    Path tempPath = this.tempPath;
                    tempPath.reset();
                    PathData[] pathDataArray = pathNode.pathData;
                    if (pathDataArray != null) {
                        PathData.toPath(pathDataArray, tempPath);
                    }
                    Path clipPath = this.clipPath;
                    clipPath.reset();
                    if (pathNode instanceof ClipPath) {
                        // Fill type 0 means winding; any other value means even-odd.
                        clipPath.setFillType(pathNode.fillType == 0 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);
                        clipPath.addPath(tempPath, renderMatrix);
                        canvas.clipPath(clipPath);
                        // A clip path only narrows the canvas clip and is never painted.
                        continue;
                    }
                    FillPath fillPath = (FillPath)pathNode;
                    float trimStart = fillPath.trimStart;
                    float trimEnd = fillPath.trimEnd;
                    if (trimStart != 0.0f || trimEnd != 1.0f) {
                        float progress = fillPath.trimOffset;
                        // Adding the offset can wrap the window. Start 0.25 and end 0.75 with
                        // offset 0.5 give start 0.75 and end 0.25, which selects the two segments
                        // below.
                        trimStart = (trimStart + progress) % 1.0f;
                        trimEnd = (trimEnd + progress) % 1.0f;
                        if (this.pathMeasure == null) {
                            this.pathMeasure = new PathMeasure();
                        }
                        this.pathMeasure.setPath(tempPath, false);
                        float pathLen = this.pathMeasure.getLength();
                        float start = trimStart * pathLen;
                        float end = trimEnd * pathLen;
                        tempPath.reset();
                        if (start > end) {
                            // When start passes end, the trimmed result is the tail from start
                            // plus the head up to end.
                            this.pathMeasure.getSegment(start, pathLen, tempPath, true);
                            this.pathMeasure.getSegment(0.0f, end, tempPath, true);
                        } else {
                            this.pathMeasure.getSegment(start, end, tempPath, true);
                        }
                        tempPath.rLineTo(0.0f, 0.0f);
                    }
                    // clipPath now holds the transformed, possibly trimmed path, and it is drawn
                    // for both the fill and the stroke.
                    clipPath.addPath(tempPath, renderMatrix);
                    ColorHolder fillColors = fillPath.fillColor;
                    Shader fillShader = (Shader)fillColors.shader;
                    int fillColor = fillColors.color;
                    // A color of 0 with no shader means nothing is filled.
                    if (fillShader != null || fillColor != 0) {
                        if (this.fillPaint == null) {
                            (this.fillPaint = new Paint(1)).setStyle(Paint.Style.FILL);
                        }
                        Paint paint = this.fillPaint;
                        Shader shader = (Shader)fillColors.shader;
                        if (shader != null) {
                            // The shader gets the same transform as the path, so gradients follow
                            // the geometry.
                            shader.setLocalMatrix(renderMatrix);
                            paint.setShader(shader);
                            paint.setAlpha(Math.round(fillPath.fillAlpha * 255.0f));
                        } else {
                            paint.setShader(null);
                            paint.setAlpha(255);
                            PorterDuff.Mode tintMode = TintDrawable.DEFAULT_TINT_MODE;
                            // The color's own alpha is multiplied by fillAlpha. 0x80FF0000 with
                            // fillAlpha 0.5 becomes alpha 64, giving 0x40FF0000.
                            int scaledAlpha = (int)((float)Color.alpha(fillColor) * fillPath.fillAlpha);
                            fillColor &= 0xffffff;
                            paint.setColor(fillColor | (scaledAlpha << 24));
                        }
                        paint.setColorFilter(null);
                        clipPath.setFillType(fillPath.fillType == 0 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);
                        canvas.drawPath(clipPath, paint);
                    }
                    ColorHolder strokeColors = fillPath.strokeColor;
                    Shader strokeShader = (Shader)strokeColors.shader;
                    int strokeColor = strokeColors.color;
                    // A path with no stroke shader and a zero stroke color is not stroked.
                    if (strokeShader == null && strokeColor == 0) continue;
                    if (this.strokePaint == null) {
                        (this.strokePaint = new Paint(1)).setStyle(Paint.Style.STROKE);
                    }
                    Paint linePaint = this.strokePaint;
                    Paint.Join lineJoin = fillPath.strokeLineJoin;
                    // A null join or cap leaves whatever the shared paint last held from an
                    // earlier path.
                    if (lineJoin != null) {
                        linePaint.setStrokeJoin(lineJoin);
                    }
                    Paint.Cap lineCap = fillPath.strokeLineCap;
                    if (lineCap != null) {
                        linePaint.setStrokeCap(lineCap);
                    }
                    linePaint.setStrokeMiter(fillPath.strokeMiterLimit);
                    Shader lineShader = (Shader)strokeColors.shader;
                    if (lineShader != null) {
                        lineShader.setLocalMatrix(renderMatrix);
                        linePaint.setShader(lineShader);
                        linePaint.setAlpha(Math.round(fillPath.strokeAlpha * 255.0f));
                    } else {
                        linePaint.setShader(null);
                        linePaint.setAlpha(255);
                        PorterDuff.Mode tintMode = TintDrawable.DEFAULT_TINT_MODE;
                        int scaledStrokeAlpha = (int)((float)Color.alpha(strokeColor) * fillPath.strokeAlpha);
                        strokeColor &= 0xffffff;
                        linePaint.setColor(strokeColor | (scaledStrokeAlpha << 24));
                    }
                    linePaint.setColorFilter(null);
                    float strokeWidth = fillPath.strokeWidth;
                    // Stroke width is given in viewport units and converted to pixels. Width 1, a
                    // minimum viewport scale of 2 and finalScale 2 draw a 4-pixel line.
                    linePaint.setStrokeWidth(strokeWidth * (minScale * finalScale));
                    canvas.drawPath(clipPath, linePaint);
                }
            }
        }
        canvas.restore();
    }

    public float getAlpha() {
        return (float)this.getRootAlpha() / 255.0f;
    }

    public int getRootAlpha() {
        return this.rootAlpha;
    }

    public void setAlpha(float alpha) {
        // The cast truncates, so 0.5 becomes 127, not 128.
        this.setRootAlpha((int)(alpha * 255.0f));
    }

    public void setRootAlpha(int alpha) {
        this.rootAlpha = alpha;
    }

    public PathRenderer() {
        this.rootGroup = new GroupNode();
        this.tempPath = new Path();
        this.clipPath = new Path();
    }

    public PathRenderer(PathRenderer pathRenderer) {
        // Field initializers have already run here, so namedNodes exists before the copied tree
        // receives it.
        this.rootGroup = new GroupNode(pathRenderer.rootGroup, this.namedNodes);
        this.tempPath = new Path(pathRenderer.tempPath);
        this.clipPath = new Path(pathRenderer.clipPath);
        this.originX = pathRenderer.originX;
        this.originY = pathRenderer.originY;
        this.viewportWidth = pathRenderer.viewportWidth;
        this.viewportHeight = pathRenderer.viewportHeight;
        this.rootAlpha = pathRenderer.rootAlpha;
        this.rootName = pathRenderer.rootName;
        if (pathRenderer.rootName != null) {
            // The root name maps to this renderer itself, not to a node.
            this.namedNodes.put(pathRenderer.rootName, this);
        }
        this.cachedFlag = pathRenderer.cachedFlag;
    }
}
