/*
 * Tracks readiness per rewarded ad unit and forwards changes and show events to a RewardedAdsHost.
 * Providers report through onAdReady, onAdNotReady, onAdWillShow, onAdRewarded, onAdNotRewarded
 * and onAdClosed, and state is kept per unit unique id in statesByUnit. notifyReady combines the
 * unit's load status, its consent flag and the shared connectivity flag, and calls the host only
 * when that result differs from what it last notified. updateConnectivity re-evaluates every
 * provider the manager lists, while setConsentGranted re-evaluates a single unit.
 */
package com.talsarix.talsaRixLib.rewardedads;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.Logger;
import common.OpenAdUnit;

import ads.RewardedAdsHost;
import providers.RewardedAdProvider;

public class RewardedAdsProviderObserver {
    private static final String TAG = RewardedAdsProviderObserver.class.getSimpleName();

    public enum ObserveStatus {
        Unknown,
        NotReady,
        Ready,
    }

    /**
     * status holds the provider's last report; notifiedStatus holds what the host last heard, so
     * repeated equal results are suppressed.
     */
    public class AdUnitState {
        private ObserveStatus status = ObserveStatus.Unknown;
        private ObserveStatus notifiedStatus = ObserveStatus.Unknown;
        /**
         * Starts false, so a unit stays NotReady until setConsentGranted(true) is called for it.
         */
        private boolean consentGranted = false;

        public ObserveStatus getNotifiedStatus() {
            return notifiedStatus;
        }

        /**
         * Ready only when all three hold, e.g. a loaded, connected unit without granted consent is
         * NotReady.
         */
        public ObserveStatus computeStatus(boolean connectionGranted) {
            if (connectionGranted && status == ObserveStatus.Ready && consentGranted) {
                return ObserveStatus.Ready;
            } else {
                return ObserveStatus.NotReady;
            }
        }
    }

    private final boolean autoLoadEnabled = false;

    private int loadCount = 0;
    private int failCount = 0;

    private final RewardedAdsHost listener;
    private RewardedAdsManager host;

    // AdUnit.uniqueId => AdUnitState
    private final Map<String, AdUnitState> statesByUnit;

    private boolean connected;
    private boolean pendingFlag;

    private final Map<String, String> extras;

    public RewardedAdsProviderObserver(RewardedAdsManager host, RewardedAdsHost listener, boolean isConnected) {
        this.host = host;
        this.listener = listener;
        this.statesByUnit = new HashMap<>();
        this.connected = isConnected;
        this.pendingFlag = false;
        this.extras = new HashMap<>();
    }

    private void trackEvent(String event, String adUnitId) {
    }

    private void recordUnitState(String unitId, boolean success) {
    }

    private void notifyReadyState(boolean isReady) {
    }

    private void reportRewardState(String unitId, boolean success) {
    }

    private void notifyReady(RewardedAdUnit adUnit) {
        AdUnitState state = getAdState(adUnit);
        ObserveStatus newStatus = state.computeStatus(connected);
        String uniqueId = adUnit.getUniqueId();
        Logger.debug(TAG, "notifyReady: " + uniqueId + ", stat: " + state.status + ", dlg: " + state.notifiedStatus + ", new: " + newStatus);

        // E.g. the first onAdNotReady computes NotReady against the initial Unknown and notifies
        // once; a repeated onAdNotReady finds them equal and stays silent.
        if (newStatus != state.notifiedStatus) {
            state.notifiedStatus = newStatus;

            boolean isReady = false;
            if (connected && newStatus == ObserveStatus.Ready) {
                isReady = true;
            }

            notifyReadyState(isReady);

            // The host receives the reward type name, not the unique id.
            String adUnitId = adUnit.rewardType.name();
            if (isReady) {
                listener.onAdUpdated(adUnit.getAdType(), adUnitId);
            } else {
                listener.onAdUpdated(adUnit.getAdType(), adUnitId);
            }
            Logger.debug(TAG, "notifyReady: " + uniqueId + ", Ad is " + (newStatus == ObserveStatus.Ready ? "" : "NOT ") + "Ready");
        } else {
            Logger.debug(TAG, "notifyReady: " + uniqueId + ", NO");
        }
    }

    public void onAdClosed(OpenAdUnit unit) {
        if (host != null) {
            // Clears the manager's show-in-progress flag once the ad has closed.
            host.setShowInProcess(false);
        }

        String adUnitName = unit.getUniqueId();

        trackEvent("rads_complete_view", adUnitName);

        listener.onAdClosed(unit.getAdType());
        isAdShowing = false;
        Logger.debug(TAG, adUnitName + " notification : Ad did close");
    }

    /**
     * True from onAdWillShow until onAdClosed.
     */
    private boolean isAdShowing = false;
    public boolean isAdShowing() {
        return isAdShowing;
    }

    public void onAdNotReady(RewardedAdUnit adUnit) {
        String adUnitId = adUnit.getUniqueId();
        AdUnitState state = getAdState(adUnit);
        recordUnitState(adUnitId, false);

        state.status = ObserveStatus.NotReady;
        notifyReady(adUnit);
    }

    public void onAdReady(RewardedAdUnit adUnit) {
        String adUnitId = adUnit.getUniqueId();
        AdUnitState state = getAdState(adUnit);
        recordUnitState(adUnitId, true);

        state.status = ObserveStatus.Ready;
        notifyReady(adUnit);
    }

    public void onAdNotRewarded(RewardedAdUnit unit) {
        listener.onAdShouldNotReward(unit);

        String adUnitName = unit.getUniqueId();
        reportRewardState(adUnitName, false);
        Logger.debug(TAG, "adShouldNotReward: " + adUnitName);
    }

    public void onAdRewarded(RewardedAdUnit unit, int amount) {
        listener.onAdShouldReward(unit, amount);

        String adUnitName = unit.getUniqueId();
        reportRewardState(adUnitName, true);
        Logger.debug(TAG, "adShouldReward: " + adUnitName);
    }

    private String showingAdNetwork;
    public void onAdWillShow(OpenAdUnit adUnit, String adNetworkName) {
        this.showingAdNetwork = adNetworkName;
        this.isAdShowing = true;
        if (host != null) {
            // The show has started, so the manager's in-progress flag is cleared here as well.
            host.setShowInProcess(false);
        }
        listener.onAdEvent(adUnit.getAdType(), adNetworkName);

        String adUnitName = adUnit.getUniqueId();
        reportRewardState(adUnitName, false);
        Logger.debug(TAG, "adWillShow::" + adUnitName);
    }

    /**
     * Creates state on first lookup, so any unit is accepted; entries are never removed.
     */
    public AdUnitState getAdState(OpenAdUnit adUnit) {
        String adUnitId = adUnit.getUniqueId();
        AdUnitState state = statesByUnit.get(adUnitId);
        if (state == null) {
            state = new AdUnitState();
            statesByUnit.put(adUnitId, state);
        }
        return state;
    }

    public void registerProvider(OpenAdUnit adUnit) {
        AdUnitState state = getAdState(adUnit);
        // Resets only the load status; consentGranted and notifiedStatus keep their values across
        // re-registration.
        state.status = ObserveStatus.Unknown;

        Logger.debug(TAG, "registerProvider: " + adUnit.getUniqueId());
    }

    public void setConsentGranted(boolean isGranted, RewardedAdUnit unit) {
        AdUnitState state = getAdState(unit);
        state.consentGranted = isGranted;
        notifyReady(unit);
    }

    @SuppressWarnings("unchecked")
    public void updateConnectivity(boolean isConnected) {
        Logger.debug(TAG, "updateConnectivityStatus:" + connected + " => " + isConnected);
        connected = isConnected;

        // Needs a non-null host whose providers are RewardedAdProviders holding RewardedAdUnits,
        // as the casts assume.
        for (RewardedAdProvider provider : (List<RewardedAdProvider>) host.providers()) {
            RewardedAdUnit unit = (RewardedAdUnit) provider.getAdUnit();
            notifyReady(unit);
        }
    }
}
