/*
 * Checks which view fills the game screen's banner container after AdsTestSupport.startGame. With
 * normal loads the AdView is the single, enabled child. With AdView.failLoads set, an
 * InHouseBannerView takes its place and is visible.
 */
package com.zenlelor.android.jolly_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;

import g3.InHouseBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game screen's banner: AdMob's, or the in-house one when AdMob has none. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AdsBannerTest extends AdsTestSupport {

    @Test
    public void admobBannerTakesThePlaceOfTheInHouseOne() {
        startGame();
        assertEquals(1, banner().getChildCount());
        View ad = banner().getChildAt(0);
        assertTrue(ad instanceof AdView);
        assertTrue(ad.isEnabled());
    }

    @Test
    public void inHouseBannerShowsWhenAdmobFails() {
        AdView.failLoads = true;
        startGame();
        // One second of looper time lets the failed load and its retries settle. Only then is the
        // container read, and it must hold the in-house view alone, with no AdView beside it.
        idle(1000); // AdMob is asked again after each failure
        assertEquals(1, banner().getChildCount());
        View ad = banner().getChildAt(0);
        assertTrue(ad instanceof InHouseBannerView);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }
}
