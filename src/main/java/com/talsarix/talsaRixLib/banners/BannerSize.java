/*
 * Banner dimensions in density-independent pixels; BlockingView turns the height into pixels to
 * size the strip behind a banner.
 */
package com.talsarix.talsaRixLib.banners;

/**
 * Banner sizes in dp. SmartBanner lets the ad network fit the width; its own value is the
 * standard banner.
 */
public enum BannerSize {
    Banner(320, 50),
    FullBanner(468, 60),
    LargeBanner(320, 100),
    Leaderboard(728, 90),
    SmartBanner(320, 50);

    public final int width;
    public final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
