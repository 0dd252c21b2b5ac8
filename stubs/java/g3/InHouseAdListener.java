// Stand-in for the in-house (cross-promotion) ads library: what a banner reports.
package g3;

public interface InHouseAdListener {
    void onItemClicked(InHouseBannerView view, InHouseAd item);

    void onBannerDismissed(InHouseBannerView view);
}
