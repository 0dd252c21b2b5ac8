/*
 * Tracks, per ad unit, whether a rewarded ad can be shown, and tells the RewardedAdsHost when that
 * changes. Provider callbacks (onAdReady, onAdNotReady, setProviderFlag) and connectivity updates
 * all go through notifyReady. notifyReady combines the unit's readiness, its provider flag and the
 * shared connected flag into a display status, and calls the host only when that status changes.
 * The state of each unit is created lazily, keyed by unit name. onAdWillShow and onAdClosed
 * bracket a showing: they set and clear adShowing and reset the manager's show-in-process flag.
 */
package com.talsarix.talsaRixLib.ads;

import ads.AdManager;
import ads.RewardedAdsHost;
import providers.RewardedAdProvider;

import common.Logger;
import common.OpenAdUnit;

import java.util.HashMap;
import java.util.Map;

public class AdsProviderObserver {
    private static final String TAG = AdsProviderObserver.class.getSimpleName();
    private final RewardedAdsHost listener;
    /**
     * True from onAdWillShow until the matching onAdClosed.
     */
    private boolean adShowing;
    /**
     * Last connectivity reported; read by every computeStatus call, so a change affects all units
     * at once.
     */
    private boolean connected;
    private int failureCount;
    private AdManager host;
    private boolean ready;
    private int retryCount;
    private String pendingAdKey;
    private final boolean loaded;
    /**
     * Keyed by ad unit name, so two OpenAdUnit objects with the same name share one state.
     */
    private final Map<String, ProviderState> providerStates;
    private final Map<String, String> unitNames;

    public AdsProviderObserver(AdManager ads, RewardedAdsHost adsListener, boolean connected) {
        this.retryCount = 0;
        this.failureCount = 0;
        this.adShowing = false;

        this.loaded = false;

        this.host = ads;
        this.listener = adsListener;
        this.providerStates = new HashMap<String, ProviderState>();
        this.connected = connected;
        this.ready = false;
        this.unitNames = new HashMap<String, String>();
    }
    private void setAdLoaded(String adUnit, boolean isLoaded) {

    }
    private void setShowable(boolean isShowable) {

    }

    private void logEvent(String eventName, String eventValue) {

    }
    private void trackDisplay(String name, boolean fromClick) {

    }

    /**
     * The host may be null here; the manager flag is cleared only when a host exists, but the
     * listener is always told which ad type closed.
     */
    public void onAdClosed(OpenAdUnit activeAdUnit) {
        AdManager adManager = this.host;
        if (adManager != null) {
            adManager.setShowInProcess(false);
        }

        String unitName = activeAdUnit.getName();
        this.logEvent("rads_complete_view", unitName);
        this.listener.onAdClosed(activeAdUnit.getAdType());
        adShowing = false;
        Logger.info(TAG, unitName + " notification : Ad did close");
    }

    public void onAdNotReady(OpenAdUnit adUnit) {
        String name = adUnit.getName();
        this.setAdLoaded(name, false);
        getProviderState(adUnit).readiness = ObserveStatus.NotReady;
        this.notifyReady(adUnit);
    }

    /**
     * Marks the unit loaded, but the host hears of it only through notifyReady, and only if the
     * combined status actually changes.
     */
    public void onAdReady(OpenAdUnit adUnit) {
        String name = adUnit.getName();
        this.setAdLoaded(name, true);
        ProviderState state = this.getProviderState(adUnit);
        state.readiness = ObserveStatus.Ready;
        this.notifyReady(adUnit);
    }

    /**
     * The key is stored before the listener hears of the ad, so pendingAdKey always names the ad
     * being shown.
     */
    public void onAdWillShow(OpenAdUnit adUnit, String adKey) {

        String unitName;
        this.pendingAdKey = adKey;
        this.adShowing = true;
        AdManager adManager = this.host;
        if (adManager != null) {
            adManager.setShowInProcess(false);
        }

        this.listener.onAdEvent(adUnit.getAdType(), adKey);
        unitName = adUnit.getName();
        this.trackDisplay(unitName, false);
        Logger.info(TAG, "adWillShow::" + unitName);
    }

    /**
     * Recomputes the unit's status and reports only transitions. computeStatus never returns
     * Unknown, while a new state starts with displayStatus Unknown, so the first call for any unit
     * always notifies the host.
     */
    private void notifyReady(OpenAdUnit adUnit) {
        ProviderState state = this.getProviderState(adUnit);
        ObserveStatus newStatus = state.computeStatus(this.connected);
        String name = adUnit.getName();
        Logger.info(TAG, "notifyReady: " + name + ", stat: " + state.readiness + ", dlg: " + state.displayStatus + ", new: " + newStatus);
        StringBuilder message;
        if (newStatus != state.displayStatus){
            state.displayStatus = newStatus;
            // The host gets onAdUpdated on either branch; only the flag passed to setShowable
            // differs between Ready and not Ready.
            boolean showable = this.connected && newStatus == ObserveStatus.Ready;
            this.setShowable(showable);
            if (showable) {
                this.listener.onAdUpdated(adUnit.getAdType(), adUnit.getName());
            } else {
                this.listener.onAdUpdated(adUnit.getAdType(), adUnit.getName());
            }

            message = (new StringBuilder()).append("notifyReady: ").append(name).append(", Ad is ");
            String prefix;
            if (newStatus == ObserveStatus.Ready) {
                prefix = "";
            } else {
                prefix = "NOT ";
            }
            Logger.info(TAG, message.append(prefix).append("Ready").toString());
        } else {
            message = (new StringBuilder()).append("notifyReady: ").append(name).append(", NO");
            Logger.info(TAG, message.append("").toString());
        }


    }

    /**
     * Lazily creates the entry, so callers never get null and a unit becomes known to this
     * observer on first use.
     */
    public ProviderState getProviderState(OpenAdUnit adUnit) {
        String name = adUnit.getName();
        AdsProviderObserver.ProviderState state = this.providerStates.get(name);
        if (state == null) {
            state = new ProviderState();
            this.providerStates.put(name, state);
        }

        return state;
    }

    public boolean isAdShowing(){
        return adShowing;
    }


    /**
     * Resets only readiness; displayStatus and providerReady keep their old values, and no
     * notification is sent.
     */
    public void registerProvider(OpenAdUnit adUnit) {
        this.getProviderState(adUnit).readiness = AdsProviderObserver.ObserveStatus.Unknown;
        Logger.info(TAG, "registerProvider: " + adUnit.getName());
    }

    public void setProviderFlag(boolean providerReady, OpenAdUnit adUnit) {
        this.getProviderState(adUnit).providerReady = providerReady;
        this.notifyReady(adUnit);
    }

    /**
     * Walks every provider the host lists, so host must be non-null here, and each unit is
     * re-evaluated against the new flag.
     */
    public void updateConnectivityStatus(boolean connected) {
        Logger.info(TAG, "updateConnectivityStatus:" + this.connected + " => " + connected);
        this.connected = connected;
        for (RewardedAdProvider provider : this.host.providers()) {
            this.notifyReady(provider.getAdUnit());
        }
    }


    public class ProviderState {
        private ObserveStatus readiness;
        private ObserveStatus displayStatus;
        private boolean providerReady;


        public ProviderState() {
            this.readiness = ObserveStatus.Unknown;

            this.displayStatus = ObserveStatus.Unknown;
            this.providerReady = false;
        }

        public ObserveStatus getDisplayStatus() {
            return this.displayStatus;
        }

        /**
         * Ready only if all three hold. For example, connected with readiness Ready but
         * providerReady false gives NotReady.
         */
        public ObserveStatus computeStatus(boolean connected) {
            ObserveStatus status;
            if (connected && this.readiness == ObserveStatus.Ready && this.providerReady) {
                status = ObserveStatus.Ready;
            } else {
                status = ObserveStatus.NotReady;
            }

            return status;

        }
    }

    public enum ObserveStatus { Unknown,
        NotReady,
        Ready
    }
}
