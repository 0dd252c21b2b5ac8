// Part of the Google Mobile Ads stand-in (no such class in the real SDK): what the stand-in
// interstitial, rewarded and app-open ads share. A load answers on the main looper with an ad
// after LOAD_DELAY_MS; show reports shown at once, and dismissed on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAdStandIn {
    /** A load's answer comes this late, as if from the network (so failed retries don't spin). */
    public static final long LOAD_DELAY_MS = 100;

    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback callback;

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Answers a load on the main looper: the ad, or no fill when fail is set. */
    protected static <T> void answer(final AdLoadCallback<T> callback, final T ad, final boolean fail) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    callback.onAdFailedToLoad(LoadAdError.noFill());
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        }, LOAD_DELAY_MS);
    }

    /** Shown now, the reward (if any) right after, dismissed on the main looper. */
    protected void present(Runnable reward) {
        final FullScreenContentCallback cb = callback;
        if (cb != null) {
            cb.onAdShowedFullScreenContent();
        }
        if (reward != null) {
            reward.run();
        }
        // Dismissal comes on the next main-looper turn with no user action, and no impression or
        // click is reported, unlike a real full-screen ad, which is dismissed when the user closes
        // it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
