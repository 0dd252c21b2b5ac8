/*
 * A lazily created singleton wrapping a ConsentUMPImpl. requestConsent starts the UMP flow with a
 * callback, and a dismissed or unavailable form ends in onSettled. onSettled maps the UMP result
 * to a consent level and an analytics value, replaces profile and consentInfo, sets status and
 * ready, then notifies the listeners and logs the event. reset returns everything to the unknown,
 * pending state. The state fields are volatile and the listeners sit in a copy-on-write list, so
 * reads and listener changes take no lock.
 */
package consent;

import android.app.Activity;

import com.talsarix.talsaRixLib.services.AppAnalytics;
import com.talsarix.talsaRixLib.services.gdpr.Consent;
import com.talsarix.talsaRixLib.services.gdpr.IConsentUMP;
import com.talsarix.talsaRixLib.ump.ConsentUMPImpl;

import common.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one consent holder of the ad library. It runs the UMP consent flow (ConsentUMPImpl), keeps
 * its outcome for this run and tells the listeners when it changes. The consent is pending until
 * the flow settles (consent obtained or not required); a withdrawal makes it pending again and
 * clears the stored consent, so the next start asks again.
 */
public class ConsentManager {
    private static final String TAG = ConsentManager.class.getSimpleName();

    public interface ConsentListener {
        void onConsentUpdated(PlayerProfile profile, boolean accepted);
    }

    public enum Status {
        PENDING,
        ACCEPTED,
        DECLINED;

        public boolean isAccepted() {
            return this == ACCEPTED;
        }
    }

    public static class Config {
        private final boolean revokeOnly;

        public Config(boolean revokeOnly) {
            this.revokeOnly = revokeOnly;
        }

        /** The choices are made in the UMP form; ConsentFragment can then only revoke them. */
        public boolean isRevokeOnly() {
            return revokeOnly;
        }
    }

    private static ConsentManager instance;

    private final ConsentUMPImpl ump;
    /**
     * Always revoke-only; nothing changes it after construction.
     */
    private final Config config = new Config(true);
    /**
     * Copy-on-write, so a listener may add or remove listeners while notifyListeners iterates
     * without a concurrent modification error.
     */
    private final List<ConsentListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Set only in onSettled and cleared only in reset; isConsentPending is its negation.
     */
    private volatile boolean ready;
    private volatile Status status = Status.PENDING;
    private volatile PlayerProfile profile = new PlayerProfile(Consent.UNKNOWN);
    private volatile ConsentInfo consentInfo = new ConsentInfo(Consent.UNKNOWN, 0);

    /**
     * Synchronized so that two first callers cannot build two instances.
     */
    public static synchronized ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    private ConsentManager() {
        ump = new ConsentUMPImpl();
    }

    /** Runs the consent flow from the given activity; its dialogs and the form show there. */
    public void requestConsent(Activity activity) {
        Logger.log(TAG, "requestConsent: " + ump.consentStatusName());
        ump.init(activity, new IConsentUMP.ConsentCallback() {
            @Override
            public void onFormNotAvailable() {
                // An unavailable form and a closed form both settle the consent with whatever UMP
                // reports at that point.
                onSettled();
            }

            @Override
            public void onDismissed() {
                onSettled();
            }

            @Override
            public void onSuccess() {
                // Loading the form alone settles nothing, so the consent stays pending.
                Logger.log(TAG, "consent form loaded");
            }

            @Override
            public void onError(String error) {
                Logger.log(TAG, "consent error: " + error);
                // The retry dialog needs a live activity; a finishing or destroyed one gets no
                // dialog, and the consent stays pending.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ump.showRetryOrExitDialog(activity);
                }
            }
        });
    }

    private void onSettled() {
        Consent consent = ump.getConsent();
        boolean accepted = ump.canRequestAds();
        Consent personal;
        AppAnalytics.EventValue value;
        // The order matters. A refusal to request ads comes first; only after it does NOT_REQUIRED
        // mean automatic personal consent, and any other accepted status counts as personal. For
        // example, OBTAINED with canRequestAds true gives PERSONAL_CONSENT and status ACCEPTED.
        if (!accepted) {
            personal = Consent.NON_PERSONAL_CONSENT_ONLY;
            value = AppAnalytics.EventValue.NonPersonal;
        } else if (consent == Consent.NOT_REQUIRED) {
            personal = Consent.AUTOMATIC_PERSONAL_CONSENT;
            value = AppAnalytics.EventValue.Automatic_NoEAA;
        } else {
            personal = Consent.PERSONAL_CONSENT;
            value = AppAnalytics.EventValue.Personal;
        }
        Logger.log(TAG, "consent settled: " + consent + ", personal: " + personal);
        // profile and consentInfo are replaced before status and ready change, and listeners are
        // told only after all four, so a listener that reads the getters sees the new state.
        profile = new PlayerProfile(personal);
        consentInfo = new ConsentInfo(personal, System.currentTimeMillis());
        status = accepted ? Status.ACCEPTED : Status.DECLINED;
        ready = true;
        notifyListeners(accepted);
        // Logged on every settle, so repeated requestConsent calls log repeated events.
        AppAnalytics.getInstance().logEvent(AppAnalytics.Event.GdprConsent, value);
    }

    /** Clears the consent (also the stored UMP status); it is pending until asked again. */
    public void reset() {
        Logger.log(TAG, "reset");
        ump.reset();
        ready = false;
        status = Status.PENDING;
        profile = new PlayerProfile(Consent.UNKNOWN);
        consentInfo = new ConsentInfo(Consent.UNKNOWN, 0);
        // Listeners hear false together with an UNKNOWN profile.
        notifyListeners(false);
    }

    /** The player takes the consent back: cleared now, asked again at the next start. */
    public void withdraw() {
        Logger.log(TAG, "withdraw");
        reset();
    }

    private void notifyListeners(boolean accepted) {
        for (ConsentListener listener : listeners) {
            listener.onConsentUpdated(profile, accepted);
        }
    }

    public void addListener(ConsentListener listener) {
        // Duplicates are ignored, so each listener is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConsentListener listener) {
        listeners.remove(listener);
    }

    public boolean isConsentReady() {
        return ready;
    }

    public boolean isConsentPending() {
        return !ready;
    }

    public boolean canRequestAds() {
        // Reads UMP directly rather than the settled status, so it can differ from getStatus until
        // onSettled runs.
        return ump.canRequestAds();
    }

    /** False until a personal consent is settled: ad requests then ask for non-personalized ads. */
    public boolean isPersonalized() {
        return consentInfo.canShowPersonalizedAds();
    }

    /** The UMP consent status (OBTAINED, NOT_REQUIRED, REQUIRED or UNKNOWN). */
    public Consent getConsent() {
        return ump.getConsent();
    }

    public Status getStatus() {
        return status;
    }

    /** UNKNOWN until the consent is settled in this run. */
    public ConsentInfo getConsentInfo() {
        return consentInfo;
    }

    public Config getConfig() {
        return config;
    }
}
