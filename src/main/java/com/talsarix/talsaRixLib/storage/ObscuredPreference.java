/*
 * Stores string and integer preference values in an obscured form. A value is turned into bytes
 * and XORed with a key built from a persisted random salt plus the preference key. A trailer of
 * type, flag, lock level and checksum is appended, and the whole is Base64-encoded and saved under
 * a name derived from the key and salt. putString goes through encryptObject and encryptBytes;
 * getString either migrates a plain entry or reads back through readValue and decodeStoredBytes,
 * which falls back to the caller's default when the trailer or checksum does not match. The salt
 * is loaded or generated once and cached in a static field, and lockLevel is process-wide state
 * that changes the trailer size of every later write.
 */
package com.talsarix.talsaRixLib.storage;

import android.text.TextUtils;

import logging.Logger;

import encoding.Base64Codec;

import util.ArrayUtils;
import util.IntCodec;

import codec.CharCodec;
import codec.Checksum;
import codec.StringCodec;

import prefs.KeyUtils;
import prefs.Preferences;

public class ObscuredPreference {

    /**
     * Lock level written into each value's trailer; its id is stored as one byte, and a nonzero id
     * makes the trailer carry four extra seed bytes.
     */
    public enum DeviceLockLevel {
        None(0),
        Soft(1),
        Strict(2);

        private int id;

        DeviceLockLevel(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear scan over the three levels; an id outside 0 to 2 yields null, which
         * decodeStoredBytes then treats like a locked level because null is not None.
         */
        public static DeviceLockLevel fromId(int id) {
            for (DeviceLockLevel day : DeviceLockLevel.values()) {
                if (day.getId() == id) {
                    return day;
                }
            }

            return null;
        }
    }

    /**
     * Preference name under which buildKey persists the generated salt.
     */
    private static String saltPreferenceKey = "9978e9f39c218d674463dab9dc728bd6";
    /**
     * Sentinel passed as the default to Preferences.getString so that a missing entry can be told
     * apart from stored Base64 text.
     */
    private static String notFoundValue = "{not_found}";

    private static final String
            TAG = ObscuredPreference.class.getSimpleName();

    /**
     * Read by encryptBytes at write time; changing it alters the layout of values written
     * afterwards but not of stored ones, whose own level byte drives decoding.
     */
    public static DeviceLockLevel lockLevel = DeviceLockLevel.None;

    /**
     * Salt cached on first use by buildKey and reused for the life of the process.
     */
    private static char[] keyChars = null;

    private static String cachedText = null;

    /**
     * Only its low 32 bits are written, big-endian, into the trailer of values saved while
     * lockLevel is not None.
     */
    private static long deviceLockSeed = 0L;

    /**
     * Type tag written one byte before the encrypted flag; the read path does not check it and
     * picks the decoder from the default value's class instead.
     */
    private enum DataType {
        Unknown(0),
        Int(5),
        UInt(10),
        String(15),
        Float(20),
        Double(25),
        Decimal(27),
        Long(30),
        ULong(32),
        Bool(35),
        ByteArray(40),
        Vector2(45),
        Vector3(50),
        Quaternion(55),
        Color(60),
        Rect(65);

        private int id;

        DataType(int id) {
            this.id = id;
        }
    }

    private static void clearState() {
    }

    /**
     * Reverses encryptBytes: it Base64-decodes, validates the flag byte, strips the trailer and
     * XORs the data back with the same key. The result is accepted only if its checksum matches
     * the stored one; each failure returns null so the caller uses its default.
     */
    private static byte[] decodeStoredBytes(String key, String stored) {
        byte[] blob;
        try {
            blob = Base64Codec.decode(stored);
        } catch (Exception ex) {
            clearState();
            return null;
        }

        if (blob.length <= 0) {
            clearState();
            return null;
        }

        // Trailer: [lock seed (4, only with a lock level)] [data type] [encrypted flag] [lock level] [checksum (4)]
        if (blob[blob.length - 6] != 1
                && blob[blob.length - 6] != 2) {
            clearState();
            return null;
        }

        // The stored value's own level byte, not the current lockLevel, decides how long the
        // trailer is.
        DeviceLockLevel deviceLock = DeviceLockLevel.fromId(blob[blob.length - 5]);

        long storedChecksum = 0L;
        byte[] checksumBytes = new byte[4];
        ArrayUtils.copyBytes(blob, blob.length - 4, checksumBytes, 0, 4);
        // Rebuilds the four big-endian checksum bytes into an unsigned value, e.g. bytes 00 00 01
        // 02 give 258, mirroring how encryptBytes split it.
        storedChecksum |= (long) (checksumBytes[0] & 0xFF) << 24;
        storedChecksum |= (long) (checksumBytes[1] & 0xFF) << 16;
        storedChecksum |= (long) (checksumBytes[2] & 0xFF) << 8;
        storedChecksum |= (long) (checksumBytes[3] & 0xFF);

        // The trailer is 11 bytes with a lock seed (4 seed, type, flag, level, 4 checksum) and 7
        // without; e.g. a 4-byte int saved locked is 15 bytes long and leaves 4 data bytes.
        int cleanSize = blob.length;
        if (deviceLock != DeviceLockLevel.None) {
            cleanSize -= 11;
            if (DeviceLockLevel.None != lockLevel) {
                byte[] lockBytes = new byte[4];
                ArrayUtils.copyBytes(blob, cleanSize, lockBytes, 0, 4);
            }
        } else {
            cleanSize -= 7;
        }

        byte[] clean_bytes = new byte[cleanSize];
        ArrayUtils.copyBytes(blob, 0, clean_bytes, 0, clean_bytes.length);

        // XOR is its own inverse, so applying the key that encryptBytes used restores the plain
        // bytes.
        byte[] bytes = xorBytes(clean_bytes, clean_bytes.length, buildKey(key));

        // encryptBytes checksummed the plain bytes, so a different key or altered data makes this
        // comparison fail.
        long checksum_error = Checksum.compute(bytes, bytes.length, 0L);
        if (checksum_error != storedChecksum) {
            clearState();
            return null;
        } else {
            return bytes;
        }
    }

    /**
     * Reads from storage by passing a null value to readValue.
     */
    public static <T> T readValueOrDefault(String livePrefsKey, String storageKey, T defaultValue) {
        return readValue(livePrefsKey, storageKey, defaultValue, null);
    }

    /**
     * Decodes either the supplied text or, when value is null, the entry stored under storageKey,
     * using livePrefsKey for the XOR key; defaultValue's runtime class selects the decoder.
     */
    public static <T> T readValue(String livePrefsKey, String storageKey, T defaultValue, String value) {
        String stored = value == null ? readStoredText(livePrefsKey, storageKey) : value;
        // A missing entry comes back as the sentinel from readStoredText and maps straight to the
        // default.
        if (stored.equals(notFoundValue)) {
            return defaultValue;
        }

        byte[] bytes = decodeStoredBytes(livePrefsKey, stored);
        if (bytes == null) {
            return defaultValue;
        }

        // Only Integer and String defaults are decoded; any other class, or an Integer decode that
        // throws, ends at the null return below rather than at the default.
        Class<?> type = defaultValue.getClass();
        if (type == Integer.class) {
            try {
                return (T) Integer.valueOf(IntCodec.toInt(bytes, 0));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (type == String.class) {
            return (T) StringCodec.decode(bytes, 0, bytes.length);
        }

        return null;
    }

    /**
     * Builds the stored text: XORed data, an optional four-byte lock seed, then type, an encrypted
     * flag of 1, lock level and a big-endian checksum, all Base64-encoded. For a 4-byte int with
     * lockLevel None the buffer is 4 + 7 = 11 bytes.
     */
    public static String encryptBytes(String livePrefsKey, byte[] bytes, DataType dataType) {
        // original_size
        int resultSize = bytes.length;
        // deviceLock_size
        if (lockLevel != DeviceLockLevel.None) {
            resultSize += 4;
        }
        // dataType_size
        resultSize++;
        // isEncrypted_size
        resultSize++;
        // deviceLockLevel_size
        resultSize++;
        // hash
        resultSize += 4;

        // The key mixes in livePrefsKey, so a value must be decoded with the same preference key
        // it was written under.
        byte[] encryptedBytes = xorBytes(bytes, bytes.length, buildKey(livePrefsKey));

        // The checksum covers the plain bytes
        long checksum = Checksum.compute(bytes, bytes.length, 0L);
        byte[] checksumBytes = new byte[]{
                (byte) ((checksum >> 24) & 0xFF),
                (byte) ((checksum >> 16) & 0xFF),
                (byte) ((checksum >> 8) & 0xFF),
                (byte) (checksum & 0xFF)
        };

        byte[] lockBytes = null;
        if (lockLevel != DeviceLockLevel.None) {
            long lockSeed = deviceLockSeed;
            lockBytes = new byte[]{
                    (byte) ((lockSeed >> 24) & 0xFF),
                    (byte) ((lockSeed >> 16) & 0xFF),
                    (byte) ((lockSeed >> 8) & 0xFF),
                    (byte) (lockSeed & 0xFF)
            };
        }

        // Trailer bytes are addressed from the end, so their positions do not depend on whether
        // the seed is present; the seed sits right after the data.
        byte[] resultBytes = new byte[resultSize];

        ArrayUtils.copyBytes(encryptedBytes, 0, resultBytes, 0, encryptedBytes.length);
        if (lockBytes != null) {
            ArrayUtils.copyBytes(lockBytes, 0, resultBytes, encryptedBytes.length, 4);
        }

        resultBytes[resultBytes.length - 7] = (byte) dataType.id;
        resultBytes[resultBytes.length - 6] = 1;
        resultBytes[resultBytes.length - 5] = (byte) lockLevel.id;

        ArrayUtils.copyBytes(checksumBytes, 0, resultBytes, resultBytes.length - 4, 4);

        return Base64Codec.encode(resultBytes);
    }

    /**
     * Cycles through the key by index modulo its length, so the key must be non-empty; each char
     * is XORed in and only the low eight bits are kept.
     */
    private static byte[] xorBytes(byte[] source, int length, char[] key) {
        int keyLength = key.length;
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (source[i] ^ key[i % keyLength]);
        }

        return result;
    }

    /**
     * Combines the preference key with the salt and encodes the result, giving the preference name
     * under which putString and getString keep the obscured value, separate from the plain key.
     */
    private static String deriveStorageKey(String livePrefsKey) {
        char[] keyBytes = KeyUtils.combine(livePrefsKey.toCharArray(), defaultKeyChars());
        return CharCodec.encode(keyBytes);
    }

    /**
     * Integers and strings get their own byte encoding and type tag; any other object is written
     * as zero data bytes tagged Unknown, i.e. the 7-byte trailer alone when lockLevel is None.
     */
    public static String encryptObject(String livePrefsKey, Object obj) {
        byte[] bytes = new byte[0];
        DataType dataType = DataType.Unknown;
        if (obj instanceof Integer) {
            dataType = DataType.Int;
            bytes = IntCodec.toBytes((int) obj);
        } else if (obj instanceof String) {
            dataType = DataType.String;
            bytes = StringCodec.encode((String) obj);
        }

        return encryptBytes(livePrefsKey, bytes, dataType);
    }

    private static char[] defaultKeyChars() {
        return buildKey(null);
    }

    /**
     * Loads the salt once: from Preferences if present and non-empty, otherwise freshly generated
     * and saved for later runs. A null or empty livePrefsKey returns the cached salt array itself;
     * otherwise a new array sized for salt plus key is returned, with the salt at its start.
     */
    private static char[] buildKey(String livePrefsKey) {
        if (keyChars == null) {
            String saltText = Preferences.getString(saltPreferenceKey, null);
            if (saltText == null || TextUtils.isEmpty(saltText)) {
                keyChars = KeyUtils.generate();
                saltText = CharCodec.encode(keyChars);
                Preferences.putString(saltPreferenceKey, saltText);
            } else {
                keyChars = CharCodec.decode(saltText);
            }
        }

        if (livePrefsKey == null || TextUtils.isEmpty(livePrefsKey)) {
            return keyChars;
        } else {
            char[] keyBytes = livePrefsKey.toCharArray();
            char[] bytes = new char[keyChars.length + keyBytes.length];
            ArrayUtils.copyChars(keyChars, 0, bytes, 0, keyChars.length);
            ArrayUtils.copyChars(keyBytes, 0, bytes, (keyChars.length + 1), keyBytes.length);
            return bytes;
        }
    }

    /**
     * Returns the sentinel when storageKey has no entry, and logs a warning if a plain entry
     * exists under livePrefsKey at that point.
     */
    private static String readStoredText(String livePrefsKey, String storageKey) {
        String value = Preferences.getString(storageKey, notFoundValue);
        if (value.equals(notFoundValue) && Preferences.contains(livePrefsKey)) {
            Logger.warn(TAG, "Are you trying to read regular PlayerPrefs data using ObscuredPrefs (key = " + livePrefsKey + ")?");
        }

        return value;
    }

    public static String getString(String key, String defaultValue) {
        String hash = deriveStorageKey(key);
        // A plain value stored under the key itself is moved to the obscured storage
        if (!Preferences.contains(hash) && Preferences.contains(key)) {
            String stringValue = Preferences.getString(key, defaultValue);
            putString(key, stringValue);
            // Removing the plain entry after writing the obscured one makes later calls skip this
            // branch and take the decoding path.
            Preferences.remove(key);
            return stringValue;
        }

        return readValueOrDefault(key, hash, defaultValue);
    }

    /**
     * Rejects a null key and stores a null value as the empty string, so an entry is written in
     * every case.
     */
    public static void putString(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key");
        }

        value = value == null ? "" : value;
        String hash = deriveStorageKey(key);
        Preferences.putString(hash, encryptObject(key, value));
    }
}
