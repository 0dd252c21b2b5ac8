// Stand-in for the User Messaging Platform (com.google.android.ump), which is not served here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for com.google.android.ump.ConsentInformation (User Messaging Platform, not served
 * here). Only the members ConsentUMPImpl calls. Plain behaviour: the status (0 UNKNOWN,
 * 1 NOT_REQUIRED, 2 REQUIRED, 3 OBTAINED) is kept in SharedPreferences "ump_stand_in", so it lasts
 * across runs. An update request makes it REQUIRED unless it is OBTAINED already; ConsentForm.show
 * makes it OBTAINED once the form is closed; reset() clears it. An update without a network fails.
 * Answers come on the main looper, as the real SDK's do.
 */
public class ConsentInformation {

    static final String PREFS = "ump_stand_in";
    static final String KEY_STATUS = "consent_status";

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return prefs(context).getInt(KEY_STATUS, 0);
    }

    /** A form is there to show while consent is required. */
    public boolean isConsentFormAvailable() {
        return getConsentStatus() == 2;
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == 3 || status == 1;
    }

    /**
     * Location and params are ignored, so a connected update always ends REQUIRED or OBTAINED and
     * never NOT_REQUIRED, unlike the real SDK, which reports NOT_REQUIRED where no consent message
     * applies.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                onFailure.onConsentInfoUpdateFailure(new FormError(2, "No network (UMP stand-in)"));
                return;
            }
            if (getConsentStatus() != 3) {
                prefs(context).edit().putInt(KEY_STATUS, 2).apply();
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public void reset() {
        prefs(context).edit().remove(KEY_STATUS).apply();
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
