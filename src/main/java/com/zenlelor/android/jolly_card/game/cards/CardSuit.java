/*
 * Maps card suits to the numbers used to build card indices. The linear reverse lookup gives null
 * for 4 and for any value outside 0..3 and 5.
 */
package com.zenlelor.android.jolly_card.game.cards;

/**
 * Card suits. The four real suits have values 0..3, as Card(int index) reads them (index / 13).
 * Other (back and joker) is 5, not 4: Card's index is value * 13 + rank - 2, and 4 * 13 + 0 - 2 for the
 * back would equal the index of the Treff king (3 * 13 + 13 - 2).
 */
public enum CardSuit {
    Pik(0),
    Herz(1),
    Karo(2),
    Treff(3),
    Other(5);

    private final int value;

    CardSuit(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value no suit has.
     */
    public static CardSuit fromValue(int value) {
        for (CardSuit s : values()) {
            if (s.value == value)
                return s;
        }
        return null;
    }
}
