/*
 * Describes an interstitial ad unit. It adds a fixed location string to the name and ad unit id
 * that OpenAdUnit keeps, and it always reports AdType.INTERSTITIAL as its type.
 */
package interstitial;

import com.talsarix.talsaRixLib.core.AdType;

import common.OpenAdUnit;

/**
 * Interstitial unit: provider name, ad unit id and the location the game asks for it by
 * (e.g. "default").
 */
public class InterstitialAdUnit extends OpenAdUnit {
    private final String location;

    public InterstitialAdUnit(String name, String adUnitId, String location) {
        super(name, adUnitId);
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }
}
