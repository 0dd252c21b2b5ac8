/*
 * A view placed behind a banner. initialize reads the configured colour and makes the view
 * clickable, and requiresBlocking reports whether a colour was parsed, which stays false until
 * initialize runs. createLayoutParams sizes the view to full width and the banner's height for the
 * container's layout type.
 */
package i3;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.banners.BannerSize;

import common.Logger;

/**
 * A full-width strip behind the banner in the app's banner background colour
 * (BannerSettings.backgroundColor, e.g. "0x99000000"); it takes the touches around the banner so
 * they do not reach the game. With no colour set nothing is blocked.
 */
public class BlockingView extends View {
    private static final String TAG = "BlockingView";

    private final ViewGroup container;
    private final DisplayMetrics metrics;
    private Integer color;

    public BlockingView(Context context, ViewGroup container, DisplayMetrics metrics) {
        super(context);
        this.container = container;
        this.metrics = metrics;
    }

    public void initialize() {
        String value = BaseApplication.getInstance().getAppData().getBannerSettings().backgroundColor;
        // Cleared first, so a later initialize with an empty or unparsable value makes
        // requiresBlocking false again.
        color = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                // Strips an optional 0x, 0X or # prefix, parses the rest as hex into a long, then
                // narrows it to int. This lets eight hex digits with a high alpha byte fit, which
                // Integer.parseInt would reject.
                color = (int) Long.parseLong(value.replaceFirst("^(0x|0X|#)", ""), 16);
            } catch (NumberFormatException e) {
                Logger.error(TAG, "backgroundColor: " + value);
            }
        }
        if (color != null) {
            setBackgroundColor(color);
        }
        // Clickable in every case; requiresBlocking is what lets a caller decide whether to add it
        // at all.
        setClickable(true);
    }

    public boolean requiresBlocking() {
        return color != null;
    }

    /** Full width, the banner's height, at the bottom of the container. */
    public ViewGroup.MarginLayoutParams createLayoutParams(Context context, BannerSize size) {
        // Converts dp to pixels with the given metrics: a 50 dp banner at density 2.0 gives 100
        // px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.height, metrics);
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            return params;
        }
        if (container instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
        }
        // Other containers get plain margin params with no gravity or rule, so the container
        // decides the placement.
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }
}
