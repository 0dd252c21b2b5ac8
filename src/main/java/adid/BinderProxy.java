/*
 * Base for Binder client proxies: obtainRequest starts a parcel with the interface token, a
 * subclass writes its arguments, and transactAndRead sends the parcel as a blocking call and
 * returns the reply.
 */
package adid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected BinderProxy(IBinder remote, String interfaceName) {
        this.remote = remote;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    /**
     * Always recycles data. On success the caller must recycle the returned reply; on a failure
     * it is recycled here before rethrowing.
     */
    protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, so callers read results
            // only after a successful call.
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainRequest() {
        Parcel request = Parcel.obtain();
        // On the remote side, this token is checked against the service's own descriptor before
        // the call is handled.
        request.writeInterfaceToken(descriptor);
        return request;
    }
}
