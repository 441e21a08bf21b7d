/*
 * Robolectric tests of the generated Binder proxies for two factory reset services, each talking
 * to a hand-written Binder that plays the remote side. SdkResetService reads the requested mode
 * and reports to a listener registered through another transaction. It answers a negative mode
 * with an exception written into the reply. The extension test builds an anonymous Binder that
 * records a listener, then reports success for reset-all and failure for the keep-recordings
 * reset, both through the listener and as a parcelled response code. The proxies must write their
 * data in the order these onTransact methods read it.
 */
package com.amazon.sdk.settings.factoryreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.firetvsettingsextensions.factoryreset.FactoryResetExtensionResponseCode;
import com.amazon.firetvsettingsextensions.factoryreset.IFactoryResetExtensionListener;
import com.amazon.firetvsettingsextensions.factoryreset.IFactoryResetExtensionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings side of factory reset through the OEM/DVR extension services (AIDL clients). */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetClientTest {

    /** The reset service of the SDK: resets with the requested mode and reports to the listener. */
    static final class SdkResetService extends Binder {
        /**
         * Set by registration and cleared by deregistration; a reset calls it with no null check,
         * so a listener must be registered first.
         */
        IFactoryResetListener listener;
        /**
         * Stays -1 until a reset arrives, then keeps the last mode read, even a refused one.
         */
        int resetMode = -1;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The transaction fails unless the proxy wrote this interface token first.
            data.enforceInterface("com.amazon.sdk.settings.factoryreset.IFactoryResetService");
            // Code 1 is the reset, 2 registers a listener and 3 deregisters; any other code writes
            // only the no-exception header.
            if (code == 1) {
                resetMode = data.readInt();
                // A negative mode gets an IllegalArgumentException written into the reply, which
                // the proxy rethrows to the caller; the listener is not called.
                if (resetMode < 0) {
                    reply.writeException(new IllegalArgumentException("bad mode"));
                    return true;
                }
                listener.onResult(0);
            } else if (code == 2) {
                // The listener lives in the same process, so asInterface hands back the local stub
                // itself.
                listener = IFactoryResetListener.Stub.asInterface(data.readStrongBinder());
            } else if (code == 3) {
                // The binder is read only to consume the argument; any deregistration clears the
                // listener, whichever one is passed.
                data.readStrongBinder();
                listener = null;
            }
            reply.writeNoException();
            return true;
        }
    }

    /**
     * Keeps every status it receives, in order.
     */
    static final class RecordingListener extends IFactoryResetListener.Stub {
        final java.util.List<Integer> results = new java.util.ArrayList<>();

        @Override
        public void onResult(int status) {
            results.add(status);
        }
    }

    @Test
    public void sdkServiceResetsAndReportsToTheRegisteredListener() throws Exception {
        SdkResetService remote = new SdkResetService();
        // SdkResetService never attaches an interface, so asInterface finds no local
        // implementation and returns a proxy that goes through onTransact.
        IFactoryResetService service = IFactoryResetService.Stub.asInterface(remote);
        RecordingListener listener = new RecordingListener();

        service.registerListener(listener);
        // The service reads back mode 2, and the listener receives status 0 exactly once.
        service.factoryReset(2);

        assertEquals(2, remote.resetMode);
        assertEquals(java.util.Collections.singletonList(0), listener.results);
        service.deregisterListener(listener);
        // Deregistering clears the listener on the service side.
        assertNull(remote.listener);
    }

    @Test
    public void serviceErrorReachesTheCaller() throws Exception {
        IFactoryResetService service = IFactoryResetService.Stub.asInterface(new SdkResetService());
        try {
            // The exception the service wrote comes out of the proxy call with the same type and
            // message.
            service.factoryReset(-1);
            fail("the service refused the mode");
        } catch (IllegalArgumentException expected) {
            assertEquals("bad mode", expected.getMessage());
        }
        // asInterface returns null for a null binder.
        assertNull(IFactoryResetService.Stub.asInterface(null));
    }

    @Test
    public void extensionServiceResetsAllAndCallsTheListener() throws Exception {
        final FactoryResetExtensionResponseCode[] heard = new FactoryResetExtensionResponseCode[1];
        final boolean[] success = new boolean[1];
        IFactoryResetExtensionListener listener = new IFactoryResetExtensionListener.Stub() {
            @Override public void onSuccess() { success[0] = true; }
            @Override public void onFailure(FactoryResetExtensionResponseCode code) { heard[0] = code; }
        };
        IBinder remote = new Binder() {
            // Set by the registration transaction and used by both reset transactions, so
            // registration must come first.
            IFactoryResetExtensionListener registered;

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                data.enforceInterface("com.amazon.firetvsettingsextensions.factoryreset.IFactoryResetExtensionService");
                // Code FIRST_CALL_TRANSACTION + 2 is listener registration; any other code is
                // treated as a reset.
                if (code == IBinder.FIRST_CALL_TRANSACTION + 2) {
                    registered = IFactoryResetExtensionListener.Stub.asInterface(data.readStrongBinder());
                    reply.writeNoException();
                } else {
                    // Reset all (first call) succeeds, reset keeping recordings fails.
                    boolean all = code == IBinder.FIRST_CALL_TRANSACTION;
                    if (all) {
                        registered.onSuccess();
                    } else {
                        registered.onFailure(FactoryResetExtensionResponseCode.FAILURE);
                    }
                    // The reply holds the no-exception header, a 1 marking a non-null result, and
                    // then the response code, which the proxy returns.
                    reply.writeNoException();
                    reply.writeInt(1);
                    (all ? FactoryResetExtensionResponseCode.SUCCESS : FactoryResetExtensionResponseCode.FAILURE)
                            .writeToParcel(reply, 0);
                }
                return true;
            }
        };
        IFactoryResetExtensionService service = IFactoryResetExtensionService.Stub.asInterface(remote);
        service.registerListener(listener);

        // assertSame needs the proxy to return the same SUCCESS instance that was written, not an
        // equal copy.
        assertSame(FactoryResetExtensionResponseCode.SUCCESS, service.factoryResetAll());
        assertEquals(true, success[0]);
        // The keep-recordings reset returns FAILURE and also reports FAILURE through the
        // listener's onFailure.
        assertSame(FactoryResetExtensionResponseCode.FAILURE, service.factoryResetWithoutErasingRecordedPrograms());
        assertSame(FactoryResetExtensionResponseCode.FAILURE, heard[0]);
    }
}
