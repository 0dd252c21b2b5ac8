package com.talsarix.talsaRixLib.core;

/**
 * Supported ad formats.
 */
public enum AdType {

    /**
     * App open ad.
     */
    OPEN_AD,

    /**
     * Banner ad that occupies a portion of the screen.
     */
    BANNER,
    /**
     * Full-screen ad that requires user dismissal.
     */
    INTERSTITIAL,

    /**
     * Full-screen ad that rewards users for completion.
     */
    REWARDED
}
