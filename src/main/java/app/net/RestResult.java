/*
 * Parses a JSON reply with optional status, data and token fields into a status code and a flat
 * key-value map, and offers typed getters that convert between numbers and strings. The
 * constructor never throws: malformed JSON marks the result as an error, while null input leaves
 * the status unknown with an empty map.
 */
package app.net;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.gameplay.SecurityUtil;

public class RestResult {
    public HashMap<String, Object> data;
    final public int STATUS_UNKNOWN = 0;
    final public int STATUS_OK = 1;
    final public int STATUS_ERROR = 2;
    private int status = STATUS_UNKNOWN;

    public RestResult(String fromString) {
        data = new HashMap<>();
        if (fromString == null)
            return;
        try {
            JSONObject json = new JSONObject(fromString);
            if (json.has("status")) {
                String text = json.getString("status");
                // Any status text other than exactly "OK", including "ok", counts as an error.
                status = text.equals("OK") ? STATUS_OK : STATUS_ERROR;
            }
            if (json.has("data")) {
                JSONObject dataJson = json.getJSONObject("data");
                Iterator<String> keysIterator = dataJson.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    // Values keep their org.json types, so nested objects and arrays stay
                    // JSONObject or JSONArray, and the getters below return the default for them.
                    data.put(key, dataJson.get(key));
                }
            }
            if (json.has("token")) {
                String token = json.getString("token");
                // A top-level token overwrites any "token" key copied from data.
                data.put("token", token);
            }
        } catch (Exception exception) {
            // Entries copied before the failure stay in data even though the status becomes an
            // error.
            status = STATUS_ERROR;
            Log.e("RestResult", fromString);
        }
    }

    public int getInt(String key, int def) {
        Object obj = data.get(key);
        if (obj == null)
            return def;
        if (obj.getClass().equals(String.class))
            return SecurityUtil.parseIntOr((String)obj, 0);
        if (obj.getClass().equals(Integer.class))
            return (int)obj;
        // Long values are narrowed to their low 32 bits, so 4294967297 becomes 1.
        if (obj.getClass().equals(Long.class))
            return (int)(long)obj;
        // Doubles and booleans fall through to the default.
        return def;
    }

    public String getString(String key, String def) {
        Object obj = data.get(key);
        if (obj == null)
            return def;
        if (obj.getClass().equals(String.class))
            return (String)obj;
        if (obj.getClass().equals(Integer.class))
            return Integer.toString((int)obj);
        if (obj.getClass().equals(Long.class))
            return Long.toString((long) obj);
        return def;
    }

    public boolean isOk() {
        return status == STATUS_OK;
    }
}
