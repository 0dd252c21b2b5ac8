/*
 * Status values an activity receives through onStatusChanged as an app open ad loads and shows.
 */
package com.talsarix.talsaRixLib.openads;

public interface AppOpenAdCallback {
    enum Status {
        Loaded,
        FailedToLoad,
        IsShowing,
        NotReady,
        Dismissed,
        FailedToShow,
        ShowedFullScreenContent,
    }
    public void onStatusChanged(Status status);
}
