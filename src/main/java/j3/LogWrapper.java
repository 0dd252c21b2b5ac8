/*
 * Contract for an analytics back end: it logs named events with a Bundle of parameters and takes
 * the personalised-ads and collection switches.
 */
package j3;

import android.os.Bundle;

/**
 * An analytics back end that AppAnalytics loads by class name (FirebaseWrapper). The class needs a
 * constructor that takes a Context.
 */
public interface LogWrapper {
    void logEvent(String event, Bundle params);

    void setPersonalAds(boolean personal);

    void setCollectionEnabled(boolean enabled);
}
