/*
 * Callers check isAdReady for a location, then call showAd, which reports whether the ad was
 * shown. providers exposes the rewarded providers behind it.
 */
package ads;

import java.util.List;

import providers.RewardedAdProvider;

/**
 * Runs the full-screen ad providers of one activity; ads are asked for by location or reward
 * name.
 */
public interface AdManager {
    boolean isAdReady(String location);

    boolean showAd(String location);

    void setShowInProcess(boolean value);

    List<RewardedAdProvider> providers();
}
