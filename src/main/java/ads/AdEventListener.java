/*
 * Callbacks for full-screen ad state, each keyed by AdType; RewardedAdsHost extends it with the
 * reward outcome.
 */
package ads;

import com.talsarix.talsaRixLib.core.AdType;

/**
 * Hears the state of full-screen ads: a unit became ready or not ready (onAdUpdated), an ad is
 * about to show (onAdEvent, with the ad network's name), loaded, closed.
 */
public interface AdEventListener {
    void onAdEvent(AdType type, String provider);

    void onAdLoaded(AdType type);

    void onAdClosed(AdType type);

    void onAdUpdated(AdType type, String adId);
}
