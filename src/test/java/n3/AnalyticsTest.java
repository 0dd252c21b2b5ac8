/*
 * Checks what the analytics wrapper sends. A win reaches Firebase as select_content. Stopping
 * after a start sets the ad-personalization property. Session-number and consent-withdrawal events
 * reach a local server along with device and app fields. A post that fails is counted, and the
 * count is sent with the next session event.
 */
package n3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.util.Log;

import analytics.AnalyticsServer;

import com.talsarix.talsaRixLib.services.AppAnalytics;
import com.zenlelor.android.jolly_card.App;
import com.zenlelor.android.jolly_card.game.Wins;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import storage.Preferences;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private AnalyticsServer server;

    @Before
    public void startServer() throws Exception {
        server = new AnalyticsServer(0);
        NetworkService.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        NetworkService.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void aWinReachesTheFirebaseWrapperAsSelectContent() {
        Wins win = Wins.FullHouse;
        // The expected log line shows this win's id as 6 and its name as "FULL HOUSE".
        App.getApp().logContentSelected("" + win.getId(), win.getName(), "wins"); // as GameController on a win
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Only an INFO line with this exact text counts as a match.
            logged |= item.type == Log.INFO
                    && item.msg.equals("event select_content {content_type=wins, item_id=6, item_name=FULL HOUSE}");
        }
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString(), logged);
    }

    @Test
    public void stopAfterStartTellsTheWrapperTheConsent() throws Exception {
        // Clears the wrapper's flag, so this run's stop is not skipped because of an earlier test.
        Field stopped = AppAnalytics.class.getDeclaredField("stopped"); // the wrapper is told once a run
        stopped.setAccessible(true);
        stopped.set(AppAnalytics.getInstance(), false);
        AppAnalytics.getInstance().start();
        AppAnalytics.getInstance().stop(false);
        List<String> firebase = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) firebase.add(item.msg);
        assertTrue(firebase.toString(), firebase.contains("user property allow_personalized_ads=false"));
    }

    @Test
    public void sessionNumberAndConsentWithdrawalReachTheServerWithDeviceInfo() throws Exception {
        // The event also carries the app's package, store, version, SDK level, client id and
        // session number, read from the running app.
        AppAnalytics.getInstance().logSessionNumber();
        JSONObject session = nextEvent();
        assertEquals("session_number", session.getString("event"));
        // eec is the number of posts that failed earlier; none have failed yet, so it is 0.
        assertEquals("{\"eec\":0}", session.getString("value"));
        assertEquals("com.zenlelor.android.jolly_card", session.getString("bundle_id"));
        assertEquals(1, session.getInt("store"));
        assertEquals(1, session.getInt("version"));
        assertEquals(Build.VERSION.SDK_INT, session.getInt("os_version"));
        assertEquals(App.getApp().getClientId(), session.getString("client_id"));
        assertEquals(App.getApp().getSessionNumber(), session.getLong("session_no"));

        // Withdrawal posts its own gdpr_consent event with the same client id as the session
        // event.
        App.getApp().withdrawConsent();
        JSONObject withdrawal = nextEvent();
        assertEquals("gdpr_consent", withdrawal.getString("event"));
        assertEquals("withdraw", withdrawal.getString("value"));
        assertEquals(App.getApp().getClientId(), withdrawal.getString("client_id"));
    }

    @Test
    public void aFailedPostIsCountedAndSentWithTheNextSessionNumber() throws Exception {
        // The failure is counted in preference "anl_error_events_number". The loop polls it for up
        // to about 10 s and runs the main looper so the failure handling can run.
        NetworkService.setBaseUrl(server.getBaseUrl() + "/missing"); // the server answers 404
        AppAnalytics.getInstance().logSessionNumber();
        for (int i = 0; i < 1000 && Preferences.getLong("anl_error_events_number", 0) == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, Preferences.getLong("anl_error_events_number", 0));

        NetworkService.setBaseUrl(server.getBaseUrl());
        AppAnalytics.getInstance().logSessionNumber();
        // The next session event carries the count of 1 from the failed post.
        assertEquals("{\"eec\":1}", nextEvent().getString("value"));
    }

    /**
     * A null body fails with a clear message instead of a JSON parse error.
     */
    private JSONObject nextEvent() throws Exception {
        String body = server.takeEvent(10000);
        assertNotNull("no event reached the server", body);
        return new JSONObject(body);
    }
}
