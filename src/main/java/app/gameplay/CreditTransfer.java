/*
 * A Runnable that animates a credit count-up by giving its listener the totals along the way, then
 * one finish call.
 */
package app.gameplay;

/**
 * Counts the shown credits up from start by amount, step by step, on the thread that runs it:
 * onProgress with each shown value (the last one is start + amount), then onFinished.
 */
public class CreditTransfer implements Runnable {

	public interface CreditListener {
		void onProgress(int shown);

		void onFinished();
	}

	/**
	 * The count-up takes at most this many steps, one every stepMs.
	 */
	private static final int maxSteps = 20;
	private static final long stepMs = 40;

	private final int start;
	private final int amount;
	private final CreditListener listener;

	public CreditTransfer(int start, int amount, CreditListener listener) {
		this.start = start;
		this.amount = amount;
		this.listener = listener;
	}

	@Override
	public void run() {
		// Ceiling of amount / maxSteps, and at least 1. For example, start 100 and amount 50 give
		// step 3: 103, 106 … 148, then capped at 150, which is 17 updates. An amount of 0 or less
		// gives a single update.
		int step = Math.max(1, (amount + maxSteps - 1) / maxSteps);
		int shown = start;
		do {
			shown = Math.min(shown + step, start + amount);
			listener.onProgress(shown);
			try {
				Thread.sleep(stepMs);
			}
			catch (InterruptedException e) {
				// An interrupt ends the count early, and onFinished still follows.
				break;
			}
		}
		while (shown < start + amount);
		listener.onFinished();
	}
}
