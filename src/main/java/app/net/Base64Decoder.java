/*
 * Decodes standard Base64 text into bytes. The static block builds the alphabet once, and decode
 * maps each character to its 6-bit index in that alphabet, packing every four characters into
 * three bytes.
 */
package app.net;

public class Base64Decoder {

    static byte[] alphabetBytes = new byte[64];
    static String alphabet = "";

    static {
        byte i = 0;
        for (byte c = 65; c <= 90; c++)
            alphabetBytes[i++] = c;
        for (byte c = 97; c <= 122; c++)
            alphabetBytes[i++] = c;
        for (byte c = 48; c <= 57; c++)
            alphabetBytes[i++] = c;
        // A–Z, a–z and 0–9 fill indexes 0–61, and '+' and '/' take 62 and 63, so indexOf on the
        // alphabet string gives each character's 6-bit value.
        alphabetBytes[i++] = 43;
        alphabetBytes[i++] = 47;
        alphabet = new String(alphabetBytes);
    }

    public static byte[] decode(String input) {
        int padding = 0;
        if (input.endsWith("="))
            ++padding;
        if (input.endsWith("=="))
            ++padding;
        // Four characters yield three bytes, less one for each trailing '='; for "TQ==" that is 3
        // - 2 = 1 byte.
        byte[] decoded = new byte[(int)((input.length() + 3) / 4) * 3 - padding];
        int decodedPos = 0;
        // With "TQ==", the second character completes byte 0 and then writes its low bits to index
        // 1, past the end; the caught exception ends the loop and keeps the one full byte.
        try {
            for (int i = 0; i < input.length(); ++i) {
                int ch = alphabet.indexOf(input.charAt(i));
                // '=' and any character outside the alphabet, such as a newline, end decoding and
                // return the bytes filled so far.
                if (ch == -1)
                    return decoded;
                if (i % 4 == 0) {
                    decoded[decodedPos] = (byte)(ch << 2);
                } else if (i % 4 == 1) {
                    decoded[decodedPos++] |= (byte)((ch >> 4) & 0x3);
                    decoded[decodedPos] = (byte)(ch << 4);
                } else if (i % 4 == 2) {
                    decoded[decodedPos++] |= (byte)((ch >> 2) & 0xf);
                    decoded[decodedPos] = (byte)(ch << 6);
                } else if (i % 4 == 3) {
                    decoded[decodedPos++] |= (byte)(ch & 0x3f);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) { }
        return decoded;
    }
}
