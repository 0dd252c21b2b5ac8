/*
 * Wins two pairs at the bet of 10 that startGame sets, so the win shows as 20. It then taps
 * Collect 2x and waits for credits to rise by 40, double the win, which shows the rewarded ad both
 * doubled and collected it.
 */
package com.zenlelor.android.jolly_card;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Collect 2x button plays the rewarded Collect_1 ad, which doubles the win and collects it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AdsRewardedTest extends AdsTestSupport {

    /**
     * Parses the TextView's whole text as an int; any text that is not a plain number throws
     * NumberFormatException.
     */
    private int num(int id) {
        return Integer.parseInt(((TextView) game.findViewById(id)).getText().toString());
    }

    @Test
    public void collect2xAdDoublesAndCollectsTheWin() throws Exception {
        startGame();
        playHand(TWO_PAIRS);
        assertEquals(20, num(R.id.dobitak_value));
        View collect2x = game.findViewById(R.id.btnCollect2x);
        assertEquals(View.VISIBLE, collect2x.getVisibility());

        int credits = num(R.id.money_kredit);
        collect2x.performClick();
        // counted up on a worker thread
        for (int i = 0; i < 300 && num(R.id.money_kredit) != credits + 40; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals(credits + 40, num(R.id.money_kredit));
    }
}
