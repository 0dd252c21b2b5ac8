/*
 * Covers the NoAds_10M reward and the two Timers that BannerRewardedActivity keeps for polling.
 * The first test watches the banner container empty and a loss bring no interstitial. It then
 * waits ten looper minutes plus real time until the screen's own check restores both. The second
 * test reads consentTimer and noAdsTimer by reflection and checks that destroying the screen
 * cancels each of them.
 */
package com.zenlelor.android.jolly_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import static com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit.RewardType.NoAds_10M;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.talsarix.talsaRixLib.BannerRewardedActivity;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

        // Advancing the looper covers the ten minutes. The loop below then allows up to 350 rounds
        // of 100 ms real time plus 100 ms of looper time, about 35 s of real time, for the 30 s
        // check to run.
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

    /** A closed game screen stops polling for consent and for the end of the NoAds period. */
    @Test
    public void closingTheGameScreenStopsItsPolls() throws Exception {
        dropConsentManager();
        // The game screen is built straight away, without the splash, and its consentTimer is read
        // while the screen is still live.
        assertPollStopsOnDestroy(Robolectric.buildActivity(JollyCardActivity.class).setup(), "consentTimer");

        startGame();
        game.showRewardedAd(NoAds_10M);
        idle(100);
        // screen is the controller that startGame kept; after the reward its noAdsTimer is the
        // Timer checked.
        assertPollStopsOnDestroy(screen, "noAdsTimer");
    }

    /**
     * Reads the named private Timer before destroying the screen, then tries to schedule on it.
     * java.util.Timer throws IllegalStateException once cancelled, so reaching fail means the poll
     * outlived the screen.
     */
    private static void assertPollStopsOnDestroy(ActivityController<JollyCardActivity> screen, String poll) throws Exception {
        Field field = BannerRewardedActivity.class.getDeclaredField(poll);
        field.setAccessible(true);
        Timer timer = (Timer) field.get(screen.get());
        screen.pause().stop().destroy();
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            fail(poll + " still runs");
        } catch (IllegalStateException cancelled) {
        }
    }
}
