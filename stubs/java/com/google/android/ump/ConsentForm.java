// Stand-in for the User Messaging Platform (com.google.android.ump), which is not served here.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * STAND-IN for com.google.android.ump.ConsentForm (User Messaging Platform, not served here).
 * Only the members ConsentUMPImpl calls. Plain behaviour: show() opens a small dialog that says it
 * stands in for the consent form; closing it stores the status OBTAINED and reports a dismissal
 * without error.
 */
public class ConsentForm {

    ConsentForm() {
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent form (stand-in)")
                .setMessage("Stands in for the User Messaging Platform consent form. Closing it records consent.")
                .setCancelable(false)
                .setPositiveButton("Close", (dialog, which) -> {
                    ConsentInformation.prefs(activity).edit().putInt(ConsentInformation.KEY_STATUS, 3).apply();
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
