package cards;

import android.content.Context;

import com.zenlelor.android.jolly_card.game.Wins;
import com.zenlelor.android.jolly_card.game.cards.CardRank;
import com.zenlelor.android.jolly_card.game.cards.CardSuit;

import java.util.ArrayList;
import java.util.List;

public class Deck {

    /**
     * Entries stay null until loadDrawables has run.
     */
    public static final Card cards[] = new Card[52];
    public static final Card backCard = new Card(CardSuit.Other, CardRank.Back);
    public static final Card jokerCard = new Card(CardSuit.Other, CardRank.Jocker);

    private static int getDrawableId(Context context,  String name)
    {
        // getIdentifier returns 0 when no drawable has this name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static void loadDrawables(Context context)
    {
        backCard.setResourceId(getDrawableId(context, backCard.getResourceName()));
        jokerCard.setResourceId(getDrawableId(context, jokerCard.getResourceName()));

        // Builds new cards on every call, replacing the earlier entries.
        for (int i = 0; i < 52; i++) {
            Card card = new Card(i);
            cards[i] = card;
            card.setResourceId(getDrawableId(context, card.getResourceName()));
        }
    }

    /**
     * Cards of the last evaluated hand that make up its win (the same objects as in the hand).
     */
    private final List<Card> holdCards = new ArrayList<Card>();

    /**
     * Cards auto-hold should click after the last evaluate: the cards that form the win, none for
     * Wins.None.
     */
    public List<Card> getHoldCards() {
        return holdCards;
    }

    /**
     * A pair counts as high from Seven up, the rank GameController.guessGamble starts calling high
     * at; in a poker hand the Ace is the top rank (as in 10..A), so a pair of aces is high too.
     */
    private static boolean isHigh(CardRank rank) {
        return rank.getValue() >= CardRank.Seven.getValue();
    }

    /**
     * Ranks the hand; the joker is wild and takes whatever value gives the best win. Slots still
     * showing the back count as no card.
     */
    public Wins evaluate(Card[] hand) {
        holdCards.clear();

        List<Card> jokers = new ArrayList<Card>();
        List<Card> faces = new ArrayList<Card>();
        // groups of one rank each, biggest first, then higher rank first
        List<List<Card>> groups = new ArrayList<List<Card>>();
        boolean sameSuit = true;
        for (Card card : hand) {
            if (card.getRank() == CardRank.Jocker)
                jokers.add(card);
            else if (card.getRank() != CardRank.Back) {
                if (!faces.isEmpty() && faces.get(0).getSuit() != card.getSuit())
                    sameSuit = false;
                faces.add(card);
            }
        }
        for (int v = CardRank.Ace.getValue(); v >= CardRank.Two.getValue(); v--) {
            List<Card> group = new ArrayList<Card>();
            for (Card card : faces)
                if (card.getRank().getValue() == v)
                    group.add(card);
            if (!group.isEmpty())
                groups.add(group);
        }
        for (int i = 1; i < groups.size(); i++)
            for (int k = i; k > 0 && groups.get(k).size() > groups.get(k - 1).size(); k--)
                groups.add(k - 1, groups.remove(k));

        int j = jokers.size();
        int first = groups.isEmpty() ? 0 : groups.get(0).size();
        int second = groups.size() > 1 ? groups.get(1).size() : 0;
        boolean complete = faces.size() + j == 5;
        boolean flush = complete && sameSuit;
        int straightLow = complete && first <= 1 ? straightLow(faces) : 0;

        Wins win = Wins.None;
        int held = 5; // groups to hold, 5 meaning the whole hand
        if (first + j >= 5)
            win = Wins.FiveOfAKind;
        else if (flush && straightLow == CardRank.Ten.getValue())
            win = Wins.RoyalFlush;
        else if (flush && straightLow > 0)
            win = Wins.StreetFlush;
        else if (first + j >= 4) {
            win = Wins.Poker;
            held = 1;
        }
        else if (first + j >= 3 && second >= 2)
            win = Wins.FullHouse;
        else if (flush)
            win = Wins.Flush;
        else if (straightLow > 0)
            win = Wins.Street;
        else if (first + j >= 3) {
            win = Wins.ThreeOfAKind;
            held = 1;
        }
        else if (first >= 2 && second >= 2) {
            win = Wins.TwoPairs;
            held = 2;
        }
        else {
            for (int i = 0; i < groups.size(); i++) {
                List<Card> group = groups.get(i);
                if (group.size() + j >= 2 && isHigh(group.get(0).getRank())) {
                    // the highest high pair goes first in groups: hold only it
                    groups.add(0, groups.remove(i));
                    win = Wins.HighPair;
                    held = 1;
                    break;
                }
            }
        }

        if (win == Wins.None)
            return win;
        if (held == 5) {
            for (Card card : hand)
                if (card.getRank() != CardRank.Back)
                    holdCards.add(card);
        }
        else {
            for (int i = 0; i < held; i++)
                holdCards.addAll(groups.get(i));
            holdCards.addAll(jokers);
        }
        return win;
    }

    /**
     * Lowest rank of the highest straight the cards (all of different ranks) make with the jokers
     * filling the gaps, or 0. The Ace ends a straight at the top (10..A) or starts it (A..5).
     */
    private static int straightLow(List<Card> faces) {
        for (int low = CardRank.Ten.getValue(); low >= 1; low--) {
            boolean fits = true;
            for (Card card : faces) {
                int v = card.getRank().getValue();
                if (low == 1 && v == CardRank.Ace.getValue())
                    v = 1;
                if (v < low || v > low + 4)
                    fits = false;
            }
            if (fits)
                return low;
        }
        return 0;
    }
}
