/*
 * Lazily creates one BaseSecurePreferences store named "JollyCardCache", whose encryption key is
 * fetched from the current UserSession each time getEncryptionKey is called.
 */
package app.net;

import com.talsarix.talsaRixLib.BaseApplication;
import com.talsarix.talsaRixLib.BaseSecurePreferences;

import app.gameplay.UserSession;

public class CachePreferences extends BaseSecurePreferences {
    private static CachePreferences instance;

    public CachePreferences() {
        super(BaseApplication.getAppContext(), "JollyCardCache", true);
        hashKeys = false;
    }

    public static CachePreferences getInstance() {
        if (instance == null)
            instance = new CachePreferences();
        return instance;
    }

    @Override
    protected byte[] getEncryptionKey() {
        return UserSession.getInstance().getXorKey();
    }
}
