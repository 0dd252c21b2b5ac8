/*
 * Consent states; isPersonal is true only for PERSONAL_CONSENT and AUTOMATIC_PERSONAL_CONSENT.
 */
package com.talsarix.talsaRixLib.services.gdpr;

public enum  Consent {
    UNKNOWN,
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT,
    AUTOMATIC_PERSONAL_CONSENT,
    NOT_REQUIRED,
    REQUIRED,
    OBTAINED;

    public boolean isPersonal() {
        return this == PERSONAL_CONSENT || this == AUTOMATIC_PERSONAL_CONSENT;
    }

}
