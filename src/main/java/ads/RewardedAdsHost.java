/*
 * Adds the outcome of a rewarded ad to the ad event callbacks: a reward with its amount for the
 * given unit, or no reward.
 */
package ads;

import com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit;

/**
 * The activity that hosts interstitial and rewarded ads: their ad events, and whether a rewarded
 * ad earned its reward.
 */
public interface RewardedAdsHost extends AdEventListener {
    void onAdShouldReward(RewardedAdUnit adUnit, int amount);

    void onAdShouldNotReward(RewardedAdUnit adUnit);
}
