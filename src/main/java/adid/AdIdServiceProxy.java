/*
 * Client side of the advertising-ID interface. Each method builds a request that starts with the
 * interface token, sends it with a fixed transaction code through BinderProxy.transactAndRead,
 * reads one value from the reply and then recycles the reply.
 */
package adid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends BinderProxy
        implements AdIdService {

    AdIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setAdTrackingLimited(boolean limited) throws RemoteException {
        Parcel request = obtainRequest();
        // The flag is sent as an int, 1 or 0, and the reply int is read back as a boolean, where
        // any nonzero value means true.
        request.writeInt(limited ? 1 : 0);
        Parcel reply = transactAndRead(2, request);
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel request = obtainRequest();
        Parcel reply = transactAndRead(1, request);
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isAdTrackingLimited() throws RemoteException {
        Parcel request = obtainRequest();
        Parcel reply = transactAndRead(6, request);
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }
}
