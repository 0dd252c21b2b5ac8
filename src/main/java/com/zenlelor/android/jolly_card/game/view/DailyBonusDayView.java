/*
 * One tile of the daily bonus strip, set up from XML attributes. The day number picks the coin
 * image, the "DAY n" label and the coin amount from DailyBonus.DailyBonusType, and the type picks
 * the background. setType can also be called later to restyle a tile.
 */
package com.zenlelor.android.jolly_card.game.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelor.android.jolly_card.R;
import com.zenlelor.android.jolly_card.StyleableIds;
import com.zenlelor.android.jolly_card.game.DailyBonus;

public class DailyBonusDayView extends LinearLayout {

    public DailyBonusDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.daily_bonus_day_view, this, true);

        // The TypedArray must be recycled, so it is read inside try and released in finally.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrIdsSet45, 0, 0);
        ImageView imgCoins=findViewById(R.id.imgCoins);
        try {
            // Both attributes default to 0 when absent.
            int day = a.getInt(R.styleable.DailyBonusDayView_day,0);
            int type = a.getInt(R.styleable.DailyBonusDayView_type,0);
            // A day outside 1..5 keeps the layout's own image.
            switch(day) {
                case 1:
                    imgCoins.setImageResource(R.drawable.coins1);
                    break;
                case 2:
                    imgCoins.setImageResource(R.drawable.coins2);
                    break;
                case 3:
                    imgCoins.setImageResource(R.drawable.coins3);
                    break;
                case 4:
                    imgCoins.setImageResource(R.drawable.coins4);
                    break;
                case 5:
                    imgCoins.setImageResource(R.drawable.coins5);
                    break;
            }

            String dayLabel = "DAY "+day;
            // The amount comes from the enum, e.g. day 3 shows 4300; day 0 maps to Init and shows
            // 0.
            String coinLabel = DailyBonus.DailyBonusType.fromNo(day).coins+"";
            ((TextView)findViewById(R.id.lblDayInfo)).setText(dayLabel);
            ((TextView)findViewById(R.id.lblCoinsInfo)).setText(coinLabel);
            setType(type);
        }
        finally {
            a.recycle();
        }
    }

    /**
     * 0 or any unlisted value falls back to the history background; the root and the day label
     * always get the same drawable.
     */
    public void setType(int type) {
        View root = findViewById(R.id.layRoot);
        View dayInfo = findViewById(R.id.lblDayInfo);
        //0-history; 1-current; 2-next
        int resId = R.drawable.daily_bonus_prev_bg;
        switch (type) {
            case 1:
                resId = R.drawable.daily_bonus_today_bg;
                break;
            case 2:
                resId = R.drawable.daily_bonus_day_bg;
                break;
        }
        root.setBackgroundResource(resId);
        dayInfo.setBackgroundResource(resId);
    }
}
