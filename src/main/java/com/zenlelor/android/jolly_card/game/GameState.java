/*
 * Phases a game round can be in, including the gamble steps.
 */
package com.zenlelor.android.jolly_card.game;

public enum GameState {
    GameOver,
    NewDeal,
    CardsDealt,
    GameDraw,
    Winner,
	Gamble,
	GambleEnd
}
