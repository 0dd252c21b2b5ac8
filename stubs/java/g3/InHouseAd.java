// Stand-in for the in-house (cross-promotion) ads library: one promoted item.
package g3;

public class InHouseAd {
    public final String packageName;

    public InHouseAd(String packageName) {
        this.packageName = packageName;
    }
}
