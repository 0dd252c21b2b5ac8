/*
 * Configures the app's ads and consent by supplying a GlobalAppData to BaseApplication, and adds
 * analytics helpers. createAppData builds one anonymous GlobalAppData whose AppSettings and
 * BannerSettings live in fields, while the banner, extra and rewarded configs are new objects on
 * each getter call. Ad unit IDs come from string resources through getAppContext. The logging
 * helpers put their arguments into a Bundle and pass it to AppAnalytics.logSelectContent.
 */
package com.zenlelor.android.jolly_card;

import android.os.Bundle;

import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.GlobalAppData;
import com.talsarix.talsaRixLib.banners.BannerSize;
import com.talsarix.talsaRixLib.core.AdType;
import com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit;
import com.talsarix.talsaRixLib.services.AppAnalytics;
import com.talsarix.talsaRixLib.services.gdpr.ConsentLanguage;

import common.OpenAdUnit;

import interstitial.InterstitialAdUnit;

import java.util.ArrayList;
import java.util.List;

public class App extends BaseApplication
{
	/**
	 * Casts the shared BaseApplication instance, so it works only while App is the application
	 * class that BaseApplication.getInstance returns.
	 */
	public static App getApp() {
		return (App) BaseApplication.getInstance();
	}

	@Override
	protected GlobalAppData createAppData() {

		GlobalAppData appData = new GlobalAppData() {

			private final AppSettings appSettings = new AppSettings() {
				@Override
				public int getMaxAge() {
					return 131;
				}

				// EN makes ConsentUMPImpl.getString look up resources ending in _en, such as
				// ump_pre_dialog_title_en.
				@Override
				public ConsentLanguage getConsentLanguage() {
					// Default language
					return ConsentLanguage.EN;
				}

				@Override
				public boolean isConsentRequired() {
					return true;
				}
			};

            private final BannerSettings bannerSettings = new BannerSettings() {
                @Override
                public List<BannerAdProvider> getProviders() {
                    // Double-brace initialisation builds a fresh anonymous ArrayList subclass on
                    // every call, holding one admob banner provider.
                    return new ArrayList<BannerAdProvider>() {{
                        add(new BannerAdProvider("admob", getAppContext().getString(R.string.app_admob_banner)));
                    }};
                }

                @Override
                public BannerSize getBannerSize() {
                    return BannerSize.SmartBanner;
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }
            };

			@Override
			public AppSettings getAppSettings() {
				return appSettings;
			}

			@Override
			public BannerConfig getBannerConfig() {
				// A new BannerConfig is created on every call, and a new OpenAdUnit on every call
				// of its getter.
				return new BannerConfig() {

					@Override
					public OpenAdUnit getDefaultProvider() {
						// The anonymous subclass overrides getAdType to report OPEN_AD.
						return new OpenAdUnit("admob", getAppContext().getString(R.string.app_admob_openad)) {
						    // OpenAd type
                            @Override
                            public AdType getAdType() {
                                return AdType.OPEN_AD;
                            }
						};
					}

					@Override
					public boolean isEnabled() {
						return true;
					}
				};
			}

			@Override
			public BannerSettings getBannerSettings() {
				return bannerSettings;
			}

			@Override
			public ExtraConfig getExtraConfig() {
				return new ExtraConfig() {
					@Override
					public InterstitialAdUnit getExtraValues() {
						return new InterstitialAdUnit("admob-int", getAppContext().getString(R.string.app_admob_interstitial), "default");
					}

					@Override
					public boolean isEnabled() {
						return true;
					}
				};
			}

			@Override
			public RewardedAdsConfig getRewardedAdsConfig() {
				return new RewardedAdsConfig() {
					// 2*60*1000L is 120000 ms (two minutes) and 60*1000L is 60000 ms; the unit
					// list below repeats these literals rather than reading the fields.
					private final long coinsInterval = 2*60*1000L;
					private final long collectInterval = 60*1000L;

					@Override
					public List<RewardedAdUnit> getRewardedAdUnits() {

						return new ArrayList<RewardedAdUnit>() {{
							// The NoAds_10M unit uses the constructor without an interval, while
							// the FreeCoins_1 and Collect_1 units pass 120000 ms and 60000 ms.
							add(new RewardedAdUnit(RewardedAdUnit.RewardType.NoAds_10M, "admob-rv",        getAppContext().getString(R.string.app_admob_reward_10min)));
							add(new RewardedAdUnit(RewardedAdUnit.RewardType.FreeCoins_1, "admob-rv", getAppContext().getString(R.string.app_admob_reward_coins), 2*60*1000L));
							add(new RewardedAdUnit(RewardedAdUnit.RewardType.Collect_1, "admob-rv", getAppContext().getString(R.string.app_admob_reward_collect), 60*1000L));
						}};
					}

					@Override
					public boolean isEnabled() {
						return true;
					}
				};
			}

			@Override
			public DigitalContentLabel getContentLabel() {
				return DigitalContentLabel.MA;
			}
		};

        // Set after construction; it persists because getBannerSettings returns this same
        // field-held object on later calls.
        appData.getBannerSettings().backgroundColor = "";

		return appData;
	}

	/**
	 * Every event from these helpers is sent as a select-content event; they differ only in the
	 * keys they put in the Bundle.
	 */
	public void logEvent(Bundle params) {
		AppAnalytics.getInstance().logSelectContent(params);
	}

	public void logContentSelected(String item_id, String item_name, String content_type) {
		Bundle params = new Bundle();
		params.putString("item_id", item_id);
		params.putString("item_name", item_name);
		params.putString("content_type", content_type);
		logEvent(params);
	}

	/**
	 * Same as logContentSelected, plus an item_category key.
	 */
	public void logItemSelected(String item_id, String item_name, String item_category, String content_type) {
		Bundle params = new Bundle();
		params.putString("item_id", item_id);
		params.putString("item_name", item_name);
		params.putString("item_category", item_category);
		params.putString("content_type", content_type);
		logEvent(params);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
