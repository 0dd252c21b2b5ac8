// Stand-in for Google Mobile Ads (com.google.android.gms.ads.LoadAdError): the error a failed
// stand-in load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The "no fill" answer every failing stand-in load gives. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill (stand-in)", "com.google.android.gms.ads");
    }

    /**
     * Always null here; a real load error may carry response info.
     */
    public ResponseInfo getResponseInfo() {
        return null;
    }
}
