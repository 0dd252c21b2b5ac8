/*
 * Keeps one process-wide locator that gives screens their banner, rewarded and interstitial
 * managers, each built fresh on every call and gated by the app's configuration. It also holds the
 * single app-open ad manager, which lives from the splash's first request until onSplashFinished
 * or the next init. The locator owns the connectivity hub, the lifecycle dispatcher and an
 * in-memory NoAds deadline measured on SystemClock.elapsedRealtime; the hub and dispatcher are
 * created lazily if init has not run yet. Consent and analytics calls go straight to the
 * ConsentManager and AppAnalytics singletons. init resets all of this state, so it must run before
 * screens register with the hub or the dispatcher.
 */
package locator;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.GlobalAppData;
import com.talsarix.talsaRixLib.banners.BannerManager;
import com.talsarix.talsaRixLib.interstitials.InterstitialAdsService;
import com.talsarix.talsaRixLib.openads.AppOpenAdManager;
import com.talsarix.talsaRixLib.rewardedads.RewardedAdsManager;
import com.talsarix.talsaRixLib.services.AppAnalytics;
import com.talsarix.talsaRixLib.services.gdpr.Consent;
import com.talsarix.talsaRixLib.utils.BuildConfigWrapper;

import ads.RewardedAdsHost;
import ads.AdManager;
import common.Logger;
import consent.ConsentManager;
import i3.BannerHost;
import o3.RewardedAdsEventHub;
import o3.RewardedAdsObserverHost;

/**
 * The ad library's one service locator: creates the ad managers a screen asks for and the app-open
 * ad manager the splash polls, holds the connectivity hub and the lifecycle dispatcher, keeps the
 * NoAds period, and hands consent and analytics questions to their holders.
 */
public class AdsServiceLocator {
    private static final String TAG = "AdsServiceLocator";
    /** Length of the period a NoAds_10M reward buys: 10 * 60 * 1000 ms. */
    private static final long NO_ADS_PERIOD_MS = 10 * 60 * 1000L;

    private static AdsServiceLocator instance;

    private RewardedAdsEventHub connectivity;
    private RewardedAdsObserverHost lifecycle;
    private AppOpenAdManager appOpenAdManager;
    /** SystemClock.elapsedRealtime() at which the running NoAds period ends (0: none granted). */
    private long noAdsUntil = 0;

    /**
     * Lazy creation is synchronized, so concurrent first calls still share one locator.
     */
    public static synchronized AdsServiceLocator getInstance() {
        if (instance == null) {
            instance = new AdsServiceLocator();
        }
        return instance;
    }

    /** Called by BaseApplication.onCreate once the app's ad configuration is valid. */
    public void init(Context context) {
        Logger.info(TAG, "init");
        AppAnalytics.getInstance().init(context);
        // A second init replaces the hub and the dispatcher with new, empty ones. Listeners and
        // activities registered on the old ones are not carried over.
        connectivity = new RewardedAdsEventHub(context.getApplicationContext());
        lifecycle = new RewardedAdsObserverHost();
        // Any app-open manager left from an earlier run is unregistered and dropped. The next
        // getAppOpenAdManager call then builds a new one against the current config and consent.
        if (appOpenAdManager != null) {
            appOpenAdManager.unregister();
        }
        appOpenAdManager = null;
        // Zero ends a running NoAds period, so mayShowAds is true again at once.
        noAdsUntil = 0;
    }

    public GlobalAppData getAppData() {
        // Reads the application's data on every call. getAppOpenAdManager and AdsStarter treat a
        // null result as "not configured".
        return BaseApplication.getInstance().getAppData();
    }

    // ____________________ consent and analytics: delegated ____________________

    public ConsentManager getConsentManager() {
        return ConsentManager.getInstance();
    }

    public boolean isConsentPending() {
        return ConsentManager.getInstance().isConsentPending();
    }

    public Consent getConsent() {
        return ConsentManager.getInstance().getConsent();
    }

    public void requestConsent(Activity activity) {
        ConsentManager.getInstance().requestConsent(activity);
    }

    public void resetConsent() {
        ConsentManager.getInstance().reset();
    }

    public AppAnalytics getAnalytics() {
        return AppAnalytics.getInstance();
    }

    // ____________________ connectivity and lifecycle ____________________

    public synchronized RewardedAdsEventHub getConnectivity() {
        // Fallback for callers that come before init; init later replaces this instance, and the
        // same holds for the lifecycle dispatcher below.
        if (connectivity == null) {
            connectivity = new RewardedAdsEventHub(BaseApplication.getAppContext());
        }
        return connectivity;
    }

    public synchronized RewardedAdsObserverHost getLifecycle() {
        if (lifecycle == null) {
            lifecycle = new RewardedAdsObserverHost();
        }
        return lifecycle;
    }

    // ____________________ NoAds period ____________________

    /** True while no NoAds_10M period runs, i.e. ads may show. */
    public boolean mayShowAds() {
        // With noAdsUntil at 0 this is always true, because elapsedRealtime is never negative.
        // After a grant at 5,000 ms it stays false until 605,000 ms. The deadline lives only in
        // this object, so a new process or a new init starts with no NoAds period.
        return SystemClock.elapsedRealtime() >= noAdsUntil;
    }

    /** Starts a 10-minute period without banners and interstitials. */
    public void grantNoAds() {
        // Each grant restarts the period from now instead of adding to what is left. Granting at
        // 300,000 ms while the deadline is 605,000 ms moves the deadline to 900,000 ms.
        noAdsUntil = SystemClock.elapsedRealtime() + NO_ADS_PERIOD_MS;
        Logger.info(TAG, "NoAds granted for " + NO_ADS_PERIOD_MS + " ms");
    }

    /** The NoAds_10M offer is enabled while no NoAds period runs. */
    public boolean isRewardedEnabled() {
        // Uses the same clock test as mayShowAds, so the offer becomes available the moment the
        // period ends.
        return mayShowAds();
    }

    // ____________________ managers ____________________

    /** Called once consent is settled and accepted, before the screen creates its managers. */
    public void startAds(Activity activity) {
        Logger.info(TAG, "startAds: " + activity.getClass().getSimpleName());
        getAnalytics().stop(ConsentManager.getInstance().isPersonalized());
    }

    /** Null when banners are switched off in the app's settings. */
    public <T extends Activity & BannerHost> BannerManager<T> createBannerManager(T activity) {
        // A new manager is built on every call. Its banner size and retry limit come from the
        // app's banner settings.
        GlobalAppData.BannerSettings settings = getAppData().getBannerSettings();
        if (!settings.isEnabled()) {
            return null;
        }
        return new BannerManager<T>(activity, settings.getBannerSize(), settings.retryLimit);
    }

    public <T extends Activity & RewardedAdsHost> RewardedAdsManager<T> createRewardedAdsManager(T activity) {
        // Always returns a new manager, with no configuration check.
        return new RewardedAdsManager<T>(activity);
    }

    /** The interstitial ads of the screen; null when they are switched off in the app's config. */
    public <T extends Activity & RewardedAdsHost> AdManager createAdManager(T activity) {
        // The switch tested here is the extra config's isEnabled.
        if (!getAppData().getExtraConfig().isEnabled()) {
            return null;
        }
        return new InterstitialAdsService<T>(activity);
    }

    /**
     * The app-open ad manager of the splash, created on the first ask while the app-open unit is
     * enabled and consent lets ads be requested; null otherwise.
     */
    public synchronized AppOpenAdManager getAppOpenAdManager() {
        // A manager is created only when none exists, BuildConfigWrapper.instance().NASS() returns
        // null, app data is present, the banner config reports enabled and
        // ConsentManager.canRequestAds() is true; the checks short-circuit in that order. Once
        // created, the same manager is returned on later calls even if consent or config change,
        // until onSplashFinished or init drops it.
        if (appOpenAdManager == null
                && BuildConfigWrapper.instance().NASS() == null
                && getAppData() != null
                && getAppData().getBannerConfig().isEnabled()
                && ConsentManager.getInstance().canRequestAds()) {
            appOpenAdManager = new AppOpenAdManager();
        }
        return appOpenAdManager;
    }

    public void onAppOpenAdLoaded() {
        Logger.info(TAG, "app-open ad loaded");
    }

    /** The app-open ad belongs to the splash: once it has finished, the manager is let go. */
    public synchronized void onSplashFinished() {
        // After this, a later getAppOpenAdManager call may create a new manager if all its
        // conditions still hold.
        if (appOpenAdManager != null) {
            appOpenAdManager.unregister();
            appOpenAdManager = null;
        }
    }
}
