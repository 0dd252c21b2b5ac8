/*
 * Drives the game screen under Robolectric with key presses and checks bet limits, running out of
 * credits and the gamble sequence against the values the screen shows. Each test first writes
 * credits and bet into storage, then builds the activity. It advances the paused main looper's
 * clock so that timed game steps run without real waiting. Helpers put fixed hands into the card
 * panel and predict the gamble card through the seed of the shared Random.
 */
package app.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import app.net.CachePreferences;
import cards.Card;
import cards.Deck;
import com.zenlelor.android.jolly_card.JollyCardActivity;
import com.zenlelor.android.jolly_card.R;
import com.zenlelor.android.jolly_card.game.cards.CardRank;
import com.zenlelor.android.jolly_card.game.view.CardPanel;
import com.zenlelor.android.jolly_card.game.view.GamblePanel;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import storage.Preferences;

/** GameController's rules, played through the game screen's keys (JollyCardActivity.onKeyDown). */
@RunWith(RobolectricTestRunner.class)
public class GameControllerTest {
    /** Deck.cards indexes: Pik 3, Herz 3, Karo 9, Treff 9, Pik A (bet x 2) / Pik 2, Herz 5, Karo 9, Treff J, Pik K. */
    private static final int[] TWO_PAIRS = { 1, 14, 33, 46, 12 };
    /**
     * A hand expected to pay nothing, used to end a round without a win.
     */
    private static final int[] NO_WIN = { 0, 16, 33, 48, 11 };

    private JollyCardActivity activity;

    /** Opens the game screen with these saved credits and bet, auto-hold off. */
    private void start(int credits, int bet) {
        // The values are written before the activity is built, so it starts with them.
        Preferences.putBoolean("auto_hold", false);
        CachePreferences.getInstance().putString("credits_value", "" + credits);
        CachePreferences.getInstance().putString("ulog_value", "" + bet);
        activity = Robolectric.buildActivity(JollyCardActivity.class).setup().get();
        // Lets the start-up tasks queued on the main looper run.
        idle(2000);
    }

    private static void idle(long ms) {
        // Advances Robolectric's clock for the main looper and runs whatever falls due, without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void key(int code) {
        // Calls the activity's handler directly, so each key is handled before the call returns.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Deal/Draw/Gamble/Half button (key 8), then lets the cards show. */
    private void press() {
        key(KeyEvent.KEYCODE_8);
        idle(1500);
    }

    /** Puts this hand in the five slots, holds all of it (keys 1-5) and draws. */
    private void drawWith(int[] hand) {
        CardPanel panel = activity.findViewById(R.id.card_panel);
        for (int i = 0; i < 5; i++) {
            // The shown card is replaced before its slot is held. With all five slots held, the
            // draw keeps exactly this hand.
            panel.shown[i] = Deck.cards[hand[i]];
            key(KeyEvent.KEYCODE_1 + i);
        }
        press();
    }

    /** Fixes the next gamble card by the shared Random's seed and guesses it right or wrong (keys 7 low, 9 high). */
    private void guess(boolean right) {
        GamblePanel panel = activity.findViewById(R.id.gamble_panel);
        // Seeding the game's Random and a private Random with the same seed lets the test replay
        // the game's draws. Cards already on the gamble panel are skipped, as the game is expected
        // to skip them.
        UserSession.random.setSeed(7);
        Random copy = new Random(7);
        Card card;
        do
            card = Deck.cards[copy.nextInt(52)];
        while (panel.hasCard(card.getIndex()));
        // "K,D,J,10,9,8 = HIGH"; "6,5,4,3,2,A = LOW"; sevens never come
        boolean high = card.getRank() != CardRank.Ace && card.getRank().getValue() >= 8;
        // Key 9 guesses high and key 7 low, so a right guess presses the key that matches the card
        // and a wrong guess presses the other one.
        key(high == right ? KeyEvent.KEYCODE_9 : KeyEvent.KEYCODE_7);
    }

    @Test
    public void betStaysWithinBoundsAndCredits() {
        // The bet moves in steps of 10 and is kept between 1 and the credits held; this test
        // starts with 50 credits and a bet of 95.
        start(50, 95);
        key(KeyEvent.KEYCODE_DPAD_RIGHT); // 105 wraps to 1
        assertEquals("1", text(R.id.money_ulog));
        key(KeyEvent.KEYCODE_DPAD_LEFT); // -9 becomes 1
        assertEquals("1", text(R.id.money_ulog));
        for (int i = 0; i < 5; i++)
            key(KeyEvent.KEYCODE_DPAD_RIGHT); // 51 is cut to the 50 credits
        assertEquals("50", text(R.id.money_ulog));

        // Dealing takes the whole bet: 50 - 50 leaves 0 credits.
        press();
        assertEquals("0", text(R.id.money_kredit));
        key(KeyEvent.KEYCODE_DPAD_UP); // no change while the cards are out
        assertEquals("50", text(R.id.money_ulog));
    }

    @Test
    public void tooFewCreditsLowerTheBetThenEndTheGame() {
        start(20, 30);
        // The bet of 30 is cut to the 20 credits held, which leaves 0 after the deal.
        press();
        assertEquals("20", text(R.id.money_ulog));
        assertEquals("0", text(R.id.money_kredit));
        drawWith(NO_WIN);
        // After the losing round the bet shows 1.
        assertEquals("1", text(R.id.money_ulog));

        press();
        // With no credits left, the next press shows the no-credits toast and turns the button
        // into a new-game button.
        assertEquals(activity.getString(R.string.str_game_no_credits), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.mnm_new_game), text(R.id.btnGame));
        press(); // new game: fresh credits, bet 1 placed
        assertEquals("999", text(R.id.money_kredit));
    }

    @Test
    public void gambleWinHalfAndLastCard() {
        // After the deal the credits are 990; two pairs pay twice the bet, which is 20.
        start(1000, 10);
        press();
        drawWith(TWO_PAIRS);
        assertEquals("20", text(R.id.dobitak_value));

        key(KeyEvent.KEYCODE_8);
        // Key 8 now starts the gamble, and the button switches to halving.
        assertEquals("Half", text(R.id.btnGame));
        long start = System.nanoTime();
        idle(3000); // the gamble animation cycles without holding the view thread
        // Three simulated seconds must pass in under one real second, so the animation must use
        // timed main-looper tasks rather than sleeping.
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        guess(true);
        // A right guess doubles the win: 20 becomes 40.
        assertEquals("40", text(R.id.dobitak_value));
        idle(1250);
        key(KeyEvent.KEYCODE_8); // half of it credited
        // Half of 40 goes to the credits, 990 + 20 = 1010, and 20 stays at stake.
        assertEquals("1010", text(R.id.money_kredit));
        assertEquals("20", text(R.id.dobitak_value));

        for (int i = 1; i < 10; i++) {
            guess(true);
            idle(1250);
        }
        // Nine more right guesses double 20 nine times: 20 x 512 = 10240.
        assertEquals("10240", text(R.id.dobitak_value));
        key(KeyEvent.KEYCODE_8); // last card: all of it credited, next hand's bet placed
        // Everything is credited and the bet of 10 is taken for the next hand: 1010 + 10240 - 10 =
        // 11240.
        assertEquals("11240", text(R.id.money_kredit));
    }
}
