/*
 * Callbacks a game controller needs from its screen. The host offers a reward only when
 * isRewardReady is true before calling showRewardedAd, and onHandLost lets it prepare the next ad.
 */
package app.gameplay;

import android.content.Context;
import android.view.View;

import com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit;

/**
 * The screen a GameController plays on (JollyCardActivity): its context, menu and rewarded ads.
 */
public interface GameHost {
	Context getContext();

	void openMenu(View anchor);

	boolean isRewardReady(RewardedAdUnit.RewardType type);

	void showRewardedAd(RewardedAdUnit.RewardType type);

	/**
	 * Called when a drawn hand wins nothing.
	 */
	void onHandLost();
}
