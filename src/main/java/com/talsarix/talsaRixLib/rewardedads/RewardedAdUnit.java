/*
 * Describes one rewarded ad unit: its placement and ad unit id through OpenAdUnit, the reward type
 * it grants, and an optional delay before reloading after the ad closes.
 */
package com.talsarix.talsaRixLib.rewardedads;

import com.talsarix.talsaRixLib.core.AdType;

import common.OpenAdUnit;

@SuppressWarnings("unused")
public class RewardedAdUnit extends OpenAdUnit {
    public final RewardType rewardType;
    /**
     * 0, the three-argument default, turns off reloading after a close.
     */
    public final long reloadDelayMillis;

    public RewardedAdUnit(RewardType rewardType, String placement, String adUnitId) {
        this(rewardType, placement, adUnitId, 0);
    }

    public RewardedAdUnit(RewardType rewardType, String placement, String adUnitId, long reloadDelayMillis) {
        super(placement, adUnitId);
        this.rewardType = rewardType;
        this.reloadDelayMillis = reloadDelayMillis;
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARDED;
    }

    @Override
    public String getUniqueId() {
        // Joins name and reward type, e.g. "shop" with FreeCoins_1 gives "shop-FreeCoins_1"; the
        // observer keys its per-unit state by this value.
        return name + "-" + rewardType;
    }

    @Override
    public String getRewardName() {
        return rewardType.name();
    }

    public boolean isAutoReloading() {
        // Delays under one second count as off, e.g. 500 gives false and 1000 gives true.
        return reloadDelayMillis >= 1000;
    }

    public enum RewardType {
        NoAds_10M(10),
        BoosterAP(1),
        BoosterMF(2),
        BoosterHF(3),
        FreeCoins_1(101),
        FreeCoins_2(102),
        FreeCoins_3(103),
        Collect_1(111),
        ;

        public final int id;

        RewardType(int id) {
            this.id = id;
        }

        /**
         * Exact, case-sensitive match on the constant name; unknown or null names return null.
         */
        public static RewardType fromName(String name) {
            for (RewardType x : RewardType.values()) {
                if (x.name().equals(name)) {
                    return x;
                }
            }
            return null;
        }
    }
}
