/*
 * Holds the per-installation user identity and profile flags in a lazily created singleton. The
 * constructor reads every field from Preferences once, and each setter writes its change straight
 * back. The first getInstance also reads the package version code and initializes SoundManager, so
 * the application context must be available by then. The shared random generator supplies the
 * game's gamble draws.
 */
package app.gameplay;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.talsarix.talsaRixLib.BaseApplication;
import storage.Preferences;

import java.util.Random;

public class UserSession {

    public static final Random random = new Random();

	private static UserSession instance = null;
	
	//
	// Properties
	//
	private String userId;
	private int userPid = 0;
	private boolean userInit;	
	
	// Facebook
	private boolean facebookInit = false;
	private String facebookId;
	private String facebookName;
	private String facebookEmail;
	private String facebookGender;
	private boolean facebookImageSent;
	private boolean facebookProfileSent;

	private int versionCode = 0;
	
	//-----------------------------------------------------------------------------
	public static UserSession getInstance() {
		
		// Create if necessary
		if (instance == null)
			instance = new UserSession();
		
		return instance;
	}
	
	//-----------------------------------------------------------------------------
	private UserSession() {
		
		// Get from preferences
		userInit = Preferences.getBoolean("user_init", false);		
		
		// Read pid from last session
		userPid = Preferences.getInt("user_pid", 0);

		// Generate new id if not yet available
		userId = Preferences.getString("user_id", null);
		// A user id is generated only when none is stored, and it is persisted so later sessions
		// reuse it.
		if (userId == null) {
			userId = SecurityUtil.getDeviceId();
			Preferences.putString("user_id", userId);
		}

		// Read more preferences
		facebookInit = Preferences.getBoolean("fb_init", false);
		facebookId = Preferences.getString("fb_id", null);
		facebookName = Preferences.getString("fb_name", null);
		facebookEmail = Preferences.getString("fb_email", null);
		facebookGender = Preferences.getString("fb_gender", null);
		facebookImageSent = Preferences.getBoolean("fb_image_sent", false);
		facebookProfileSent = Preferences.getBoolean("fb_profile_sent", false);

		loadVersionCode();

		SoundManager.init();
	}

	//-----------------------------------------------------------------------------
	private void loadVersionCode() {
		try {
		    Context context = BaseApplication.getAppContext();
		    PackageInfo pkgInfo = context.getPackageManager()
		            .getPackageInfo(context.getPackageName(), 0);
		    versionCode = pkgInfo.versionCode;
		} catch (Exception e) {
		    // Version code stays 0 if it can't be read.
		}
	}

	//-----------------------------------------------------------------------------
	/**
	 * Returns the key XORed with the user id bytes.
	 */
	public byte[] getXorKey() {
		// Returns a new copy of the built key whose first bytes are XORed with the UTF-8 bytes of
		// the user id, over the shorter of the two lengths. Extra id bytes are ignored. If
		// encoding fails, a single zero byte is used, which leaves the copy equal to the key.
		byte[] key = SecurityUtil.buildAesKey();
		
		byte[] xor;
		try {
			xor = getUserId().getBytes("UTF-8");
		}
		catch (Exception e) {
			xor = new byte[1];
		}
		
		byte[] newKey = new byte[key.length];
		System.arraycopy(key, 0, newKey, 0, key.length);
		for (int i = 0; i < Math.min(newKey.length, xor.length); i++)
			newKey[i] ^= xor[i];
		return newKey;
	}
	
	//-----------------------------------------------------------------------------

	public boolean isFacebookInit() {
		return facebookInit;
	};

	//-----------------------------------------------------------------------------
	/**
	 * True if Facebook id is available.
	 */
	public boolean hasFacebookId() {
		// A null id and the "0" placeholder, which setFacebookUser substitutes for null, both
		// count as absent.
		if (facebookId == null || "0".equals(facebookId))
			return false;
		return true;
	}

	//-----------------------------------------------------------------------------
	public void setFacebookUser(int pid, String fbId, String fbName) {
		// Do nothing if pid == 0, i.e. user logged out
		if (pid == 0)
			return;

		if (fbId == null)
			fbId = "0";

		// A zero pid means logout and changes nothing. Otherwise the pid is saved, the id only
		// when it is not the placeholder and differs from the stored one, and the name only when
		// non-empty; then user_init is set.
		setUserPid(pid);

		if (!"0".equals(fbId) && !fbId.equals(facebookId)) {
			facebookId = fbId;
			Preferences.putString("fb_id", fbId);
		}
		if (fbName.length() > 0) {
			facebookName = fbName;
			Preferences.putString("fb_name", fbName);
		}

		userInit = true;
		Preferences.putBoolean("user_init", true);
	}
	
	//-----------------------------------------------------------------------------
	public String getUserId() {
		return userId;
	}

	//-----------------------------------------------------------------------------
	public int getUserPid() {
		return userPid;
	}

	//-----------------------------------------------------------------------------
	public boolean isUserInit() {
		return userInit;
	}

	//-----------------------------------------------------------------------------
	public int getVersionCode() {
		return versionCode;
	}

	//-----------------------------------------------------------------------------
	public void setUserPid(int pid) {
		userPid = pid;
		
		// Persisted at once, so the next session's constructor reads it back.
		Preferences.putInt("user_pid", userPid);
	}
	

}
