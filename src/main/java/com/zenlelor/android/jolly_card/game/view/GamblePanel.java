/*
 * Drives a row of ten card slots for a gamble round, plus two text lines that show a low or high
 * hint. reset clears every slot to Deck.backCard and hides all but the first; callers then
 * alternate setCurrentCard, which fills the current slot, and advancePosition, which reveals the
 * next one. isLastCardDealt reports when the tenth slot holds a real card, and hasCard checks a
 * card index against the four sevens and the slots before the current one. viewInfo picks the
 * hint: 0 shows none, 1 the low line, 2 the high line, optionally with a matching sound.
 */
package com.zenlelor.android.jolly_card.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlelor.android.jolly_card.R;
import com.zenlelor.android.jolly_card.game.cards.CardRank;
import com.zenlelor.android.jolly_card.game.cards.CardSuit;

import app.gameplay.SoundManager;

import cards.Card;
import cards.Deck;

public class GamblePanel extends RelativeLayout {
	
	// indices of the four sevens, which count as already known cards
	public static final int[] sevenIndexes = new int[]{
		new Card(CardSuit.Pik, CardRank.Seven).getIndex(),
		new Card(CardSuit.Herz, CardRank.Seven).getIndex(),
		new Card(CardSuit.Karo, CardRank.Seven).getIndex(),
		new Card(CardSuit.Treff, CardRank.Seven).getIndex()
	};

	/**
	 * cardItems and cards are parallel by slot index, so slot i's view and card always share the
	 * same index.
	 */
	private CardItem[] cardItems = new CardItem[10];
	private Card[] cards = new Card[10];
	private int position = 0;
	private int viewInfo = 0;
	private TextView lowInfo;
	private TextView highInfo;

	public GamblePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.gamble_panel, this, true);

		cardItems[0] = view.findViewById(R.id.card1);
		cardItems[1] = view.findViewById(R.id.card2);
		cardItems[2] = view.findViewById(R.id.card3);
		cardItems[3] = view.findViewById(R.id.card4);
		cardItems[4] = view.findViewById(R.id.card5);
		cardItems[5] = view.findViewById(R.id.card6);
		cardItems[6] = view.findViewById(R.id.card7);
		cardItems[7] = view.findViewById(R.id.card8);
		cardItems[8] = view.findViewById(R.id.card9);
		cardItems[9] = view.findViewById(R.id.card10);
		
        lowInfo = view.findViewById(R.id.info_low);
        highInfo = view.findViewById(R.id.info_high);
        
        // reset must run after lowInfo and highInfo are assigned, because it ends in clearInfo,
        // which writes to both.
        reset();
	}
	
	public int getCardsCount() {
		return cardItems.length;
	}
	
	public CardItem getCardItem(int i) {
		return cardItems[i];
	}
	
	public int getPosition() {
		return position;
	}

	public int getViewInfo() {
		return viewInfo;
	}
	
	public void reset() {
		position = 0;
		viewInfo = 0;
		for (int i = 0; i < cardItems.length; i++) {
			// Deck.backCard marks an undealt slot, and isLastCardDealt compares against it by
			// reference; slot 0 keeps its visibility while slots 1 to 9 are hidden.
			cards[i] = Deck.backCard;
			getCardItem(i).getImage().setBackgroundResource(R.drawable.o00);
			if (i > 0) {
				getCardItem(i).getImage().setVisibility(View.INVISIBLE);
			}
		}
		clearInfo();
	}
	
	/**
	 * No range check is done; a value other than 0, 1 or 2 is stored, but updateInfo then leaves
	 * the text unchanged.
	 */
	public void setViewInfo(int viewInfo, boolean runSound) {
		this.viewInfo = viewInfo;
		updateInfo(viewInfo, runSound);
	}
	
	public boolean isLastCardDealt() {
		// Both parts are needed: reaching slot 9 is not enough until setCurrentCard has replaced
		// its back card, so after nine advances with no card set this still returns false.
		return getPosition() == (getCardsCount() - 1) && cards[getPosition()] != Deck.backCard;
	}
	
	public void advancePosition() {
		// At slot 9 the call does nothing, so extra calls cannot run past the end of the arrays.
		if(position == cardItems.length - 1)
			return;
		position++;
		getCardItem(position).getImage().setBackgroundResource(R.drawable.o00);
		getCardItem(position).getImage().setVisibility(View.VISIBLE);
	}
	
	public void setCurrentCard(Card card) {
		// Does not move position; the next slot is only revealed by a separate advancePosition
		// call.
		cards[position] = card;
		getCardItem(position).getImage().setBackgroundResource(card.getResourceId());
	}
	
	public boolean hasCard(int order) {
		for (int value : sevenIndexes) {
			if (value == order) 
				return true;
		}
		// Stops before position, so the current slot is excluded; at position 3 only slots 0 to 2
		// are checked.
		for (int i = 0; i < position; i++) {
			if (cards[i].getIndex() == order)
				return true;
		}
		return false;
	}
	
	public void cycleInfo() {
		// Cycles 0→1→2→1→2 and never returns to 0, so only reset or setViewInfo(0) clears the
		// hint.
		viewInfo++;
		if (viewInfo > 2) 
			viewInfo = 1;
		refreshInfo();
	}
	
	private void refreshInfo() {
		applyInfo(true);
	}
	
	private void applyInfo(boolean runSound) {
		updateInfo(viewInfo, runSound);
	}
	
	private void updateInfo(int info, boolean runSound) {
		switch(info){
		case 0:
			clearInfo();
			break;
		case 1:
			if(runSound) SoundManager.playExclusive(SoundManager.GAMBLE_LOW);
			showLowInfo();
			break;
		case 2:
			if(runSound) SoundManager.playExclusive(SoundManager.GAMBLE_HIGH);
			showHighInfo();
			break;
		}
	}
	
	private void clearInfo() {
		lowInfo.setText("");
		highInfo.setText("");		
	}
	
	private void showLowInfo() {
		lowInfo.setText("6,5,4,3,2,A = LOW");
		highInfo.setText("");
	}
	
	private void showHighInfo() {
		lowInfo.setText("");
		highInfo.setText("K,D,J,10,9,8 = HIGH");
	}
}
