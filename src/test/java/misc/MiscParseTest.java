/*
 * Covers two parsers. TokenExpiry reads an expiry time from a token's Base64 payload and falls
 * back to 0 on any bad input. RestResult reads status, data and token fields from a JSON reply,
 * and treats broken JSON as a failed reply.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.net.RestResult;
import app.net.TokenExpiry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiscParseTest {

    /**
     * Makes a two-part token: a fixed header, then the payload Base64-encoded without line breaks.
     */
    private static String token(String payload) {
        return "hdr12345." + Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void tokenExpiryReadsSecondsAndKeepsZeroWhenMalformed() {
        // The middle field of the payload is read as seconds and turned into milliseconds:
        // 1700000000 × 1000 = 1700000000000.
        assertEquals(1700000000000L, new TokenExpiry(token("user.1700000000.sig")).getExpiresAt());
        // A non-numeric field, a payload without dots, or text that is not Base64 all give 0
        // instead of throwing.
        assertEquals(0L, new TokenExpiry(token("user.soon.sig")).getExpiresAt());
        assertEquals(0L, new TokenExpiry(token("no dot")).getExpiresAt());
        assertEquals(0L, new TokenExpiry("hdr12345.*not base64*").getExpiresAt());
    }

    @Test
    public void restResultParsesStatusDataAndToken() {
        // Values are read from "data", but the top-level "token" is kept separately from the token
        // inside data.
        RestResult ok = new RestResult("{\"status\":\"OK\",\"data\":{\"credits\":\"12\",\"n\":5,\"token\":\"old\"},\"token\":\"new\"}");
        assertTrue(ok.isOk());
        // "credits" arrives as the string "12" and is still read as the int 12.
        assertEquals(12, ok.getInt("credits", -1));
        assertEquals(5, ok.getInt("n", -1));
        // The top-level token "new" wins over "old" inside data.
        assertEquals("new", ok.getString("token", null));
        assertEquals(-1, ok.getInt("none", -1));

        assertFalse(new RestResult("{\"status\":\"FAIL\"}").isOk());
        // Truncated JSON gives a result that is not OK and has empty data, rather than throwing.
        RestResult broken = new RestResult("{\"status\":\"OK\",");
        assertFalse(broken.isOk());
        assertTrue(broken.data.isEmpty());
    }
}
