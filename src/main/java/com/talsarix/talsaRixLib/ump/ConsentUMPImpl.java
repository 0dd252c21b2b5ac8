/*
 * Runs Google's User Messaging Platform consent flow for the app and reports each outcome through
 * a ConsentCallback. init checks the network and the current consent status, then asks UMP for an
 * info update. When consent is still needed and a form exists, an explanatory dialog is shown at
 * most once per process, and then the form is loaded and, if the status is REQUIRED, displayed.
 * Most outcomes that end the flow store the status code in the "consent_ump" SharedPreferences, so
 * getLastConsent can report the result of an earlier run. The listener field is set by init and is
 * read by the callbacks, so init must run before any of them fire.
 */
package com.talsarix.talsaRixLib.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.services.gdpr.Consent;
import com.talsarix.talsaRixLib.services.gdpr.ConsentLanguage;
import com.talsarix.talsaRixLib.services.gdpr.IConsentUMP;

import common.Logger;

import tools.NetworkUtils;

@Keep
public class ConsentUMPImpl implements IConsentUMP
{
    private static final String TAG = ConsentUMPImpl.class.getSimpleName();
    /**
     * Holds the last status written by onConsentNotRequired, onConsentFormObtained or reset, under
     * the key UMP_LastConsentStatus, so the value survives a restart of the process.
     */
    private SharedPreferences mPreferences;
    private final ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * Static, so it is shared by every instance and stays true until the process ends: the
     * pre-consent dialog appears at most once per process, and later flows go straight to
     * loadForm.
     */
    private static boolean preDialogShownThisLaunch;

    /**
     * Assigned by init and reused by showRetryOrExitDialog; the callbacks in getConsentStatus and
     * loadForm call it without a null check.
     */
    private ConsentCallback listener;

    public ConsentUMPImpl()
    {
        Context context = BaseApplication.getAppContext();
        mPreferences = context.getSharedPreferences("consent_ump", Activity.MODE_PRIVATE);
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Hashed device ID added to the debug settings only when init runs with
     * ConsentRequestType.Debug.
     */
    private final String TEST_DEVICE_ID = "21455F91CA35D066C8A6A65DBFDCDC86";

    @Override
    public void init(Activity activity, ConsentCallback listener) {
        // Defaults to the production request, so no debug settings or test device are applied.
        init(activity, listener, ConsentRequestType.Production);
    }

    public void init(Activity activity, ConsentCallback listener, ConsentRequestType type)
    {
        this.listener = listener;

        // Offline, the flow stops at once: the listener gets onError and no UMP request is made.
        if (!NetworkUtils.isConnected()) {
            log("No internet connection");
            listener.onError("No internet connection");
            return;
        }

        // The status known before this request decides whether a network round trip is needed:
        // OBTAINED and NOT_REQUIRED finish at once, while REQUIRED and UNKNOWN fall through to the
        // info update.
        int consentStatus = consentInformation.getConsentStatus();
        log("init: consentStatus=" + consentStatusName(consentStatus));

        switch (consentStatus)
        {
            case 3:     // OBTAINED
                onConsentFormObtained();
                return;

            case 1:     // NOT_REQUIRED
                onConsentNotRequired();
                return;
        }

        // Marks the user as not under the age of consent; in Debug mode the builder also gets
        // debug settings before build is called at the end of init.
        ConsentRequestParameters.Builder consentRequestParameters =
                new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false);

        // consent test
        if (type == ConsentRequestType.Debug) {
            // debug settings
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(1)
                    .addTestDeviceHashedId(TEST_DEVICE_ID)
                    .build();

            consentRequestParameters.setConsentDebugSettings(debugSettings);
        }

        getConsentStatus(activity, consentRequestParameters.build());
    }

    private void getConsentStatus(Activity activity, ConsentRequestParameters consentRequest)
    {
        consentInformation.requestConsentInfoUpdate(
                activity,
                consentRequest,
                () -> {     // onConsentInfoUpdateSuccess ------------------------------------------------------------------------
                    log("onConsentInfoUpdateSuccess: " + consentStatusName());

                    // The status is read again here because the update may have changed it since
                    // init checked it.
                    int consentStatus = consentInformation.getConsentStatus();
                    if (consentStatus == 3) {
                        // OBTAINED
                        onConsentFormObtained();
                        return;
                    } else if (consentStatus == 1) {
                        // NOT_REQUIRED
                        onConsentNotRequired();
                        return;
                    } else {
                        // REQUIRED or UNKNOWN after the update: with a form available, the user
                        // first sees the pre-consent dialog (only the first time in this process)
                        // and the form loads when it is closed; without a form, the flow is
                        // treated like NOT_REQUIRED.
                        if (consentInformation.isConsentFormAvailable()) {
                            if (!preDialogShownThisLaunch) {
                                // Set before the dialog shows, so a second init while it is open
                                // skips the dialog and loads the form directly.
                                preDialogShownThisLaunch = true;
                                showPreConsentDialog(activity, () -> {
                                    loadForm(activity);
                                });
                            } else {
                                loadForm(activity);
                            }
                        } else {
                            log("Consent required, but no form available");
                            onConsentNotRequired();
                        }
                    }
                },
                formError -> {     // onConsentInfoUpdateFailure ------------------------------------------------------------------------------
                    // An update failure ends the flow: nothing is written to preferences and only
                    // onError is called.
                    log("ConsentInfoUpdateFailure: " + formError.getMessage());
                    listener.onError(formError.getMessage());
                });
    }

    private void loadForm(Activity activity)
    {
        // Loading and showing the form need a live activity; a finishing or destroyed one ends the
        // flow with no listener call.
        if (activity.isFinishing() || activity.isDestroyed()) return;

        UserMessagingPlatform.loadConsentForm(
                activity,
                (consentForm) -> {     // onConsentFormLoadSuccess ---------------------------------
                    // Kept in the field; the show call below uses the lambda parameter instead.
                    ConsentUMPImpl.this.consentForm = consentForm;

                    log("onConsentFormLoadSuccess: " + consentStatusName());
                    // onSuccess fires as soon as the form loads, before it is shown or dismissed,
                    // and one of the three branches below always follows.
                    listener.onSuccess();

                    int consentStatus = consentInformation.getConsentStatus();
                    if (consentStatus == 2) {
                        // REQUIRED
                        consentForm.show(
                                activity,
                                (formError) -> {     // onConsentFormDismissed -------------------
                                    if (formError != null) {
                                        // handle error
                                        log("ConsentFormDismissed ERROR: " + formError.getMessage());
                                        listener.onError(formError.getMessage());
                                    } else {
                                        // success code
                                        log("ConsentFormDismissed SUCCESS");
                                        // A dismissal without error is recorded as OBTAINED
                                        // without reading the status again.
                                        onConsentFormObtained();
                                    }
                                });
                    }
                    else if (consentStatus == 3) {
                        // OBTAINED
                        onConsentFormObtained();
                    }
                    else {
                        // Any other status, including UNKNOWN, is reported as not required.
                        onConsentNotRequired();
                    }
                },
                (formError) -> {     // onConsentFormLoadFailure ---------------------------------------
                    log("onConsentFormLoadFailure: " + formError.getMessage());
                    listener.onError(formError.getMessage());
                });
    }

    private void showPreConsentDialog(Activity activity, Runnable onDismiss)
    {
        // The text comes from string resources chosen by the app's configured consent language;
        // see getString for the naming and the fallback.
        ConsentLanguage language = BaseApplication.getInstance().getAppData().getAppSettings().getConsentLanguage();

        String title = getString(language, "ump_pre_dialog_title");
        String message = getString(language, "ump_pre_dialog_text");
        String closeText = getString(language, "ump_pre_dialog_close");

        TextView textView = new TextView(activity);
        textView.setText(message);
        textView.setTextSize(18);

        // Converts 16 dp to pixels, e.g. a density of 2.0 gives 32 px on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        // Wrapped in a ScrollView so a long message can scroll instead of being cut off.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(scrollView)
                .setCancelable(false)
                .setPositiveButton(
                        closeText,
                        (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            // The flow can continue only through this button, because the dialog
                            // cannot be cancelled by a touch outside or by the back key.
                            if (onDismiss != null) onDismiss.run();
                        })
                .create();

        // Returning true for KEYCODE_BACK consumes the back key; other keys keep their default
        // handling.
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean canRequestAds()
    {
        return consentInformation != null
                && consentInformation.canRequestAds();
    }

    @Override
    public Consent getLastConsent()
    {
        // Reads the persisted status rather than UMP's current one, so it reflects the last flow
        // that finished; it is 0 (UNKNOWN) before any has.
        int lastConsentStatus = getLastConsentStatus();
        return getConsent(lastConsentStatus);
    }

    @Override
    public String consentStatusName()
    {
        return consentInformation != null
                ? consentStatusName(consentInformation.getConsentStatus())
                : "NULL";
    }

    @Override
    public Consent getConsent()
    {
        int consentStatus = getConsentStatus();
        return getConsent(consentStatus);
    }

    /**
     * Maps UMP status codes to Consent; any code outside 1 to 3 becomes UNKNOWN, e.g. 5 gives
     * UNKNOWN.
     */
    private static Consent getConsent(int status)
    {
        switch (status) {
            case 1:
                return Consent.NOT_REQUIRED;
            case 2:
                return Consent.REQUIRED;
            case 3:
                return Consent.OBTAINED;
            case 0:
            default:
                return Consent.UNKNOWN;
        }
    }

    /**
     * Used only for log text; unlike getConsent, an unexpected code prints ??? rather than
     * UNKNOWN.
     */
    private static String consentStatusName(int status)
    {
        switch (status)
        {
            case 3: return "OBTAINED";
            case 1: return "NOT_REQUIRED";
            case 2: return "REQUIRED";
            case 0: return "UNKNOWN";
            default: return "???";
        }
    }

    private boolean setLastConsentStatus(int status)
    {
        // commit writes synchronously and returns whether the write succeeded; every caller here
        // ignores the result.
        return mPreferences.edit()
                .putInt("UMP_LastConsentStatus", status)
                .commit();
    }

    private int getLastConsentStatus()
    {
        // UNKNOWN = 0
        return mPreferences.getInt("UMP_LastConsentStatus", 0);
    }

    private boolean resetLastConsentStatus()
    {
        return setLastConsentStatus(0);
    }

    /**
     * Both helpers persist the code before calling the listener, so a listener that reads
     * getLastConsent already sees the new value.
     */
    private void onConsentNotRequired()
    {
        setLastConsentStatus(1);    // NOT_REQUIRED
        listener.onDismissed();
    }

    private void onConsentFormObtained()
    {
        setLastConsentStatus(3);    // OBTAINED
        listener.onFormNotAvailable();
    }

    /**
     * Live UMP status, or 0 when consentInformation is null; getConsent maps this value, while
     * getLastConsent uses the stored one.
     */
    public int getConsentStatus() {
        return consentInformation != null ? consentInformation.getConsentStatus() : 0;
    }

    @Override
    public void reset()
    {
        // Clears UMP's consent state and sets the stored status back to 0, so getLastConsent
        // returns UNKNOWN until a flow finishes again.
        consentInformation.reset();
        resetLastConsentStatus();
    }

    /**
     * Unlike reset(), this leaves the stored last status untouched; the activity argument is not
     * used.
     */
    public void reset(Activity activity)
    {
        consentInformation.reset();
    }

    private String getString(ConsentLanguage language, String item)
    {
        // Builds the resource name from the key and the language, e.g. ump_pre_dialog_title with
        // ConsentLanguage.EN looks up ump_pre_dialog_title_en.
        String itemName = item + "_" + language.name().toLowerCase();
        Context context = BaseApplication.getAppContext();
        String packageName = context.getPackageName();

        int resId = context.getResources().getIdentifier(itemName, "string", packageName);

        // getIdentifier returns 0 when no such string exists; the placeholder keeps the dialog
        // showing instead of throwing.
        if (resId != 0) {
            return context.getString(resId);
        } else {
            // Fallback если ресурс не найден
            return "...";
        }
    }

    private void log(String text)
    {
        Logger.log(TAG, text);
    }

    public void showRetryOrExitDialog(Activity activity)
    {
        ConsentLanguage language = BaseApplication.getInstance().getAppData().getAppSettings().getConsentLanguage();

        String title = getString(language, "ump_retry_exit_dialog_title");
        String message = getString(language, "ump_retry_exit_dialog_text");
        String yes = getString(language, "ump_retry_exit_dialog_yes");
        String no = getString(language, "ump_retry_exit_dialog_no");

        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        yes,
                        (dialogInterface, button) -> {
                            // Retry reruns init with the stored listener and the production
                            // request type.
                            init(activity, listener);
                        })
                .setNegativeButton(no,
                        (dialogInterface, button) -> {
                            // Exit clears UMP's consent state and finishes this activity and all
                            // activities below it in the task.
                            reset(activity);
                            activity.finishAffinity();
                        })
                .create();

        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
