/*
 * A FrameLayout subclass for holding ad views. Its two constructors cover creation in code and
 * inflation from layout XML.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout's container for ads (looked up by the activity's ad container id).
 */
public class AdContainer extends FrameLayout {
    public AdContainer(Context context) {
        super(context);
    }

    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
