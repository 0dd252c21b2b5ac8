/*
 * Loads and shows interstitial ads through the Google Mobile Ads SDK for one ad unit, and reports
 * each state change to an AdsProviderObserver. init stores the unit, registers it with the
 * observer and calls loadAd. While consent is pending, loadAd retries every 30 seconds; once
 * consent is settled, it builds the request on the UI thread and passes the result to setAd, then
 * to onInterstitialAdLoaded or onAdLoadFailed. showAd presents the ad only when loadingStatus is
 * Loaded. Dismissal or a failed show clears the ad, and onAdClosed schedules the next load after
 * reloadDelay.
 */
package com.talsarix.talsaRixLib.interstitials;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.GlobalAppData;
import com.talsarix.talsaRixLib.ads.AdsProviderObserver;

import providers.RewardedAdProvider;

import common.Logger;
import common.OpenAdUnit;

import java.util.Timer;
import java.util.TimerTask;

import o3.AdsConstants;
import locator.AdsServiceLocator;

import consent.ConsentManager;

import tools.NetworkUtils;

public class InterstitialAdsProviderAdmob<T extends Activity> implements RewardedAdProvider {
    private static final String TAG = "InterstitialAdsProviderAdmob";
    /**
     * Delay in milliseconds before the next load after an ad closes; failed loads use a fixed
     * 30-second delay instead.
     */
    private final long reloadDelay = 10000; // 10 seconds
    private T activity;
    public AdsProviderObserver observer;
    /**
     * While this is non-null, loadAd returns early, so a new load starts only after setAd(null)
     * clears it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Replaced after cancel each time a reload is scheduled, because a cancelled Timer cannot
     * accept new tasks.
     */
    private Timer preloadTimer;
    public boolean enabled = false; // If ad provider is enabled.
    /**
     * Created on first need while consent is pending; cancelled and cleared once a load goes ahead
     * with consent settled.
     */
    private Timer retryTimer; // Checking if consent is yet granted.

    /**
     * Ad provider is enabled.
     *
     * @return True if ad provider is enabled.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set status if ad provider must be enabled/disabled.
     *
     * @param enabled Enable or disable ad provider.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean adLoaded = false;
    /**
     * While false, onAdLoadFailed schedules a retry after every failed load.
     */
    private boolean retryDisabled = false;

    /**
     * Ad loading status.
     */
    private AdLoadingStatus loadingStatus = AdLoadingStatus.None;

    /**
     * Ad loading status enumeration.
     */
    private enum AdLoadingStatus {
        /**
         * None until the first load starts; isAdReady reports true only for Loaded.
         */
        None,
        Loading,
        Loaded,
        FailedToLoad,
    }

    /**
     * Adapter class name of the mediation network that provided the loaded ad.
     */
    private String adapterClassName = AdsConstants.EMPTY;

    /**
     * Get adapter class name of the mediation network that provided the loaded ad.
     * @return Adapter class name.
     */
    public String getAdapterClassName() {
        return adapterClassName;
    }

    /**
     * Set once the consent check passes, so later loadAd calls skip the consent gate.
     */
    private boolean loadRequested = false;

    private OpenAdUnit adUnit;
    @Override
    public OpenAdUnit getAdUnit() {
        return adUnit;
    }

    /**
     * Creates the provider.
     *
     * @param activity Activity instance.
     * @param observer Observer of the provider's ad state.
     */
    InterstitialAdsProviderAdmob(T activity, AdsProviderObserver observer) {
        this.activity = activity;
        this.observer = observer;
        this.preloadTimer = new Timer();
    }

    /**
     * Initializes the provider and starts loading an ad.
     *
     * @param adUnit Ad unit.
     * @param enabled Enable or disable ad provider.
     */
    @Override
    public void init(OpenAdUnit adUnit, boolean enabled) {
        this.adUnit = adUnit;
        // Registration happens before loadAd, so the observer knows the unit before any onAdReady
        // or onAdNotReady call for it.
        this.observer.registerProvider(adUnit);
        this.enabled = enabled;
        loadAd();
    }

    /**
     * Try to load ad.
     */
    private void loadAd() {
        // Returning here keeps a loaded but unshown ad from being replaced by repeated requests.
        if (interstitialAd != null) {
            return;
        }

        if (!loadRequested) {
            // While consent is pending, no request is made; loadAd runs again after 30 * 1000 ms,
            // and loadRequested stays false, so the check repeats.
            if (AdsServiceLocator.getInstance().isConsentPending()) {
                Logger.debug(TAG, "loadInterstitialAd: " + adUnit.getUnitId() + ".loadInterstitialAd (Consent.UNKNOWN)");
                if (retryTimer == null) {
                    retryTimer = new Timer();
                }
                retryTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "requesting new intersitital ad.");
                        loadAd();
                    }
                }, 30 * 1000);

                return;
            } else {
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer = null;
                }
            }
            loadRequested = true;
        }

        // Set before the asynchronous request, so isAdReady returns false until a load callback
        // resolves.
        loadingStatus = AdLoadingStatus.Loading;
        // The request is built and issued on the UI thread, because loadAd is also reached from
        // Timer threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = null;

                GlobalAppData appData = BaseApplication.getInstance().getAppData();
                GlobalAppData.DigitalContentLabel contentLabel = appData.getContentLabel();
                // A configured content label goes into the AdMob network extras under
                // max_ad_content_rating.
                if (contentLabel != null) {
                    bundle = new Bundle();
                    bundle.putString("max_ad_content_rating", contentLabel.getValue());
                }

                // The request is non-personalized when consent allows no personalized ads.
                if (!ConsentManager.getInstance().isPersonalized()) {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    Logger.debug(TAG,"createAdRequest npa - 1");
                    bundle.putString("npa", "1");
                }

                AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

                // Extras are attached only when the rating key, the npa key or both were set.
                if (bundle != null){
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                }

                AdManagerAdRequest adRequest = builder.build();

                InterstitialAd.load(activity, adUnit.adUnitId, adRequest, new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            super.onAdLoaded(ad);
            // setAd runs first, so loadingStatus is Loaded before the observer hears the ad is
            // ready.
            InterstitialAdsProviderAdmob.this.setAd(ad);
            InterstitialAdsProviderAdmob.this.onInterstitialAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Clearing the ad sets loadingStatus to FailedToLoad and lets the next loadAd call go
            // ahead.
            InterstitialAdsProviderAdmob.this.setAd(null);
            Logger.debug(TAG, "onAdFailedToLoad: " + adUnit.getUnitId());
            onAdLoadFailed(loadAdError);
        }
    });
            }
        });
    }

    /**
     * Set currently loaded ad.
     *
     * @param ad Ad instance, or null if none is loaded.
     */
    private void setAd(final InterstitialAd ad) {
        this.interstitialAd = ad;
        if (ad == null) {
            loadingStatus = AdLoadingStatus.FailedToLoad;
            adapterClassName = AdsConstants.EMPTY;
        } else {
            loadingStatus = AdLoadingStatus.Loaded;
            // Records the mediation network that served the ad, mapped through NetworkUtils, so
            // onAdShown can pass it to the observer.
            adapterClassName = NetworkUtils.getAdNetworkName(ad.getResponseInfo().getMediationAdapterClassName());
        }
    }

    /**
     * Show ad if it's loaded.
     *
     * @return True if ad was shown.
     */
    @Override
    public boolean showAd() {
        // A null ad and a status other than Loaded both return false without notifying the
        // observer.
        if (interstitialAd == null) {
            Logger.debug(TAG, "The interstitial ad wasn't ready yet.");
            return false;
        }
        if (!isAdReady()) {
            return false;
        }
        // Returns true as soon as the show is queued; whether the ad actually appears is reported
        // later through the full-screen callbacks.
        activity.runOnUiThread(() -> showLoadedAd());
        return true;
    }

    private void showLoadedAd() {
        // Dismissal and a failed show are handled alike: the ad is dropped, and onAdClosed
        // notifies the observer and schedules a reload.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                InterstitialAdsProviderAdmob.this.setAd(null);
                InterstitialAdsProviderAdmob.this.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                InterstitialAdsProviderAdmob.this.setAd(null);
                InterstitialAdsProviderAdmob.this.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                InterstitialAdsProviderAdmob.this.onAdShown();
            }
        });
        interstitialAd.show(activity);
    }

    /**
     * Check if ad was loaded and can be shown right away.
     *
     * @return True if ad can be shown.
     */
    @Override
    public boolean isAdReady() {
        return loadingStatus == AdLoadingStatus.Loaded;
    }

    /**
     * Retry loading ad.
     *
     */
    @Override
    public void requestingNewAd() {
        loadAd();
    }

    /**
     * Tells the observer the unit is not ready, then replaces any pending preload timer with one
     * that calls loadAd after 30 seconds, so one retry is queued at a time.
     */
    public void onAdLoadFailed(LoadAdError error) {
        adLoaded = false;
        Logger.info(TAG, "onInterstitialAdFailedToLoad - code - " + error.getCode());
        observer.onAdNotReady(adUnit);
        if (!retryDisabled) {
            if (preloadTimer != null) {
                preloadTimer.cancel();
            }
            preloadTimer = new Timer();
            preloadTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.info(TAG, "requesting new interstitial ad.");
                    loadAd();
                }
            }, 30 * 1000);
        }
    }

    public void onInterstitialAdLoaded() {
        adLoaded = true;
        Logger.info(TAG, "onInterstitialAdLoaded");
        observer.onAdReady(adUnit);
    }

    public void onAdShown() {
        Logger.info(TAG, "onInterstitialVideoStarted");
        observer.onAdWillShow(adUnit, getAdapterClassName());
    }

    /**
     * The observer hears the ad is not ready before it hears the ad closed; the next load then
     * follows after reloadDelay (10000 ms).
     */
    public void onAdClosed() {
        observer.onAdNotReady(adUnit);
        adLoaded = false;
        Logger.info(TAG, "onInterstitialVideoAdClosed");
        observer.onAdClosed(adUnit);

        Logger.info(TAG, "preloadNextAd: " + adUnit.getUnitId());

        // Preload the next interstitial ad.
        if (preloadTimer != null) {
            // Cancelling first drops a retry still queued from an earlier failed load, so this
            // timer holds at most one reload task.
            preloadTimer.cancel();
        }

        preloadTimer = new Timer();
        preloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.info(TAG, "requesting new interstitial ad: " + adUnit.getUnitId());
                loadAd();
            }
        }, this.reloadDelay);
    }

    /**
     * Both lifecycle hooks do nothing, so scheduled reloads keep running while the activity is
     * paused.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
