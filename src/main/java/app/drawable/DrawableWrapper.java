/*
 * Wraps another Drawable and forwards drawing, sizing, state, level, alpha, filters and tint to
 * it, while registering itself as that drawable's callback so the delegate's invalidate and
 * schedule requests surface as the wrapper's own. Bounds and level reach the delegate through the
 * onBoundsChange and onLevelChange hooks. setDelegate accepts null, but the forwarding methods
 * need a non-null delegate.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * The wrapper is this drawable's Callback for as long as it is set here.
     */
    private Drawable delegate;

    public DrawableWrapper(Drawable delegate) {
        setDelegate(delegate);
    }

    public Drawable getDelegate() {
        return delegate;
    }

    /**
     * Unhooks the old delegate first so it can no longer invalidate this wrapper; bounds, level
     * and state are not copied to the new one.
     */
    public void setDelegate(Drawable delegate) {
        if (this.delegate != null) {
            this.delegate.setCallback(null);
        }

        this.delegate = delegate;
        if (delegate != null) {
            delegate.setCallback(this);
        }
    }

    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || this.delegate.setVisible(visible, restart);
    }

    public void draw(Canvas canvas) {
        this.delegate.draw(canvas);
    }

    public void setAlpha(int alpha) {
        this.delegate.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.delegate.setColorFilter(colorFilter);
    }

    /**
     * State calls go straight to the delegate, so the wrapper is stateful exactly when the
     * delegate is.
     */
    public boolean isStateful() {
        return this.delegate.isStateful();
    }

    public boolean setState(int[] stateSet) {
        return this.delegate.setState(stateSet);
    }

    public int[] getState() {
        return this.delegate.getState();
    }

    /**
     * Returns the delegate's current drawable, not the wrapper itself.
     */
    public Drawable getCurrent() {
        return this.delegate.getCurrent();
    }

    public int getChangingConfigurations() {
        return this.delegate.getChangingConfigurations();
    }

    /**
     * The delegate's answer tells the base class whether the level change needs a redraw.
     */
    protected boolean onLevelChange(int level) {
        return this.delegate.setLevel(level);
    }

    public int getIntrinsicWidth() {
        return this.delegate.getIntrinsicWidth();
    }

    public int getIntrinsicHeight() {
        return this.delegate.getIntrinsicHeight();
    }

    public int getMinimumWidth() {
        return this.delegate.getMinimumWidth();
    }

    public int getMinimumHeight() {
        return this.delegate.getMinimumHeight();
    }

    public boolean getPadding(Rect padding) {
        return this.delegate.getPadding(padding);
    }

    public Region getTransparentRegion() {
        return this.delegate.getTransparentRegion();
    }

    public void setDither(boolean dither) {
        this.delegate.setDither(dither);
    }

    public void setFilterBitmap(boolean filter) {
        this.delegate.setFilterBitmap(filter);
    }

    /**
     * Copies each new bounds rectangle to the delegate so it draws in the same area.
     */
    protected void onBoundsChange(Rect bounds) {
        this.delegate.setBounds(bounds);
    }

    public int getOpacity() {
        return this.delegate.getOpacity();
    }

    public void setChangingConfigurations(int configs) {
        this.delegate.setChangingConfigurations(configs);
    }

    /**
     * Requests from the delegate are re-issued as this wrapper's, so its host redraws and
     * schedules it; who is not checked.
     */
    public void invalidateDrawable(Drawable who) {
        this.invalidateSelf();
    }

    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        this.scheduleSelf(what, when);
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
        this.unscheduleSelf(what);
    }

    public void jumpToCurrentState() {
        this.delegate.jumpToCurrentState();
    }

    /**
     * DrawableCompat is used for mirroring, hotspot and tint so these calls also apply on older
     * platform versions.
     */
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(this.delegate, mirrored);
    }

    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(this.delegate);
    }

    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(this.delegate, x, y);
    }

    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(this.delegate, left, top, right, bottom);
    }

    public void setTint(int tintColor) {
        DrawableCompat.setTint(this.delegate, tintColor);
    }

    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(this.delegate, tint);
    }

    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(this.delegate, tintMode);
    }
}
