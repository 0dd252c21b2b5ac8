/*
 * Draws into real bitmaps with the native graphics mode and checks pixels. It covers the rounded
 * drawable's centered square crop and oval mask, the alpha ramp of the edge shadow, and
 * DrawableWrapper passing state and drawing on to the drawable it wraps.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

import app.drawable.DrawableWrapper;
import app.net.RoundedBitmapDrawable;
import shadow.ShadowDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscGraphicsTest {

    @Test
    public void roundedBitmapCropsANonSquareBitmapToItsMiddle() {
        // A 100×60 source: the left 20 px are red, the rest green.
        Bitmap wide = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.GREEN);
        Canvas band = new Canvas(wide);
        band.clipRect(0, 0, 20, 60);
        band.drawColor(Color.RED);
        RoundedBitmapDrawable drawable = new RoundedBitmapDrawable(wide);
        // The drawable is square, sized to the shorter side: min(100, 60) = 60.
        assertEquals(60, drawable.getIntrinsicWidth());
        assertEquals(60, drawable.getIntrinsicHeight());

        Bitmap out = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 60, 60);
        drawable.draw(new Canvas(out));
        // The crop starts at (100 - 60) / 2 = 20, so only source columns 20 to 79 appear, and the
        // red columns 0 to 19 are gone.
        assertEquals(Color.GREEN, out.getPixel(3, 30)); // the red left band was cropped off
        assertEquals(0, Color.alpha(out.getPixel(1, 1))); // outside the oval
    }

    @Test
    public void shadowDrawerFadesTheEdgeIntoABitmap() {
        Bitmap out = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The edge is drawn with an identity matrix over rows 10 to 20, with size 10, into a
        // bitmap that starts fully transparent.
        new ShadowDrawer(Color.BLACK).drawEdge(new Canvas(out), new Matrix(), new RectF(0, 10, 20, 20), 10);
        int top = Color.alpha(out.getPixel(10, 0));
        int bottom = Color.alpha(out.getPixel(10, 19));
        // The top of the bitmap stays almost transparent and the alpha grows toward the bottom,
        // staying within the expected range.
        assertTrue(top + " < " + bottom, top < 5 && bottom > 55 && bottom <= 68);
    }

    @Test
    public void drawableWrapperForwardsToItsDelegate() {
        ColorDrawable delegate = new ColorDrawable(Color.BLUE);
        DrawableWrapper wrapper = new DrawableWrapper(delegate);
        // Alpha and bounds set on the wrapper must reach the wrapped drawable.
        wrapper.setAlpha(128);
        wrapper.setBounds(1, 2, 30, 40);
        assertEquals(128, delegate.getAlpha());
        assertEquals(delegate.getBounds(), wrapper.getBounds());
        // The wrapper registers itself as the wrapped drawable's callback, so invalidations reach
        // the wrapper.
        assertSame(wrapper, delegate.getCallback());

        Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        wrapper.draw(new Canvas(out));
        // Opaque blue drawn at alpha 128 onto a transparent bitmap leaves a pixel alpha of 128.
        assertEquals(128, Color.alpha(out.getPixel(5, 5)));
    }
}
