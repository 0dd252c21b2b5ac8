/*
 * Static factories for two implicit intents; callers start them, and neither checks that an app
 * can handle it.
 */
package intents;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents of the ad library's screens: a support e-mail and opening a link.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** An e-mail to the given address with the given text (e.g. the device info) as its body. */
    public static Intent createEmailIntent(String email, String text) {
        // mailto: with no address limits the choice to e-mail apps, and the recipient goes in
        // EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static Intent createViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
