/*
 * Keeps a registry of fragment wrappers keyed by FragmentKey and follows the FragmentManager's
 * lifecycle events for them. The constructor fills the registry from getWrappers. When the manager
 * creates a FragmentWrapper, xFragmentCreated binds it into the holder for its key; switchFragment
 * can instead create one by reflection from the holder's class name before building a transaction
 * with slide animations. onFragmentStarted records the latest started wrapper as current, and the
 * other callbacks only log. switchFragment and xFragmentCreated are synchronized on the instance,
 * so binding a holder and switching do not interleave.
 */
package com.talsarix.talsaRixLib.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import logging.Logger;

import res.SlideAnimations;

import java.util.HashMap;
import java.util.Map;

@Keep
public abstract class IksFragmentLifecycle extends FragmentManager.FragmentLifecycleCallbacks {

    /**
     * Registration entry for one fragment: its key, the class to instantiate when no instance
     * exists yet, the default switch animation and the bound instance, which stays null until it
     * is created or reported by the manager.
     */
    public static class WrapperHolder {
        private FragmentWrapper.FragmentKey key;
        private String fragmentClassName;
        private FragmentWrapper.FragmentAnimation animation;
        private FragmentWrapper wrapper;
    }

    private static final String TAG = IksFragmentLifecycle.class.getSimpleName();

    private final FragmentManager fragmentManager;

    /**
     * Last wrapper reported by onFragmentStarted; null until the first one starts.
     */
    private FragmentWrapper currentFW = null;

    /**
     * HashMap keyed by FragmentKey; when two holders have equal keys, only the later one from
     * getWrappers is kept.
     */
    private Map<FragmentWrapper.FragmentKey, WrapperHolder> known = new HashMap<>();

    /**
     * getWrappers is called from this constructor, before subclass field initializers have run, so
     * it must not rely on subclass instance fields.
     */
    public IksFragmentLifecycle(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        // Each holder is registered under its own fragment key
        for(WrapperHolder wrapperHolder : getWrappers()) {
            known.put(wrapperHolder.key, wrapperHolder);
        }
    }

    public abstract int containerViewId();

    // ============================================================
    //
    //
    // Fragment management
    //
    //
    // ============================================================

    public abstract WrapperHolder[] getWrappers();

    /**
     * Needs an accessible no-argument constructor on the named class; any failure, including a
     * class that is not a FragmentWrapper, is logged and reported as false.
     */
    private boolean initFragment(WrapperHolder wrapperHolder) {
        try {
            wrapperHolder.wrapper = (FragmentWrapper) Class.forName(wrapperHolder.fragmentClassName).newInstance();
            wrapperHolder.wrapper.setCallback(null);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Binds only the first wrapper created for a registered key. Non-wrapper fragments,
     * unregistered keys and keys whose holder already has an instance are ignored, so a second
     * instance of the same type does not replace the bound one.
     */
    private synchronized void xFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        if (!(f instanceof FragmentWrapper)) {
            return;
        }
        final FragmentWrapper fw = (FragmentWrapper) f;
        // The holder registered for this fragment's key, see the constructor
        final WrapperHolder wrapperHolder = known.get(fw.type());
        if (wrapperHolder == null) {
            return;
        }
        if (wrapperHolder.wrapper != null) {
            return;
        }
        wrapperHolder.wrapper = fw;
        wrapperHolder.wrapper.setCallback(null);
    }

    /**
     * Switches the current fragment to the one registered for the given key.
     *
     * @param fragment  key of the fragment to switch to
     * @param bundle    arguments to set on the new fragment when there is a current one
     * @param animation animation to use, or null for the holder's own one
     */
    public synchronized void switchFragment(FragmentWrapper.FragmentKey fragment, Bundle bundle, FragmentWrapper.FragmentAnimation animation) {
        // An unregistered key or a failed reflective creation ends the call before any transaction
        // begins.
        WrapperHolder wrapperHolder = known.get(fragment);
        if (wrapperHolder == null) {
            return;
        }
        if (wrapperHolder.wrapper == null) {
            if (!initFragment(wrapperHolder)) {
                return;
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Когда текущего фрагмента нет, анимация не задаётся
        if (currentFW == null) {
            fragmentTransaction.setReorderingAllowed(true);
            containerViewId();
            wrapperHolder.wrapper.type();
            // Switching does not get past this point
            throw new NullPointerException();
        } else {
            int enter, exit, popEnter, popExit;
            // An explicit animation overrides the holder's; any value other than FromLeft,
            // including a null holder animation, selects the right-hand set.
            animation = animation == null ? wrapperHolder.animation : animation;
            // FromLeft slides the new fragment in from the left and the old one out to the right,
            // with the pop pair mirrored for back navigation.
            if (animation == FragmentWrapper.FragmentAnimation.FromLeft) {
                enter = SlideAnimations.slideInFromLeft;
                exit = SlideAnimations.slideOutToRight;
                popEnter = SlideAnimations.slideInFromRight;
                popExit = SlideAnimations.slideOutToLeft;
            } else {
                enter = SlideAnimations.slideInFromRight;
                exit = SlideAnimations.slideOutToLeft;
                popEnter = SlideAnimations.slideInFromLeft;
                popExit = SlideAnimations.slideOutToRight;
            }

            fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);

            if (bundle != null) {
                wrapperHolder.wrapper.setArguments(bundle);
            }
            wrapperHolder.wrapper.type();
            // Switching does not get past this point
            throw new NullPointerException();
        }
    }

    /**
     * Convenience overloads that pass no bundle, and here an animation that may be null so the
     * holder's default applies.
     */
    public synchronized void switchFragment(FragmentWrapper.FragmentKey fragment, FragmentWrapper.FragmentAnimation animation) {
        switchFragment(fragment, null, animation);
    }

    public synchronized void switchFragment(FragmentWrapper.FragmentKey fragment) {
        switchFragment(fragment, null, null);
    }

    /**
     * Reflects the latest onFragmentStarted call only; switchFragment does not set it.
     */
    public FragmentWrapper current() {
        return currentFW;
    }

    /**
     * Null both for an unregistered key and for a registered one whose fragment has not yet been
     * created or bound.
     */
    public FragmentWrapper getFragmentWrapper(FragmentWrapper.FragmentKey key) {
        WrapperHolder wrapper = known.get(key);
        if (wrapper == null) {
            return null;
        }
        return wrapper.wrapper;
    }

    protected void onFragmentWrapperSwitch(FragmentWrapper fragmentWrapper) {

    }

    /**
     * Hook called after currentFW is updated to the started wrapper; the default does nothing.
     */
    protected void onFragmentWrapperStarted(FragmentWrapper fragmentWrapper) {

    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        super.onFragmentStarted(fm, f);
        Logger.debug(TAG, "[LC] onFragmentStarted: " + f.getTag());
        if (!(f instanceof FragmentWrapper)) {
            return;
        }
        currentFW = (FragmentWrapper) f;
        onFragmentWrapperStarted(currentFW);
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        // Logs, then lets xFragmentCreated bind the fragment into its holder.
        super.onFragmentCreated(fm, f, savedInstanceState);
        Logger.debug(TAG, "[LC] onFragmentCreated: " + f.getTag());
        xFragmentCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        Logger.debug(TAG, "[LC] onFragmentResumed: " + f.getTag());
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        Logger.debug(TAG, "[LC] onFragmentViewCreated: " + f.getTag());
    }

    @Override
    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState);
        Logger.debug(TAG, "[LC] onFragmentActivityCreated: " + f.getTag());
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);
        Logger.debug(TAG, "[LC] onFragmentAttached: " + f.getTag());
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        super.onFragmentDetached(fm, f);
        Logger.debug(TAG, "[LC] onFragmentDetached: " + f.getTag());
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm, f);
        Logger.debug(TAG, "[LC] onFragmentPaused: " + f.getTag());
    }

    @Override
    public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentPreAttached(fm, f, context);
        Logger.debug(TAG, "[LC] onFragmentPreAttached: " + f.getTag());
    }

    @Override
    public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentPreCreated(fm, f, savedInstanceState);
        // Logged at info level, unlike the other lifecycle callbacks, which log at debug.
        Logger.info(TAG, "[LC] onFragmentPreCreated: " + f.getTag());
    }

    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
        super.onFragmentSaveInstanceState(fm, f, outState);
        Logger.debug(TAG, "[LC] onFragmentSaveInstanceState: " + f.getTag());
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        super.onFragmentStopped(fm, f);
        Logger.debug(TAG, "[LC] onFragmentStopped: " + f.getTag());
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentViewDestroyed(fm, f);
        Logger.debug(TAG, "[LC] onFragmentViewDestroyed: " + f.getTag());
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        // Only logs; the holder keeps its bound wrapper after the fragment is destroyed, and
        // currentFW is not cleared here.
        super.onFragmentDestroyed(fm, f);
        Logger.debug(TAG, "[LC] onFragmentDestroyed: " + f.getTag());
    }

}
