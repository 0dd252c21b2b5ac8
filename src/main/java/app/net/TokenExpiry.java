/*
 * Reads an expiry time from a token whose text after its first nine characters is Base64. The
 * decoded text is split on dots, and its second part is parsed as seconds and stored as
 * milliseconds.
 */
package app.net;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class TokenExpiry {
    private long expiresAt;

    public TokenExpiry(String token) {
        expiresAt = 0;
        token.substring(0, 9);
        String payload = token.substring(9);
        try {
            // Bad Base64, a text with no second part, or an unparsable number leaves expiresAt at
            // 0.
            byte[] data = Base64.decode(payload, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            String[] parts = text.split("\\.");
            String seconds = parts[1];
            try {
                expiresAt = Long.parseLong(seconds);
                // Seconds become milliseconds, so 90 becomes 90000.
                expiresAt *= 1000;
            } catch (Exception e) {}
        } catch (UnsupportedEncodingException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {}
    }

    public long getExpiresAt() {
        return expiresAt;
    }

}
