/*
 * Holds Base64 text that the first successful getText call decodes and decrypts through
 * SecurityUtil, replacing the text with the plain result; if decryption fails, the Base64 text is
 * returned and decoding is retried on the next call.
 */
package app.net;

import app.gameplay.SecurityUtil;

public class LazyDecodedString {
    private String text;
    private boolean decoded = false;

    public LazyDecodedString(String text) {
        this.text = text;
    }

    public String getText() {
        String ret = "";
        synchronized (text) {
            if (!decoded) {
                byte[] raw = Base64Decoder.decode(text);
                try {
                    text = new String(SecurityUtil.decrypt(raw));
                    decoded = true;
                } catch (Exception e) {
                }
            }
            ret = text;
        }
        return ret;
    }
}
