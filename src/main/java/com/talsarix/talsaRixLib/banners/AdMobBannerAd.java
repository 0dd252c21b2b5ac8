/*
 * Wraps a Google Mobile Ads AdView as one of the manager's banners. The constructor picks an
 * AdSize from the requested BannerSize. createView, run from start, builds a disabled AdView whose
 * listener updates loaded and reports each load result to the banner listener. requestNewAd
 * enables the view and loads a request that carries content-rating and non-personalized extras.
 * show and hide add the view to the host's banner container or remove it from there.
 */
package com.talsarix.talsaRixLib.banners;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.GlobalAppData;

import i3.BannerHost;

import common.Logger;

import consent.ConsentManager;

import tools.NetworkUtils;

public class AdMobBannerAd<T extends Activity & BannerHost> extends BaseBannerAd<T> {
    private static final String TAG = AdMobBannerAd.class.getSimpleName();

    private AdView adView;
    private AdSize adSize;
    private boolean clicked;

    public AdMobBannerAd(BannerSize size, String adId, int refreshLimit) {
        super(size);
        this.loaded = false;
        this.adId = adId;
        this.clicked = false;

        // BANNER is the default for sizes without a case of their own.
        AdSize adSize = AdSize.BANNER;
        switch (size) {
            case Leaderboard: {
                adSize = AdSize.LEADERBOARD;
                break;
            }
            case FullBanner: {
                adSize = AdSize.FULL_BANNER;
                break;
            }
            case LargeBanner: {
                adSize = AdSize.LARGE_BANNER;
                break;
            }
            case SmartBanner: {
                // SmartBanner asks the library for an anchored adaptive size and keeps BANNER when
                // the library reports INVALID.
                adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.activity, -1);
                if (adSize == AdSize.INVALID) {
                    adSize = AdSize.BANNER;
                }
            }
        }
        this.adSize = adSize;
    }

    static String getLogTag() {
        return TAG;
    }

    @Override
    public String getBannerName(){
        return TAG;
    }

    /**
     * Removes the ad view and, only if it sits in this container, the blocking view; shown is
     * cleared even when no view was created.
     */
    @Override
    public void hide() {
        Logger.info(TAG, "banners: " + getBannerName() + ".hide");
        if (adView != null) {
            Logger.info(TAG, "banners: " + getBannerName() + ".hide mAdView != null");

            this.adView.setEnabled(false);
            if (activity.getBannerContainer() != null) {
                activity.getBannerContainer().removeView(adView);
                if (blockingView.getParent() == activity.getBannerContainer()) {
                    Logger.info(TAG, "banners: " + getBannerName() + ".hide remove mBlockingView from layout");
                    activity.getBannerContainer().removeView(blockingView);
                }
            }
        }
        this.shown = false;
    }

    /**
     * The view starts disabled and stays so until requestNewAd, which runs only after start has
     * created it.
     */
    @Override
    protected void createView() {
        this.adView = new AdView(this.activity);
        this.adView.setAdUnitId(this.adId);
        this.adView.setAdSize(this.adSize);
        this.adView.setEnabled(false);
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                String errorMessage = "banners: AdMobAdsService onBannerFailed"
                        + "\nCode: " + adError.getCode()
                        + " (" + describeError(adError.getCode()) + ")"
                        + "\nMessage: " + adError.getMessage()
                        + "\nDomain: " + adError.getDomain()
                        + "\nCause: " + (adError.getCause() != null ? adError.getCause().toString() : "none")
                        + "\nResponse Info: " + (adError.getResponseInfo() != null ? adError.getResponseInfo().toString() : "none");

                Logger.error(getLogTag(), errorMessage);

                // Clearing loaded and clicked before notifying lets the listener's fallback to
                // house ads see a clean state.
                loaded = false;
                clicked = false;
                listener.onBannerFailed(AdMobBannerAd.this);
            }
            @Override
            public void onAdOpened() {
                if (clicked == false) {
                    clicked = true;
                }
            }
            @Override
            public void onAdLoaded() {
                Logger.info(getLogTag(),"banners: AdMobAdsService onBannerReady" + " name: " + adView.getResponseInfo().getMediationAdapterClassName());
                clicked = false;
                loaded = true;
                // The label is derived from the mediation adapter that served this ad, so it may
                // differ between loads.
                label = NetworkUtils.getAdNetworkName(adView.getResponseInfo().getMediationAdapterClassName());
                listener.onBannerReady(AdMobBannerAd.this);
            }
        });
    }
    /**
     * Only four request error codes get a description; any other code, including codes from other
     * domains, reads as unknown.
     */
    private String describeError(int code) {
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR: return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST: return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR: return "Network error";
            case AdRequest.ERROR_CODE_NO_FILL: return "No fill (no ads available)";
            default: return "Unknown error";
        }
    }

    @Override
    public boolean show() {
        if (shown) {
            Logger.info(TAG, "banners: " + getBannerName() + ".show already shown");
            return true;
        }

        // Sizes are in dp from the AdSize and are converted to pixels in addViewToLayout; the ad
        // goes at the bottom.
        shown = attachOnUiThread(this.adView, this.adSize.getWidth(), this.adSize.getHeight(), false);
        Logger.info(TAG, "banners: " + getBannerName() + ".show return: " + shown);
        return shown;
    }

    /**
     * Returns false only when createView has not run yet; BannerManager.onConsentChecked then
     * waits and tries again.
     */
    public boolean requestNewAd() {
        Logger.info(TAG, "requestNewAd:: " + getBannerName());

        if (this.adView == null) {
            Logger.info(TAG, "requestNewAd:: " + getBannerName() + " mAdView == null");
            return false;
        }

        this.adView.setEnabled(true);
        AdRequest adRequest = createAdRequest();
        this.adView.loadAd(adRequest);

        return true;
    }


    /**
     * max_ad_content_rating is sent only when a content label exists. npa=1 is sent when consent
     * allows no personalized ads. The extras bundle is attached only when at least one of these
     * was set.
     */
    private AdRequest createAdRequest() {

        GlobalAppData.DigitalContentLabel contentLabel = BaseApplication.getInstance().getAppData().getContentLabel();
        Bundle extras = null;
        if (contentLabel != null) {
            extras = new Bundle();
            extras.putString("max_ad_content_rating", contentLabel.getValue());
        }

        if (!ConsentManager.getInstance().isPersonalized()) {
            if (extras == null)  {
                extras = new Bundle();
            }
            Logger.info(TAG, "createAdRequest npa - 1");
            extras.putString("npa", "1");
        }

        // Create a builder
        AdRequest.Builder builder = new AdRequest.Builder();
        if (extras != null) {
            // Add extras to the request
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // Build the request
        return builder.build();
    }


}
