/*
 * Keeps, for each activity, the ad-manager listeners registered for it and forwards that
 * activity's pause, resume and destroy to them. Callbacks run on a copy taken under the lock, so
 * listeners may register during a callback. detach is the only call that removes an activity.
 */
package o3;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands an activity's pause, resume and destroy to the ad managers registered for it. The activity
 * reports them (pause/resume/detach); detach forgets its managers.
 */
public class RewardedAdsObserverHost {

    public interface RewardedAdsStatusListener {
        void onPause();

        void onResume();

        void onDestroy();
    }

    private final Map<Activity, List<RewardedAdsStatusListener>> listeners = new HashMap<>();

    public synchronized void register(Activity activity, RewardedAdsStatusListener listener) {
        // Keyed by the Activity object itself. A listener already present for that activity is not
        // added twice, but the same listener may be registered under several activities.
        List<RewardedAdsStatusListener> list = listeners.get(activity);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(activity, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private synchronized List<RewardedAdsStatusListener> listenersOf(Activity activity) {
        List<RewardedAdsStatusListener> list = listeners.get(activity);
        // An unknown activity yields an empty list, so pause, resume or detach for it does
        // nothing.
        return list == null ? new ArrayList<RewardedAdsStatusListener>() : new ArrayList<>(list);
    }

    public void pause(Activity activity) {
        for (RewardedAdsStatusListener listener : listenersOf(activity)) {
            listener.onPause();
        }
    }

    public void resume(Activity activity) {
        for (RewardedAdsStatusListener listener : listenersOf(activity)) {
            listener.onResume();
        }
    }

    public void detach(Activity activity) {
        for (RewardedAdsStatusListener listener : listenersOf(activity)) {
            // Listeners hear onDestroy before the entry is removed. One that registers again for
            // this activity during onDestroy is dropped together with the entry.
            listener.onDestroy();
        }
        synchronized (this) {
            listeners.remove(activity);
        }
    }
}
