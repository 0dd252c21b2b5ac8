// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a plain solid block with
// the word "Ad". loadAd answers on the main looper after LOAD_DELAY_MS: onAdLoaded, or
// onAdFailedToLoad (no fill) while the test switch failLoads is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    /** Set only by tests: every banner load fails, so the in-house banner takes its place. */
    public static boolean failLoads = false;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x1e, 0x60, 0xc0));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The ad unit ID, ad size and request are never checked or used here, whereas the real AdView
     * throws when loadAd runs before the ad size and ad unit ID are set.
     */
    public void loadAd(AdRequest request) {
        final boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (fail) {
                    responseInfo = null;
                    adListener.onAdFailedToLoad(LoadAdError.noFill());
                } else {
                    responseInfo = new ResponseInfo();
                    adListener.onAdLoaded();
                }
            }
        }, FullScreenAdStandIn.LOAD_DELAY_MS);
    }
}
