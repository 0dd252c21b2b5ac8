// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial.InterstitialAd): every
// load gives an ad; show reports shown, then dismissed. shownCount counts shows (read by tests).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;

public class InterstitialAd extends FullScreenAdStandIn {
    public static int shownCount = 0;

    /**
     * Never fails here; real interstitial loads can fail, for example with no fill.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        answer(callback, new InterstitialAd(), false);
    }

    public void show(Activity activity) {
        shownCount++;
        present(null);
    }
}
