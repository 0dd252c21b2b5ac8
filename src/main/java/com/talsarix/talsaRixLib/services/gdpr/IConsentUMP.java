/*
 * Contract for a consent manager: init takes an activity and reports the outcome through a
 * ConsentCallback, while the getters give the current and last Consent, a status name, and whether
 * ads may be requested.
 */
package com.talsarix.talsaRixLib.services.gdpr;

import android.app.Activity;

/**
 * Consent manager based on UMP consent management platform
 */
public interface IConsentUMP {

    String consentStatusName();

    Consent getConsent();

    Consent getLastConsent();

    boolean canRequestAds();

    enum ConsentRequestType {
        Debug,
        Production
    }

    void init(Activity activity, ConsentCallback cb);

    void reset();

    interface ConsentCallback {

        void onFormNotAvailable();

        void onDismissed();

        void onSuccess();

        void onError(String error);
    }

}
