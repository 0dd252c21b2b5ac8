/*
 * Paints soft shadows from one base colour: drawCorner fills an arc with a radial gradient and
 * drawEdge fills a strip with a linear gradient, both fading between startColor and a fully
 * transparent endColor. setBaseColor derives the three colours that both draw methods read on each
 * call. The colour arrays are static, so every instance shares them and they are rewritten before
 * each shader is built. Both draw methods change the RectF they are given, and the matrix applies
 * only between canvas.save and restore.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {
    private static final int[] gradientColors = new int[3];
    private static final float[] gradientStops = new float[]{0.0f, 0.5f, 1.0f};
    private static final int[] radialColors = new int[4];
    private static final float[] radialStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    private final Paint cornerPaint;
    private int endColor;
    private final Paint fillPaint;
    private final Path path = new Path();
    private final Paint edgePaint;
    private int midColor;
    private int startColor;

    public ShadowDrawer() {
        this(Color.BLACK);
    }

    public ShadowDrawer(int color) {
        setBaseColor(color);
        // Dithering reduces banding in the gradients.
        Paint paint = new Paint(Paint.DITHER_FLAG);
        this.cornerPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        Paint solidPaint = new Paint();
        this.fillPaint = solidPaint;
        solidPaint.setColor(this.startColor);
        // Copies the dithering and fill style of the corner paint; the draw call sets its shader
        // each time.
        this.edgePaint = new Paint(this.cornerPaint);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize, float startAngle, float sweepAngle) {
        // A negative sweep draws the gradient inverted and without clipping the inner arc
        boolean inverted = sweepAngle < 0;
        Path path = this.path;
        if (inverted) {
            int[] colors = radialColors;
            // In the inverted case the rect stays as given and the colours run the other way, so
            // the shadow is darkest at the outer edge.
            colors[0] = 0;
            colors[1] = this.endColor;
            colors[2] = this.midColor;
            colors[3] = this.startColor;
        } else {
            // In the outward case the path is the pie wedge of the original rect; it is later
            // clipped away, so shadow falls only outside it.
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, startAngle, sweepAngle);
            path.close();
            float inset = -shadowSize;
            // Grows the caller's rect by shadowSize on every side: with shadowSize 10, a width of
            // 20 becomes 40.
            rectF.inset(inset, inset);
            int[] colors = radialColors;
            colors[0] = 0;
            colors[1] = this.startColor;
            colors[2] = this.midColor;
            colors[3] = this.endColor;
        }
        // This is the fraction of the radius where the shadow starts. For width 40 and shadowSize
        // 10, 1 - 10 / 20 = 0.5, and the midColor stop becomes 0.5 + 0.25 = 0.75.
        float startRatio = 1.0f - (shadowSize / (rectF.width() / 2.0f));
        float[] stops = radialStops;
        stops[1] = startRatio;
        stops[2] = startRatio + ((1.0f - startRatio) / 2.0f);
        this.cornerPaint.setShader(new RadialGradient(rectF.centerX(), rectF.centerY(), rectF.width() / 2.0f, radialColors, radialStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        if (!inverted) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        }
        canvas.drawArc(rectF, startAngle, sweepAngle, true, this.cornerPaint);
        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize) {
        // Extends the rect by shadowSize and then moves it up, so only the top grows: top 0,
        // bottom 10 and size 4 give top -4, bottom 10.
        rectF.bottom += shadowSize;
        rectF.offset(0.0f, -shadowSize);
        int[] colors = gradientColors;
        colors[0] = this.endColor;
        colors[1] = this.midColor;
        colors[2] = this.startColor;
        // The gradient runs vertically, from the transparent endColor at the top to startColor at
        // the bottom.
        this.edgePaint.setShader(new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, colors, gradientStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, this.edgePaint);
        canvas.restore();
    }

    public Paint getFillPaint() {
        return this.fillPaint;
    }

    public void setBaseColor(int color) {
        // Alpha 68, 20 and 0 out of 255 set the strongest, middle and vanishing tones; fillPaint
        // keeps the colour it got at construction and is not updated here.
        this.startColor = ColorUtils.setAlphaComponent(color, 68);
        this.midColor = ColorUtils.setAlphaComponent(color, 20);
        this.endColor = ColorUtils.setAlphaComponent(color, 0);
    }
}
