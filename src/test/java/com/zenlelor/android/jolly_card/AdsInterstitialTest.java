/*
 * Plays three losing hands and counts interstitials. The first loss shows one, and the next two
 * losses, played right after it, show none. InterstitialAd.shownCount is zeroed by
 * AdsTestSupport.reset after each test.
 */
package com.zenlelor.android.jolly_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** After a lost hand an interstitial shows, then none for 3 minutes (GameController's rule). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AdsInterstitialTest extends AdsTestSupport {

    @Test
    public void lostHandShowsOneInterstitialPerThreeMinutes() {
        startGame();
        assertTrue(game.getAdManager().isAdReady("default"));
        playHand(NO_WIN);
        assertEquals(1, InterstitialAd.shownCount);

        playHand(NO_WIN); // the shown ad is replaced meanwhile (JollyCardActivity.onHandLost)
        // Readiness is asserted here so that a zero count on the third hand can only come from the
        // time rule, not from a missing ad.
        assertTrue(game.getAdManager().isAdReady("default"));
        playHand(NO_WIN);
        assertEquals(1, InterstitialAd.shownCount);
    }
}
