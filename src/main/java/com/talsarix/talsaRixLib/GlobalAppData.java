/*
 * Declares the configuration that a subclass of BaseApplication returns from createAppData: app
 * settings, banner settings and config, extra interstitial values, rewarded ad units and a content
 * label. Nested settings classes carry public, non-final default fields that a subclass can
 * overwrite.
 */
package com.talsarix.talsaRixLib;

import com.talsarix.talsaRixLib.banners.BannerSize;
import com.talsarix.talsaRixLib.banners.InHouseAdsService;
import com.talsarix.talsaRixLib.core.AdType;
import com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit;
import com.talsarix.talsaRixLib.services.gdpr.ConsentLanguage;

import common.AdConfig;
import common.OpenAdUnit;

import interstitial.InterstitialAdUnit;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public abstract class GlobalAppData {

    public abstract AppSettings getAppSettings();
    public abstract BannerConfig getBannerConfig();
    public abstract BannerSettings getBannerSettings();
    public abstract DigitalContentLabel getContentLabel();
    public abstract ExtraConfig getExtraConfig();
    public abstract RewardedAdsConfig getRewardedAdsConfig();

    @SuppressWarnings("CanBeFinal")
    public static abstract class AppSettings {
        public abstract int getMaxAge();
        public abstract ConsentLanguage getConsentLanguage();
        public abstract boolean isConsentRequired();
    }

    public static abstract class BannerSettings implements AdConfig {
        public abstract List<BannerAdProvider> getProviders();
        public abstract BannerSize getBannerSize();

        /**
         * Public mutable defaults: retryLimit 5, enabled true and in-house ads enabled; each
         * instance can change them.
         */
        public int retryLimit = 5;

        public boolean enabled = true;

        public String backgroundColor = "0x99000000"; // semi-transparent black background
        public InHouseAdsService.InHouseAdsServiceMode serviceMode = InHouseAdsService.InHouseAdsServiceMode.Enabled;

    }

    /**
     * These are the entries that BaseApplication.validateAppData checks for a non-empty name and
     * adUnitId.
     */
    public static class BannerAdProvider extends OpenAdUnit {

        public BannerAdProvider(String name, String adKey) {
            super(name, adKey);
        }

        /**
         * Fixed to BANNER whatever name or key is passed.
         */
        @Override
        public AdType getAdType() {
            return AdType.BANNER;
        }
    }

    public static abstract class BannerConfig implements AdConfig {

        public int getRefreshInterval() { return 120; }

        public abstract OpenAdUnit getDefaultProvider();
    }

    public static abstract class ExtraConfig implements AdConfig {

        public abstract InterstitialAdUnit getExtraValues();
    }

    public static abstract class RewardedAdsConfig implements AdConfig {

        public abstract List<RewardedAdUnit> getRewardedAdUnits();

        // Removes the NoAds_10M rewarded unit, if present.
        public void removeNoAdsUnit() {
            // Removes only the first matching unit by index and then stops, so a later duplicate
            // NoAds_10M unit stays in the list; an empty list is left unchanged.
            for (int i = 0; i < getRewardedAdUnits().size(); i++) {
                RewardedAdUnit unit = getRewardedAdUnits().get(i);
                if (unit.rewardType == RewardedAdUnit.RewardType.NoAds_10M) {
                    getRewardedAdUnits().remove(i);
                    return;
                }
            }
        }
    }

    public enum DigitalContentLabel {
        UNSPECIFIED(""),
        G("G"),
        PG("PG"),
        T("T"),
        MA("MA");

        private String value;

        DigitalContentLabel(String value) {
            this.value = value;
        }

        /**
         * True only for G and PG; T, MA and UNSPECIFIED are not family friendly.
         */
        public boolean isFamilyFriendly() {
            return this == G || this == PG;
        }

        public String getValue() {
            return value;
        }
    }
}
