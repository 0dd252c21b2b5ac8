/*
 * Models a playing card as a suit and a rank, plus a 0..51 index and a drawable resource ID; each
 * constructor works out the other form.
 */
package cards;

import com.zenlelor.android.jolly_card.game.cards.CardRank;
import com.zenlelor.android.jolly_card.game.cards.CardSuit;

public class Card {

    private int resourceId = 0;
    private int index = 0;

    private CardSuit suit;
    private CardRank rank;

    public Card(int index) {
        // Index 25 gives suit value 25 / 13 = 1 and rank value 25 % 13 + 2 = 14.
        this(CardSuit.fromValue(index / 13), CardRank.fromValue((index % 13) + 2));
    }

    public Card(CardSuit suit, CardRank rank) {
        this.suit = suit;
        this.rank = rank;

        this.index = suit.getValue() * 13 + rank.getValue() - 2;
    }

    public int getResourceId()
    {
        return resourceId;
    }

    public int getIndex()
    {
        return index;
    }

    public String getResourceName()
    {
        // The name is the suit's first letter in lower case plus the rank value padded to two
        // digits, so rank 5 gives a name ending in 05.
        return suit.toString().toLowerCase().charAt(0) + String.format("%02d", rank.getValue());
    }

    public CardRank getRank() { return rank; }

    public CardSuit getSuit() { return suit; }

    public void setResourceId(int resourceId)
    {
        this.resourceId = resourceId;
    }

    @Override
    public String toString()
    {
        return this.suit + " " + this.rank;
    }
}
