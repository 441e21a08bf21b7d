/*
 * Shadows StorageManager so tests can plug in, format and remove a USB drive whose state lives in
 * the static fields sPublic and sPrivate. usb turns the words of a command into a mount, optional
 * moves of installed apps, and the mounted broadcasts; eject clears both fields and announces the
 * removal. getVolumes reports the internal volume plus whichever drive volumes exist. unmount,
 * partitionPublic and partitionPrivate send the app's own calls into eject and format. Moves sends
 * PackageManager.movePackage to moveTo, which rewrites an app's volumeUuid and external-storage
 * flag, and installHddServices registers two services with binders.
 */
package com.amazon.tv.settings.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.UserHandle;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import com.amazon.firetvsettingsextensions.ExternalHddServices;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A removable USB drive as the device's storage service shows it (Robolectric's StorageManager knows no disks):
 * "usb mount [adopted] [PKG...]" plugs in and mounts a drive (adopted: part of it formatted as app storage; PKG:
 * installed apps kept there, loaded a second later), "usb unmount" unmounts it and takes it out. The app's eject (unmount), format (partitionPublic or
 * partitionPrivate) and app moves (PackageManager.movePackage) act on it, with the media broadcasts a device sends.
 */
@Implements(StorageManager.class)
public class UsbDrive extends ShadowStorageManager {
    /**
     * Every volume mount creates hangs off a DiskInfo with this id, and it is the only disk id
     * format accepts.
     */
    static final String DISK = "disk:8,0";
    /**
     * The adopted part gets this fsUuid, and appsOn matches an app's volumeUuid against it.
     */
    static final String APP_STORAGE_UUID = "5e7a1c2d-0000-4000-8000-00000000a5b1";
    /** The drive's public volume; null while no drive is plugged in. */
    static VolumeInfo sPublic;
    /** Its app storage (an adopted part), or null. */
    static VolumeInfo sPrivate;

    /** No drive is plugged in when a test starts. */
    @Resetter
    public static void reset() {
        sPublic = null;
        sPrivate = null;
        // This also drops any StorageVolume that mount registered.
        ShadowStorageManager.reset();
    }

    /**
     * p holds the words after usb, with "adopted" expected right after mount. For example, [mount,
     * adopted, com.a] mounts with app storage and moves com.a onto it. [mount, com.a] skips only
     * index 0 and moves com.a with sPrivate null, which means internal storage.
     */
    static void usb(List<String> p) throws Exception {
        if (p.get(0).equals("unmount")) {
            eject();
            return;
        }
        boolean adopted = p.contains("adopted");
        mount(adopted);
        for (String pkg : p.subList(adopted ? 2 : 1, p.size())) {
            moveTo(pkg, sPrivate);
        }
        // Apps are moved before this call, so the delayed availability broadcast lists them.
        broadcastMounted();
    }

    public static void mount(boolean adopted) throws Exception {
        DiskInfo disk = new DiskInfo(DISK, DiskInfo.FLAG_USB);
        disk.sysPath = "/sys/devices/usb1/1-1";
        disk.label = "USB drive";
        sPublic = new VolumeInfo("public:8,1", VolumeInfo.TYPE_PUBLIC, disk, null);
        sPublic.fsUuid = "1A2B-3C4D";
        sPublic.fsType = "vfat";
        sPublic.state = VolumeInfo.STATE_MOUNTED;
        // Each mount gets a fresh temporary directory as its path, so the media broadcasts carry a
        // real folder.
        sPublic.path = Files.createTempDirectory("usb").toString();
        // sPrivate is cleared here so that a remount without adopted drops an earlier adopted
        // part.
        sPrivate = null;
        if (adopted) {
            sPrivate = new VolumeInfo("private:8,2", VolumeInfo.TYPE_PRIVATE, disk, null);
            sPrivate.fsUuid = APP_STORAGE_UUID;
            sPrivate.fsType = "ext4";
            sPrivate.state = VolumeInfo.STATE_MOUNTED;
            sPrivate.path = Files.createTempDirectory("expand").toString();
        }
        StorageManager sm = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // Clearing the previously added volumes first leaves exactly one StorageVolume after a
        // remount.
        ShadowStorageManager.reset();
        ((ShadowStorageManager) org.robolectric.shadow.api.Shadow.extract(sm)).addStorageVolume(storageVolume());
    }

    static StorageVolume storageVolume() {
        // This needs sPublic set. The volume is rebuilt from sPublic on every call, so its id,
        // path, uuid and state follow the current mount.
        File path = new File(sPublic.path);
        return new StorageVolume(sPublic.id, path, path, "USB drive", false, true, false, false, false, 0,
                UserHandle.SYSTEM, null, sPublic.fsUuid, VolumeInfo.getEnvironmentForState(sPublic.state));
    }

    static void broadcastMounted() throws Exception {
        // Start.broadcast delivers MEDIA_MOUNTED with the volume attached under
        // EXTRA_STORAGE_VOLUME.
        Start.broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(sPublic.path)))
                .putExtra(StorageVolume.EXTRA_STORAGE_VOLUME, storageVolume()));
        if (sPrivate != null) { // the package manager loads the drive's apps, which takes the device a second
            // The app list is read now, before the delay, so it reflects the moves usb made.
            String[] apps = appsOn(sPrivate).toArray(new String[0]);
            // The block is posted with a 1000 ms delay, so it runs only once the main looper's
            // clock has passed that point.
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                Application app = RuntimeEnvironment.getApplication();
                // The available-apps broadcast lists the packages, and the load-complete broadcast
                // follows it in the same callback.
                app.sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE).putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, apps));
                app.sendBroadcast(new Intent("amazon.intent.action.ACTION_EXTERNAL_MEDIA_PKG_LOAD_COMPLETE"));
            }, 1000);
        }
    }

    /** The drive is unmounted and goes away. */
    static void eject() throws Exception {
        // With no drive plugged in, eject does nothing.
        if (sPublic == null) {
            return;
        }
        File path = new File(sPublic.path);
        // The path and app list are taken before the fields are cleared, because both are read
        // from the volumes.
        String[] apps = sPrivate == null ? new String[0] : appsOn(sPrivate).toArray(new String[0]);
        sPublic = null;
        sPrivate = null;
        // The registered StorageVolume is dropped along with the fields.
        ShadowStorageManager.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The unavailable-apps broadcast goes out only when apps were on the adopted part, and
        // always before MEDIA_UNMOUNTED.
        if (apps.length > 0) {
            app.sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)
                    .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, apps));
        }
        Start.broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(path)));
    }

    static List<String> appsOn(VolumeInfo volume) {
        List<String> apps = new ArrayList<>();
        for (android.content.pm.PackageInfo info : RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0)) {
            // Packages without applicationInfo are skipped. Apps on internal storage have a null
            // volumeUuid, so they never match a drive's fsUuid.
            if (info.applicationInfo != null && volume.fsUuid.equals(info.applicationInfo.volumeUuid)) {
                apps.add(info.packageName);
            }
        }
        return apps;
    }

    /** Keeps an installed app on the volume (null: internal storage). */
    static void moveTo(String pkg, VolumeInfo volume) {
        // The package manager shadow's own record for pkg is edited, so later package queries see
        // the new volume.
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo;
        info.volumeUuid = volume == null ? null : volume.fsUuid;
        // A drive volume sets FLAG_EXTERNAL_STORAGE, and internal storage clears it with & ~,
        // keeping all other flags.
        info.flags = volume == null ? info.flags & ~ApplicationInfo.FLAG_EXTERNAL_STORAGE : info.flags | ApplicationInfo.FLAG_EXTERNAL_STORAGE;
    }

    /**
     * The device's external hard drive app, installed with its services: the external HDD settings service and the
     * drive registration service, found by their meta-data and bound to their stand-in (ExternalHddServices).
     */
    public static void installHddServices(Application app) {
        // One ExternalHddServices object backs both binders through its inner Settings and
        // Registration classes.
        ExternalHddServices services = new ExternalHddServices(app);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.amazon.firetvsettingsextensions";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        info.services = new ServiceInfo[] {
                service(app, info, "externalhdd.ExternalHddSettingsService", "com.amazon.tv.settings.externalhdd", services.new Settings()),
                service(app, info, "hdd.HddRegistrationService", "com.amazon.tv.settings.hdd", services.new Registration())};
        shadowOf(app.getPackageManager()).installPackage(info);
        Start.stats(info.packageName);
    }

    private static ServiceInfo service(Application app, PackageInfo pkg, String name, String metaData, IBinder binder) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = pkg.packageName;
        // The full name is the package plus the relative name, for example
        // com.amazon.firetvsettingsextensions.hdd.HddRegistrationService.
        service.name = pkg.packageName + "." + name;
        service.applicationInfo = pkg.applicationInfo;
        service.metaData = new Bundle();
        service.metaData.putBoolean(metaData, true);
        Intent bind = new Intent().setComponent(new ComponentName(service.packageName, service.name));
        // The binder is registered for an explicit intent to this component, so binding with that
        // component yields it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        return service;
    }

    @Implementation
    protected List<VolumeInfo> getVolumes() {
        List<VolumeInfo> volumes = new ArrayList<>();
        // The internal volume is built fresh on each call, always listed first, mounted at the
        // data directory.
        VolumeInfo internal = new VolumeInfo(VolumeInfo.ID_PRIVATE_INTERNAL, VolumeInfo.TYPE_PRIVATE, null, null);
        internal.state = VolumeInfo.STATE_MOUNTED;
        internal.path = Environment.getDataDirectory().getPath();
        volumes.add(internal);
        // The drive's public volume follows, and then the adopted part if there is one.
        if (sPublic != null) {
            volumes.add(sPublic);
        }
        if (sPrivate != null) {
            volumes.add(sPrivate);
        }
        return volumes;
    }

    @Implementation
    protected void unmount(String volId) throws Exception {
        // Unmounting either the public volume or the adopted part ejects the whole drive, and any
        // other id is ignored.
        if (sPublic != null && (volId.equals(sPublic.id) || sPrivate != null && volId.equals(sPrivate.id))) {
            eject();
        }
    }

    @Implementation
    protected void partitionPublic(String diskId) throws Exception {
        format(diskId, false);
    }

    @Implementation
    protected void partitionPrivate(String diskId) throws Exception {
        format(diskId, true);
    }

    /** Erases the drive: its apps are gone with it. */
    static void format(String diskId, boolean adopted) throws Exception {
        // Formatting needs a plugged-in drive and exactly the DISK id.
        if (sPublic == null || !DISK.equals(diskId)) {
            throw new IllegalArgumentException("no disk " + diskId);
        }
        // Apps kept on the old adopted part are deleted from the package manager, since the
        // remount makes a new drive.
        if (sPrivate != null) {
            for (String pkg : appsOn(sPrivate)) {
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(pkg);
            }
        }
        // partitionPrivate remounts with an adopted part and partitionPublic without one; both
        // then send the mounted broadcasts.
        mount(adopted);
        broadcastMounted();
    }

    /** The package manager moves an app's data to the volume it is given. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class Moves extends ShadowApplicationPackageManager {
        /**
         * The move counter lives across calls, so each call returns the next number, starting at
         * 1.
         */
        private static int sMoves;

        @Implementation
        protected int movePackage(String pkg, VolumeInfo volume) {
            // A null volume, or one without fsUuid, such as internal storage, moves the app back
            // to internal storage.
            moveTo(pkg, volume != null && volume.fsUuid != null ? volume : null);
            return ++sMoves;
        }
    }
}
