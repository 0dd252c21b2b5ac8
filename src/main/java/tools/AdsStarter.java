/*
 * Starts the splash's ad work. Without app data it does nothing; otherwise it requests consent
 * when the app settings require it, then loads an app-open ad if the locator hands out a manager.
 */
package tools;

import android.app.Activity;

import com.talsarix.talsaRixLib.GlobalAppData;
import com.talsarix.talsaRixLib.openads.AppOpenAdManager;

import locator.AdsServiceLocator;

/**
 * Starts the ad services from the splash: asks for consent when the app requires it, and starts
 * loading the app-open ad the splash waits for.
 */
public final class AdsStarter {

    private AdsStarter() {
    }

    public static void start(Activity activity) {
        AdsServiceLocator locator = AdsServiceLocator.getInstance();
        GlobalAppData appData = locator.getAppData();
        if (appData == null) {
            return;
        }
        if (appData.getAppSettings().isConsentRequired()) {
            locator.requestConsent(activity);
        }
        // This is null while ConsentManager.canRequestAds() is false or another locator condition
        // fails, and then no ad is loaded.
        AppOpenAdManager openAds = locator.getAppOpenAdManager();
        if (openAds != null) {
            openAds.loadAd(activity);
        }
    }
}
