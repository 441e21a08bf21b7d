/*
 * Runs the whole-home audio AIDL client against an in-process Binder, so calls go straight to
 * onTransact without a real service. The fake keeps gaming mode in a field. When a listener
 * registers, the fake calls it back at once with true, which lets the test check calls in both
 * directions.
 */
package com.amazon.whad.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gaming mode and home theater mode through the whole-home audio service (AIDL client). */
@RunWith(RobolectricTestRunner.class)
public class WholeHomeAudioClientTest {

    /** The WHA service: keeps gaming mode, and tells registered listeners when theater mode changes. */
    static final class WhaService extends Binder {
        boolean gamingMode;
        final List<IHomeTheaterModeChangeListener> listeners = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // enforceInterface reads the interface token written ahead of the arguments and throws
            // on a mismatch, so it must run before any argument is read.
            data.enforceInterface("com.amazon.whad.api.IWholeHomeAudioServiceAPI");
            switch (code) {
                case 32:
                    // A nonzero int argument sets the flag and zero clears it.
                    gamingMode = data.readInt() != 0;
                    return true;
                case 33:
                    // The reply starts with the no-exception marker that the proxy's exception
                    // check reads, followed by the flag as an int.
                    reply.writeNoException();
                    reply.writeInt(gamingMode ? 1 : 0);
                    return true;
                case 28:
                    IHomeTheaterModeChangeListener listener =
                            IHomeTheaterModeChangeListener.Stub.asInterface(data.readStrongBinder());
                    listeners.add(listener);
                    // The callback runs inside the registration transaction, so heard already has
                    // its entry when register returns.
                    listener.onHomeTheaterModeChange(true);
                    return true;
                case 29:
                    listeners.removeIf(l -> l.asBinder() == data.readStrongBinder());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    @Test
    public void setsGamingModeAndHearsTheaterModeChanges() throws Exception {
        WhaService remote = new WhaService();
        // The Binder has no local interface attached, so asInterface wraps it in the proxy, and
        // every call is marshalled through onTransact.
        IWholeHomeAudioServiceAPI service = IWholeHomeAudioServiceAPI.Stub.asInterface(remote);
        final List<Boolean> heard = new ArrayList<>();
        IHomeTheaterModeChangeListener listener = new IHomeTheaterModeChangeListener.Stub() {
            @Override
            public void onHomeTheaterModeChange(boolean enabled) {
                heard.add(enabled);
            }
        };

        assertFalse(service.getGamingMode());
        service.setGamingMode(true);
        assertTrue(service.getGamingMode());

        service.registerHomeTheaterModeChangeListener(listener);
        assertEquals(1, heard.size());
        assertTrue(heard.get(0));
        service.unregisterHomeTheaterModeChangeListener(listener);
        assertTrue(remote.listeners.isEmpty());
    }
}
