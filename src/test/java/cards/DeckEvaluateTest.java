/*
 * Tests the hand evaluation. A small parser turns text such as "p3 h3 k9" into cards, and each
 * case is evaluated on a fresh Deck. The tests cover every win with and without the joker, losing
 * hands, the uniqueness of card indexes and which cards getHoldCards returns after evaluate.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlelor.android.jolly_card.game.Wins;
import com.zenlelor.android.jolly_card.game.cards.CardRank;
import com.zenlelor.android.jolly_card.game.cards.CardSuit;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The evaluation GameController.updateWins runs: Deck.evaluate and Deck.getHoldCards. */
public class DeckEvaluateTest {

    /** "p14 h7 J": suit letter and rank value each, J the joker. */
    private static Card[] hand(String text) {
        String[] parts = text.split(" ");
        Card[] cards = new Card[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            // Every "J" maps to the one shared Deck.jokerCard object. Any suit letter other than
            // p, h or k is read as Treff.
            cards[i] = p.equals("J") ? Deck.jokerCard : new Card(
                    CardSuit.valueOf(p.startsWith("p") ? "Pik" : p.startsWith("h") ? "Herz" : p.startsWith("k") ? "Karo" : "Treff"),
                    CardRank.fromValue(Integer.parseInt(p.substring(1))));
        }
        return cards;
    }

    private static void check(Wins expected, String text) {
        // A fresh Deck for each check keeps earlier evaluations from affecting this one; the hand
        // text doubles as the failure message.
        assertEquals(text, expected, new Deck().evaluate(hand(text)));
    }

    @Test
    public void everyWinWithoutJoker() {
        // A pair of eights already wins, while a pair of sixes does not (see noWin).
        check(Wins.HighPair, "p8 h8 k2 t4 p11");
        check(Wins.HighPair, "p14 h14 k2 t9 p13");
        check(Wins.TwoPairs, "p3 h3 k9 t9 p14");
        check(Wins.ThreeOfAKind, "p5 h5 k5 t9 p14");
        check(Wins.Street, "p10 h11 k12 t13 p14");
        // The ace also counts low, completing A-2-3-4-5.
        check(Wins.Street, "p14 h2 k3 t4 p5");
        check(Wins.Flush, "h2 h5 h9 h11 h13");
        check(Wins.FullHouse, "p6 h6 k6 t13 p13");
        check(Wins.Poker, "p4 h4 k4 t4 p9");
        check(Wins.StreetFlush, "k5 k6 k7 k8 k9");
        check(Wins.RoyalFlush, "t10 t11 t12 t13 t14");
    }

    @Test
    public void jokerIsWild() {
        // Only pairing the joker with the king gives a winning pair; pairing it with the 5 or a
        // lower card would be a low pair.
        check(Wins.HighPair, "J h13 k2 t4 p5");
        check(Wins.ThreeOfAKind, "J h3 k3 t9 p14");
        check(Wins.FullHouse, "J h3 k3 t9 p9");
        // The joker fills the gap at 8, making 6-7-8-9-10.
        check(Wins.Street, "J h6 k7 t9 p10");
        check(Wins.Flush, "J p2 p5 p9 p13");
        check(Wins.Poker, "J h12 k12 t12 p2");
        check(Wins.StreetFlush, "J h9 h10 h11 h12");
        check(Wins.RoyalFlush, "J k10 k11 k12 k13");
        // Four eights plus the joker make five of a kind.
        check(Wins.FiveOfAKind, "J h8 k8 t8 p8");
    }

    @Test
    public void noWin() {
        check(Wins.None, "p2 h5 k9 t11 p13");
        // low pairs: 2..6
        check(Wins.None, "p6 h6 k2 t9 p13");
    }

    @Test
    public void indexesMatchTheConstructorAndAreUniqueOverCardsBackAndJoker() {
        HashSet<Integer> indexes = new HashSet<Integer>();
        for (int i = 0; i < 52; i++) {
            // Card(i) keeps i as its index for all 52 cards.
            assertEquals(i, new Card(i).getIndex());
            indexes.add(new Card(i).getIndex());
        }
        indexes.add(Deck.backCard.getIndex());
        indexes.add(Deck.jokerCard.getIndex());
        // 52 distinct card indexes plus the back and the joker must give 54 distinct values, so
        // neither special card shares an index with a real card.
        assertEquals(54, indexes.size());
        assertEquals("o00", Deck.backCard.getResourceName());
    }

    @Test
    public void holdCardsAreTheWinningCards() {
        Deck deck = new Deck();
        Card[] cards = hand("p2 h13 J t4 p13");
        assertEquals(Wins.ThreeOfAKind, deck.evaluate(cards));
        // With a joker, the held cards are the joker and the cards it completes: here both kings,
        // but not the 2 or the 4.
        assertSameCards(deck.getHoldCards(), cards[1], cards[2], cards[4]);

        cards = hand("p2 h9 J t4 p11");
        assertEquals(Wins.HighPair, deck.evaluate(cards));
        // The joker pairs with the jack, the highest card, so only those two cards are held.
        assertSameCards(deck.getHoldCards(), cards[4], cards[2]);

        cards = hand("p3 h3 k9 t9 p14");
        deck.evaluate(cards);
        // Two pairs hold the four pair cards and leave out the ace.
        assertSameCards(deck.getHoldCards(), cards[0], cards[1], cards[2], cards[3]);

        cards = hand("h2 h5 h9 h11 h13");
        deck.evaluate(cards);
        // A flush holds all five cards.
        assertSameCards(deck.getHoldCards(), cards);

        deck.evaluate(hand("p2 h5 k9 t11 p13"));
        // A losing hand holds nothing.
        assertTrue(deck.getHoldCards().isEmpty());
    }

    /** The same objects (Card has no equals), in any order. */
    private static void assertSameCards(List<Card> holds, Card... expected) {
        assertEquals(expected.length, holds.size());
        assertTrue(holds.containsAll(Arrays.asList(expected)));
    }
}
