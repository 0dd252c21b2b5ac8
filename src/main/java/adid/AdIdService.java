/*
 * Declares three remote calls: read the advertising ID, and set or read the ad-tracking-limited
 * flag.
 */
package adid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    String getAdvertisingId() throws RemoteException;
    boolean setAdTrackingLimited(boolean limited) throws RemoteException;
    boolean isAdTrackingLimited() throws RemoteException;
}
