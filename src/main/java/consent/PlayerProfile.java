/*
 * An immutable holder of one Consent value that ConsentManager builds on reset and after each
 * settle, then passes to its listeners. The static fields only alias resource ids from the app's R
 * class so layout lookups can use these names. They have no link to the consent value.
 */
package consent;

import com.talsarix.talsaRixLib.services.gdpr.Consent;
import com.zenlelor.android.jolly_card.R;

/**
 * The player's consent as ConsentManager tells it to its listeners: PERSONAL_CONSENT once the
 * consent form was completed, AUTOMATIC_PERSONAL_CONSENT where no consent is required,
 * NON_PERSONAL_CONSENT_ONLY when ads may not be requested, UNKNOWN while nothing is settled.
 * Also holds the view ids of ConsentFragment's layout (R.id values).
 */
public class PlayerProfile {

    /**
     * Each alias equals its R.id value, so renaming a view id in the layout means renaming it here
     * too.
     */
    public static final int content = R.id.consent_content;
    public static final int emailButton = R.id.consent_email_button;
    public static final int storeButton = R.id.consent_store_button;
    public static final int linkButton = R.id.consent_link_button;
    public static final int linkText = R.id.consent_link_text;
    public static final int consentContainer = R.id.consent_container;
    public static final int revokeContainer = R.id.consent_revoke_container;
    public static final int revokeButton = R.id.consent_revoke_button;
    public static final int consentLabel = R.id.consent_label;
    public static final int consentResult = R.id.consent_result;
    public static final int changeConsentButton = R.id.consent_change_button;
    public static final int consentTitle = R.id.consent_title;
    public static final int storageText = R.id.consent_storage_text;
    public static final int appLabel = R.id.consent_app_label;
    public static final int privacyText = R.id.consent_privacy_text;
    public static final int partnersText = R.id.consent_partners_text;

    private final Consent consent;

    /**
     * Any Consent value is accepted; ConsentManager passes UNKNOWN before anything is settled.
     */
    public PlayerProfile(Consent consent) {
        this.consent = consent;
    }

    public Consent getConsent() {
        return consent;
    }
}
