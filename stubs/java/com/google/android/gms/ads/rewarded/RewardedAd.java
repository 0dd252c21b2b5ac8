// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardedAd): every load
// gives an ad; show reports shown, the reward (1 "reward"), then dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAdStandIn {

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answer(callback, new RewardedAd(), false);
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        // The reward, fixed at 1, comes at once; real ads reward only after viewing.
        present(new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(new RewardItem(1, "reward"));
            }
        });
    }
}
