/*
 * Abstract base fragment whose subclasses supply their registry key, title and the view group
 * whose bottom margin can be adjusted. The constructor hands the layout id to the androidx
 * Fragment constructor, which inflates it as the fragment's view. It records whether the fragment
 * is between onResume and onPause, exposed through isDialogAllowed, and looks up child views
 * through rootView.
 */
package com.talsarix.talsaRixLib.ui.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

@Keep
public abstract class FragmentWrapper extends Fragment {

    // ============================================================
    //
    // Public data types
    //
    // ============================================================

    public interface FragmentCallback {
    }

    /**
     * Marker type that IksFragmentLifecycle uses as its map key, so its equals and hashCode decide
     * lookups.
     */
    public interface FragmentKey {
    }

    public enum FragmentAnimation {
        FromLeft,
        FromRight,
    }

    // ============================================================
    //
    // Protected references
    //
    // ============================================================

    protected View rootView;

    // ============================================================
    //
    // Internal logic
    //
    // ============================================================

    private boolean isDialogAllowed = false;

    public FragmentWrapper(int contentLayoutId) {
        super(contentLayoutId);
    }

    // ============================================================
    //
    // Should be overridden by inheritors!
    //
    // ============================================================

    abstract public FragmentKey type();

    abstract public String getTitle();

    protected void setCallback(FragmentCallback callback) {

    }

    /**
     * May return null, in which case updateBottomMargin does nothing.
     */
    protected abstract ViewGroup marginViewGroup();

    // ============================================================
    //
    // Public methods
    //
    // ============================================================

    public void updateBottomMargin(int bottomMargin) {
        View targetView = marginViewGroup();
        if (targetView == null) {
            return;
        }

        // Assumes the group's layout params are MarginLayoutParams; the other three margins are
        // kept, and requestLayout makes the new bottom margin take effect.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
        mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, bottomMargin);
        targetView.requestLayout();
    }

    /**
     * The default handles no key and returns false; subclasses override it to consume keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause and set after super.onResume, so the flag is true only
        // while the fragment is fully resumed.
        isDialogAllowed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isDialogAllowed = true;
    }

    public boolean isDialogAllowed() {
        return isDialogAllowed;
    }

    /**
     * Returns null until a subclass assigns rootView; afterwards it searches that view's
     * hierarchy.
     */
    public final <T extends View> T findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

}
