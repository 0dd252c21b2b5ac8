/*
 * Builds URLs for the app's server by putting a base URL in front of a path, and posts a map as a
 * JSON body through NetworkRequests.
 */
package n3;

import android.content.Context;

import com.talsarix.talsaRixLib.BaseApplication;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts to the app's server. The base URL is the string resource "analytics_base_url" of the app
 * (res/values/strings_analytics.xml).
 */
public class NetworkService {

    private static String baseUrl;

    public static String buildUrl(String path) {
        return getBaseUrl() + path;
    }

    private static String getBaseUrl() {
        // An override set by setBaseUrl wins. Otherwise the resource is looked up again on every
        // call, and without it the base is empty, so buildUrl("/x") returns "/x".
        if (baseUrl != null) return baseUrl;
        Context context = BaseApplication.getAppContext();
        int resId = context.getResources().getIdentifier("analytics_base_url", "string", context.getPackageName());
        return resId == 0 ? "" : context.getString(resId);
    }

    /** Replaces the base URL of the resource; null goes back to the resource. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** Sends data as a JSON object by POST. */
    public static void post(String url, Map<String, Object> data, NetworkRequests.NetworkResponseListener listener) {
        NetworkRequests.postJson(url, new JSONObject(data), listener);
    }
}
