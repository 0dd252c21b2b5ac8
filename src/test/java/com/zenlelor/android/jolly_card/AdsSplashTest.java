/*
 * Checks how the splash handles the app-open ad. Each test follows a first splash run in @Before
 * that answers consent and opens the game screen. From then on the splash shows a loaded app-open
 * ad within half a second and opens the game screen by about 2.5 s, with or without an ad. A
 * splash destroyed before its ad loads never shows one.
 */
package com.zenlelor.android.jolly_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The splash (IntroActivity) shows the app-open ad if one loads, then opens the game screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AdsSplashTest extends AdsTestSupport {

    /** The first start asks for consent; the app-open ad comes from the next start on. */
    @Before
    public void firstStart() {
        dropConsentManager();
        IntroActivity splash = Robolectric.buildActivity(IntroActivity.class).setup().get();
        agreeToConsent();
        idle(2500);
        assertGameScreenOpened(splash);
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns. A second call on the
     * same splash gets null, and next.getComponent then fails with NullPointerException.
     */
    private void assertGameScreenOpened(IntroActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(JollyCardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void appOpenAdShowsThenTheGameScreenOpens() {
        IntroActivity splash = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle(500);
        assertEquals(1, AppOpenAd.shownCount);
        // Half a second in, the ad has been shown but nothing has been started yet, so the game
        // screen waits for the ad.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(2000);
        assertGameScreenOpened(splash);
    }

    @Test
    public void withoutAppOpenAdTheGameScreenOpensAfterTheDelay() {
        AppOpenAd.failLoads = true;
        IntroActivity splash = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // With loads failing, nothing has been started at 1.5 s, and the game screen has opened by
        // 2.5 s.
        idle(1500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1000);
        assertGameScreenOpened(splash);
        assertEquals(0, AppOpenAd.shownCount);
    }

    @Test
    public void aClosedSplashGetsNoAppOpenAd() {
        Robolectric.buildActivity(IntroActivity.class).setup().pause().stop().destroy();    // before its ad loads
        // Idling past the splash's whole delay gives any pending load time to finish, so a zero
        // count shows that the destroyed splash showed nothing.
        idle(2500);
        assertEquals(0, AppOpenAd.shownCount);
    }
}
