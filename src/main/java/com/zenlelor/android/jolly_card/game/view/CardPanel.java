/*
 * Row of five CardItem views plus the card data behind them. refresh redeals every unselected slot
 * with random cards not already shown, and slips in a joker each time a draw countdown runs out.
 * startCycle saves the shown cards, blanks the unselected slots and moves a joker face one slot
 * per second until stopCycle puts the saved cards back. The running flag stops the cycle from
 * being started or stopped twice.
 */
package com.zenlelor.android.jolly_card.game.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import com.zenlelor.android.jolly_card.R;

import app.gameplay.UserSession;

import cards.Card;
import cards.Deck;

public class CardPanel extends TableLayout
{
    private Handler handler = new Handler();
    /**
     * Draw attempts left until the next forced joker; see resetCountdown.
     */
    private long countdown;
    private CardItem[] cards = new CardItem[5];
    public Card[] shown = new Card[] { Deck.backCard, Deck.backCard, Deck.backCard, Deck.backCard, Deck.backCard };
    /**
     * Copy of shown taken by startCycle and put back by stopCycle.
     */
    public Card[] saved = new Card[] { Deck.backCard, Deck.backCard, Deck.backCard, Deck.backCard, Deck.backCard };
    /**
     * Slot that shows the joker during the cycle.
     */
    private int cursor = 0;
    private Boolean running = false;
    private final int cycleLength = 67;

	public CardPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.card_panel, this, true);

		cards[0] = view.findViewById(R.id.card1);
		cards[1] = view.findViewById(R.id.card2);
		cards[2] = view.findViewById(R.id.card3);
		cards[3] = findViewById(R.id.card4);
		cards[4] = findViewById(R.id.card5);
		this.resetCountdown();
	}

	/**
	 * Every attempt, including a rejected duplicate, spends one countdown step; when the count
	 * reaches 0 a joker is returned without a duplicate check.
	 */
	private Card getNextCard()
	{
		for(;;)
		{
			if((--this.countdown) <= 0)
			{
				resetCountdown();
				return Deck.jokerCard;
			}
			Card card = Deck.cards[UserSession.random.nextInt(52)];
			if(!this.containsCard(card.getIndex()))
			{
				return card;
			}
		}
	}

	private void resetCountdown()
	{
		// The next joker comes after 67 to 133 attempts.
		this.countdown =  (cycleLength+UserSession.random.nextInt(cycleLength));
	}

	/**
	 * Clearing first lets the old cards be dealt again; the new cards are stored in shown but not
	 * drawn here, so the views show backs until applyBackgrounds or applyBackground runs.
	 */
	public void refresh()
    {
        this.clearUnselected();
        this.applyBackgrounds();

        for(int i = 0; i < 5; i++)
        {
            if(!this.getCard(i).getSelected())
                this.shown[i] = this.getNextCard();
        }
    }

    public void deselectAll()
    {
        for(int i = 0; i < 5; i++)
        {
            this.getCard(i).deselect();
        }
    }

	public boolean containsCard(int id)
	{
		for(int i=0;i<5;i++)
		{
			if(shown[i].getIndex()==id)
				return true;
		}
		return false;
	}

	public void clearUnselected()
	{
		for(int i = 0; i < 5; i++)
		{
			CardItem item = this.getCard(i);
			if(!item.getSelected())
				shown[i] = Deck.backCard;
		}
	}

	public CardItem getCard(int i)
	{
		return cards[i];
	}

	public void applyBackgrounds()
	{
		for(int i = 0; i < 5; i++)
		{
			CardItem item = getCard(i);

			if(!item.getSelected())
				item.getImage().setBackgroundResource(shown[i].getResourceId());
		}
	}

	public void start()
	{
		startCycle(0);
	}

    public void startCycle(int startAt)
    {
		if(this.running)
			return;
		for(int i=0;i<5;i++)
		{
			saved[i] = this.shown[i];
		}

		clearUnselected();
		applyBackgrounds();
		// Starting at 4 makes the first tick wrap to slot 0.
		cursor = 4;

		this.running=true;
		// Removing any pending post keeps a single chain of ticks.
		handler.removeCallbacks(cycleTask);
		handler.postDelayed(cycleTask,startAt);
    }

	public void stopCycle()
	{
		if(!this.running)
			return;
		handler.removeCallbacks(cycleTask);
		// Restores the data only; the views keep the cycle images until they are redrawn.
		for(int i=0;i<5;i++)
		{
			this.shown[i] = saved[i];
		}
		this.running=false;
	}

	//move cycle to next card position
	private Runnable cycleTask = new Runnable(){
		@Override
		public void run()
		{
			shown[cursor]=Deck.backCard;
			applyBackground(cursor);
			// Advances through 0..4 and wraps back to 0.
			cursor = (cursor+1>4 ? 0 : cursor+1);
			shown[cursor]=Deck.jokerCard;
			applyBackground(cursor);
			// Reposts itself every second until stopCycle removes it.
			handler.postDelayed(cycleTask,1000);
		}
	};
	
	public void applyBackground(int i) {
		getCard(i).getImage().setBackgroundResource(shown[i].getResourceId());
	}

    public void setClickLock(boolean clickLock)
    {
        for(int i = 0; i < 5; i++)
        {
            this.getCard(i).setClickLock(clickLock);
        }
    }

}
