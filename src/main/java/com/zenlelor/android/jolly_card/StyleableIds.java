package com.zenlelor.android.jolly_card;

// Styleable attribute sets.

public final class StyleableIds {
 // DailyBonusDayView: index 0 day, index 1 type
 public static final int[] attrIdsSet45 = R.styleable.DailyBonusDayView;
}
