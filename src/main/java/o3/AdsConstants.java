/*
 * Shared string constants. DEFAULT_AD_NETWORK matches the "unknown" that
 * NetworkUtils.getAdNetworkName returns for a null or empty name.
 */
package o3;

/**
 * Constants of the ad library.
 */
public final class AdsConstants {
    public static final String EMPTY = "";
    /** Network name while no ad is loaded (as NetworkUtils.getAdNetworkName gives for none). */
    public static final String DEFAULT_AD_NETWORK = "unknown";
    /** Source of analytics events sent by the app itself. */
    public static final String DEFAULT_SOURCE = "app";

    private AdsConstants() {
    }
}
