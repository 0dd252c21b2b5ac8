/*
 * Keeps a cached online flag and a list of listeners, and tells the listeners only about real
 * changes in connectivity. On API 24 and later, a default-network callback re-checks the status on
 * the main thread whenever a network appears or is lost. On older devices the flag changes only
 * when update is called from outside.
 */
package o3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import common.Logger;
import tools.NetworkUtils;

/**
 * Watches the network and tells the ad managers (on the main thread) when the device goes on or
 * off line.
 */
public class RewardedAdsEventHub {
    private static final String TAG = "RewardedAdsEventHub";

    public interface RewardedAdsEventListener {
        void updateConnectivityStatus(boolean connected);
    }

    private final List<RewardedAdsEventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public RewardedAdsEventHub(Context context) {
        // The starting state, so the first callback after registration notifies nobody unless the
        // status really differs.
        connected = NetworkUtils.isConnected();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // The Network argument is ignored and the status is re-read on the main
                    // thread. Losing one network while another stays active therefore reports no
                    // change.
                    post();
                }

                @Override
                public void onLost(Network network) {
                    post();
                }
            });
        }
    }

    public boolean isConnected() {
        // Queries the system directly, so it may differ from the cached flag until the posted
        // update has run.
        return NetworkUtils.isConnected();
    }

    public synchronized void addListener(RewardedAdsEventListener listener) {
        // Duplicates, as judged by equals, are ignored. There is no removal, so listeners stay
        // referenced by the hub.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void post() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                update(NetworkUtils.isConnected());
            }
        });
    }

    /** Tells every listener when the status changed. */
    public void update(boolean status) {
        // Repeated reports of the same status are dropped. From a connected state, the reports
        // true, true, false notify listeners once, with false.
        if (status == connected) {
            return;
        }
        Logger.info(TAG, "connectivity: " + connected + " => " + status);
        connected = status;
        List<RewardedAdsEventListener> copy;
        // Listeners are copied under the lock and called outside it. A listener may therefore add
        // another listener during its callback without a ConcurrentModificationException.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (RewardedAdsEventListener listener : copy) {
            listener.updateConnectivityStatus(status);
        }
    }
}
