/*
 * Contract between banner code and its activity: the container to place banners in, a layout id,
 * and three banner state callbacks.
 */
package i3;

import android.view.ViewGroup;

/**
 * The activity that hosts banners: gives the container they are added to and hears when a banner
 * is shown, hidden or none is available.
 */
public interface BannerHost {
    ViewGroup getBannerContainer();

    int getAdLayoutId();

    void onBannerShown();

    void onBannerHidden();

    void onBannerFailed();
}
