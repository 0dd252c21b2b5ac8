/*
 * Checks that an int written through one CachePreferences instance is read back by a new instance,
 * and that the raw string in the "JollyCardCache" file is not the plain digits.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CachePreferencesTest {

    @Test
    public void keepsCreditsAcrossInstancesEncrypted() {
        new CachePreferences().putString("credits_value", "4711");

        assertEquals(4711, new CachePreferences().getInt("credits_value", 0));
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("JollyCardCache", Context.MODE_PRIVATE).getString("credits_value", null);
        // A null stored value would make contains throw, which fails the test as well.
        assertFalse(stored, stored.contains("4711"));
    }
}
