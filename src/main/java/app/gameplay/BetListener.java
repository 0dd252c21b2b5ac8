/*
 * Callback that receives the bet value chosen in the bet dialog.
 */
package app.gameplay;

/**
 * Told the bet the player chose in BetDialog.
 */
public interface BetListener {
	void onBetSelected(int newBet);
}
