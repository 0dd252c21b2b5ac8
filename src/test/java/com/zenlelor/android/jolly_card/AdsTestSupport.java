/*
 * Shared base for the ad tests. It brings the app up the way a user would, splash and consent
 * first, then the game screen, and leaves the screen's controller and activity in screen and game.
 * Helpers advance the main looper, rebuild the consent singleton, answer consent dialogs and play
 * a chosen five-card hand by keys. reset runs after every test and puts the static ad flags and
 * counters back, so no test leaks into the next.
 */
package com.zenlelor.android.jolly_card;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.net.CachePreferences;
import cards.Deck;
import com.zenlelor.android.jolly_card.game.view.CardPanel;
import consent.ConsentManager;
import storage.Preferences;

/** The app as the ad tests start it: splash with the consent flow, then the game screen. */
abstract class AdsTestSupport {
    /** Pik 2, Herz 5, Karo 9, Treff J, Pik K: no win (Deck.cards indexes). */
    static final int[] NO_WIN = { 0, 16, 33, 48, 11 };
    /** Pik 3, Herz 3, Karo 9, Treff 9, Pik A: two pairs, bet x 2. */
    static final int[] TWO_PAIRS = { 1, 14, 33, 46, 12 };

    /**
     * Both are set by startGame and are null until it runs, so banner and playHand need startGame
     * first.
     */
    ActivityController<JollyCardActivity> screen;
    JollyCardActivity game;

    /**
     * Advances Robolectric's paused main looper by ms, running every task that falls due in that
     * span; posted delays only elapse through this.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Robolectric gives every test a new Application; the consent singleton (whose UMP part keeps
     * the Application it was made with) goes with the old one.
     */
    static void dropConsentManager() {
        // Clears the private static field, so the next getInstance builds a new ConsentManager. If
        // the field is renamed, the test fails with an AssertionError instead of passing silently.
        try {
            Field instance = ConsentManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Agrees in each dialog the consent flow (started by the splash) shows, until it settles. */
    static void agreeToConsent() {
        // At most 10 rounds of 200 ms, about 2 s. The loop stops as soon as consent is ready, and
        // a round with no dialog showing just waits.
        for (int i = 0; i < 10 && !ConsentManager.getInstance().isConsentReady(); i++) {
            idle(200);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
    }

    /** Runs the splash, agreeing to consent, then opens the game screen. */
    void startGame() {
        dropConsentManager();
        Robolectric.buildActivity(IntroActivity.class).setup();
        agreeToConsent();
        idle(2500);
        // Written before the game screen is built, so it starts with 1000 credits and a bet of 10,
        // and holds are left to playHand.
        Preferences.putBoolean("auto_hold", false);
        CachePreferences.getInstance().putString("credits_value", "1000");
        CachePreferences.getInstance().putString("ulog_value", "10");
        screen = Robolectric.buildActivity(JollyCardActivity.class).setup();
        game = screen.get();
        // Two seconds let Deal become enabled and the first ad loads settle before a test acts.
        idle(2000);
    }

    @After
    public void resetAds() {
        reset();
    }

    /** Back to a fresh consent and the stand-ins' defaults. */
    static void reset() {
        dropConsentManager();
        AdView.failLoads = false;
        AppOpenAd.failLoads = false;
        InterstitialAd.shownCount = 0;
        AppOpenAd.shownCount = 0;
    }

    ViewGroup banner() {
        return game.findViewById(R.id.banner_container);
    }

    /**
     * Calls onKeyDown directly, skipping dispatchKeyEvent and any view that would handle the key
     * first.
     */
    private void key(int code) {
        game.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Deals, puts this hand in the slots, holds all of it and draws. */
    void playHand(int[] hand) {
        // The first KEYCODE_8 deals and the second draws; 1.5 s after each lets the deal or draw
        // finish.
        key(KeyEvent.KEYCODE_8);
        idle(1500);
        CardPanel panel = game.findViewById(R.id.card_panel);
        for (int i = 0; i < 5; i++) {
            // Overwrites the dealt card in slot i with Deck.cards[hand[i]], and KEYCODE_1 + i then
            // holds that slot. Because all five are held, the draw keeps exactly the chosen hand.
            panel.shown[i] = Deck.cards[hand[i]];
            key(KeyEvent.KEYCODE_1 + i);
        }
        key(KeyEvent.KEYCODE_8);
        idle(1500);
    }
}
