/*
 * Tests the generated client for the USB registration service against a Binder that plays the
 * remote side with a single drive. Code 8 answers the recording check with true. Any other code
 * returns a one-element device list whose use case entry carries the constructor's use case number
 * and a status built from a parcel. The second test shows that the client throws on an unknown use
 * case number while reading that reply.
 */
package com.amazon.sdk.settings.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registered USB storage and the recording check through the USB registration service (AIDL client). */
@RunWith(RobolectricTestRunner.class)
public class UsbRegistrationClientTest {

    /** The registration service: one registered drive with the given use case, recording in progress. */
    static final class UsbService extends Binder {
        /**
         * Written into the reply as the drive's use case number; the client accepts 0 but not 7.
         */
        final int useCase;

        UsbService(int useCase) {
            this.useCase = useCase;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface("com.amazon.sdk.settings.usb.IUSBDeviceRegistrationService");
            reply.writeNoException();
            // Code 8 is the recording check, and the 1 written after the header reads as true.
            if (code == 8) {
                reply.writeInt(1);
                return true;
            }
            // The status object is built through its own CREATOR from two flag bytes and an int,
            // so it has exactly the layout that class reads.
            Parcel status = Parcel.obtain();
            status.writeByte((byte) 1); // registered
            status.writeByte((byte) 1); // set for usage
            status.writeInt(0);
            // Rewinding to position 0 lets createFromParcel read from the first byte just written.
            status.setDataPosition(0);
            UseCaseStatusDetails details = UseCaseStatusDetails.CREATOR.createFromParcel(status);
            status.recycle();
            // The list is written as its size and then, for each element, a non-null marker
            // followed by the element's fields in the order the client reads them.
            reply.writeInt(1); // one device
            reply.writeInt(1); // not null
            reply.writeString("usb-1");
            reply.writeString("disk:8,0");
            reply.writeString("Recordings Drive");
            reply.writeInt(1);
            reply.writeInt(useCase);
            // writeParcelable puts the class name before the fields, so the client must read this
            // value back with readParcelable.
            reply.writeParcelable(details, 0);
            return true;
        }
    }

    @Test
    public void listsRegisteredDrivesAndTheRecordingState() throws Exception {
        IUSBDeviceRegistrationService service = IUSBDeviceRegistrationService.Stub.asInterface(new UsbService(0));

        assertTrue(service.isRecordingInProgress());
        List<?> devices = service.getRegisteredAndConnectedUSBDevices();
        assertEquals(1, devices.size());
        USBDeviceDetails drive = (USBDeviceDetails) devices.get(0);
        assertEquals("Recordings Drive", drive.deviceName);
        // The registered byte, written as 1, is read back as true on the first use case entry.
        assertTrue(drive.usbUseCasesInfo.get(0).isRegistered);
    }

    @Test
    public void unknownUseCaseIsRefused() throws Exception {
        IUSBDeviceRegistrationService service = IUSBDeviceRegistrationService.Stub.asInterface(new UsbService(7));
        try {
            service.getRegisteredAndConnectedUSBDevices();
            fail("use case 7 is not a USB use case");
        } catch (IllegalArgumentException expected) {
            // The exception the client throws names the refused number.
            assertTrue(expected.getMessage().contains("7"));
        }
    }
}
