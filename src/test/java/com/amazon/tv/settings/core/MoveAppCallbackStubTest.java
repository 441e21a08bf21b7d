/*
 * Drives the MoveAppCallback stub from the binder side, as the service would: it builds a raw
 * request parcel by hand and transacts it. It then checks which values reach onAppMoved.
 */
package com.amazon.tv.settings.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveAppCallbackStubTest {
    @Test
    public void theServicesMoveResultReachesTheCallback() throws Exception {
        // The anonymous subclass can only capture effectively final locals, so results go into
        // array slots: 0 is the package and 1 is the code as text.
        final String[] moved = new String[2];
        MoveAppCallback$Stub callback = new MoveAppCallback$Stub() {
            @Override
            public void onAppMoved(String packageName, int resultCode) {
                moved[0] = packageName;
                moved[1] = String.valueOf(resultCode);
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must equal the stub's descriptor; the stub's enforceInterface check would
        // reject the parcel otherwise.
        data.writeInterfaceToken("com.amazon.tv.settings.core.MoveAppCallback");
        data.writeString("com.example.game");
        // Three values follow the token. The assertions show the string and the last int, -3,
        // arriving as packageName and resultCode.
        data.writeInt(900);
        data.writeInt(-3);
        // Rewinds to the start, so the stub reads from the token onward.
        data.setDataPosition(0);

        // Transaction code 1 is dispatched to onAppMoved, and transact returns true only when the
        // stub handled the code.
        assertTrue(callback.asBinder().transact(1, data, reply, 0));

        assertEquals("com.example.game", moved[0]);
        assertEquals("-3", moved[1]);
    }
}
