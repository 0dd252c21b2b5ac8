/*
 * Switches Robolectric's connectivity shadow off line and back on. It checks that the Collect_1
 * rewarded ad and the "default" interstitial both report not ready while no network is active, and
 * ready again afterwards. network() is the single switch: it sets the active NetworkInfo and
 * replays the matching callback to every registered NetworkCallback, so the app's listeners see
 * the change as they would on a device.
 */
package com.zenlelor.android.jolly_card;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.talsarix.talsaRixLib.rewardedads.RewardedAdUnit.RewardType.Collect_1;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Loaded ads count as not ready while the device is off line, and as ready again once back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AdsConnectivityTest extends AdsTestSupport {

    /**
     * Null means off line and fires onLost; any other value fires onAvailable. The callbacks
     * always receive a null Network argument. The 10 ms idle runs whatever they post to the main
     * looper.
     */
    private void network(NetworkInfo info) {
        ShadowConnectivityManager cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        cm.setActiveNetworkInfo(info);
        for (ConnectivityManager.NetworkCallback callback : cm.getNetworkCallbacks()) {
            if (info == null) {
                callback.onLost(null);
            } else {
                callback.onAvailable(null);
            }
        }
        idle(10);
    }

    @Test
    public void adsAreNotReadyWhileOffline() {
        startGame();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The NetworkInfo that is active after startGame is kept, so that the same object can be
        // restored to go back on line.
        NetworkInfo online = cm.getActiveNetworkInfo();
        network(null);
        assertFalse(game.isRewardReady(Collect_1));
        assertFalse(game.getAdManager().isAdReady("default"));
        network(online);
        assertTrue(game.isRewardReady(Collect_1));
        assertTrue(game.getAdManager().isAdReady("default"));
    }
}
