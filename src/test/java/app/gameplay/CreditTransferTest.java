/*
 * Checks that a credit count-up run on its own thread reports strictly rising values ending at
 * start plus amount, then finishes, within 20 steps.
 */
package app.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CreditTransferTest {

    /** Runs a transfer on a worker thread, as GameController does; returns the shown values, then -1 for onFinished. */
    private static List<Integer> transfer(int start, int amount) throws InterruptedException {
        // Filled only by the worker thread; join makes its additions visible here once that thread
        // has ended.
        final List<Integer> events = new ArrayList<Integer>();
        Thread worker = new Thread(new CreditTransfer(start, amount, new CreditTransfer.CreditListener() {
            @Override
            public void onProgress(int shown) {
                events.add(shown);
            }

            @Override
            public void onFinished() {
                events.add(-1);
            }
        }));
        worker.start();
        // Waits at most ten seconds. A transfer still running after that leaves the list short,
        // and the asserts fail.
        worker.join(10000);
        return events;
    }

    @Test
    public void countsUpToStartPlusAmountThenFinishes() throws InterruptedException {
        for (int amount : new int[] { 3, 1099 }) {
            List<Integer> events = transfer(500, amount);
            int last = events.size() - 1;
            assertEquals(-1, (int) events.get(last));
            // last is the number of progress events, so even an amount of 1099 must be covered in
            // at most 20 steps.
            assertTrue(last <= 20);
            assertEquals(500 + amount, (int) events.get(last - 1));
            // Values must rise strictly from above 500, so an amount of 3 allows at most three
            // steps, 501 to 503.
            assertTrue(events.get(0) > 500);
            for (int i = 1; i < last; i++)
                assertTrue(events.get(i) > events.get(i - 1));
        }
    }
}
