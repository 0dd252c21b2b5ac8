/*
 * Maps each card rank to its number, and fromValue searches linearly back. Value 1, and anything
 * below 0 or above 15, gives null.
 */
package com.zenlelor.android.jolly_card.game.cards;

/**
 * Card ranks. Two..Ace have values 2..14 (Card(int index) gives (index % 13) + 2). Back is 0, so the
 * back's drawable is "o00"; the joker is 15 ("o15").
 */
public enum CardRank {
    /**
     * No rank has value 1, so the ace is found only as 14.
     */
    Back(0),
    Two(2),
    Three(3),
    Four(4),
    Five(5),
    Six(6),
    Seven(7),
    Eight(8),
    Nine(9),
    Ten(10),
    Jack(11),
    Queen(12),
    King(13),
    Ace(14),
    Jocker(15);

    private final int value;

    CardRank(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value no rank has.
     */
    public static CardRank fromValue(int value) {
        for (CardRank r : values()) {
            if (r.value == value)
                return r;
        }
        return null;
    }
}
