package com.zenlelor.android.jolly_card;

import static org.junit.Assert.assertEquals;

import static com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit.RewardType.NoAds_10M;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The NoAds_10M reward takes banners and interstitials away for 10 minutes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AdsNoAdsTest extends AdsTestSupport {

    @Test
    public void noAdsRewardHidesBannersAndInterstitialsForTenMinutes() throws Exception {
        startGame();
        assertEquals(1, banner().getChildCount());
        game.showRewardedAd(NoAds_10M);
        idle(100);
        assertEquals(0, banner().getChildCount());
        playHand(NO_WIN);
        assertEquals(0, InterstitialAd.shownCount);

        idle(10 * 60 * 1000);
        // the screen looks every 30 s (its own Timer, real time) whether the period has ended
        for (int i = 0; i < 350 && banner().getChildCount() == 0; i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertEquals(1, banner().getChildCount());
        playHand(NO_WIN);
        assertEquals(1, InterstitialAd.shownCount);
    }
}
