/*
 * Runs the consent flow end to end under Robolectric, the way the app does it. Each test starts
 * the intro screen, or a plain AppCompatActivity, and runs the main looper. It then answers the
 * dialogs the flow shows, finding each one by its title. Afterwards it checks ConsentManager,
 * AdsServiceLocator, the Firebase log lines, the analytics server and which activities were
 * started. Process-wide static state is cleared by reflection before every test. A test can call
 * newProcess again to model a second launch, and that launch still sees what the first one saved.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import analytics.AnalyticsServer;

import app.ads.ConsentFragment;

import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.services.AppAnalytics;
import com.talsarix.talsaRixLib.services.gdpr.Consent;
import com.talsarix.talsaRixLib.services.gdpr.ConsentLanguage;
import com.talsarix.talsaRixLib.ump.ConsentUMPImpl;
import com.zenlelor.android.jolly_card.IntroActivity;
import com.zenlelor.android.jolly_card.JollyCardActivity;
import com.zenlelor.android.jolly_card.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import locator.AdsServiceLocator;

import n3.NetworkService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The UMP consent flow (on the UMP stand-in) as the splash starts it, withdraw and ConsentFragment. */
@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {

    /**
     * Each entry is the consent name and the accepted flag, for example "PERSONAL_CONSENT true".
     * JUnit makes a new test object for every test, so the list always starts empty.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * JUnit runs this before every test, and some tests call it again in the middle to start a
     * second launch. It only clears static fields, so whatever the app saved to storage stays, and
     * the second start sees the first start's answer.
     */
    @Before
    public void newProcess() throws Exception {
        // ConsentManager and the "pre-dialog shown this launch" flag live as long as the process
        Field instance = ConsentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a new manager, so no
        // listeners or state from an earlier run carry over.
        instance.set(null, null);
        Field shown = ConsentUMPImpl.class.getDeclaredField("preDialogShownThisLaunch");
        shown.setAccessible(true);
        // Without this reset, the pre-consent dialog would count as already shown and would be
        // skipped on the next start.
        shown.set(null, false);
        Field stopped = AppAnalytics.class.getDeclaredField("stopped"); // the wrapper is told once a run
        stopped.setAccessible(true);
        stopped.set(AppAnalytics.getInstance(), false);
        // Clears Robolectric's record of the last dialog, so getLatestAlertDialog returns null
        // until the app shows a new one; the check after the second start depends on this.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
    }

    private void listen() {
        // Add the listener only after the events that should not be recorded; the withdraw test
        // adds it after agree(), so only the withdrawal is recorded.
        ConsentManager.getInstance().addListener((profile, accepted) -> heard.add(profile.getConsent() + " " + accepted));
    }

    private static void idle() {
        // Runs only the main-looper tasks that are due now; delayed tasks, such as the splash
        // moving on, wait until a test moves the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latest(String title) {
        // Fails unless a dialog is showing and its title matches exactly, so a test cannot click a
        // dialog it did not expect.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the click lets the click's follow-up work run before the next check, such
        // as showing the next dialog or calling listeners.
        dialog.getButton(button).performClick();
        idle();
    }

    private static Activity startApp() {
        // setup() takes the intro screen to resumed, and idle() runs the consent work the splash
        // posts, so the first dialog is already showing when this returns.
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        return intro;
    }

    /** Pre-consent dialog, then the form stand-in; closing it settles the consent. */
    private void agree() {
        // The order matters: the form dialog only appears after the pre-consent dialog is
        // accepted.
        click(latest("Your privacy"), DialogInterface.BUTTON_POSITIVE);
        click(latest("Consent form (stand-in)"), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void firstStartAsksThenSettles_secondStartAsksNothing() throws Exception {
        // Points analytics at a local server so the consent event can be read back. The URL is
        // cleared before the server stops, so later posts do not go to a closed server.
        AnalyticsServer server = new AnalyticsServer(0);
        NetworkService.setBaseUrl(server.getBaseUrl());
        startApp();
        listen();
        ConsentManager consent = ConsentManager.getInstance();
        // Until a dialog is answered, the consent counts as pending and ads may not be requested.
        assertTrue(AdsServiceLocator.getInstance().isConsentPending());
        assertFalse(consent.canRequestAds());

        agree();
        // Exactly one callback is expected: personal consent, accepted.
        assertEquals("[PERSONAL_CONSENT true]", heard.toString());
        assertTrue(consent.isConsentReady());
        assertTrue(consent.getStatus().isAccepted());
        assertTrue(AdsServiceLocator.getInstance().getConsentManager().canRequestAds());
        assertTrue(consent.isPersonalized());
        assertEquals(Consent.OBTAINED, AdsServiceLocator.getInstance().getConsent());
        JSONObject logged = new JSONObject(server.takeEvent(10000));
        NetworkService.setBaseUrl(null);
        server.stop();
        assertEquals("gdpr_consent", logged.getString("event"));
        assertEquals("personal", logged.getString("value"));

        Robolectric.buildActivity(JollyCardActivity.class).setup();    // its ads start on the settled consent
        List<String> firebase = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) firebase.add(item.msg);
        // The exact count means the personalized-ads property is set only once, even though both
        // the consent answer and the game screen reach the wrapper.
        assertEquals(firebase.toString(), 1, Collections.frequency(firebase, "user property allow_personalized_ads=true"));
        assertTrue(firebase.contains("collection enabled: true"));

        // A second launch in the same test: the saved answer is reused, so no dialog appears and
        // consent is ready at once.
        newProcess();
        startApp();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ConsentManager.getInstance().isConsentReady());
        assertTrue(ConsentManager.getInstance().getStatus().isAccepted());
    }

    @Test
    public void splashClosedUnanswered_gameScreenAsksTheFormAgain() {
        Activity intro = startApp();
        latest("Your privacy");
        // Moves the clock forward 3 seconds while the pre-dialog is still unanswered, so the
        // splash goes on to the game anyway.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);    // the splash's delay runs out
        // The intent the splash started is used to build the game screen, as the system would.
        Intent game = shadowOf(intro).getNextStartedActivity();
        assertTrue(intro.isFinishing());
        Robolectric.buildActivity(JollyCardActivity.class, game).setup();
        idle();
        // The game screen opens the form directly; the pre-dialog, already shown this launch, is
        // not repeated.
        click(latest("Consent form (stand-in)"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ConsentManager.getInstance().getStatus().isAccepted());
    }

    @Test
    public void noNetwork_retryOrExitDialog_retryAsks() {
        // The current network is kept so it can be put back before retrying.
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the flow shows the retry-or-exit dialog instead of asking for
        // consent, and consent stays pending.
        shadowOf(cm).setActiveNetworkInfo(null);
        startApp();
        AlertDialog retry = latest("No connection");
        assertTrue(ConsentManager.getInstance().isConsentPending());
        assertEquals("Try again", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The network is put back before the click, so the retry finds a connection and moves on
        // to the pre-dialog.
        shadowOf(cm).setActiveNetworkInfo(network);
        click(retry, DialogInterface.BUTTON_POSITIVE);
        agree();
        assertTrue(ConsentManager.getInstance().isConsentReady());
    }

    @Test
    public void noNetwork_exitClosesTheAppWithoutTheGameScreen() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity intro = startApp();
        // The negative button exits the app.
        click(latest("No connection"), DialogInterface.BUTTON_NEGATIVE);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);    // past the splash's delay
        assertTrue(intro.isFinishing());
        // Even after the splash's delay has passed, no activity was started, so the game screen
        // never opened.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void withdraw_resetsAndNextStartAsksAgain() throws Exception {
        startApp();
        agree();
        listen();

        BaseApplication.getInstance().withdrawConsent();
        ConsentManager consent = ConsentManager.getInstance();
        // The listener was added after agree(), so only the withdrawal's callback is recorded.
        assertEquals("[UNKNOWN false]", heard.toString());
        assertTrue(consent.isConsentPending());
        assertFalse(consent.canRequestAds());
        assertFalse(consent.isPersonalized());
        assertEquals(Consent.UNKNOWN, consent.getConsent());

        newProcess();
        startApp();
        agree();
        assertTrue(ConsentManager.getInstance().getStatus().isAccepted());
    }

    @Test
    public void consentFragment_revokeOnly_revokesAndAsksAgain() {
        // No splash here: consent is requested straight from a plain activity, to set up an
        // accepted consent for the fragment.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConsentManager.getInstance().requestConsent(activity);
        idle();
        agree();

        ConsentFragment fragment = ConsentFragment.newInstance(new ConsentFragment.ConsentArgs(
                ConsentLanguage.EN, "", false, "", false, "info@studio.example", "https://www.studio.example/", ""));
        fragment.show(activity.getSupportFragmentManager(), "consent");
        idle();
        // With consent already given, the fragment hides the consent choices and offers only the
        // revoke button.
        View revoke = fragment.getDialog().findViewById(PlayerProfile.revokeButton);
        assertEquals(View.GONE, fragment.getDialog().findViewById(PlayerProfile.consentContainer).getVisibility());
        assertEquals("Revoke consent", ((android.widget.Button) revoke).getText().toString());

        revoke.performClick();
        idle();
        AlertDialog confirm = latest("Are you sure?");
        assertEquals("Revoke your consent and choose again now?", shadowOf(confirm).getMessage().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);

        // Confirming dismisses the fragment and revokes the consent, which becomes pending again.
        // The form comes straight back, without the pre-dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("consent"));
        assertTrue(ConsentManager.getInstance().isConsentPending());
        click(latest("Consent form (stand-in)"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ConsentManager.getInstance().getStatus().isAccepted());
    }

    @Test
    public void consentFragment_secondLanguage_confirmationClosesOnRecreate() {
        // The controller is kept so the activity can be recreated later.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ConsentManager.getInstance().requestConsent(controller.get());
        idle();
        agree();

        ConsentFragment fragment = ConsentFragment.newInstance(new ConsentFragment.ConsentArgs(
                ConsentLanguage.RS, "", false, "", false, "info@studio.example", "https://www.studio.example/", ""));
        fragment.show(controller.get().getSupportFragmentManager(), "consent");
        idle();
        fragment.getDialog().findViewById(PlayerProfile.revokeButton).performClick();
        idle();
        // With ConsentLanguage.RS, the confirmation text comes from the RS string resource, not
        // the English text checked in the test above.
        assertEquals(controller.get().getString(R.string.consent_revoke_message_rs),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        controller.recreate();    // as on a rotation, with the confirmation open
        idle();
        // After recreation the confirmation dialog is not restored, but the consent fragment
        // itself is.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("ConsentConfirmationDialog"));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("consent") != null);
    }
}
