/*
 * Supplies the house banner: an InHouseBannerView that opens a store listing for the package of a
 * tapped item. Its mode starts Disabled and becomes Enabled in createView, which start calls, so
 * show returns false until then. show attaches through the base class on the UI thread and then
 * starts the view. hide always goes to the UI thread.
 */
package com.talsarix.talsaRixLib.banners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import g3.InHouseAd;
import g3.InHouseAdListener;
import g3.InHouseBannerView;

import i3.BannerHost;

import common.Logger;

public class InHouseAdsService<T extends Activity & BannerHost> extends BaseBannerAd<T> {
    public enum InHouseAdsServiceMode {
        Enabled,
        Disabled,
        EnabledNotClickeable
    }

    private static final String TAG = InHouseAdsService.class.getSimpleName();

    /**
     * Written by enableClicks and disableClicks, which BannerManager calls on pause and on resume.
     */
    private Boolean clickable;
    private InHouseBannerView bannerView;
    private InHouseAdsServiceMode mode = InHouseAdsServiceMode.Disabled;

    public InHouseAdsService(T activity) {
        super(BannerSize.Banner);
        this.activity = activity;
        // Counted as loaded from the start, since it needs no network request.
        this.loaded = true;
        // The app's own package name becomes the view's packageId in createView.
        this.adId = activity.getPackageName();
        this.clickable = false;
    }

    @Override
    public String getBannerName(){
        return TAG;
    }


    @Override
    public void hide() {
        Logger.info(TAG, "banners: " + getBannerName() + ".hide");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideBanner();
            }
        });
    }

    /**
     * Stops the view before taking it out of the container; the blocking view goes only if it is
     * still in this container.
     */
    private void hideBanner() {
        Logger.info(TAG, "banners: " + getBannerName() + ".hide");

        if (this.bannerView != null) {
            this.bannerView.hide();
            Logger.info(TAG, "banners: " + getBannerName() + ".hide inHBannerView != null");

            if (activity.getBannerContainer() != null) {
                activity.getBannerContainer().removeView(this.bannerView);
                if (blockingView.getParent() == activity.getBannerContainer()) {
                    Logger.info(TAG, "banners: " + getBannerName() + ".hide remove mBlockingView from layout");
                    activity.getBannerContainer().removeView(blockingView);
                }
            }
        }

        this.shown = false;
    }

    @Override
    protected void createView() {
        // The view is built once and reused if start runs again, but the mode is reset to Enabled
        // each time.
        if (this.bannerView == null) {
            this.bannerView = new InHouseBannerView(this.activity);
            this.bannerView.setAdSize(this.size);
            this.bannerView.packageId = this.adId;
            this.bannerView.setAdListener(new InHouseAdListener() {
                @Override
                public void onItemClicked(InHouseBannerView view, InHouseAd item) {
                    try {
                        // Tries the store app's market scheme first and falls back to the web
                        // listing when no activity handles it.
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + item.packageName)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + item.packageName)));
                    }
                }

                @Override
                public void onBannerDismissed(InHouseBannerView view) {
                }
            });
        }

        mode = InHouseAdsServiceMode.Enabled;
    }

    @Override
    public boolean show() {
        if (shown) {
            Logger.info(TAG, "banners: " + getBannerName() + ".show already shown");
            return true;
        }

        if (mode == InHouseAdsServiceMode.Disabled) {
            Logger.info(TAG, "banners: " + getBannerName() + ".show return false (disable)");
            return false;
        }

        // Off the UI thread the attach is only posted, so the value returned below is still the
        // earlier false.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            showBanner();
        }
        else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBanner();
                }
            });
        }
        return shown;
    }

    private void showBanner() {
        // The view's show runs only after a successful attach, with sizes in dp taken from the
        // banner size.
        shown = attachOnUiThread(bannerView, size.width, size.height, false);
        Logger.info(TAG, "banners: " + getBannerName() + ".show return: " + shown);
        if (shown) {
            bannerView.show();
        }
    }

    public void enableClicks() {clickable = true;}
    public void disableClicks() {clickable = false;}
}
