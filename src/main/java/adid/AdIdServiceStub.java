/*
 * Turns a raw IBinder into an AdIdService: null gives null, an object in the same process is
 * returned as is, and anything else is wrapped in an AdIdServiceProxy.
 */
package adid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class AdIdServiceStub extends Binder implements AdIdService {

    public static AdIdService asInterface(IBinder binder) {
        if (binder == null) return null;
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return (iface instanceof AdIdService) ? (AdIdService) iface : new AdIdServiceProxy(binder);
    }
}
