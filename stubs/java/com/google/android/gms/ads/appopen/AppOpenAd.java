// Stand-in for Google Mobile Ads (com.google.android.gms.ads.appopen.AppOpenAd): a load gives an
// ad, or no fill while the test switch failLoads is set; show reports shown, then dismissed.
// shownCount counts shows (read by tests).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;

public class AppOpenAd extends FullScreenAdStandIn {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    /** Set only by tests: every app-open load fails. */
    public static boolean failLoads = false;
    public static int shownCount = 0;

    /**
     * Ignores context, ad unit ID, request and orientation; only failLoads decides, whereas real
     * loads depend on the network.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        answer(callback, new AppOpenAd(), failLoads);
    }

    public void show(Activity activity) {
        shownCount++;
        present(null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
