/*
 * Adapts the LogWrapper interface to a FirebaseAnalytics instance taken once in the constructor.
 * Events pass through with their Bundle unchanged, and consent choices become a user property and
 * the collection switch.
 */
package com.talsarix.talsaRixLib.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import common.Logger;

import j3.LogWrapper;

/**
 * Hands AppAnalytics' events to Firebase Analytics. Loaded by name (AppAnalytics.initWrapper)
 * through its Context constructor.
 */
public class FirebaseWrapper implements LogWrapper {

    private static final String TAG = "FirebaseWrapper";
    private final FirebaseAnalytics analytics;

    FirebaseWrapper(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void logEvent(String event, Bundle params) {
        Logger.debug(TAG, "logEvent: " + event);
        analytics.logEvent(event, params);
    }

    @Override
    public void setPersonalAds(boolean personal) {
        // The flag is stored as the text true or false in a user property, not as a consent
        // setting of the SDK.
        analytics.setUserProperty("allow_personalized_ads", Boolean.toString(personal));
    }

    @Override
    public void setCollectionEnabled(boolean enabled) {
        analytics.setAnalyticsCollectionEnabled(enabled);
    }
}
