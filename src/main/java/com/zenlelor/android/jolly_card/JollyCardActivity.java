/*
 * The game activity builds a GameController on its views and serves as its GameHost: the popup
 * menu, rewarded-ad requests keyed by RewardType name, and interstitial refills after lost hands.
 * Rewards are routed back into the controller in onAdShouldReward, and a failed or withheld
 * Collect ad shows the collect button again. Sound stays paused while the activity is paused or a
 * full-screen ad is up, and resumes only when both have ended. Key presses reach the controller
 * first.
 */
package com.zenlelor.android.jolly_card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.lifecycle.Lifecycle;

import com.talsarix.talsaRixLib.BannerRewardedActivity;
import com.talsarix.talsaRixLib.core.AdType;
import com.talsarix.talsaRixLib.interstitials.InterstitialAdsService;
import com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit;
import com.zenlelor.android.jolly_card.game.view.DobitakPanel;

import ads.AdManager;

import app.gameplay.GameController;
import app.gameplay.GameHost;
import app.gameplay.SoundManager;
import app.gameplay.UserSession;

import common.Logger;

import locator.AdsServiceLocator;

import static com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit.RewardType.Collect_1;
import static com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit.RewardType.FreeCoins_1;
import static com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit.RewardType.NoAds_10M;

/**
 * The game screen: the paytable, five cards, the money panel and the buttons, run by one
 * GameController; banner, interstitial and rewarded ads come from BannerRewardedActivity.
 */
public class JollyCardActivity extends BannerRewardedActivity implements GameHost {
	private static final String TAG = JollyCardActivity.class.getSimpleName();

	/** Location of the interstitial ad GameController shows after a lost hand. */
	private static final String INTERSTITIAL_LOCATION = "default";

	private static final int MENU_NEW_GAME = 1;
	private static final int MENU_SOUND = 2;
	private static final int MENU_FREE_COINS = 3;
	private static final int MENU_NO_ADS = 4;
	private static final int MENU_HELP = 5;
	private static final int MENU_ABOUT = 6;

	private GameController controller;
	/**
	 * True from onAdTriggered until onAdClosed; onResume checks it so sound does not restart under
	 * a full-screen ad.
	 */
	private boolean adOnScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_game);

		// Loads the user session, which also loads the sounds.
		UserSession.getInstance();

		controller = new GameController();
		controller.bindViews(this);

		// The splash may have closed before its consent dialogs were answered: ask here again.
		if (AdsServiceLocator.getInstance().isConsentPending())
			AdsServiceLocator.getInstance().requestConsent(this);
		setupAds();
	}

	@Override
	protected int getBannerViewId() {
		return R.id.banner_container;
	}

	@Override
	protected int getAdContainerId() {
		return 0;
	}

	/**
	 * The interstitial manager, or null while no ads may show.
	 */
	public AdManager getAdManager() {
		return getInterstitialAdManager();
	}

	//-----------------------------------------------------------------------------
	// GameHost

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public boolean isRewardReady(RewardedAdUnit.RewardType type) {
		// Without a rewarded service nothing is ready. The unit is looked up by the enum
		// constant's name, the same key showRewardedAd passes.
		return rewardedAd != null && rewardedAd.isAdReady(type.name());
	}

	@Override
	public void showRewardedAd(RewardedAdUnit.RewardType type) {
		// When showAd reports true, the outcome arrives later through onAdShouldReward or
		// onAdShouldNotReward, so nothing more happens here.
		if (rewardedAd != null && rewardedAd.showAd(type.name()))
			return;
		// Not shown: the win the Collect 2x button offered stays collectable.
		if (type == Collect_1)
			keepWinCollectable();
	}

	/**
	 * GameController offers an interstitial after every lost hand, but shows one only if it has
	 * loaded: ask for the next one when none is ready.
	 */
	@Override
	public void onHandLost() {
		AdManager adManager = getAdManager();
		// instanceof also rejects null, so nothing is requested while ads are off; only the
		// service type offers requestingNewAd.
		if (adManager instanceof InterstitialAdsService && !adManager.isAdReady(INTERSTITIAL_LOCATION))
			((InterstitialAdsService<?>) adManager).requestingNewAd(INTERSTITIAL_LOCATION);
	}

	@Override
	public void openMenu(View anchor) {
		PopupMenu popup = new PopupMenu(this, anchor);
		Menu menu = popup.getMenu();
		menu.add(Menu.NONE, MENU_NEW_GAME, Menu.NONE, R.string.mnm_new_game);
		// The label names the action, so a muted game offers to turn sound on.
		menu.add(Menu.NONE, MENU_SOUND, Menu.NONE, SoundManager.isMuted() ? R.string.mnm_sound_on : R.string.mnm_sound_off);
		// The menu is rebuilt on every call, and the reward entries appear only when their ad is
		// loaded at the moment it opens.
		if (isRewardReady(FreeCoins_1))
			menu.add(Menu.NONE, MENU_FREE_COINS, Menu.NONE, R.string.mnm_free_coins);
		if (isRewardReady(NoAds_10M))
			menu.add(Menu.NONE, MENU_NO_ADS, Menu.NONE, R.string.mnm_no_ads);
		menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.mnm_help);
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.mnm_about);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The returned flag tells the popup whether the click was handled.
				return onMenuItem(item.getItemId());
			}
		});
		popup.show();
	}

	private boolean onMenuItem(int id) {
		// Returns false for ids this menu did not add, leaving them to other handlers.
		if (id == MENU_NEW_GAME)
			controller.resetGame();
		else if (id == MENU_SOUND)
			SoundManager.setMuted(!SoundManager.isMuted());
		else if (id == MENU_FREE_COINS)
			showRewardedAd(FreeCoins_1);
		else if (id == MENU_NO_ADS)
			showRewardedAd(NoAds_10M);
		else if (id == MENU_HELP)
			startActivity(new Intent(this, HelpActivity.class));
		else if (id == MENU_ABOUT)
			startActivity(new Intent(this, AboutActivity.class));
		else
			return false;
		return true;
	}

	//-----------------------------------------------------------------------------
	// Rewarded ads

	@Override
	public void onAdShouldReward(RewardedAdUnit adUnit, int amount) {
		super.onAdShouldReward(adUnit, amount);

		// Collect_1 grants the pending win through the controller, and FreeCoins_1 adds the
		// network's amount as credits. Other types, such as NoAds_10M, get only the base class
		// handling.
		if (adUnit.rewardType == Collect_1)
			controller.grantAdReward();
		else if (adUnit.rewardType == FreeCoins_1)
			controller.addCredits(amount);
	}

	@Override
	public void onAdShouldNotReward(RewardedAdUnit adUnit) {
		super.onAdShouldNotReward(adUnit);

		// Only Collect_1 has a fallback in the game: the collect button is shown again so the win
		// is not lost.
		if (adUnit.rewardType == Collect_1)
			keepWinCollectable();
	}

	/**
	 * Shared by a failed show and a withheld reward; the panel is looked up on each call rather
	 * than kept.
	 */
	private void keepWinCollectable() {
		((DobitakPanel) findViewById(R.id.dobitak_panel)).setBtnCollectVisible(true);
	}

	//-----------------------------------------------------------------------------
	// Sounds follow the screen and the ads on it

	/**
	 * A full-screen ad is about to show.
	 */
	@Override
	protected void onAdTriggered(AdType type, String provider) {
		Logger.debug(TAG, "onAdTriggered: " + type + ", " + provider);
		adOnScreen = true;
		SoundManager.pause();
	}

	@Override
	public void onAdClosed(AdType type) {
		super.onAdClosed(type);
		adOnScreen = false;
		// An ad can close while the activity is paused. Sound then stays off until onResume, which
		// by then sees adOnScreen as false.
		if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
			SoundManager.resume();
	}

	@Override
	protected void onPause() {
		SoundManager.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!adOnScreen)
			SoundManager.resume();
	}

	//-----------------------------------------------------------------------------
	/**
	 * Digits 0-9 and the D-pad play the game (GameController.onRemoteCommand takes Android key
	 * codes); other keys go on as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys the controller consumes stop here; all others get the activity's default handling.
		if (controller.onRemoteCommand(keyCode))
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
