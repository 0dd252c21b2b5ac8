// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize): fixed sizes in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize INVALID = new AdSize(0, 0);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The full screen width (or the given width) at a banner height of 50 dp; INVALID without a
     * context to measure.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        if (context == null) {
            return INVALID;
        }
        if (width <= 0) {
            android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = (int) (metrics.widthPixels / metrics.density);
        }
        // The height is fixed at 50 dp here; the SDK picks an adaptive height for the device and
        // width.
        return new AdSize(width, 50);
    }
}
