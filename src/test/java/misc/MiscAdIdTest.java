/*
 * Checks the advertising-id binder proxy. AdIdServiceStub.asInterface must return a proxy separate
 * from the service, and every proxy call must go through the service's onTransact and come back. A
 * value written on one side has to be read on the other.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import adid.AdIdService;
import adid.AdIdServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiscAdIdTest {
    /**
     * The interface token the proxy writes; enforceInterface checks it, so a call sent with
     * another token is refused.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** The service side, answering the proxy's transaction codes 1, 2 and 6. */
    static class LocalService extends AdIdServiceStub {
        /**
         * Holds the state on the service side, so the test can see that an argument sent through
         * the proxy arrived.
         */
        boolean limited;

        @Override public String getAdvertisingId() { return "ad-id-1"; }
        @Override public boolean setAdTrackingLimited(boolean value) { limited = value; return true; }
        @Override public boolean isAdTrackingLimited() { return limited; }
        @Override public IBinder asBinder() { return this; }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Checked before anything is read from the parcel, because the proxy writes the token
            // first.
            data.enforceInterface(DESCRIPTOR);
            // The no-exception marker must come before the result, because the proxy reads it
            // before reading the answer.
            reply.writeNoException();
            // Code 1 returns the id as a string. Codes 2 and 6 send booleans as ints, 1 for true
            // and 0 for false; an unknown code returns false.
            if (code == 1) reply.writeString(getAdvertisingId());
            else if (code == 2) reply.writeInt(setAdTrackingLimited(data.readInt() != 0) ? 1 : 0);
            else if (code == 6) reply.writeInt(isAdTrackingLimited() ? 1 : 0);
            else return false;
            return true;
        }
    }

    @Test
    public void proxyRoundTripsThroughABinder() throws RemoteException {
        LocalService service = new LocalService();
        AdIdService proxy = AdIdServiceStub.asInterface(service);
        // The proxy is a different object from the service, so the assertions below go through
        // transactions, not direct calls.
        assertNotSame(service, proxy);

        assertEquals("ad-id-1", proxy.getAdvertisingId());
        assertTrue(proxy.setAdTrackingLimited(false));
        assertFalse(proxy.isAdTrackingLimited());
        assertTrue(proxy.setAdTrackingLimited(true));
        // The flag was set on the service object itself, which proves the true argument crossed
        // the parcel.
        assertTrue(service.limited);
        assertTrue(proxy.isAdTrackingLimited());
    }
}
