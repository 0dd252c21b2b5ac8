/*
 * Walks a daily-bonus streak through a made-up timeline. It shows that currentType both answers
 * and saves changes: a fresh DailyBonus reads back the last claim time, a broken streak and a
 * clock that went backwards.
 */
package misc;

import static org.junit.Assert.assertEquals;

import com.zenlelor.android.jolly_card.game.DailyBonus;
import com.zenlelor.android.jolly_card.game.DailyBonus.DailyBonusType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiscDailyBonusTest {
    /**
     * One day in milliseconds; the offsets below are half-day steps, so no check lands on a day
     * boundary.
     */
    private static final long DAY = 86400000L;

    @Test
    public void streakFollowsTheDaysAndIsSaved() {
        long t = 1_700_000_000_000L;
        DailyBonus bonus = new DailyBonus();
        // Starts the timeline from Init, whatever an earlier run saved.
        bonus.clear();
        assertEquals(DailyBonusType.Init, bonus.currentType(t));
        bonus.claim(DailyBonusType.Init, t);
        // Half a day after a claim, nothing can be claimed yet.
        assertEquals(DailyBonusType.None, bonus.currentType(t + DAY / 2));

        // next day: the streak goes on, and a new instance reads it back
        t += DAY * 3 / 2;
        // Claims whatever is offered 1.5 days after the first claim, which continues the streak.
        bonus.claim(bonus.currentType(t), t);
        DailyBonus reloaded = new DailyBonus();
        // The new instance reads the saved state from storage, not from the first object.
        assertEquals(DailyBonusType.Day2, reloaded.currentType(t + DAY * 3 / 2));
        // The last claim time is saved under "lacc", in the same milliseconds as t.
        assertEquals(t, reloaded.toJson().optLong("lacc"));

        // more than two days away: back to Day1, streak saved as 0
        assertEquals(DailyBonusType.Day1, reloaded.currentType(t + DAY * 5 / 2));
        // A fresh instance reads "dir" as 0, so the reset from the check above was written to
        // storage; the default of -1 would show that nothing was saved.
        assertEquals(0, new DailyBonus().toJson().optInt("dir", -1));

        // the clock going back clears it all
        assertEquals(DailyBonusType.Init, reloaded.currentType(t - DAY));
        // The fresh instance also gets Init, so the reset caused by the clock going back was saved
        // too.
        assertEquals(DailyBonusType.Init, new DailyBonus().currentType(t));
    }
}
