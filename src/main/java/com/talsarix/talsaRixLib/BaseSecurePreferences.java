/*
 * Wraps a private SharedPreferences file. Every key goes through storedKey, and when encryptValues
 * is set every value goes through an AES cipher built on each call from the subclass key, then
 * through Base64. getInt reads back through getString, so numbers must have been written as text
 * with putString. Failures are logged and give null on a read or skip the write.
 */
package com.talsarix.talsaRixLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import common.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A SharedPreferences file whose values are stored AES-encrypted (Base64 text) with the key a
 * subclass gives in getEncryptionKey(). With hashKeys the keys are stored as their SHA-256 hex.
 */
public abstract class BaseSecurePreferences {
    private static final String TAG = BaseSecurePreferences.class.getSimpleName();

    private final SharedPreferences prefs;
    private final boolean encryptValues;
    /**
     * A subclass may turn this off before use. Switching it after values are written leaves the
     * old entries unreachable, because the lookup key changes.
     */
    protected boolean hashKeys = true;

    public BaseSecurePreferences(Context context, String name, boolean encryptValues) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.encryptValues = encryptValues;
    }

    /**
     * AES key bytes (16, 24 or 32 of them).
     */
    protected abstract byte[] getEncryptionKey();

    /**
     * Returns null when nothing is stored under key or the stored value can't be decrypted.
     */
    public String getString(String key) {
        String stored = prefs.getString(storedKey(key), null);
        if (stored == null || !encryptValues)
            return stored;
        try {
            // Reverses putString: Base64 decode without line breaks, then AES decrypt with the
            // same key; a wrong key or corrupt text ends up in the catch.
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(stored, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.log(TAG, "getString " + key + ": " + e);
            return null;
        }
    }

    public void putString(String key, String value) {
        String stored = value;
        // A null value is passed through unencrypted, and SharedPreferences.Editor treats a null
        // string as removing the key.
        if (value != null && encryptValues) {
            try {
                byte[] sealed = cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8));
                stored = Base64.encodeToString(sealed, Base64.NO_WRAP);
            } catch (Exception e) {
                Logger.log(TAG, "putString " + key + ": " + e);
                // After a cipher failure nothing is written, so the previous value stays.
                return;
            }
        }
        prefs.edit().putString(storedKey(key), stored).apply();
    }

    /**
     * The value stored as text (putString), read as a number; defValue when missing or not a number.
     */
    public int getInt(String key, int defValue) {
        String value = getString(key);
        if (value == null)
            return defValue;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(mode, new SecretKeySpec(getEncryptionKey(), "AES"));
        return cipher;
    }

    private String storedKey(String key) {
        if (!hashKeys)
            return key;
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so every hashed key is 64
            // characters long.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // Without hashing, the plain key names a different entry than the hashed one would.
            return key;
        }
    }
}
