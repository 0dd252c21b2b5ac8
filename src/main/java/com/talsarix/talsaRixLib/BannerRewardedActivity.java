/*
 * Hosts banner, rewarded and interstitial ads for a subclass activity and passes ad callbacks on
 * to the subclass's onAdTriggered and onAdStateChanged. A subclass calls setupAds once its layout
 * is in place. That starts a consent check that repeats every 15 s, and, while mayShowAds() is
 * false, a check every 30 s that turns ads back on when it becomes true. Both checks run on
 * java.util.Timer threads and return to the UI thread through runOnUiThread before they touch
 * state. The NoAds_10M rewarded ad links the two: its reward hides banners and restarts the 30 s
 * check, and when that check succeeds it offers the ad again.
 */
package com.talsarix.talsaRixLib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.talsarix.talsaRixLib.banners.BannerManager;
import com.talsarix.talsaRixLib.core.AdType;
import com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit;
import com.talsarix.talsaRixLib.rewardedads.RewardedAdsManager;
import com.talsarix.talsaRixLib.services.gdpr.Consent;
import com.talsarix.talsaRixLib.utils.BuildConfigWrapper;

import ads.AdEventListener;
import ads.AdManager;
import ads.RewardedAdsHost;

import i3.BannerHost;

import common.Logger;

import consent.ConsentManager;
import consent.PlayerProfile;

import java.util.Timer;
import java.util.TimerTask;

import locator.AdsServiceLocator;

import org.joda.time.DateTime;

import app.ads.ColorIds;
import app.ads.DrawableIds;

import views.AdContainer;
import views.AdHolder;

import static com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit.RewardType.NoAds_10M;

public abstract class BannerRewardedActivity extends AppCompatActivity implements BannerHost, AdEventListener, RewardedAdsHost, ConsentManager.ConsentListener {
    private final static String TAG = BannerRewardedActivity.class.getSimpleName();

    /**
     * Pairs a drawable resource with a colour resource for tooltips; onCreate picks one by day of
     * the week and stores it in toolTipColor.
     */
    protected enum ToolTipColor {
        Blue(DrawableIds.drawable1, ColorIds.color2),
        Green(DrawableIds.drawable2, ColorIds.color3),
        Red(DrawableIds.drawable3, ColorIds.color4);

        public final int icon;
        public final int color;

        ToolTipColor(int icon, int color) {
            this.icon = icon;
            this.color = color;
        }
    }

    @IdRes
    protected abstract int getBannerViewId();

    @IdRes
    protected abstract int getAdContainerId();

    /**
     * Called for every onAdEvent callback, with the same type and provider.
     */
    protected abstract void onAdTriggered(AdType type, String provider);

    /**
     * Default hook for onAdUpdated. invalidateOptionsMenu makes Android rebuild the options menu,
     * so menu items can reflect the new ad state. An override that still wants the refresh must
     * call super.
     */
    protected void onAdStateChanged(AdType type, String provider) {
        invalidateOptionsMenu();
    }

    /**
     * Protected so a subclass may assign its own manager before setupAds, which only creates one
     * while the field is still null.
     */
    protected BannerManager bannerAd = null;
    protected RewardedAdsManager rewardedAd = null;
    protected ToolTipColor toolTipColor;

    private AdManager interstitialAd = null;
    private AdContainer adContainer = null;
    private AdHolder adHolder = null;
    private Timer noAdsTimer = null;
    private Timer consentTimer = null;

    /**
     * Needs the layout in place, since it looks up the ad container by id. Calling it again reuses
     * any managers already created.
     */
    protected void setupAds() {
        // When NASS() is non-null, nothing is created and no check starts. bannerAd and rewardedAd
        // stay as the subclass left them, and getInterstitialAdManager returns null.
        if (BuildConfigWrapper.instance().NASS() != null) {
            return;
        }
        AdsServiceLocator.getInstance().getAnalytics().logEventWithParam("BRA", "action", "start");
        // An id of 0 or less means the subclass has no ad container, so adContainer stays null.
        if (getAdContainerId() > 0) {
            adContainer = this.findViewById(getAdContainerId());
        }

        // Consent is checked before the managers are built. If it is not ready yet, this only
        // schedules a re-check and returns.
        waitForConsent();
        if (bannerAd == null) {
            bannerAd = AdsServiceLocator.getInstance().createBannerManager(this);
        }
        boolean mayShowAds = AdsServiceLocator.getInstance().mayShowAds();

        // If mayShowAds() is already true, banners show at once. Otherwise waitForNoAds polls every
        // 30 s and shows them once it turns true.
        if (bannerAd != null) {
            if (mayShowAds) {
                bannerAd.showBanners();
            }
            else {
                waitForNoAds();
            }
        }

        if (rewardedAd == null) {
            rewardedAd = AdsServiceLocator.getInstance().createRewardedAdsManager(this);
        }
        // Created only while mayShowAds() is true. getInterstitialAdManager returns null in every
        // other case.
        if (mayShowAds && interstitialAd == null) {
            interstitialAd = AdsServiceLocator.getInstance().createAdManager(this);
        }
        AdsServiceLocator.getInstance().getAnalytics().logEventWithParam("BRA", "action", "finish");
    }

    @Override
    public int getAdLayoutId() {
        return 7;
    }

    @Override
    public void onBannerShown() {
        Logger.info(TAG, "onBannerShown");
    }

    @Override
    public void onBannerHidden() {
        Logger.info(TAG, "onBannerHidden");
    }

    @Override
    public void onBannerFailed() {
        Logger.info(TAG, "onBannerFailed");
    }

    @Override
    public ViewGroup getBannerContainer() {
        // Looked up on every call rather than cached; findViewById returns null if the current
        // layout has no view with getBannerViewId().
        return this.findViewById(getBannerViewId());
    }

    @Override
    public void onAdShouldReward(RewardedAdUnit adUnit, int amount) {
        Logger.debug(TAG, "adShouldReward::" + adUnit.rewardType +", " + amount );

        // Only the NoAds_10M reward is handled; other reward types get no action in this class.
        if (adUnit.rewardType != NoAds_10M) {
            return;
        }

        // The NoAds_10M provider is disabled so it is not offered again. Banners are hidden and
        // polling starts. Polling re-enables the provider and shows banners again once mayShowAds()
        // reports true.
        AdsServiceLocator.getInstance().grantNoAds();
        rewardedAd.enableProvider(NoAds_10M, false);

        invalidateOptionsMenu();

        if (bannerAd != null) {
            bannerAd.hideBanners();
        }

        waitForNoAds();
    }

    @Override
    public void onAdShouldNotReward(RewardedAdUnit adUnit) {
        Logger.debug(TAG, "adShouldNotReward");

        // A failed NoAds_10M attempt is retried by requesting a new ad 30 000 ms later on the main
        // thread; other reward types are ignored.
        if (adUnit.rewardType != NoAds_10M) {
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd != null) {
                    rewardedAd.requestAd(NoAds_10M.name()); // Request again
                }
            }
        }, 30 * 1000);
    }

    @Override
    public void onAdEvent(AdType type, String provider) {
        onAdTriggered(type, provider);
    }

    @Override
    public void onAdLoaded(AdType type) {
    }

    @Override
    public void onAdClosed(AdType type) {
    }

    @Override
    public void onAdUpdated(AdType type, String adId) {
        onAdStateChanged(type,adId);
    }

    /**
     * Returns null while mayShowAds() is false, even if interstitialAd has already been created.
     */
    public AdManager getInterstitialAdManager() {
        if (!AdsServiceLocator.getInstance().mayShowAds()) {
            return null;
        }
        return interstitialAd;
    }

    @Override
    public void onConsentUpdated(PlayerProfile profile, boolean accepted) {
        // Turns the consent value into a personalisation flag for applyConsent; a consent value
        // outside the listed cases returns without calling it. When accepted,
        // NON_PERSONAL_CONSENT_ONLY yields the result of comparing with PERSONAL_CONSENT instead
        // of isPersonal(). When not accepted, all three listed values use isPersonal().
        boolean personal;
        if (accepted) {
            switch (profile.getConsent()) {
                case PERSONAL_CONSENT:
                case AUTOMATIC_PERSONAL_CONSENT:
                    personal = profile.getConsent().isPersonal();
                    break;
                case NON_PERSONAL_CONSENT_ONLY:
                    personal = profile.getConsent() == Consent.PERSONAL_CONSENT;
                    break;
                default:
                    return;
            }
        }
        else {
            switch (profile.getConsent()) {
                case PERSONAL_CONSENT:
                case NON_PERSONAL_CONSENT_ONLY:
                case AUTOMATIC_PERSONAL_CONSENT:
                    personal = profile.getConsent().isPersonal();
                    break;
                default:
                    return;
            }
        }
        applyConsent(personal);
    }

    private void applyConsent(boolean canPersonalize) {
        AdsServiceLocator.getInstance().getAnalytics().stop(canPersonalize);
    }

    /**
     * Repeats every 15 s until the consent manager reports ready. Once ready, it stops the timer
     * and either starts ads at once if consent is accepted, or registers this activity as a
     * listener so that onConsentUpdated runs later.
     */
    private void waitForConsent() {
        Logger.debug(TAG, "consentWaithForNetwork::");

        if (AdsServiceLocator.getInstance().getConsentManager().isConsentReady()) {
            if (consentTimer != null) {
                consentTimer.cancel();
                consentTimer = null;
            }
            if (ConsentManager.getInstance().getStatus().isAccepted()) {
                AdsServiceLocator.getInstance().startAds(this);
            }
            else {
                ConsentManager.getInstance().addListener(this);
            }
            return;
        }

        Logger.debug(TAG, "consent: waith for network");
        // The Timer is created once and reused; each check schedules a single one-shot task on it.
        if (consentTimer == null) {
            consentTimer = new Timer();
        }

        try {
            consentTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the Timer's own thread, so the re-check is posted to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitForConsent();
                        }
                    });
                }
            }, 15000);
        }
        catch (Exception e) {
            // Timer.schedule throws IllegalStateException if the Timer was cancelled; on any
            // exception the check is repeated at once instead of after 15 s.
            Logger.error(TAG, "consent: withForNetwork exception: " + e.getMessage());
            waitForConsent();
        }
    }

    /**
     * Same repeating check as waitForConsent, every 30 s. When mayShowAds() turns true, it stops
     * the timer and re-enables the NoAds_10M provider. Then, on the UI thread, it shows banners,
     * requests a fresh NoAds_10M ad and creates the interstitial manager if none exists, before
     * calling the onNoAdsExpired hook.
     */
    private void waitForNoAds() {
        if (AdsServiceLocator.getInstance().mayShowAds()) {
            if (noAdsTimer != null) {
                noAdsTimer.cancel();
                noAdsTimer = null;
            }

            // Requires rewardedAd to be set whenever mayShowAds() is true here.
            rewardedAd.enableProvider(NoAds_10M, true);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerAd != null) {
                        bannerAd.showBanners();
                    }
                    rewardedAd.requestAd(NoAds_10M.name());
                    if (interstitialAd == null) {
                        interstitialAd = AdsServiceLocator.getInstance().createAdManager(BannerRewardedActivity.this);
                    }
                }
            });

            onNoAdsExpired();
            return;
        }

        Logger.debug(TAG, "NoAds: waithFor");
        if (noAdsTimer == null) {
            noAdsTimer = new Timer();
        }

        try {
            noAdsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitForNoAds();
                        }
                    });
                }
            }, 30000);
        }
        catch (Exception e) {
            Logger.error(TAG, "NoAds: waithFor exception: " + e.getMessage());
            waitForNoAds();
        }
    }

    /**
     * Called once for each NoAds check that finds ads allowed; a subclass can override it to react
     * when ads may be shown again.
     */
    protected void onNoAdsExpired() {
        Logger.info(TAG, "onNAExp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG,"onCreate: savedInstanceState " + (savedInstanceState == null ? "NULL" : "NOT NULL"));

        DateTime now = new DateTime();
        int weekDay = now.dayOfWeek().get();
        // Joda's dayOfWeek runs from 1 (Monday) to 7 (Sunday). Monday 1%3=1 gives Green, Tuesday 2
        // gives Red and Wednesday 3%3=0 gives Blue. Thursday is then Green, Friday Red, Saturday
        // Blue, and Sunday 7%3=1 Green.
        switch (weekDay % 3) {
            case 1:
                toolTipColor = ToolTipColor.Green;
                break;
            case 2:
                toolTipColor = ToolTipColor.Red;
                break;
            case 0:
            default:
                toolTipColor = ToolTipColor.Blue;
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The ads lifecycle calls mirror the activity's: pause before super.onPause, resume after
        // super.onResume, and detach before super.onDestroy.
        AdsServiceLocator.getInstance().getLifecycle().detach(this);
        // The consent and NoAds polls and the consent listener would keep this activity alive.
        if (consentTimer != null) {
            consentTimer.cancel();
            consentTimer = null;
        }
        if (noAdsTimer != null) {
            noAdsTimer.cancel();
            noAdsTimer = null;
        }
        ConsentManager.getInstance().removeListener(this);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AdsServiceLocator.getInstance().getLifecycle().pause(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        AdsServiceLocator.getInstance().getLifecycle().resume(this);
    }
}
