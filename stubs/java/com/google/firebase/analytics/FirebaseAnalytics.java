// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

/**
 * STAND-IN for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served
 * here. Only the members FirebaseWrapper calls. Nothing is sent anywhere: each event is written to
 * the log (tag "FirebaseAnalytics") as "event name {key=value, ...}" with its keys sorted.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Names and parameters are not checked here, unlike Firebase Analytics, which drops events
     * with invalid names.
     */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        StringBuilder text = new StringBuilder("event ").append(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<>(params.keySet())) {
                text.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        Log.i(TAG, text.append('}').toString());
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }

    public void setUserProperty(String name, String value) {
        // A null value is only logged here; the real call removes the property.
        Log.i(TAG, "user property " + name + "=" + value);
    }
}
