/*
 * Builds a DailyBonusDayView from an attribute set, as layout inflation would. It checks that the
 * day and type attributes decide the day label, the coin amount and the background color.
 */
package misc;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenlelor.android.jolly_card.R;
import com.zenlelor.android.jolly_card.game.view.DailyBonusDayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiscDailyBonusDayViewTest {

    @Test
    public void showsDayCoinsAndTypeFromItsAttributes() {
        // Attribute values are given as strings, as in XML; the constructor reads day 3 and type 1
        // from them.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.day, "3").addAttribute(R.attr.type, "1").build();
        DailyBonusDayView view = new DailyBonusDayView(RuntimeEnvironment.getApplication(), attrs);

        assertEquals("DAY 3", ((TextView) view.findViewById(R.id.lblDayInfo)).getText().toString());
        // The coin text depends only on the attributes passed in.
        assertEquals("4300", ((TextView) view.findViewById(R.id.lblCoinsInfo)).getText().toString());
        GradientDrawable bg = (GradientDrawable) view.findViewById(R.id.layRoot).getBackground();
        assertEquals(0xFF1B6B2A, bg.getColor().getDefaultColor()); // daily_bonus_today_bg
    }
}
