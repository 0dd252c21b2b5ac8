// Stand-in for Google Mobile Ads (com.google.android.gms.ads.ResponseInfo): every stand-in ad is
// served by the AdMob adapter.
package com.google.android.gms.ads;

public class ResponseInfo {
    /**
     * Fixed here; the real one names the adapter that served.
     */
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }

    @Override
    public String toString() {
        return "ResponseInfo(stand-in)";
    }
}
