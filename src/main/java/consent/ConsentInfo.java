/*
 * An immutable pair of a consent value and its time in milliseconds. ConsentManager builds it with
 * timestamp 0 while nothing is settled, and with the current time when the flow settles;
 * personalization follows Consent.isPersonal.
 */
package consent;

import com.talsarix.talsaRixLib.services.gdpr.Consent;

/**
 * The settled consent (a PlayerProfile value) and when it was settled.
 */
public class ConsentInfo {

    private final Consent consent;
    private final long timestamp;

    public ConsentInfo(Consent consent, long timestamp) {
        this.consent = consent;
        this.timestamp = timestamp;
    }

    public Consent getConsent() {
        return consent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Personalized ads need a personal consent; otherwise ad requests ask for non-personalized ads. */
    public boolean canShowPersonalizedAds() {
        return consent.isPersonal();
    }
}
