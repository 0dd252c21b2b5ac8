/*
 * Loads one app open ad and shows it when the whole app process comes back to the foreground. The
 * constructor registers the manager for per-activity callbacks and for process lifecycle events.
 * onActivityStarted records the latest started activity that implements AppOpenAdCallback; that
 * activity receives status updates and is where the ad is shown. On process ON_START,
 * showAdIfAvailable either shows the cached ad, or reports NotReady and starts loadAd, whose load
 * callback stores the ad and its load time. Dismissal or a failed show clears the cached ad, so a
 * later foreground start triggers a new load.
 */
package com.talsarix.talsaRixLib.openads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.GlobalAppData;

import java.util.Date;

import locator.AdsServiceLocator;

import common.Logger;
import common.OpenAdUnit;

import consent.ConsentManager;

@Keep
public class AppOpenAdManager implements LifecycleEventObserver, Application.ActivityLifecycleCallbacks {
    private static final String TAG = AppOpenAdManager.class.getSimpleName();

    /**
     * Wall-clock milliseconds when the current ad finished loading; isAdAvailable measures the
     * expiry window from here.
     */
    private long loadTime = 0;
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;
    /**
     * Blocks overlapping loads; cleared on every path out of a load, including the null-context
     * return.
     */
    private boolean isLoadingAd = false;
    /**
     * Blocks a second show and keeps currentActivity fixed while an ad is on screen.
     */
    private boolean isShowingAd = false;

    /**
     * Supplies the ad unit id passed to AppOpenAd.load; read once in the constructor.
     */
    private OpenAdUnit provider;

    /**
     * Registration happens here, so each instance stays subscribed to activity and process events
     * until unregister is called.
     */
    public AppOpenAdManager() {
        this.provider = BaseApplication.getInstance().getAppData().getBannerConfig().getDefaultProvider();
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void updateAdCallback(AppOpenAdCallback.Status status) {
        // Only activities that implement the callback interface get updates; with no current
        // activity the status is dropped.
        if (currentActivity != null && currentActivity instanceof AppOpenAdCallback) {
            ((AppOpenAdCallback)currentActivity).onStatusChanged(status);
        }
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // A loaded ad does not count as available until some callback activity has started,
        // because show needs an activity to run on. An ad loaded 4 hours ago or more has expired.
        return currentActivity != null && appOpenAd != null && new Date().getTime() - loadTime < 4 * 3600000L;
    }

    /**
     * Builds a request with content-rating and consent extras, then loads asynchronously; the
     * outcome arrives on the load callback, which clears isLoadingAd whether the load succeeds or
     * fails.
     */
    public void loadAd(Context context) {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }

        // Set before the null-context return below, so that path must reset it, or every later
        // load would be skipped.
        isLoadingAd = true;
        Bundle extras = null;
        GlobalAppData.DigitalContentLabel contentLabel = BaseApplication.getInstance().getAppData().getContentLabel();
        if (contentLabel != null) {
            extras = new Bundle();
            extras.putString("max_ad_content_rating", contentLabel.getValue());
        }

        // Non-personalized ads are requested when consent allows no personalized ads.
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
        AdManagerAdRequest request = builder.build();

        // Null arrives from showAdIfAvailable when no callback activity has started yet; nothing
        // loads and the flag is released.
        if (context == null) {
            isLoadingAd = false;
            return;
        }

        // The ad matches the context's current orientation, e.g. a landscape activity requests
        // APP_OPEN_AD_ORIENTATION_LANDSCAPE; any other orientation value falls back to portrait.
        int adOrientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adOrientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
        }
        AppOpenAd.load(
                context,
                provider.adUnitId,
                request,
                adOrientation,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        Logger.debug(TAG, "Ad was loaded.");
                        AppOpenAdManager.this.appOpenAd = ad;
                        AppOpenAdManager.this.isLoadingAd = false;
                        // Starts the expiry window checked by isAdAvailable.
                        AppOpenAdManager.this.loadTime = (new Date()).getTime();
                        AdsServiceLocator.getInstance().onAppOpenAdLoaded();
                        updateAdCallback(AppOpenAdCallback.Status.Loaded);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        Logger.debug(TAG, loadAdError.getMessage());
                        isLoadingAd = false;
                        updateAdCallback(AppOpenAdCallback.Status.FailedToLoad);
                    }
                }
        );
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Skipped while an ad shows, so the activity that started the show stays the target for
        // the dismissal and failure updates.
        if (!isShowingAd && activity instanceof AppOpenAdCallback) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Dropping the reference releases the destroyed activity; isAdAvailable then reports false
        // until another callback activity starts.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, Lifecycle.Event event) {
        Logger.debug(TAG, "onStateChanged " + event.toString());
        // Process ON_START fires when the app as a whole enters the foreground, not on each
        // activity switch, so the ad appears on launch and on return from the background.
        if (event.equals(Lifecycle.Event.ON_START)) {
            showAdIfAvailable();
        }
    }

    public void showAdIfAvailable() {
        if (isShowingAd) {
            Logger.debug(TAG, "The app open ad is already showing.");
            updateAdCallback(AppOpenAdCallback.Status.IsShowing);
            return;
        }

        // A load started here is not shown when it completes; the ad waits for the next call, e.g.
        // the next foreground start.
        if (!isAdAvailable()) {
            Logger.debug(TAG, "The app open ad is not ready yet.");
            updateAdCallback(AppOpenAdCallback.Status.NotReady);
            loadAd(currentActivity);
            return;
        }

        // Attached before show so that dismissal or failure clears the used ad and resets
        // isShowingAd.
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Logger.debug(TAG, "Ad dismissed fullscreen content.");
                        // A cleared ad makes isAdAvailable false, so the next showAdIfAvailable
                        // loads a replacement.
                        appOpenAd = null;
                        isShowingAd = false;
                        updateAdCallback(AppOpenAdCallback.Status.Dismissed);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when fullscreen content failed to show.
                        Logger.debug(TAG, adError.getMessage());
                        appOpenAd = null;
                        isShowingAd = false;
                        updateAdCallback(AppOpenAdCallback.Status.FailedToShow);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Logger.debug(TAG, "Ad showed fullscreen content.");
                        updateAdCallback(AppOpenAdCallback.Status.ShowedFullScreenContent);
                    }
                });
        // Set synchronously before the posted show runs, so a second call in between reports
        // IsShowing instead of showing again.
        isShowingAd = true;
        currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        appOpenAd.show(currentActivity);
                    }
                });
    }

    /**
     * Undoes both registrations from the constructor, so lifecycle events no longer trigger loads
     * or shows on this instance.
     */
    public void unregister() {
        BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        provider = null;
        currentActivity = null;
    }
}
