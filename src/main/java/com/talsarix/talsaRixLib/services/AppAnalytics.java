/*
 * Singleton analytics helper with two output paths. logEventValue fills a map with device info
 * plus the event and value, posts it to the /events/ URL through NetworkService, and stores the
 * time of the last event in Preferences. Each non-200 response raises a persisted error counter,
 * which logSessionNumber later reports. init(Context) must come first: it stores the context that
 * putDeviceInfo reads and tries to build the wrapper by reflection. If that fails, the wrapper
 * stays null and the wrapper-based logging calls return without doing anything.
 */
package com.talsarix.talsaRixLib.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.talsarix.talsaRixLib.BaseApplication;

import dalvik.system.DexClassLoader;

import j3.LogWrapper;
import common.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import n3.NetworkRequests;
import n3.NetworkService;

import o3.AdsConstants;

import org.json.JSONObject;

import storage.Preferences;

/**
 * Used by App for analytics logging
 */
public class AppAnalytics {

    private static final String TAG = "AppAnalytics";
    private static AppAnalytics instance;
    public static final String DEFAULT_SOURCE = AdsConstants.DEFAULT_SOURCE;
    /**
     * Since this is false, loadWrapperClass always takes the Class.forName branch.
     */
    private static final Boolean useDexLoader = false;

    private Context context;
    /**
     * start and stop are one-shot latches: once set, these flags are never cleared, so repeat
     * calls return early.
     */
    private boolean started;
    private boolean stopped;
    /**
     * Stays null until initWrapper succeeds; every method that uses it checks for null first.
     */
    private LogWrapper wrapper = null;
    private boolean consentGiven = false;

    /**
     * Loads the wrapper class by name, takes its constructor with a single Context parameter,
     * makes it accessible and calls it with the stored context; each failure is logged and
     * rethrown, and init catches it.
     */
    private void initWrapper() throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        Logger.debug(TAG, "[IKS] initWrapper");
        final String className = "com.talsarix.talsaRixLib.firebase.FirebaseWrapper";
        Class<?> clazz = null;
        try {
            clazz = loadWrapperClass(className, null);
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "initWrapper::ClassNotFoundException: " + e.getMessage());
            throw e;
        }

        Constructor <?> constructor = null;
        Object object = null;

        try {
            constructor = clazz.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, "initWrapper::NoSuchMethodException: " + e.getMessage());
            throw e;
        } catch (SecurityException e) {
            Logger.error(TAG, "initWrapper::SecurityException: " + e.getMessage());
            throw e;
        }

        try {
            object = constructor.newInstance(this.context);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "initWrapper::IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (InstantiationException e) {
            Logger.error(TAG, "initWrapper::InstantiationException: " + e.getMessage());
            throw e;
        } catch (IllegalAccessException e) {
            Logger.error(TAG, "initWrapper::InstantiationException: " + e.getMessage());
            throw e;
        }

        // A ClassCastException from this cast is also caught by the catch-all in init.
        this.wrapper = (LogWrapper) object;
    }

    /**
     * Creates the single instance on first call; it has no context until init(Context) is called.
     */
    public static AppAnalytics getInstance() {
        if (AppAnalytics.instance == null) {
            AppAnalytics.instance = new AppAnalytics();
        }
        return AppAnalytics.instance;
    }

    /**
     * The classLoader argument is read only on the dex branch, which needs useDexLoader to be true
     * and a non-debug build.
     */
    private Class<?> loadWrapperClass(String className, DexClassLoader classLoader) throws ClassNotFoundException {
        Class<?> clazz = null;
        if (useDexLoader && !Logger.DEBUG) { // this is intended to be used in production
            clazz = classLoader.loadClass(className);
        } else { // this is for fast development env
            clazz = Class.forName(className);
        }
        return clazz;
    }

    /**
     * Writes six keys into the caller's map; the caller owns the map, and existing entries with
     * these keys are overwritten.
     */
    public void putDeviceInfo(Map<String, Object> data) {

        // Stays 0 when the package lookup fails, so the event is still sent.
        int version = 0;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception(TAG, e.getMessage(), e);
        }

        data.put("store", 1);
        data.put("bundle_id", BaseApplication.getInstance().getPackageName());
        data.put("version", version);
        data.put("os_version", Build.VERSION.SDK_INT);
        data.put("client_id", BaseApplication.getInstance().getClientId());
        data.put("session_no", BaseApplication.getInstance().getSessionNumber());
    }

    public void start() {
        if (started) return;

        started = true;
    }

    public void stop(boolean personal) {
        if (stopped) return;

        stopped = true;

        // stopped is set before this null check, so a stop made while the wrapper is missing is
        // not repeated later.
        if (wrapper == null) return;

        wrapper.setPersonalAds(personal);
        // Collection is enabled in every case; only the ad personalisation setting depends on the
        // argument.
        wrapper.setCollectionEnabled(true);
    }

    public void logEvent(Event event, EventValue value) {
        // Sends the enums' wire strings, not their constant names; for example, GdprConsent with
        // Personal posts event "gdpr_consent" and value "personal".
        logEventValue(event.name, value.name);
    }

    public void logEventValue(String event, String value) {
        Map<String, Object> eventData = new HashMap<>();
        putDeviceInfo(eventData);
        eventData.put("event", event);
        eventData.put("value", value);
        String url = NetworkService.buildUrl("/events/");
        postEvents(url, eventData);
        // Written whatever the outcome of the post, which the response listener handles
        // separately.
        Preferences.putLong("anl_last_event_time", (new Date()).getTime());
    }

    public void logSessionNumber() {
        long errorEvents = Preferences.getLong("anl_error_events_number", 0l);
        // Sends the persisted failure count as a small JSON string; after three failed posts the
        // value is {"eec":3}.
        logEventValue(Event.SessionNumber.name, "{\"eec\":" + errorEvents + "}");
    }

    public void postEvents(final String baseUrl, final Map<String, Object> data) {
        NetworkService.post(baseUrl, data, new NetworkRequests.NetworkResponseListener() {
            @Override
            public void onResponse(int statusCode, JSONObject obj, VolleyError error) {
                Logger.debug(TAG, "statusCode: " + statusCode);
                // Every status other than 200 counts as a failure and raises the persisted counter
                // by one; nothing in this class resets it.
                if (statusCode == 200) {
                } else {
                    long errorEvents = Preferences.getLong("anl_error_events_number", 0l);
                    Preferences.putLong("anl_error_events_number", errorEvents + 1l);
                }
            }

        });
    }

    /**
     * Returns this so the call can be chained after getInstance(); errors from building the
     * wrapper are logged and swallowed.
     */
    public AppAnalytics init(Context context) {
        this.context = context;
        try {
            initWrapper();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

        return this;
    }

    public void logSelectContent(final Bundle params) {
        logToWrapper("select_content", params);
    }

    public void logToWrapper(final String event, final Bundle params) {
        if (this.wrapper == null) return;

        this.wrapper.logEvent(event, params);
    }

    /**
     * Only String, Integer and Double values go into the bundle; any other type, or null, leaves
     * the bundle empty, and it is still logged.
     */
    public void logEventWithParam(final String event, final String key, final Object value) {
        if (this.wrapper == null) return;
        final Bundle bundle = new Bundle();
        if (value instanceof String) {
            bundle.putString(key, (String)value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer)value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        }
        logToWrapper(event, bundle);
    }

    /**
     * Each constant carries the string that logEvent sends as the value, in place of the constant
     * name.
     */
    public enum EventValue {

        Personal("personal"),
        NonPersonal("nonpersonal"),
        Automatic_NoEAA("auto_no_eaa"),
        Withdraw("withdraw"),
        Empty("");

        private final String name;

        private EventValue(String s) {
            name = s;
        }
    }

    /**
     * Wire names for events; logSessionNumber sends SessionNumber.
     */
    public enum Event {

        GdprConsent("gdpr_consent"),
        SessionNumber("session_number");

        private final String name;

        private Event(String s) {
            name = s;
        }
    }
}
