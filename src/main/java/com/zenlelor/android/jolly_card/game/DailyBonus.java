/*
 * Tracks a five-day daily bonus: the last claim time, the number of claims in a row and which
 * bonus number was taken, saved as JSON under the "dlybns" preference key. The constructor
 * restores that state. currentType compares a time in milliseconds from the caller against the
 * last claim to pick the bonus on offer, and claim records the new time and raises the streak.
 * clear and reset wipe the state and save at once, so currentType itself can write to storage.
 */
package com.zenlelor.android.jolly_card.game;

import common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.CachePreferences;

import app.gameplay.UserSession;

public class DailyBonus {
    /**
     * Written as "ver"; loading only requires that the key exists and does not compare its value.
     */
    private static int saveVersion = 1;

    private int bonusNo = 0;
    private long lastAccess = 0;
    /**
     * Number of claims since the last reset; currentType uses it to choose the next day's bonus.
     */
    private int streak=0;
    private DailyBonusDay[] days = new DailyBonusDay[5];

    public enum DailyBonusType {
        None(-1,0),
        Init(0,0),
        Day1(1,2100),
        Day2(2,3200),
        Day3(3,4300),
        Day4(4,5400),
        Day5(5,6500);

        public final int no;
        public final int coins;
        DailyBonusType(int no, int coins) {
            this.no = no;
            // Caps each bonus: for Day3, (3+1)*1000+3*100 = 4300, so the listed 4300 passes
            // unchanged, while a larger listed value would be cut to 4300.
            int maxCoins = (no+1)*1000+no*100;
            if(coins > maxCoins)
                this.coins = maxCoins;
            else
                this.coins = coins;
        }

        /**
         * Returns None for numbers with no constant, e.g. 6; 0 maps to Init.
         */
        public static DailyBonusType fromNo(int no) {
            for(DailyBonusType e: DailyBonusType.values()) {
                if(e.no == no)
                    return e;
            }
            return None;
        }
    }

    public DailyBonus() {
        for(int i=0;i<this.days.length;i++) {
            this.days[i] = new DailyBonusDay(i);
        }

        // With nothing saved the defaults stay, and lastAccess 0 makes currentType return Init.
        String json = CachePreferences.getInstance().getString("dlybns");
        if(json == null)
            return;

        try {
            JSONObject obj = new JSONObject(json);
            // saved data without a version is treated as invalid
            obj.getString("ver");
            lastAccess = obj.getLong("lacc");
            streak = obj.getInt("dir");
            int dbt = obj.getInt("bt");
            // A stored bonus number outside 0..5 falls back to 0.
            this.bonusNo = (dbt >=0 && dbt <= DailyBonusType.Day5.no) ? dbt : 0;
        } catch (JSONException e) {
            // Any missing or malformed key resets everything and saves the fresh state.
            this.clear();
        }
    }

    private void save() {
        String json = this.toJson().toString();
        Logger.log("DailyBonus_save:", json);
        CachePreferences.getInstance().putString("dlybns", json);
    }

    /**
     * tt is in milliseconds on the same clock as lastAccess; the checks run in order, and each
     * call does at most one of clear or reset, both of which save.
     */
    public DailyBonusType currentType(long tt) {
        //1. if lacc=0 then Init
        if(lastAccess == 0) {
            Logger.log("DailyBonus", "calc: la = 0 => init");
            return DailyBonusType.Init;
        }

        //2. if la>tt clear():
        if(lastAccess > tt){
            Logger.log("DailyBonus", "clear: la > tt");
            clear();
            return DailyBonusType.Init;
        }

        float daysCount = dayDiff(tt);
        //3. if daysCount<0 clear
        if(daysCount < 0){
            Logger.log("DailyBonus", "clear: dc < 0");
            clear();
            return DailyBonusType.Init;
        }

        //4. if 1<daysCount<2
        if(daysCount > 1 && daysCount < 2){
            int i = streak + 1;
            if(i > 5) {
                return DailyBonusType.Day5;
            }

            return DailyBonusType.fromNo(i-1);
        }

        //5. if daysCount>2 reset()
        if(daysCount > 2) {
            reset();
            return DailyBonusType.Day1;
        }

        // Reached when less than one day has passed since the last claim, so nothing is offered
        // yet.
        return DailyBonusType.None;
    }

    public void clear() {
        Logger.log("DailyBonus:", "clear()");
        lastAccess = 0;
        reset();
    }

    /**
     * Fractional days; e.g. 36 hours, 129600000 ms, gives 1.5.
     */
    public float dayDiff(long tt) {
        // milliseconds per day
        float daysCount = (tt - lastAccess) / 86400000f;
        Logger.debug("diffForDayInfo:", lastAccess+" / "+tt+"/ count: "+daysCount);
        return daysCount;
    }

    /**
     * Leaves lastAccess alone; clear is the variant that also zeroes it.
     */
    public void reset() {
        Logger.log("DailyBonus:", "reset()");
        for(int i=0;i<days.length;i++) {
            days[i].reset();
        }
        this.bonusNo=0;
        this.streak=0;
        save();
    }

    /**
     * Returns null if any put fails.
     */
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ver", saveVersion);
            jsonObj.put("lacc", this.lastAccess);
            jsonObj.put("dir",this.streak);
            jsonObj.put("bt",this.bonusNo);
            JSONArray jsonArray = new JSONArray();
            for(int i=0;i<days.length;i++) {
                jsonArray.put(days[i].toJson());
            }
            jsonObj.put("days", jsonArray);
        } catch(Exception e) {
            Logger.log("toJsonObject", e.getMessage());
            return null;
        }
        return jsonObj;
    }

    /**
     * Stamps tt as the new last-claim time, counts one more claim in the streak, then saves.
     */
    public void claim(DailyBonusType bt, long tt) {
        if(bt != DailyBonusType.Init && bt.no > 0 && bt.no < DailyBonusType.Day1.no){
            Logger.log("DailyBonus_clear:", bt.no + " < 1.no");
            clear();
        }

        this.lastAccess = tt;
        this.bonusNo = bt.no;
        this.streak++;
        save();
    }

    public class DailyBonusDay {
        public boolean empty = true;
        public long remainingMs = 0;
        public final int index;

        public DailyBonusDay(int i) {
            this.index = i;
        }

        public void reset() {
            this.empty = true;
            // A random value in 1..57 times 439*353 = 154967, so the result lies between 154967
            // and 8833119.
            this.remainingMs = 439l*353l*(UserSession.random.nextInt(57)+1);
        }

        public JSONObject toJson() {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("no", index);
                jsonObj.put("empty", empty);
                jsonObj.put("ms", remainingMs);
            } catch(Exception e) {
                Logger.log("toJsonObject", e.getMessage());
                return null;
            }
            return jsonObj;
        }

        @Override
        public String toString() {
            return String.format("%d: %d", this.index, this.remainingMs);
        }
    }
}
