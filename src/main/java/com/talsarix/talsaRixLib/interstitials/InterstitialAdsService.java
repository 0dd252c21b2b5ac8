/*
 * Holds the interstitial ad providers for an activity and answers show and readiness requests by
 * ad location. The constructor reads current connectivity, creates an AdsProviderObserver,
 * subscribes to connectivity changes and builds providers from the app's extra ad config. It then
 * registers with the lifecycle source, whose pause and resume calls go to mCurrentProvider.
 * Readiness is judged by the observer's display status, while showAd checks the provider's own
 * isAdReady; mShowInProcess makes both report true.
 */
package com.talsarix.talsaRixLib.interstitials;

import android.app.Activity;

import androidx.annotation.Keep;

import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.GlobalAppData;
import com.talsarix.talsaRixLib.ads.AdsProviderObserver;

import ads.AdManager;
import ads.RewardedAdsHost;
import providers.RewardedAdProvider;

import common.Logger;
import common.OpenAdUnit;

import java.util.ArrayList;
import java.util.List;

import interstitial.InterstitialAdUnit;

import locator.AdsServiceLocator;
import o3.RewardedAdsEventHub;
import o3.RewardedAdsObserverHost;

@Keep
public class InterstitialAdsService<T extends Activity & RewardedAdsHost> implements AdManager, RewardedAdsObserverHost.RewardedAdsStatusListener, RewardedAdsEventHub.RewardedAdsEventListener {
    private static final String TAG = InterstitialAdsService.class.getSimpleName();

    /**
     * Activity that hosts the ads.
     */
    private T mActivity;
    /**
     * Searched in order by each unit's location; the first match wins, so a duplicate location
     * hides later providers.
     */
    private List<RewardedAdProvider> providers = new ArrayList<RewardedAdProvider>();
    private AdsProviderObserver mAdsProviderDelegate;

    @Deprecated
    private RewardedAdProvider mCurrentProvider;
    private boolean mBannerIsShown;
    private boolean mConnectivity;

    public InterstitialAdsService(T activity) {
        this.mActivity = activity;
        this.mConnectivity = AdsServiceLocator.getInstance().getConnectivity().isConnected();
        // Connectivity is read first because the observer takes it as its initial state.
        this.mAdsProviderDelegate = new AdsProviderObserver(this, this.mActivity, this.mConnectivity);
        AdsServiceLocator.getInstance().getConnectivity().addListener(this);
        // Providers are created after the delegate exists, because each provider's init registers
        // its unit with it.
        this.initAdProviders();
        AdsServiceLocator.getInstance().getLifecycle().register(activity, this);
    }

    /**
     * Casts each provider's unit to InterstitialAdUnit to read its location, and returns null when
     * none matches.
     */
    private RewardedAdProvider getProviderByLocation(String location) {
        int index = 0;
        while (true) {
            if (index >= providers.size()) {
                return null;
            }
            RewardedAdProvider provider = providers.get(index);
            if (((InterstitialAdUnit) provider.getAdUnit()).getLocation().equals(location)) {
                return provider;
            }
            index++;
        }
    }

    private void initAdProviders() {
        Logger.debug(TAG, "initAdProviders");
        GlobalAppData appData = BaseApplication.getInstance().getAppData();
        OpenAdUnit adUnit = appData.getExtraConfig().getExtraValues();
        // The name match ignores case, so ADMOB-INT also creates the Admob provider, enabled from
        // the start; any other name only logs a warning and leaves the list empty.
        if (adUnit.name.equalsIgnoreCase("admob-int")) {
            RewardedAdProvider adProviderAdmob = new InterstitialAdsProviderAdmob<>(mActivity, mAdsProviderDelegate);
            providers.add(adProviderAdmob);
            adProviderAdmob.init(adUnit, true);
            mCurrentProvider = adProviderAdmob;
        } else {
            Logger.warning(TAG, "provider: " + adUnit.name + " is unknown");
        }
        // Marks each created provider as active with the observer; with an empty list nothing is
        // flagged.
        for (RewardedAdProvider provider : providers) {
            mAdsProviderDelegate.setProviderFlag(true, provider.getAdUnit());
        }
    }

    private boolean isProviderAdReady(String location) {
        RewardedAdProvider provider = getProviderByLocation(location);
        if (provider == null) {
            return false;
        }
        return provider.isAdReady();
    }

    public boolean isAdPlaying() {
        return mAdsProviderDelegate.isAdShowing();
    }

    @Override
    public boolean isAdReady(String location) {
        // While a show is in process, this returns true for any location, even one with no
        // provider.
        if (mShowInProcess) {
            return true;
        }
        boolean isReady = false;
        RewardedAdProvider provider = getProviderByLocation(location);
        if (provider != null) {
            isReady = true;
            // Uses the observer's tracked display status rather than the provider's loadingStatus,
            // so it can differ from the check in showAd.
            if (mAdsProviderDelegate.getProviderState(provider.getAdUnit()).getDisplayStatus() != AdsProviderObserver.ObserveStatus.Ready) {
                isReady = false;
            }
        } else {
            isReady = false;
        }
        Logger.debug(TAG, "isAdReady: " + location + (isReady ? " YES" : " NO"));
        return isReady;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");
        if (mCurrentProvider != null) {
            mCurrentProvider.onPause();
        }
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");
        if (mCurrentProvider != null) {
            mCurrentProvider.onResume();
        }
    }

    @Override
    public List<RewardedAdProvider> providers() {
        return providers;
    }

    /**
     * Returns false when no provider serves the location; the Admob provider ignores the request
     * while it already holds an ad.
     */
    public boolean requestingNewAd(String location) {
        RewardedAdProvider provider = getProviderByLocation(location);
        if (provider == null) {
            return false;
        }
        provider.requestingNewAd();
        return true;
    }

    private boolean mShowInProcess;

    @Override
    public void setShowInProcess(boolean value) {
        this.mShowInProcess = value;
        Logger.debug(TAG, "mShowInProcess: " + mShowInProcess);
    }

    /**
     * Show ad.
     *
     * @param location Ad location.
     * @return True if ad was shown or a show is already in process.
     */
    @Override
    public boolean showAd(String location) {
        // A playing ad returns false before mShowInProcess is checked, so a pending show reports
        // true only when nothing is on screen.
        if (isAdPlaying()) {
            return false;
        }
        if (mShowInProcess) {
            return true;
        }
        Logger.debug(TAG, "showAd: " + location);
        RewardedAdProvider provider = getProviderByLocation(location);
        if (provider == null) {
            return false;
        }
        boolean isReady = provider.isAdReady();
        if (!isReady) {
            return false;
        } else {
            boolean adShown = provider.showAd();
            // mCurrentProvider changes only on a successful show, so pause and resume go to the
            // last provider shown, or before any show, to the one set in initAdProviders.
            if (adShown) {
                mCurrentProvider = provider;
            }
            return adShown;
        }
    }

    @Override
    public void updateConnectivityStatus(boolean status) {
        this.mConnectivity = status;
        mAdsProviderDelegate.updateConnectivityStatus(status);
    }
}
