/*
 * Poker-style hand results, each with an id, a display name and a prize value; fromId maps a
 * stored id back to its constant.
 */
package com.zenlelor.android.jolly_card.game;

public enum Wins
{
	None(0,"None", 0),

	HighPair(1, "HIGH PAIR", 1),
	TwoPairs(2, "2 PAIRS", 2),
	ThreeOfAKind(3, "THREE OF A KIND", 3),
	Street(4, "STREET", 5),
	Flush(5, "FLUSH", 7),
	FullHouse(6, "FULL HOUSE", 10),
	Poker(7, "POKER", 40),
	StreetFlush(8, "STREET FLUSH", 100),
	RoyalFlush(9, "ROYAL FLUSH", 500),
	FiveOfAKind(10, "FIVE OF A KIND", 1100); //with joker

    private int id;
	private String name;
	private int value;

    /**
     * The prize argument is what getValue returns; DobitakPanel multiplies it by a multiplier.
     */
    private Wins(int id, String name, int prize) {
        this.id = id;
        this.name = name;
        this.value = prize;
    }

    /**
     * Returns null, not None, for an unknown id such as 11.
     */
    public static Wins fromId(int id) {
        for(Wins e: Wins.values()) {
            if(e.id == id)
                return e;
        }
        return null;
    }

    public int getId() {
	    return id;
    }

	public String getName() {
		return name;
	}

    public int getValue() {
        return value;
    }

}
