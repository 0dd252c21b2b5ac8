/*
 * Drives the splash into the game screen, then the screen's popup menu. menu() opens the popup
 * through btnMenu, collects its titles and taps one by calling the popup's click listener.
 * started() runs whatever activity a menu item launched. The Free coins and No ads entries appear
 * only while their rewarded ads are ready, which needs consent. So the first test goes through the
 * splash, and the second does not.
 */
package com.zenlelor.android.jolly_card;

import static com.zenlelor.android.jolly_card.ScreenGameTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import app.gameplay.SoundManager;

/** From the splash to the game screen, and the game screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ScreenMenuTest {
    private JollyCardActivity act;

    @After
    public void tearDown() {
        // Uses the ad tests' reset, so the consent singleton and the ad flags start fresh in the
        // next test.
        AdsTestSupport.reset();
    }

    private int num(int id) {
        return Integer.parseInt(((TextView) act.findViewById(id)).getText().toString());
    }

    /** Opens the menu, taps the item titled tap (if any) and returns the titles offered. */
    private List<String> menu(String tap) {
        act.findViewById(R.id.btnMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
            // Titles are matched exactly. A null tap matches nothing, so the menu is only read;
            // the listener is called directly instead of clicking a view.
            if (titles.get(i).equals(tap))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
        }
        // Two seconds of looper time let the tapped item's work finish before the titles are
        // returned.
        idle(2000);
        return titles;
    }

    /** Runs the screen the game screen started last, which must be of this class. */
    private <T extends Activity> T started(Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each launch is seen once. If
        // nothing was started, the intent is null and getComponent throws NullPointerException.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void introOpensGameScreenWhoseMenuOffersReadyRewardedAds() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AdsTestSupport.agreeToConsent();
        idle(2500);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(JollyCardActivity.class.getName(), next.getComponent().getClassName());
        act = Robolectric.buildActivity(JollyCardActivity.class, next).setup().get();
        idle(2100);
        assertEquals("Deal", ((TextView) act.findViewById(R.id.btnGame)).getText().toString());

        int credits = num(R.id.money_kredit);
        // The expected list pins the order as well. The sound entry's title follows
        // SoundManager.isMuted, and the tap on Free coins plays its rewarded ad.
        assertEquals(List.of("New game", SoundManager.isMuted() ? "Sound on" : "Sound off", "Free coins",
                "No ads for 10 minutes", "Help", "About"), menu("Free coins"));
        // the stand-in ad grants 1, counted up on a worker thread
        for (int i = 0; i < 300 && num(R.id.money_kredit) != credits + 1; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals(credits + 1, num(R.id.money_kredit));
        // Reading the menu again without a tap shows that Free coins is gone once used.
        assertFalse(menu(null).contains("Free coins")); // used up until the next one loads
    }

    @Test
    public void menuOpensHelpAboutMutesAndStartsNewGame() {
        act = Robolectric.buildActivity(JollyCardActivity.class).setup().get();
        idle(2100);
        // Read first, so the toggle checks hold whichever mute state the screen starts in.
        boolean muted = SoundManager.isMuted();
        // no rewarded ad is ready without consent
        assertEquals(List.of("New game", muted ? "Sound on" : "Sound off", "Help", "About"),
                menu(muted ? "Sound on" : "Sound off"));
        assertEquals(!muted, SoundManager.isMuted());
        // The opposite title now shows, and tapping it restores the starting state.
        menu(muted ? "Sound off" : "Sound on");
        assertEquals(muted, SoundManager.isMuted());

        menu("Help");
        started(HelpActivity.class);
        menu("About");
        // Tapping About's image starts an activity through the Application, and its data string
        // must equal the facebook_link string resource.
        started(AboutActivity.class).findViewById(R.id.img_facebook).performClick();
        assertEquals(act.getString(R.string.facebook_link), shadowOf(act.getApplication()).getNextStartedActivity().getDataString());

        // Deals first so that New game has something to undo. New game puts credits back to 1000
        // and deals again, so credits read 1000 minus the bet and the button reads Draw.
        act.findViewById(R.id.btnGame).performClick(); // deal: the bet is taken
        idle(2000);
        menu("New game");
        assertEquals(1000 - num(R.id.money_ulog), num(R.id.money_kredit));
        assertEquals("Draw", ((TextView) act.findViewById(R.id.btnGame)).getText().toString());
    }
}
