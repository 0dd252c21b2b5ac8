/*
 * Base for the banner types shown in a host activity's banner container. start binds the activity
 * and the listener, builds the blocking view and then calls the subclass's createView, so it must
 * run before show. Subclasses attach their view through attachOnUiThread. This converts dp sizes
 * to pixels, picks layout parameters that fit the container type, adds the blocking view when it
 * is needed and adds the ad view only if it has no parent.
 */
package com.talsarix.talsaRixLib.banners;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import i3.BannerHost;
import i3.BlockingView;

import common.Logger;

import tools.NetworkUtils;

public abstract class BaseBannerAd <T extends Activity & BannerHost> {
    private static final String TAG = BaseBannerAd.class.getSimpleName();

    public interface BannerAdListener {
        void onBannerReady(BaseBannerAd banner);
        void onBannerFailed(BaseBannerAd banner);
    }

    // Members
    protected boolean loaded;
    protected String adId;
    protected T activity;
    protected BannerAdListener listener;
    protected boolean shown;
    protected BlockingView blockingView;
    protected String label;
    protected BannerSize size;

    /**
     * Cached copy of the display metrics, cleared in start so a restarted banner reads them again.
     */
    private DisplayMetrics metrics;
    /**
     * Built once from the banner size and reused for every later attach.
     */
    private ViewGroup.MarginLayoutParams blockingParams;

    public BaseBannerAd(BannerSize size) {
        this.size = size;
    }

    /**
     * The blocking view is built here with the activity's container, so the container should exist
     * before start.
     */
    public void start(T activity, BannerAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.shown = false;
        this.blockingView = new BlockingView(activity, activity.getBannerContainer(), activity.getResources().getDisplayMetrics());
        this.blockingView.initialize();
        this.metrics = null;
        this.createView();
    }
    protected abstract void createView();

    public abstract boolean show();
    public abstract void hide();
    public abstract String getBannerName();

    /**
     * On the main thread this returns the real result; otherwise the attach is only posted, and
     * true is returned without waiting.
     */
    protected boolean attachOnUiThread(View view, int width, int height, boolean top) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return addViewToLayout(view, width, height, top);
        }
        // On worker thread run on UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addViewToLayout(view, width, height, top);
            }
        });
        return true;
    }

    /**
     * Returns false only when there is no container. A thrown exception is logged, and true is
     * still returned.
     */
    protected boolean addViewToLayout(View adView, int width, int height, boolean top) {
        try {
            if (this.metrics == null) {
                this.metrics = new DisplayMetrics();
                this.metrics.setTo(activity.getResources().getDisplayMetrics());
            }
            // Example: 50 dp height at density 2.0 gives 100 px, and 320 dp width gives 640 px.
            int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, this.metrics);
            int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, this.metrics);

            if (activity.getBannerContainer() == null) {
                return false;
            }
            ViewGroup.MarginLayoutParams params = null;
            if (activity.getBannerContainer() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPx, heightPx);
                params = layoutParams;
                if (top) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            if (activity.getBannerContainer() instanceof FrameLayout) {
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(widthPx, heightPx);
                params = frameParams;
                if (top) {
                    frameParams.gravity = Gravity.TOP;
                } else {
                    frameParams.gravity = Gravity.BOTTOM;
                }
                frameParams.gravity = Gravity.CENTER | frameParams.gravity;
            }
            // Other container types get MATCH_PARENT width and WRAP_CONTENT height, ignoring the
            // given size.
            if (params == null) {
                params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (blockingView.requiresBlocking()) {
                if (this.blockingParams == null) {
                    this.blockingParams = blockingView.createLayoutParams(activity, size);
                }
                if (blockingView.getParent() == null) {
                    activity.getBannerContainer().addView(blockingView, this.blockingParams);
                }
            }
            // The parent check makes repeated attaches a no-op instead of adding the same view
            // twice.
            if (adView.getParent() == null) {
                activity.getBannerContainer().addView(adView, params);
                if (!NetworkUtils.isLegacyDevice()) {
                    adView.setAlpha(0.99f);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "adAdViewToLayoutOnUiThread exception " + e.getMessage());
        }
        return true;
    }
}
