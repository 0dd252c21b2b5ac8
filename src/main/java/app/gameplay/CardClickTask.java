/*
 * Wraps a card so that a delayed or posted task can click it as a tap would, passing a null view
 * to its click handler.
 */
package app.gameplay;

import com.zenlelor.android.jolly_card.game.view.CardItem;

public class CardClickTask implements Runnable {
	CardItem card;
	
	//-----------------------------------------------------------------------------
	public CardClickTask(CardItem card) {
		this.card = card;
	}

	//-----------------------------------------------------------------------------
	@Override
	public void run() {
		card.onClick(null);
	}
}
