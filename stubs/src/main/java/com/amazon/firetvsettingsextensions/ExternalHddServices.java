// Stand-in for the device's external hard drive services (another app on a device), which the settings app finds by
// meta-data and binds: the external HDD settings service (IExternalHddSettingsService, meta-data
// com.amazon.tv.settings.externalhdd) and the drive registration service of the platform SDK (IHddRegistrationService,
// meta-data com.amazon.tv.settings.hdd). Both answer their binder transactions over one table of drives: the USB drive
// StorageManager has mounted, and every drive registered (for recordings) in this run, with its name. Registering
// takes REGISTER_MS of the device clock, then the listeners are told; mounts and unmounts reach them as they happen.
package com.amazon.firetvsettingsextensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExternalHddServices {
    private static final String TAG = "ExternalHddServices";
    private static final String SETTINGS = "com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService";
    private static final String SETTINGS_LISTENER = "com.amazon.firetvsettingsextensions.externalhdd.IHddEventsListener";
    private static final String REGISTRATION = "com.amazon.sdk.settings.hdd.IHddRegistrationService";
    private static final String REGISTRATION_LISTENER = "com.amazon.sdk.settings.hdd.IHddEventsListener";
    /** Registering formats the drive for recordings: this long on the device clock. */
    static final long REGISTER_MS = 2000;
    /** The largest drive the recorder takes (TB) and the longest drive name. */
    static final int STORAGE_LIMIT_TB = 32;
    static final int NAME_LIMIT = 128;

    /** A drive the services know: the connected one and the registered ones. */
    static final class Drive {
        final int num;
        final String uuid;
        String name;
        boolean registered;

        Drive(int num, String uuid) {
            this.num = num;
            this.uuid = uuid;
        }
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Drive> mDrives = new ArrayList<>();
    private int mNextNum = 1;
    /** The settings service's listeners by their type; the registration service's listeners. */
    private final Map<String, IBinder> mSettingsListeners = new HashMap<>();
    private final List<IBinder> mRegistrationListeners = new ArrayList<>();

    public ExternalHddServices(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean mounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
                tell(mounted ? 3 : 4, null, mounted ? 2 : 3, null);
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    /** The mounted USB drive, or null. */
    private VolumeInfo mounted() {
        for (VolumeInfo volume : mContext.getSystemService(StorageManager.class).getVolumes()) {
            if (volume.getType() == VolumeInfo.TYPE_PUBLIC && volume.getDisk() != null && volume.getDisk().isUsb()
                    && volume.getState() == VolumeInfo.STATE_MOUNTED) {
                return volume;
            }
        }
        return null;
    }

    /** The mounted drive's entry (a new number for a drive not seen before), or null. */
    private Drive connected(VolumeInfo volume) {
        if (volume == null) {
            return null;
        }
        synchronized (mDrives) {
            for (Drive drive : mDrives) {
                if (drive.uuid.equals(volume.fsUuid)) {
                    return drive;
                }
            }
            Drive drive = new Drive(mNextNum++, volume.fsUuid);
            mDrives.add(drive);
            return drive;
        }
    }

    /** The registered drives and the connected one. */
    private List<Drive> entries(Drive connected) {
        synchronized (mDrives) {
            mDrives.removeIf(drive -> !drive.registered && drive != connected);
            return new ArrayList<>(mDrives);
        }
    }

    /** getHddEntries' reply: each entry's number, name and registration, and for the settings service whether it is connected. */
    private void writeEntries(Parcel reply, Drive connected, boolean withConnected) {
        List<Drive> drives = entries(connected);
        reply.writeInt(drives.size());
        for (Drive drive : drives) {
            reply.writeInt(1);
            reply.writeInt(drive.num);
            reply.writeString(drive.name);
            reply.writeByte(flag(drive.registered));
            if (withConnected) {
                reply.writeByte(flag(drive == connected));
            }
        }
    }

    /** Both services' calls 3 registerHdd, 4 deregisterHdd and 5 setHddName on the drive the call names. */
    private boolean change(int code, Parcel data) {
        int num = num(data);
        return code == 3 ? register(num) : code == 4 ? deregister(num) : rename(num, data.readString());
    }

    private Drive find(int num) {
        synchronized (mDrives) {
            for (Drive drive : mDrives) {
                if (drive.num == num) {
                    return drive;
                }
            }
            return null;
        }
    }

    private static boolean supported(VolumeInfo volume) {
        return volume != null && new File(volume.path).getTotalSpace() <= STORAGE_LIMIT_TB * 1_000_000_000_000L;
    }

    /** Starts registering the connected, supported, unregistered drive NUM; false for any other. */
    private boolean register(int num) {
        VolumeInfo volume = mounted();
        Drive drive = connected(volume);
        if (drive == null || drive.num != num || drive.registered || !supported(volume)) {
            return false;
        }
        mHandler.postDelayed(() -> {
            // The drive must still be there when its formatting ends.
            boolean done = connected(mounted()) == drive;
            drive.registered = done;
            tell(done ? 1 : 2, done ? null : "FAILURE", 1, done ? 0 : 1);
        }, REGISTER_MS);
        return true;
    }

    private boolean deregister(int num) {
        Drive drive = find(num);
        if (drive == null || !drive.registered) {
            return false;
        }
        drive.registered = false;
        drive.name = null;
        return true;
    }

    private boolean rename(int num, String name) {
        Drive drive = find(num);
        if (drive == null || !drive.registered || name == null || name.isEmpty() || name.length() > NAME_LIMIT) {
            return false;
        }
        drive.name = name;
        return true;
    }

    /** Tells each settings listener (code, status name or none) and each registration listener (code, result or none). */
    private void tell(int settingsCode, String status, int registrationCode, Integer result) {
        List<IBinder> settings;
        List<IBinder> registration;
        synchronized (mDrives) {
            settings = new ArrayList<>(mSettingsListeners.values());
            registration = new ArrayList<>(mRegistrationListeners);
        }
        for (IBinder listener : settings) {
            call(listener, SETTINGS_LISTENER, settingsCode, status == null ? null : data -> {
                data.writeInt(1);
                data.writeString(status);
            });
        }
        for (IBinder listener : registration) {
            call(listener, REGISTRATION_LISTENER, registrationCode, result == null ? null : data -> data.writeInt(result));
        }
    }

    private interface Args {
        void write(Parcel data);
    }

    private static void call(IBinder listener, String descriptor, int code, Args args) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            if (args != null) {
                args.write(data);
            }
            listener.transact(code, data, reply, 0);
        } catch (RemoteException e) {
            Log.w(TAG, "listener gone", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** The drive number a call names (after its non-null marker). */
    private static int num(Parcel data) {
        data.readInt();
        return data.readInt();
    }

    private static byte flag(boolean b) {
        return (byte) (b ? 1 : 0);
    }

    /** The external HDD settings service (IExternalHddSettingsService). */
    public final class Settings extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 10 || code == 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(SETTINGS);
            VolumeInfo volume = mounted();
            Drive connected = connected(volume);
            reply.writeNoException();
            switch (code) {
                case 1: // getHddEntries
                    writeEntries(reply, connected, true);
                    break;
                case 3: // registerHdd
                case 4: // deregisterHdd
                case 5: // setHddName
                    reply.writeInt(1);
                    reply.writeString(change(code, data) ? "SUCCESS" : "INVALID_INPUT");
                    break;
                case 6: // registerListener
                    String type = data.readString();
                    IBinder listener = data.readStrongBinder();
                    synchronized (mDrives) {
                        mSettingsListeners.put(type, listener);
                    }
                    break;
                case 7: // deregisterListener
                    synchronized (mDrives) {
                        mSettingsListeners.remove(data.readString());
                    }
                    break;
                case 8: // isRecording: the device has no tuner here, so nothing records
                    reply.writeInt(0);
                    break;
                case 9: // getLastUsedUsbPortEvent: the drive is attached to the hard drive port
                    reply.writeInt(1);
                    reply.writeString(volume != null ? "HDD_PORT" : "UNKNOWN_PORT");
                    reply.writeString(volume != null ? "DEVICE_ATTACHED" : "UNKNOWN_EVENT");
                    break;
                default: // 10 getConnectedHddInfo
                    reply.writeInt(1);
                    reply.writeByte(flag(volume != null));
                    reply.writeByte(flag(supported(volume)));
                    reply.writeLong(volume == null ? 0 : new File(volume.path).getTotalSpace());
                    reply.writeLong(volume == null ? 0 : new File(volume.path).getUsableSpace());
                    break;
            }
            return true;
        }
    }

    /** The platform SDK's drive registration service (IHddRegistrationService); 0 is success. */
    public final class Registration extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 9) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(REGISTRATION);
            VolumeInfo volume = mounted();
            Drive connected = connected(volume);
            reply.writeNoException();
            switch (code) {
                case 1: // getHddEntries
                    writeEntries(reply, connected, false);
                    break;
                case 2: // getConnectedHddInfo: none without a drive
                    reply.writeInt(connected == null ? 0 : 1);
                    if (connected != null) {
                        reply.writeInt(connected.num);
                        reply.writeByte(flag(connected.registered));
                        reply.writeByte(flag(supported(volume)));
                        reply.writeByte(flag(false)); // nothing records (no tuner here)
                        reply.writeLong(new File(volume.path).getTotalSpace());
                        reply.writeLong(new File(volume.path).getUsableSpace());
                    }
                    break;
                case 3: // registerHdd
                case 4: // deregisterHdd
                case 5: // setHddName
                    reply.writeInt(change(code, data) ? 0 : 1);
                    break;
                case 6: // getHddNameLimit
                    reply.writeInt(NAME_LIMIT);
                    break;
                case 7: // getHddStorageLimit
                    reply.writeInt(STORAGE_LIMIT_TB);
                    break;
                case 8: // registerListener
                    IBinder listener = data.readStrongBinder();
                    synchronized (mDrives) {
                        mRegistrationListeners.add(listener);
                    }
                    break;
                default: // 9 deregisterListener
                    IBinder gone = data.readStrongBinder();
                    synchronized (mDrives) {
                        mRegistrationListeners.remove(gone);
                    }
                    break;
            }
            return true;
        }
    }
}
