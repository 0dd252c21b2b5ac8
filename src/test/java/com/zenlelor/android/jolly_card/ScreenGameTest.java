/*
 * Plays the game screen through its buttons and keys, with no consent and so no ads: deal, hold,
 * draw, collect, gamble, bet changes and a recreate. UserSession.random is seeded with 5 before
 * the screen is built, so the deals repeat from run to run. A test-side Deck ranks each hand, so
 * the test knows what the screen should show. play() is the driver most tests start with.
 * nextGambleLow() peeks at the next gamble card, so a test can pick a right or wrong guess as it
 * needs.
 */
package com.zenlelor.android.jolly_card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.BetDialog;
import app.gameplay.UserSession;
import cards.Card;
import cards.Deck;
import com.zenlelor.android.jolly_card.game.Wins;
import com.zenlelor.android.jolly_card.game.cards.CardRank;
import com.zenlelor.android.jolly_card.game.view.CardPanel;
import com.zenlelor.android.jolly_card.game.view.GamblePanel;
import com.zenlelor.android.jolly_card.game.view.UlogPanel;
import storage.Preferences;

/** The game screen played through its buttons, cards and keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ScreenGameTest {
    private ActivityController<JollyCardActivity> ac;
    private JollyCardActivity act;
    /**
     * Used only through evaluate, to rank the shown cards independently of the screen.
     */
    private final Deck deck = new Deck();

    @Before
    public void start() {
        Preferences.putBoolean("auto_hold", false); // the tests tap their holds themselves
        // The seed is set before setup, so the first deal already draws from the seeded Random.
        UserSession.random.setSeed(5);
        ac = Robolectric.buildActivity(JollyCardActivity.class).setup();
        act = ac.get();
        idle(2100); // Deal is enabled after 2 s
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int num(int id) {
        return Integer.parseInt(((TextView) act.findViewById(id)).getText().toString());
    }

    private String btn() {
        return ((TextView) act.findViewById(R.id.btnGame)).getText().toString();
    }

    /**
     * Each click is followed by 2 s of looper time, so the delayed steps it starts finish before
     * the next read.
     */
    private void press(int id) {
        act.findViewById(id).performClick();
        idle(2000);
    }

    /**
     * Goes through dispatchKeyEvent, as a hardware key would, unlike AdsTestSupport.key, which
     * calls onKeyDown directly.
     */
    private void key(int code) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle(2000);
    }

    private CardPanel cards() {
        return act.findViewById(R.id.card_panel);
    }

    /** True if the next gamble card is low: GameController's Random, copied, draws it ahead. */
    private boolean nextGambleLow() throws Exception {
        // Java serialization copies the Random with its internal seed. Draws from the copy match
        // the next draws of the original without using them up.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(UserSession.random);
        Random copy = (Random) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        GamblePanel gamble = act.findViewById(R.id.gamble_panel);
        Card card;
        // A card GamblePanel already holds is skipped and the next draw taken, so the answer
        // matches only while the game skips cards the same way.
        do
            card = Deck.cards[copy.nextInt(52)];
        while (gamble.hasCard(card.getIndex()));
        // Ace counts as low, as does any rank valued below Seven; Seven through King count as
        // high.
        return card.getRank() == CardRank.Ace || card.getRank().getValue() < CardRank.Seven.getValue();
    }

    /**
     * Plays hands until one is won by holding all five dealt cards (wantWin) or is lost; another
     * win on the way is gambled away. Checks that every deal takes the bet.
     */
    private Wins play(boolean wantWin) throws Exception {
        // Gives up with an AssertionError after 40 hands.
        for (int hand = 0; hand < 40; hand++) {
            int credits = num(R.id.money_kredit);
            press(R.id.btnGame);
            assertEquals("Draw", btn());
            // The bet is taken when dealing: credits already stand lower by the shown bet before
            // any draw.
            assertEquals(credits - num(R.id.money_ulog), num(R.id.money_kredit));
            Card[] dealt = cards().shown.clone();
            // Holds only when the dealt five already win, so the draw must then return them
            // unchanged.
            boolean hold = wantWin && deck.evaluate(dealt) != Wins.None;
            if (hold)
                for (int i = 0; i < 5; i++) {
                    cards().getCard(i).getImage().performClick();
                    assertTrue(cards().getCard(i).getSelected());
                }
            press(R.id.btnGame);
            Wins win = deck.evaluate(cards().shown);
            if (hold) {
                assertArrayEquals(dealt, cards().shown);
                return win;
            }
            // A loss ends the hand at once: the button reads Deal again and nothing beyond the bet
            // was taken.
            if (!wantWin && win == Wins.None) {
                assertEquals("Deal", btn());
                assertEquals(credits - num(R.id.money_ulog), num(R.id.money_kredit));
                return win;
            }
            // An unwanted win leaves the screen offering Gamble. Pressing it and then guessing
            // against nextGambleLow loses the win, so the loop can deal again.
            if (win != Wins.None) {
                press(R.id.btnGame);
                press(nextGambleLow() ? R.id.btnHigh : R.id.btnLow);
            }
        }
        throw new AssertionError("no such hand");
    }

    @Test
    public void dealHoldDrawWinIsShownAndCollected() throws Exception {
        Wins win = play(true);
        // The win is its value times the bet, e.g. a value of 2 at a bet of 10 gives 20.
        int won = win.getValue() * num(R.id.money_ulog);
        assertEquals("Gamble", btn());
        // While a win is shown the paytable flipper sits on its second child, and dobitak_top
        // holds the win's name.
        assertEquals(1, ((ViewFlipper) act.findViewById(R.id.ulog_flipper)).getDisplayedChild());
        assertEquals(win.getName(), ((TextView) act.findViewById(R.id.dobitak_top)).getText().toString());
        assertEquals(won, num(R.id.dobitak_value));

        // the Collect 2x ad can't show (no consent, no ad): the win stays collectable
        act.findViewById(R.id.btnCollect2x).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.btnCollect).getVisibility());
        int credits = num(R.id.money_kredit);
        act.findViewById(R.id.btnCollect).performClick();
        // counted up on a worker thread; 400 ms after it ends the next hand is dealt
        for (int i = 0; i < 300 && num(R.id.money_kredit) != credits + won; i++) {
            Thread.sleep(10);
            idle(1);
        }
        assertEquals(credits + won, num(R.id.money_kredit));
    }

    @Test
    public void lossLowersCreditsByTheBet() throws Exception {
        assertEquals(Wins.None, play(false));
    }

    @Test
    public void gambleRightDoublesHalfCollectsWrongLoses() throws Exception {
        int won = play(true).getValue() * num(R.id.money_ulog);
        // Pressing the main button on a win opens the gamble: the button now offers Half, and
        // card_flipper shows its second child.
        press(R.id.btnGame);
        assertEquals("Half", btn());
        assertEquals(1, ((ViewFlipper) act.findViewById(R.id.card_flipper)).getDisplayedChild());

        // Guesses right, Low when the next card is low and High otherwise, so the win doubles.
        press(nextGambleLow() ? R.id.btnLow : R.id.btnHigh);
        assertEquals(2 * won, num(R.id.dobitak_value));

        int credits = num(R.id.money_kredit);
        // Half banks half of the doubled win. With won = 20 the gamble stands at 40; credits rise
        // by 20 and 20 stays in play.
        press(R.id.btnGame);
        assertEquals(credits + won, num(R.id.money_kredit));
        assertEquals(won, num(R.id.dobitak_value));

        // KEYCODE_9 guesses High and KEYCODE_7 Low. Choosing against nextGambleLow loses the rest,
        // so the win drops to 0 and the hand ends.
        key(nextGambleLow() ? KeyEvent.KEYCODE_9 : KeyEvent.KEYCODE_7);
        assertEquals(0, num(R.id.dobitak_value));
        assertEquals("Deal", btn());
    }

    @Test
    public void betByTapDialogAndKeys() {
        int bet = num(R.id.money_ulog);
        // One tap on the bet raises it by 1. Paytable row 9 then reads 1100 times the new bet,
        // e.g. 2200 at a bet of 2.
        act.findViewById(R.id.money_ulog).performClick();
        assertEquals(bet + 1, num(R.id.money_ulog));
        UlogPanel paytable = act.findViewById(R.id.ulog_panel);
        assertEquals("" + 1100 * (bet + 1),
                ((TextView) paytable.getUlogItem(9).findViewById(R.id.ulog_right)).getText().toString());

        // A long press opens BetDialog. Setting its picker to 42 and pressing OK closes the dialog
        // and applies the bet.
        act.findViewById(R.id.lay_ulog).performLongClick();
        BetDialog dialog = (BetDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.bet_picker)).setValue(42);
        dialog.findViewById(R.id.bet_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(42, num(R.id.money_ulog));

        // Right adds 10 (42 to 52); down and left together take 11, to 41; up adds 1 back to 42.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(52, num(R.id.money_ulog));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(41, num(R.id.money_ulog));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(42, num(R.id.money_ulog));

        int credits = num(R.id.money_kredit);
        // KEYCODE_8 deals and takes the bet. While the hand is on, the bet keys do nothing and
        // KEYCODE_3 holds the third card, index 2.
        key(KeyEvent.KEYCODE_8);
        assertEquals(credits - 42, num(R.id.money_kredit));
        key(KeyEvent.KEYCODE_DPAD_UP); // no bet change while a hand is on
        assertEquals(42, num(R.id.money_ulog));
        key(KeyEvent.KEYCODE_3);
        assertTrue(cards().getCard(2).getSelected());
    }

    @Test
    public void creditsAndBetComeBackAfterRecreate() {
        // Raises the bet and deals, so credits and bet both differ from a fresh screen before the
        // recreate.
        act.findViewById(R.id.money_ulog).performClick();
        press(R.id.btnGame);
        int credits = num(R.id.money_kredit), bet = num(R.id.money_ulog);

        // recreate destroys and rebuilds the activity, and act is replaced, so later reads hit the
        // new views rather than the old ones.
        act = ac.recreate().get();
        idle(2100);
        assertEquals(credits, num(R.id.money_kredit));
        assertEquals(bet, num(R.id.money_ulog));
    }
}
