package cards;

import android.content.Context;

import com.zenlelor.android.jolly_card.game.cards.CardRank;
import com.zenlelor.android.jolly_card.game.cards.CardSuit;

public class Deck {

    /**
     * Entries stay null until loadDrawables has run.
     */
    public static final Card cards[] = new Card[52];
    public static final Card backCard = new Card(CardSuit.Other, CardRank.Back);
    public static final Card jockerCard = new Card(CardSuit.Other, CardRank.Jocker);

    private static int getDrawableId(Context context,  String name)
    {
        // getIdentifier returns 0 when no drawable has this name.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id;
    }

    public static void loadDrawables(Context context)
    {
        backCard.setResourceId(getDrawableId(context, backCard.getResourceName()));
        jockerCard.setResourceId(getDrawableId(context, jockerCard.getResourceName()));

        // Builds new cards on every call, replacing the earlier entries.
        for (int i = 0; i < 52; i++) {
            Card card = new Card(i);
            cards[i] = card;
            card.setResourceId(getDrawableId(context, card.getResourceName()));
        }
    }
}
