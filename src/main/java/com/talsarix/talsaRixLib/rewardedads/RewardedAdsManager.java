/*
 * Builds one rewarded-ad provider per configured ad unit named "admob-rv" (case ignored), and
 * every provider shares a single RewardedAdsProviderObserver that tracks ad state and
 * connectivity. The constructor reads the current connectivity, creates the observer, registers
 * this manager for connectivity and lifecycle events, and then builds the providers. Callers name
 * an ad by its reward-type string: requestAd, isAdReady and showAd each turn it into a RewardType
 * with fromName, then look up the matching provider. The showInProcess flag is set from outside
 * and makes isAdReady and showAd answer true early. Pause and resume go only to currentProvider.
 */
package com.talsarix.talsaRixLib.rewardedads;

import android.app.Activity;

import com.talsarix.talsaRixLib.BaseApplication;

import ads.AdManager;
import providers.RewardedAdProvider;
import ads.RewardedAdsHost;

import common.Logger;

import java.util.ArrayList;
import java.util.List;

import locator.AdsServiceLocator;
import o3.RewardedAdsEventHub;
import o3.RewardedAdsObserverHost;

public class RewardedAdsManager<T extends Activity & RewardedAdsHost> implements AdManager,
        RewardedAdsObserverHost.RewardedAdsStatusListener,
        RewardedAdsEventHub.RewardedAdsEventListener {

    private static final String TAG = RewardedAdsManager.class.getSimpleName();
    /**
     * Set to the last provider built in initAdProviders, then replaced by each provider whose
     * showAd succeeds; only onPause and onResume read it.
     */
    @Deprecated
    private RewardedAdProvider currentProvider;
    /**
     * Only setShowInProcess changes this flag.
     */
    private boolean showInProcess;
    /**
     * Filled once in config order; findProvider takes the first match, so a reward type listed
     * twice is reached only through its first unit.
     */
    private List<RewardedAdProvider> providers = new ArrayList<>();
    private T activity;
    /**
     * Latest connection state; updateConnectivityStatus overwrites it and passes it on to the
     * observer.
     */
    private boolean connectivityStatus;
    private RewardedAdsProviderObserver observer;

    public RewardedAdsManager(T activity) {
        this.activity = activity;
        this.connectivityStatus = AdsServiceLocator.getInstance().getConnectivity().isConnected();
        // The observer must exist before initAdProviders runs, because each provider is built with
        // it.
        this.observer = new RewardedAdsProviderObserver(this, activity, connectivityStatus);
        AdsServiceLocator.getInstance().getConnectivity().addListener(this);

        initAdProviders();

        AdsServiceLocator.getInstance().getLifecycle().register(activity, this);
    }

    /**
     * Linear scan that returns the first provider whose unit has the given reward type, or null if
     * none does; the cast assumes every provider holds a RewardedAdUnit.
     */
    private RewardedAdProvider findProvider(RewardedAdUnit.RewardType rewardType) {
        RewardedAdProvider provider = null;
        for (RewardedAdProvider p : providers) {
            RewardedAdUnit adUnit = (RewardedAdUnit)p.getAdUnit();
            if (adUnit.rewardType == rewardType) {
                provider = p;
                break;
            }
        }

        return provider;
    }

    private void initAdProviders() {
        Logger.debug(TAG, "initAdProviders::");
        boolean enabledByPayment = AdsServiceLocator.getInstance().isRewardedEnabled();
        List<RewardedAdUnit> adUnitList = BaseApplication.getInstance().getAppData().getRewardedAdsConfig().getRewardedAdUnits();
        for (RewardedAdUnit adUnit : adUnitList) {
            RewardedAdProvider provider;
            // Any other unit name is logged and skipped, so it never reaches providers.
            if (adUnit.name.equalsIgnoreCase("admob-rv")) {
                provider = new RewardedAdsProviderAdmob<>(this.activity, this.observer);
                providers.add(provider);
                // a NoAds_10M unit is only enabled when enabledByPayment is set
                provider.init(adUnit, enabledByPayment || adUnit.rewardType != RewardedAdUnit.RewardType.NoAds_10M);
                // Each admob unit overwrites this, so after the loop it holds the last one built.
                this.currentProvider = provider;
            } else {
                Logger.error(TAG, "adUnit: " + adUnit.name + " is unknown");
            }
        }

        // Runs after every init so the observer learns each unit's enabled state, which follows
        // the payment rule above.
        for (RewardedAdProvider p : providers) {
            this.observer.setConsentGranted(p.isEnabled(), (RewardedAdUnit) p.getAdUnit());
        }
    }

    /**
     * A reward type with no provider is silently ignored.
     */
    public void enableProvider(RewardedAdUnit.RewardType rewardType, boolean enabled) {
        Logger.debug(TAG, "enableProvider:: " + rewardType + " status: " + enabled);
        RewardedAdProvider provider = findProvider(rewardType);
        if (provider == null) return;

        provider.setEnabled(enabled);
    }

    public boolean isShowBlocked()
    {
        // check if there is another Ad showing
        boolean isShowing = this.observer.isAdShowing();
        if (isShowing)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns false for an unknown name or a missing provider; true means only that the request
     * was passed to the provider, not that an ad has loaded.
     */
    public boolean requestAd(String id)
    {
        RewardedAdUnit.RewardType rewardType = RewardedAdUnit.RewardType.fromName(id);
        if (rewardType == null)
        {
            return false;
        }
        RewardedAdProvider provider = findProvider(rewardType);
        if (provider == null) return false;
        provider.requestingNewAd();
        return true;
    }

    @Override
    public boolean isAdReady(String id) {
        // A show in progress counts as ready before any lookup is done.
        if (showInProcess) return true;
        RewardedAdUnit.RewardType rewardType = RewardedAdUnit.RewardType.fromName(id);
        if (rewardType == null)
        {
            return false;
        }
        boolean isReady = false;

        RewardedAdProvider provider = findProvider(rewardType);
        if (provider != null) {
            // Readiness comes from the status the observer last notified for this unit, whereas
            // showAd asks provider.isAdReady() directly.
            isReady = observer.getAdState(provider.getAdUnit()).getNotifiedStatus()
                    == RewardedAdsProviderObserver.ObserveStatus.Ready;
        }

        Logger.debug(TAG, "isAdReady: " + rewardType + (isReady ? " YES" : " NO"));

        return isReady;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause()
    {
        Logger.debug(TAG, "onPause");

        // Only the current provider is paused; the other providers get no call here.
        if (this.currentProvider != null)
        {
            this.currentProvider.onPause();
        }
    }

    @Override
    public void onResume()
    {
        Logger.debug(TAG, "onResume");
        if (this.currentProvider != null)
        {
            this.currentProvider.onResume();
        }
    }

    @Override
    public List<RewardedAdProvider> providers() {
        return providers;
    }

    @Override
    public void setShowInProcess(boolean showInProcess)
    {
        this.showInProcess = showInProcess;
        Logger.debug(TAG, "mShowInProcess: " + this.showInProcess);
    }

    @Override
    public boolean showAd(String id) {
        // check if there is another Ad showing
        if (isShowBlocked()) return false;
        // This runs after the blocking test, so if another ad is showing the result is false even
        // while a show is in process.
        if (showInProcess) return true;
        Logger.debug(TAG, "showAd: " + id);
        RewardedAdUnit.RewardType rewardType = RewardedAdUnit.RewardType.fromName(id);
        if (rewardType == null)
        {
            return false;
        }

        RewardedAdProvider provider = findProvider(rewardType);
        if (provider == null) return false;

        // If the ad is not ready or the show fails, currentProvider stays unchanged.
        if (provider.isAdReady())
        {
            boolean showOK = provider.showAd();
            if (showOK)
            {
                currentProvider = provider;
            }
            return showOK;
        }

        return false;
    }

    @Override
    public void updateConnectivityStatus(boolean connected) {
        this.connectivityStatus = connected;
        observer.updateConnectivity(connected);
    }
}
