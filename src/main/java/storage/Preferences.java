/*
 * Static access to one private SharedPreferences file named "app_prefs". The file is fetched
 * through BaseApplication's application context on every call, so these methods work only once
 * that context exists.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsarix.talsaRixLib.BaseApplication;

/**
 * The app's one SharedPreferences file, reached statically through the application context.
 */
public final class Preferences {
    private static final String FILE = "app_prefs";

    private Preferences() {
    }

    private static SharedPreferences prefs() {
        // Android returns the same SharedPreferences object for the same file name within a
        // process, so fetching it on every call does not reload the file.
        return BaseApplication.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        // All writes use apply. The in-memory value changes at once, so a get right after a put
        // sees it, while the disk write happens in the background and a failure is not reported.
        prefs().edit().remove(key).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // A missing key returns defValue; a key stored with another type throws
        // ClassCastException.
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
