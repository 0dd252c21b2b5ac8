// Stand-in for the in-house (cross-promotion) ads library: a plain banner, a solid block with
// the words "More games"; a click reports the promoted item to the listener.
package g3;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talsarix.talsaRixLib.banners.BannerSize;

public class InHouseBannerView extends TextView {
    /** The package of the app that shows the banner (the promoted item is another one). */
    public String packageId;

    private BannerSize adSize;
    private InHouseAdListener listener;

    public InHouseBannerView(Context context) {
        super(context);
        setText("More games");
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xf0, 0xb0, 0x20));
        setVisibility(View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(InHouseBannerView.this, new InHouseAd("org.example.moregames"));
                }
            }
        });
    }

    public void setAdSize(BannerSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(InHouseAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
