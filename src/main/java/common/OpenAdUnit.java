/*
 * Base class for configured ad units. Subclasses supply the AdType, while the name and unit id are
 * fixed at construction. By default getUniqueId returns the name and getRewardName returns null,
 * so subclasses override them where the key or the reward differs.
 */
package common;

import com.talsarix.talsaRixLib.core.AdType;

/**
 * One ad unit of the configuration: the provider name it is created for (also its placement) and
 * the ad network's unit id.
 */
public abstract class OpenAdUnit {
    public final String name;
    public final String adUnitId;

    public OpenAdUnit(String name, String adUnitId) {
        this.name = name;
        this.adUnitId = adUnitId;
    }

    public abstract AdType getAdType();

    public String getName() {
        return name;
    }

    public String getUnitId() {
        return adUnitId;
    }

    /** Key of the unit's ready state; units with the same id share it. */
    public String getUniqueId() {
        return name;
    }

    /** The reward a unit gives; only rewarded units have one. */
    public String getRewardName() {
        return null;
    }

    @Override
    public String toString() {
        return name + ":" + adUnitId;
    }
}
