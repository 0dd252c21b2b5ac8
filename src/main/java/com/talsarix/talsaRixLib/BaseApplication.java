/*
 * Sets up app-wide state when the process starts: a session id and counter for each launch, a
 * persistent client id, the subclass's GlobalAppData and the ads service locator. createAppData is
 * the subclass hook. Its result is validated, and a failure leaves appData null and skips ads
 * initialisation. If the last analytics event is more than three days old, a session tick runs.
 * The tick logs the session number once consent is ready; until then it retries every 15 s on a
 * Timer thread.
 */
package com.talsarix.talsaRixLib;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.talsarix.talsaRixLib.services.AppAnalytics;
import com.talsarix.talsaRixLib.utils.BuildConfigWrapper;

import common.Logger;

import consent.ConsentManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import locator.AdsServiceLocator;

import org.joda.time.DateTime;

import storage.Preferences;

public class BaseApplication extends Application {
    protected final static String TAG = BaseApplication.class.getSimpleName();

    static {
        Logger.debugEnabled = false;
        Logger.verboseEnabled = false;
    }

    private static BaseApplication instance;
    private GlobalAppData appData;

    private long sessionStart;
    private long sessionNumber;
    private String sessionId;
    private String clientId;
    private Timer sessionTimer;

    /**
     * instance is only set in onCreate, so calling this earlier throws NullPointerException.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Subclasses return their configuration here. With the default null and NASS() null,
     * validateAppData throws a NullPointerException, which onCreate catches, so ads are never
     * initialised.
     */
    protected GlobalAppData createAppData() {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.verbose(TAG, "[IKS] BaseApp onCreate");

        BuildConfigWrapper.instance();

        // Set before anything else in onCreate can call getInstance or getAppContext.
        instance = this;
        super.onCreate();

        DateTime now = new DateTime();
        sessionStart = now.getMillis() / 1000;
        // The counter is persisted on each launch: a first launch reads the default 0 and stores
        // 1, and the next launch stores 2.
        sessionNumber = Preferences.getLong("app_session_number", 0);
        sessionId = UUID.randomUUID().toString();
        sessionNumber++;
        Preferences.putLong("app_session_number", sessionNumber);

        // Load or create clientId
        clientId = Preferences.getString("app_client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            Preferences.putString("app_client_id", clientId);
        }

        // Setup global app configuration:
        Logger.verbose(TAG, "[IKS] setupGlobalAppData");
        appData = createAppData();
        try {
            Logger.error(TAG, "[IKS] before validateGlobalAppData");
            validateAppData();
            Logger.error(TAG, "[IKS] validateGlobalAppData");
        }
        catch (Exception ex) {
            appData = null;
            Logger.error(TAG, "[IKS] " + ex.getMessage());
            return;
        }

        // Setup ServiceManager:
        Logger.verbose(TAG, "[IKS] init ServiceManager");
        AdsServiceLocator.getInstance().init(BaseApplication.getAppContext());

        // 3*24*60*60*1000 = 259 200 000 ms, which is three days and still fits in int arithmetic.
        // Example: a last event four days ago gives 345 600 000 > 259 200 000, so a tick runs; a
        // stored 0 means no event yet and skips it.
        long lastSessionTs = Preferences.getLong("anl_last_event_time", 0);
        long last = new Date().getTime() - lastSessionTs;
        long sessionExpiration = 3*24*60*60*1000;
        if (lastSessionTs > 0 && last > sessionExpiration) {
            onSessionTick();
        }
    }

    /**
     * Only checked when banners are enabled. Each provider needs a non-empty name and adUnitId;
     * otherwise an IllegalArgumentException names the first bad index, e.g. providers [valid, no
     * name] fail at index 1.
     */
    private void validateAppData() {
        if (BuildConfigWrapper.instance().NASS() != null) {
            Logger.debug(TAG, "[IKS] skip validateGlobalAppData");
            return;
        }
        Logger.debug(TAG, "[IKS] validateGlobalAppData NASS is NULL");

        if (appData.getBannerSettings().isEnabled()) {
            for (int i = 0; i < appData.getBannerSettings().getProviders().size(); i++) {
                GlobalAppData.BannerAdProvider provider = appData.getBannerSettings().getProviders().get(i);
                if (TextUtils.isEmpty(provider.name)) {
                    Logger.error(TAG, "The provider at index: " + i + " is missing the name!");
                    throw new IllegalArgumentException("The provider at index: " + i + " is missing the name!");
                }
                if (TextUtils.isEmpty(provider.adUnitId)) {
                    Logger.error(TAG, "The provider at index: " + i + " is missing the adKey!");
                    throw new IllegalArgumentException("The provider at index: " + i + " is missing the adKey!");
                }
            }
        }
    }

    public String getClientId() {
        return clientId;
    }

    public GlobalAppData getAppData() {
        return appData;
    }

    /**
     * Withdraws consent first, then records the withdrawal as an analytics event.
     */
    public void withdrawConsent() {
        ConsentManager consentManager = ConsentManager.getInstance();
        consentManager.withdraw();
        AppAnalytics.getInstance().logEvent(AppAnalytics.Event.GdprConsent, AppAnalytics.EventValue.Withdraw);
    }

    /**
     * The Timer is created lazily and reused, and each call schedules one one-shot task. A
     * scheduling exception is only logged, which ends the retry loop.
     */
    private void scheduleSession(long delay) {

        if (sessionTimer == null) {
            sessionTimer = new Timer();
        }

        try {
            sessionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onSessionTick();
                }
            }, delay);
        }
        catch (Exception e) {
            Logger.error(TAG, "eventSession: exception: " + e.getMessage());
        }
    }

    /**
     * Cancelling sessionTimer from inside its own task is allowed, and its thread ends once the
     * task returns.
     */
    private void onSessionTick() {
        if (AdsServiceLocator.getInstance().getConsentManager().isConsentReady()) {
            AppAnalytics.getInstance().logSessionNumber();
            if (sessionTimer != null) {
                sessionTimer.cancel();
                sessionTimer =  null;
            }
            return;
        }

        Logger.debug(TAG, "eventSession: schedule: 15s");
        scheduleSession(15000);
    }

    public long getSessionNumber() {
        return sessionNumber;
    }
}
