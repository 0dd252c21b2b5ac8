/*
 * Loads and shows rewarded ads for one RewardedAdUnit on a given activity and reports each stage
 * to a RewardedAdsProviderObserver. init stores the unit, registers it with the observer and calls
 * loadRewardedAd, which polls every 30 seconds while consent is pending, then builds and sends the
 * request on the UI thread. Load results go through setAd and then on to the observer as ready or
 * not ready; a failed load schedules a retry 30 seconds later. showAd attaches full-screen
 * callbacks; on close the ad is cleared, reward or no reward is reported, and an auto-reloading
 * unit schedules its next load.
 */
package com.talsarix.talsaRixLib.rewardedads;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.GlobalAppData;

import providers.RewardedAdProvider;

import java.util.Timer;
import java.util.TimerTask;

import o3.AdsConstants;
import locator.AdsServiceLocator;

import common.Logger;
import common.OpenAdUnit;

import consent.ConsentManager;

import tools.NetworkUtils;

@Keep
public class RewardedAdsProviderAdmob<T extends Activity> implements RewardedAdProvider {
    private static final String TAG = RewardedAdsProviderAdmob.class.getName();

    /**
     * Loads and isAdReady both require this, so a provider initialised as disabled loads nothing
     * until setEnabled(true) and a later requestingNewAd.
     */
    public boolean mEnabled = false;
    private RewardedAd mRewardedAd;

    public RewardedAdsProviderObserver mDelegate;

    private T mActivity;
    /**
     * Kept apart from mTimer so consent polling and load retries have separate schedules.
     */
    private Timer mConsentTimer;

    /**
     * Follows the latest load or close outcome and is what isLoaded returns.
     */
    private boolean mIsLoaded;
    /**
     * Records whether the current show earned a reward; reset after each close.
     */
    private boolean mRewarded;
    private boolean mInBackground;

    private Timer mTimer;

    /**
     * Read by isAdReady; set to Loading before a request, then to Loaded or FailedToLoad by setAd.
     */
    private AdLoadingStatus mLoadingStatus = AdLoadingStatus.None;
    private String adNetworkName = AdsConstants.DEFAULT_AD_NETWORK;

    private RewardedAdUnit config;
    /**
     * Once true, consent is not checked again for this provider.
     */
    private boolean isConsentConfirmed = false;

    public RewardedAdsProviderAdmob(T activity, RewardedAdsProviderObserver delegate) {
        mActivity = activity;
        mDelegate = delegate;
        mTimer = new Timer();
    }

    /**
     * Updates the stored ad and status together; the network name comes from the mediation adapter
     * of the loaded ad, or the default when the ad is null.
     */
    private void setAd(RewardedAd ad) {
        mRewardedAd = ad;
        if (ad == null) {
            mLoadingStatus = AdLoadingStatus.FailedToLoad;
            adNetworkName = AdsConstants.DEFAULT_AD_NETWORK;
        } else {
            mLoadingStatus = AdLoadingStatus.Loaded;
            adNetworkName = NetworkUtils.getAdNetworkName(ad.getResponseInfo().getMediationAdapterClassName());
        }
    }

    public String getAdNetwork() {
        return adNetworkName;
    }

    @Override
    public OpenAdUnit getAdUnit() {
        return config;
    }

    @Override
    public void init(OpenAdUnit config, boolean isEnable) {
        // The cast requires a RewardedAdUnit; any other OpenAdUnit subtype throws
        // ClassCastException.
        this.config = (RewardedAdUnit) config;
        // Resets the observer's status for this unit to Unknown before the first load result
        // arrives.
        mDelegate.registerProvider(config);
        mEnabled = isEnable;
        loadRewardedAd();
    }

    @Override
    public boolean isAdReady() {
        return mEnabled && mLoadingStatus == AdLoadingStatus.Loaded;
    }

    @Override
    public boolean isEnabled() {
        Logger.debug(TAG, "isEnabled:: for " + config.getUniqueId() + " - " + mEnabled);
        return mEnabled;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    private void loadRewardedAd() {
        if (!mEnabled) {
            Logger.debug(TAG, "loadRewardedAd:: provider is not enabled for " + config.getUniqueId());
            return;
        }
        // A held ad has not yet been closed or failed; setAd(null) in those paths clears it so a
        // later load can proceed.
        if (mRewardedAd != null) {
            return;
        }
        if (!isConsentConfirmed) {
            // Retry later while consent is still pending.
            if (AdsServiceLocator.getInstance().isConsentPending()) {
                Logger.debug(TAG, "loadRewardedAd: " + config.getUniqueId() + ".loadRewardedAd (Consent.UNKNOWN)");
                // Each pending check schedules one more 30-second task on the same timer, so
                // polling continues until consent resolves.
                if (mConsentTimer == null) {
                    mConsentTimer = new Timer();
                }
                mConsentTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "requesting new rewarded ad.");
                        loadRewardedAd();
                    }
                }, 30000);
                return;
            } else {
                if (mConsentTimer != null) {
                    mConsentTimer.cancel();
                    mConsentTimer = null;
                }
                // After this, later loads skip the consent branch entirely.
                isConsentConfirmed = true;
            }
        }

        // Set before the posted request runs, so isAdReady already reports false while the request
        // is in flight.
        mLoadingStatus = AdLoadingStatus.Loading;
        mActivity.runOnUiThread(() -> {
            Bundle extras = null;
            GlobalAppData.DigitalContentLabel contentLabel = BaseApplication.getInstance().getAppData().getContentLabel();
            if (contentLabel != null) {
                extras = new Bundle();
                extras.putString("max_ad_content_rating", contentLabel.getValue());
            }

            // Same non-personalized rule as the app open ad.
            if (!ConsentManager.getInstance().isPersonalized()) {
                if (extras == null)
                    extras = new Bundle();
                Logger.debug(TAG, "createAdRequest npa - 1");
                extras.putString("npa", "1");
            }

            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            if (extras != null) {
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            // Build a request.
            AdManagerAdRequest adRequest = builder.build();
            // Both callbacks run setAd first, so the ad and status are current before the observer
            // is notified.
            RewardedAd.load(mActivity, config.adUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    setAd(rewardedAd);
                    onRewardedAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    setAd(null);
                    Logger.debug(TAG, "onAdFailedToLoad: " + config.getUniqueId());
                    onRewardedAdFailedToLoad(adError);
                }
            });
        });
    }

    /**
     * Called by the reward listener passed to show; sets mRewarded so the close handler skips the
     * not-rewarded report.
     */
    public void onRewarded(RewardItem item) {
        Logger.info(TAG, "onRewarded");
        mRewarded = true;
        mDelegate.onAdRewarded(config, item.getAmount());
    }

    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
        mIsLoaded = false;
        Logger.info(TAG, "onRewardedAdFailedToLoad - code - " + loadAdError.getCode());
        mDelegate.onAdNotReady(config);
        // Cancels any pending retry before scheduling a new one, so only one retry timer runs at a
        // time.
        if (!mInBackground) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.info(TAG, "requesting new rewarded ad.");
                    loadRewardedAd();
                }
            }, 30000);
        }
    }

    public void onRewardedAdLoaded() {
        mIsLoaded = true;
        Logger.info(TAG, "onRewardedAdLoaded");
        mDelegate.onAdReady(config);
    }

    /**
     * Runs after a dismissal and after a failed show alike: not ready, then not rewarded if no
     * reward arrived, then closed, then an optional reload after reloadDelayMillis, e.g. 5000
     * waits five seconds.
     */
    public void onRewardedVideoAdClosed() {
        mDelegate.onAdNotReady(config);
        mIsLoaded = false;
        Logger.info(TAG, "onRewardedVideoAdClosed");
        if (!mRewarded) {
            mDelegate.onAdNotRewarded(config);
        }
        mRewarded = false;
        mDelegate.onAdClosed(config);
        if (config.isAutoReloading()) {
            Logger.info(TAG, "preloadNextAd: " + config.getUniqueId());
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.info(TAG, "requesting new rewarded ad: " + config.getUniqueId());
                    loadRewardedAd();
                }
            }, config.reloadDelayMillis);
        }
    }

    public void onRewardedVideoStarted() {
        Logger.info(TAG, "onRewardedVideoStarted");
        // The network name is the one setAd derived from the loaded ad.
        mDelegate.onAdWillShow(config, getAdNetwork());
    }

    @Override
    public void requestingNewAd() {
        Logger.debug(TAG, "requestingNewAd:: for " + config.getUniqueId());
        loadRewardedAd();
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean showAd() {
        Logger.debug(TAG, "showAd:: for " + config.getUniqueId());
        // isAdReady also requires mEnabled and a Loaded status, so a disabled provider holding an
        // ad returns false.
        if (mRewardedAd != null && isAdReady()) {
            mActivity.runOnUiThread(() -> {
                // Dismissal and failure both clear the ad, which lets loadRewardedAd run again.
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        setAd(null);
                        onRewardedVideoAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        setAd(null);
                        onRewardedVideoAdClosed();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        onRewardedVideoStarted();
                    }
                });
                mRewardedAd.show(mActivity, item -> onRewarded(item));
            });
            // Returns once the show is posted, before the SDK reports whether it appeared.
            return true;
        }
        Logger.debug(TAG, "showAd:: ad is " + (mRewardedAd == null ? "null" : "not ready") + " for " + config.getUniqueId());
        return false;
    }

    private enum AdLoadingStatus {
        None,
        Loading,
        Loaded,
        FailedToLoad,
    }
}
