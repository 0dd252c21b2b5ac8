/*
 * Sends JSON POST requests through one lazily started Volley queue that caches nothing. Each
 * request parses its reply on a network thread and keeps the HTTP status in a field. A single
 * listener then receives the status, the parsed JSON and the error, on success and on failure
 * alike.
 */
package n3;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;

/**
 * JSON requests over Volley, on one request queue, set up by hand with HurlStack
 * (Volley.newRequestQueue also links the legacy Apache HttpClient, which a plain JVM under
 * Robolectric lacks). Nothing is cached.
 */
public class NetworkRequests {

    /**
     * Told on the main thread: the HTTP status (0 when no answer came back), the reply's JSON (null
     * when the reply is empty or not JSON) and the error (null on success).
     */
    public interface NetworkResponseListener {
        void onResponse(int statusCode, JSONObject obj, VolleyError error);
    }

    private static RequestQueue queue;

    /**
     * Synchronized, so concurrent first posts create and start only one queue; the queue is never
     * stopped here.
     */
    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    public static void postJson(String url, JSONObject body, NetworkResponseListener listener) {
        getQueue().add(new StatusJsonRequest(Request.Method.POST, url, body, listener));
    }

    /** A JSON request that hands the HTTP status to the listener as well. */
    private static class StatusJsonRequest extends JsonRequest<JSONObject> {
        private final NetworkResponseListener listener;
        private int statusCode;

        StatusJsonRequest(int method, String url, JSONObject body, final NetworkResponseListener listener) {
            // The request body is the JSON text, or none when body is null. JsonRequest gets no
            // success listener because deliverResponse is overridden to call the listener
            // directly.
            super(method, url, body == null ? null : body.toString(), null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A missing networkResponse, as with a timeout or no connection, is reported
                    // as status 0. BasicNetwork also routes non-2xx replies here, with their
                    // status.
                    int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                    listener.onResponse(status, null, error);
                }
            });
            this.listener = listener;
            setShouldCache(false);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            // Runs on a Volley network thread; deliverResponse later reads this field for the
            // listener.
            statusCode = response.statusCode;
            JSONObject json = null;
            try {
                // The charset comes from the Content-Type header, falling back to UTF-8. An empty
                // body yields null, and an unknown charset or malformed JSON is caught. As a
                // result, a 2xx reply always reaches the listener as a success.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                if (!text.isEmpty()) {
                    json = new JSONObject(text);
                }
            } catch (Exception e) {
                // not JSON: the listener gets null
            }
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            listener.onResponse(statusCode, response, null);
        }
    }
}
