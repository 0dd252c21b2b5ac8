/*
 * Draws a bitmap inside an oval that fills the drawable's bounds, painting the oval with a bitmap
 * shader. The constructor crops a non-square source to a centered square and recycles the source,
 * so callers must not use that bitmap afterwards; a square source is kept as it is. The intrinsic
 * width and height are both the square's side.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {

    private final Paint paint;
    private final RectF bounds;
    private final Bitmap bitmap;
    private int width;
    private int height;

    public RoundedBitmapDrawable(final Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        if (width != height) {
            if (height < width)
                width = height;
            else
                height = width;
            this.bitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
            final Canvas canvas = new Canvas(this.bitmap);
            // Negative offsets center the crop: a 200x100 source gives side 100 and draws at x =
            // (100 - 200) / 2 = -50, keeping the middle 100 columns.
            canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, (height - bitmap.getHeight()) / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            bitmap.recycle();
        } else {
            this.bitmap = bitmap;
        }
        bounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The shader has no scaling matrix, so bitmap pixels map one to one from the canvas
        // origin, and CLAMP repeats the edge pixels beyond the bitmap's size.
        final BitmapShader shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    public void draw(final Canvas canvas) {
        canvas.drawOval(bounds, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        // Everything outside the oval stays transparent, so the drawable is never reported as
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
    }

    @Override
    public void setAlpha(final int alpha) {
        // A redraw is requested only when the alpha actually changes.
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void setDither(final boolean dither) {
        paint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(final boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }
}
