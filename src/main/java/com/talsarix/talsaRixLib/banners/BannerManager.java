/*
 * Decides which banner the host activity shows: a Google Mobile Ads banner when one loads,
 * otherwise the in-house banner. The constructor builds the banners from the app's banner
 * settings, starts each with this manager as listener and registers for lifecycle events.
 * showBanners shows the house banner at once, then asks for an AdMob ad after consent, polling
 * every 15 seconds while consent is pending. An AdMob load replaces the house banner. A failure
 * brings the house banner back and asks again, at once if ads may be requested, otherwise after 25
 * seconds. Pause stops the retries and resume starts them again.
 */
package com.talsarix.talsaRixLib.banners;

import android.app.Activity;
import android.os.Looper;

import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.GlobalAppData;

import i3.BannerHost;

import common.Logger;

import locator.AdsServiceLocator;
import o3.RewardedAdsObserverHost;

import tools.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerManager<T extends Activity & BannerHost> implements RewardedAdsObserverHost.RewardedAdsStatusListener , BaseBannerAd.BannerAdListener {
    protected static final String TAG = BannerManager.class.getSimpleName();

    // Members
    private T activity;
    private boolean active;
    private long refreshDelay;
    private boolean paused;
    private int refreshLimit;
    private List<BaseBannerAd> banners;
    /**
     * The banner currently attached, used to skip re-showing it and to hide it once another
     * replaces it.
     */
    private BaseBannerAd currentBanner;

    private boolean hiding;
    /**
     * Whether the host was told a banner is shown; onBannerShown is called only when this goes
     * from false to true.
     */
    private boolean bannerShown;
    private BannerSize bannerSize;
    private Timer refreshTimer;
    private Timer consentTimer = null;

    // ____________________ AdMobBannerAd __________________
    private AdMobBannerAd admobBanner;
    // ____________________ HouseAdsService __________________
    private InHouseAdsService houseAds;

    public BannerManager(T activity, BannerSize bannerSize, int refreshLimit) {
        long refreshInSeconds;

        this.activity = activity;
        this.refreshLimit = refreshLimit;
        this.active = true;
        this.hiding = false;
        this.bannerShown = false;

        this.paused = false;

        if (bannerSize != null) {
            this.bannerSize = bannerSize;
        } else {
            this.bannerSize = NetworkUtils.getDefaultBannerSize(activity, activity.getResources().getDisplayMetrics());
        }

        this.refreshDelay = 0;
        refreshInSeconds = 0;
        if (refreshInSeconds <= 0 && refreshInSeconds < 0) {
            refreshInSeconds = 30;
        }

        this.refreshDelay = refreshInSeconds * 1000;
        this.banners = new ArrayList<BaseBannerAd>();

        if (createBanners()) {
            AdsServiceLocator.getInstance().getLifecycle().register(activity, this);
        }
    }

    private GlobalAppData.BannerSettings getAppConfig() {
        return BaseApplication.getInstance().getAppData().getBannerSettings();
    }

    private void cancelRefresh() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }

    /**
     * Runs on the UI thread when it comes from a timer. The timer is dropped once a request starts
     * or no AdMob banner exists, so a later wait creates a fresh Timer.
     */
    private void onConsentChecked() {
        if (AdsServiceLocator.getInstance().isConsentPending()) {
            Logger.info(TAG, "banners: waithForConsent");
            this.scheduleConsentWait();
            return;
        }
        Logger.info(TAG, "banners: consent OK");
        // With no admob provider configured there is nothing to request.
        if (this.admobBanner == null || this.admobBanner.requestNewAd()) {
            if (this.consentTimer != null) {
                this.consentTimer.cancel();
                this.consentTimer = null;
            }
        } else {
            this.scheduleConsentWait();
        }
    }

    /**
     * Provider names match case-insensitively; with several "admob" entries all are started, but
     * only the last is kept in admobBanner. The house banner is always added last, and the method
     * always returns true.
     */
    private boolean createBanners() {
        for (GlobalAppData.BannerAdProvider provider : getAppConfig().getProviders()) {
            if (provider.name.equalsIgnoreCase("admob")) {
                this.admobBanner = new AdMobBannerAd(this.bannerSize, provider.adUnitId, this.refreshLimit);
                this.banners.add(this.admobBanner);
                continue;
            }
            Logger.error(TAG, "provider: " + provider + " is unknown");

        }
        this.houseAds = new InHouseAdsService(this.activity);
        this.banners.add(this.houseAds);

        for (BaseBannerAd bannerAd : this.banners) {
            bannerAd.start(this.activity, this);
        }
        return true;

    }

    /**
     * A single Timer is reused for the consent polls. If scheduling throws, the check runs at once
     * instead of being lost.
     */
    private void scheduleConsentWait() {
        if (this.consentTimer == null) {
            this.consentTimer = new Timer();
        }
        try {
            this.consentTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onConsentChecked();
                        }
                    });
                }
            }, 15000);
        } catch (Exception e) {
            Logger.error(TAG, "banners: waithForAdMob exception: " + e.getMessage());
            this.onConsentChecked();
        }
    }

    @Override
    public void onBannerFailed(BaseBannerAd bannerAd) {
        Logger.debug(TAG, "banners: onBannerFailed: " + bannerAd.getBannerName());
        if (this.paused) {
            return;
        }
        // Failures of the house banner are ignored, so a failing fallback does not start another
        // fallback or request.
        if (bannerAd == this.houseAds) {
            Logger.debug(TAG, "banners: adsService == mHouseAdsService");
            return;
        }
        Logger.debug(TAG, "banners: show house ads");
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            this.showHouseAds();
        } else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHouseAds();
                }
            });
        }

        // Only AdMob banners reach this point, so admobBanner is non-null when scheduleNewRequest
        // uses it.
        this.scheduleNewRequest();
    }

    @Override
    public void onBannerReady(BaseBannerAd bannerAd) {
        Logger.debug(TAG, "banners: onBannerReady: " + bannerAd.getBannerName());
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            this.showBanner(bannerAd, true);
        }
        else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBanner(bannerAd, true);
                }
            });
        }
    }
    /**
     * Failures are ignored until onResume, which then asks for a fresh ad. A running refresh
     * timer is cancelled.
     */
    @Override
    public void onPause() {
        this.houseAds.enableClicks();
        // Locked like scheduleNewRequest and hideBanners, which also cancel the refresh timer.
        synchronized (this) {
            this.paused = true;
            if (this.refreshTimer != null) {
                this.refreshTimer.cancel();
                this.refreshTimer = null;
                return;
            }
        }

    }
    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {
        this.houseAds.disableClicks();
        if (this.paused) {
            this.paused = false;
            // With no AdMob provider configured there is nothing to ask for again, so resuming
            // only clears the flag.
            if (this.admobBanner != null) {
                this.scheduleNewRequest();
            }
        }
    }

    /**
     * While paused this only cancels the refresh timer. Otherwise it asks now if the consent
     * manager allows ads, or posts a request in 25 seconds on a new Timer per call.
     */
    protected void scheduleNewRequest() {
        if (this.paused) {
            synchronized (this) {
                this.cancelRefresh();
                return;
            }
        }
        Logger.debug(TAG, "banners: scheduleNewRequest");
        if (AdsServiceLocator.getInstance().getConsentManager().canRequestAds()) {
            this.admobBanner.requestNewAd();
        } else {
            this.scheduleRequest(new Timer(), 25000);
        }
    }

    /**
     * bannerShown is cleared at once, while the removal runs later on the UI thread; hiding stays
     * true until that runnable ends.
     */
    public void hideBanners() {
        this.hiding = true;
        Logger.debug(TAG, "banners: hide");
        synchronized (this){
            cancelRefresh();
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "banners: synced hide");
                if (currentBanner != null) {
                    currentBanner.hide();
                    currentBanner = null;
                    activity.onBannerHidden();
                }
                hiding = false;
            }
        });
        this.setBannerShown(false);
    }

    /**
     * The request is posted to the UI thread because requestNewAd touches the AdView.
     */
    protected void scheduleRequest(Timer timer, long milliseconds) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            admobBanner.requestNewAd();
                        }
                    });
                }
            }, milliseconds);
        } catch (Exception e) {
            Logger.error(TAG, "banners: runTimerToRequestNewAd exception: " + e.getMessage());
        }

    }

    public boolean showBanners() {
        Logger.debug(TAG, "banners: show");
        if (this.bannerShown) {
            Logger.debug(TAG, "banners: show return true because banners is already shown");
            return true;
        }
        // The house banner goes up first, so something is visible while consent and the AdMob load
        // are pending.
        this.showHouseAds();
        this.onConsentChecked();

        return true;
    }

    /**
     * Shows a banner and hides the previous one afterwards, so the container is not left empty. If
     * AdMob cannot attach, it falls back to the house banner. Example: AdMob show false, house
     * show true gives currentBanner houseAds and true. If the house banner is disabled in the
     * settings, the host is still told a banner is shown, but the call returns false.
     */
    protected boolean showBanner(BaseBannerAd bannerAd, boolean top) {
        if (this.active) {
            Logger.debug(TAG, "banners: showAd " + bannerAd.getBannerName());
            if (this.currentBanner == bannerAd) {
                Logger.debug(TAG, "banners: showAd " + bannerAd.getBannerName() + ", is already shown");
                return true;
            }
            if (bannerAd.show()) {
                Logger.debug(TAG, "banners: showAd " + bannerAd.getBannerName() + " is shown");
                if (!this.bannerShown) {
                    this.setBannerShown(true);
                    Logger.debug(TAG, "banners: showAd " + bannerAd.getBannerName() + " is shown, notify application");
                    activity.onBannerShown();
                }
                BaseBannerAd previousBanner = this.currentBanner;
                if (previousBanner != null) {
                    Logger.debug(TAG, "banners: showAd " + bannerAd.getBannerName() + ", is already shown -> hide");
                    previousBanner.hide();
                }
                this.currentBanner = bannerAd;
                return true;
            }
            if (bannerAd == this.admobBanner) {
                return this.showBanner(this.houseAds, top);
            }
            if (bannerAd == this.houseAds && this.getAppConfig().serviceMode == InHouseAdsService.InHouseAdsServiceMode.Disabled) {
                if (!this.bannerShown) {
                    this.setBannerShown(true);
                    activity.onBannerShown();
                }
            }
        }
        return false;

    }

    /**
     * Logged at error level so the transition shows up in filtered logs.
     */
    public void setBannerShown(boolean shown) {
        Logger.error(TAG, "========================= mBannerIsShown == " + this.bannerShown + " ==> " + shown);
        this.bannerShown = shown;
    }

    /**
     * The host hears onBannerFailed only when even the house banner cannot be shown.
     */
    protected void showHouseAds() {
        if (!this.showBanner(this.houseAds, false)) {
            this.activity.onBannerFailed();
        }
    }
}
