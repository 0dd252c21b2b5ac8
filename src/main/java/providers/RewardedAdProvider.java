/*
 * Contract for one network's full-screen ad on one unit: init binds it, the enabled flag gates it,
 * isAdReady and showAd show it, and onPause and onResume follow the screen.
 */
package providers;

import common.OpenAdUnit;

/**
 * One ad network's full-screen ad for one unit: loads, reports readiness and shows it.
 */
public interface RewardedAdProvider {
    void init(OpenAdUnit adUnit, boolean enabled);

    OpenAdUnit getAdUnit();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isAdReady();

    boolean showAd();

    void requestingNewAd();

    void onPause();

    void onResume();
}
