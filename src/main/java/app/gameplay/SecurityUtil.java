/*
 * Static helpers for hex and MD5 strings, AES decryption, a hashed device id, a cached app title
 * and version, a network check and lenient number parsing. The AES key is built once at class
 * load: getKeyMaterial fills 32 bytes, buildAesKey hashes them with MD5, and the static block
 * wraps that digest as the key every decrypt call reuses with one shared Cipher.
 */
package app.gameplay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talsarix.talsaRixLib.BaseApplication;
import com.zenlelor.android.jolly_card.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {
	private static Cipher cipher;
	private static SecretKeySpec aesKey;

	static {
		// Runs on first use of the class, reading the icon asset through
		// BaseApplication.getAppContext(); if a step throws, the trace is printed and cipher or
		// aesKey stays null.
		try {
			aesKey = new SecretKeySpec(buildAesKey(), "AES");
			cipher = Cipher.getInstance("AES");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String appVersion = null;

	public static final String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF maps a negative byte to 0..255: byte -1 gives "ff", and byte 10
			// gives "a", which is padded to "0a".
			String i = Integer.toHexString(0xFF & b);
			while (i.length() < 2)
				i = "0" + i;
			builder.append(i);
		}
		return builder.toString();
	}
	
	public static byte[] decrypt(byte[] buf) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		// The shared cipher is re-initialized on every call, so each buffer is decrypted from a
		// fresh state with the same key.
		cipher.init(Cipher.DECRYPT_MODE, aesKey);
		return cipher.doFinal(buf);
	}

	public static String getDeviceId() {
		// When ANDROID_ID is null, a random UUID without dashes is used, so the result then
		// differs on each call.
		String id = android.provider.Settings.Secure.getString(BaseApplication.getAppContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		if (id == null)
			id = UUID.randomUUID().toString().replaceAll("-", "");
		
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e1) {
			// Without MD5, the raw id is returned unhashed.
			return id;
		}
		md.update(id.getBytes(),0,id.length());
		byte digest[]=md.digest();

		StringBuffer sbuf = new StringBuffer();
		for (int i = 0; i < digest.length; ++i)  
		{
			int b=digest[i]&0xFF;
			// Pads single-digit bytes: 0x0A gives "0a", later uppercased to "0A", so the id is 32
			// hex characters.
			if (b <= 0xF) sbuf.append("0"); 
			sbuf.append(Integer.toHexString(b));
		}

		id = sbuf.toString().toUpperCase();
		return id; 
	}

	public static String getAppTitle(Context ctx) {
		return ctx.getResources().getString(R.string.app_name) + (getVersionName(ctx) == null ? "" : "  " + getVersionName(ctx));
	}	
	
	public static String getVersionName(Context ctx) {
		// A failed lookup leaves the cache null, so later calls retry it.
		if (appVersion == null)
			try {
				appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			} catch (Exception e) {
			}
		return appVersion;
	}	
	
	public static boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Any active network info counts as available; its connected state is not checked.
	    return activeNetworkInfo != null;
	}	
	
	public static byte[] getKeyMaterial() {
		byte[] out = new byte[32];
		int p = 0;
		for(byte x : "KEY_SEED_PLACEHOLDER".getBytes()) {
			out[p++] = x;
			if (p == out.length)
				break;
		}
		
		try {
			InputStream is = BaseApplication.getAppContext().getAssets().open("icon.png");
			byte[] buf = new byte[128];
			// This first read is discarded, so key bytes come from the icon data after that block.
			is.read(buf);
			// icon bytes overwrite the key from the start
			p = 0;
			while (is.read(buf) > 0) {
				for(byte b : buf) {
					out[p++] = b;
					if (p == out.length)
						break;
				}
				if (p == out.length)
					break;
			}
			is.close();
		} catch (IOException e) {
		}
		
		// An IOException is swallowed, and out keeps whatever was copied so far.
		return out;
	}
	
	/**
	 * The AES key bytes: the MD5 digest of getKeyMaterial() (also the static aesKey).
	 */
	public static byte[] buildAesKey() {
		try {
			// The 16-byte MD5 digest makes a 128-bit AES key; a missing MD5 becomes an unchecked
			// exception.
			return MessageDigest.getInstance("MD5").digest(getKeyMaterial());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static final String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			return toHex(md.digest()).toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On failure, the input string is returned unchanged.
		return s;
	}
	
	public static int parseIntOr(String s, int defaultValue) {
		if (s == null)
			return defaultValue;
		try {
			// Radix 10; null, "12a" or an overflow such as "3000000000" all give defaultValue.
			return Integer.parseInt(s, 10);
		} catch (final Exception ignore) {
			return defaultValue;
		}
	}

	public static long parseLongOr(String s, long defaultValue) {
		if (s == null)
			return defaultValue;
		try {
			return Long.parseLong(s, 10);
		} catch (final Exception ignore) {
			return defaultValue;
		}
	}	
}
