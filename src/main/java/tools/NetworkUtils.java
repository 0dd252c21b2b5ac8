/*
 * Static helpers that read connectivity, the app label, the version and device details from the
 * system, and derive ad network names and a default banner size.
 */
package tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.banners.BannerSize;

/**
 * Device and network helpers of the ad library.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager or no active network counts as offline.
        return info != null && info.isConnected();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /** Plain text about the device and the app, for a support e-mail. */
    public static String getDeviceInfo(Context context) {
        String version = "?";
        try {
            // If the package is not found, the version stays "?". A null versionName would be
            // concatenated as "null".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The leading blank lines and the dashes set this block apart from text written above it
        // in the e-mail.
        return "\n\n---\nApp: " + getAppName(context) + " " + version
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** Devices older than Lollipop get no banner animation. */
    public static boolean isLegacyDevice() {
        // Lollipop is API 21, so this is true only for API 20 and below.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The ad network's name from a mediation adapter class name, e.g.
     * "com.google.ads.mediation.admob.AdMobAdapter" gives "admob".
     */
    public static String getAdNetworkName(String adapterClassName) {
        if (adapterClassName == null || adapterClassName.isEmpty()) {
            return "unknown";
        }
        // lastIndexOf returns -1 when there is no dot, so a bare class name is used whole. For
        // example, "com.x.Custom" gives "custom", and "Adapter" alone gives an empty string.
        String name = adapterClassName.substring(adapterClassName.lastIndexOf('.') + 1);
        if (name.endsWith("Adapter")) {
            name = name.substring(0, name.length() - "Adapter".length());
        }
        // Locale.ROOT keeps the lower-casing the same on devices whose default locale has special
        // case rules.
        return name.toLowerCase(java.util.Locale.ROOT);
    }

    /** The widest standard banner that fits the screen: Leaderboard from 728 dp, else Banner. */
    public static BannerSize getDefaultBannerSize(Context context, DisplayMetrics metrics) {
        // Float division: 1080 px at density 2.625 gives 411.4 dp, which is then compared with
        // BannerSize.Leaderboard.width.
        float widthDp = metrics.widthPixels / metrics.density;
        return widthDp >= BannerSize.Leaderboard.width ? BannerSize.Leaderboard : BannerSize.Banner;
    }
}
