/*
 * Tests the generated client for the drive registration service against a Binder that plays the
 * remote side. That service keeps drive names and registration flags in maps keyed by drive
 * number: code 1 lists entries in number order, code 3 registers a drive and code 5 renames one.
 * The test registers drive 1, renames it, has a name over ten characters refused, and then reads
 * back a single registered entry.
 */
package com.amazon.sdk.settings.hdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering and naming a recordings drive through the HDD registration service (AIDL client). */
@RunWith(RobolectricTestRunner.class)
public class HddRegistrationClientTest {

    /** The registration service: drives by number, with name and registration; names up to 10 chars. */
    static final class HddService extends Binder {
        /**
         * Keyed by drive number, so listing comes out in ascending order; both maps hold the same
         * keys, since registration fills both.
         */
        final TreeMap<Integer, String> names = new TreeMap<>();
        final TreeMap<Integer, Boolean> registered = new TreeMap<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface("com.amazon.sdk.settings.hdd.IHddRegistrationService");
            // The no-exception header goes first for every code, before any result.
            reply.writeNoException();
            if (code == 1) {
                reply.writeInt(names.size());
                for (Integer num : names.keySet()) {
                    // Each entry is written as a 1 marking it non-null, followed by its number,
                    // its name and its registered flag as a byte.
                    reply.writeInt(1);
                    reply.writeInt(num);
                    reply.writeString(names.get(num));
                    reply.writeByte((byte) (registered.get(num) ? 1 : 0));
                }
            } else if (code == 3) {
                // The first int is skipped; the drive number follows it.
                data.readInt();
                int num = data.readInt();
                // A new drive gets a default name such as Drive 1; registering again keeps an
                // existing name.
                names.putIfAbsent(num, "Drive " + num);
                registered.put(num, true);
                reply.writeInt(0);
            } else if (code == 5) {
                data.readInt();
                int num = data.readInt();
                String name = data.readString();
                // A rename needs a known drive and at most 10 characters: Movies, at 6, passes,
                // while the 22-character name is refused.
                boolean ok = names.containsKey(num) && name.length() <= 10;
                if (ok) {
                    names.put(num, name);
                }
                // 0 reports success and 1 refusal.
                reply.writeInt(ok ? 0 : 1);
            }
            return true;
        }
    }

    @Test
    public void registersAndRenamesADrive() throws Exception {
        IHddRegistrationService service = IHddRegistrationService.Stub.asInterface(new HddService());

        assertEquals(0, service.registerHdd(new HddId(1)));
        assertEquals(0, service.setHddName(new HddId(1), "Movies"));
        assertEquals("a name over the limit is refused", 1, service.setHddName(new HddId(1), "A very long drive name"));

        List<?> entries = service.getHddEntries();
        assertEquals(1, entries.size());
        // The list comes back untyped, so each entry is cast to HddEntry.
        HddEntry drive = (HddEntry) entries.get(0);
        assertEquals(1, drive.id.hddNum);
        assertEquals("Movies", drive.name);
        assertTrue(drive.isRegistered);
    }
}
