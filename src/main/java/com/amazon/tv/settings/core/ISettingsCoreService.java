/*
 * Carries 62 calls between processes over a binder identified by DESCRIPTOR. Stub is the receiving
 * side: it registers under DESCRIPTOR, and onTransact checks each request's token, unpacks the
 * arguments, calls the abstract method, then writes an exception header and any result. Proxy is
 * the sending side: each method writes the token and arguments, blocks in transact, rethrows the
 * service's exception and reads the result. asInterface chooses between a local Stub and a new
 * Proxy. Both ends must agree on every code and on the order and encoding of each argument;
 * booleans travel as ints and nullable parcelables behind a 1 or 0 flag.
 */
package com.amazon.tv.settings.core;

import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.UserHandle;

import java.util.List;

/**
 * Binder interface of the platform's settings core service, the privileged process that applies
 * what this app may not do itself (display modes, permissions, packages, network, data usage).
 * Transaction codes follow the declaration order, from FIRST_CALL_TRANSACTION. Callback arguments
 * travel as binders; the service answers through each callback's transaction 1.
 */
public interface ISettingsCoreService extends IInterface {
    /**
     * Written first into every request by writeInterfaceToken and checked by enforceInterface
     * before any argument is read. It is also the key the Stub registers under, so asInterface
     * recognises a local implementation only through this exact string. A peer using a different
     * string has its calls rejected at that check.
     */
    String DESCRIPTOR = "com.amazon.tv.settings.core.ISettingsCoreService";
    /**
     * Code FIRST_CALL_TRANSACTION + 0. It takes no arguments and returns no result: the request
     * holds only the token and the reply only the exception header.
     */
    void putDeviceToSleep() throws RemoteException;
    /**
     * Code + 1. The callback crosses processes as its binder alone. The proxy writes null for a
     * null callback, and the implementation receives the wrapper from binderInterface, whose
     * asBinder is all it offers, rather than an object of the caller's own type.
     */
    void uninstallPackage(String packageName, IInterface callback) throws RemoteException;
    /**
     * Code + 2. The boolean result travels as an int, 1 for true and 0 for false, and the proxy
     * treats any nonzero int as true. The observer is sent the same way as uninstallPackage's
     * callback.
     */
    boolean clearApplicationCache(String packageName, IInterface observer) throws RemoteException;
    /**
     * Code + 3. The package name is the only argument, and the result is a boolean sent as an int.
     */
    boolean clearApplicationData(String packageName) throws RemoteException;
    /**
     * Code + 4, with the same layout as clearApplicationData: package name in, boolean out.
     */
    boolean getCanInstallUnknownApps(String packageName) throws RemoteException;
    /**
     * Code + 5. Sends the package name, then the boolean as an int, with no result.
     */
    void setCanInstallUnknownApps(String packageName, boolean canInstall) throws RemoteException;
    /**
     * Code + 6. The int is written before the string, matching the parameter order. The string
     * result may be null, since writeString and readString carry null through.
     */
    String getNetworkPart(int prefixLength, String address) throws RemoteException;
    /**
     * Code + 7. Through a proxy, the DNS list is rebuilt on the far side as a new list, so changes
     * the implementation makes to it never reach the caller's list.
     */
    void connectStatic(String ipAddress, int networkPrefixLength, String gateway, List<String> dnsAddresses) throws RemoteException;
    /**
     * Codes + 8 and + 9: neither call carries arguments or a result.
     */
    void broadcastFactoryResetInitiated() throws RemoteException;
    void broadcastFactoryResetCanceled() throws RemoteException;
    /**
     * Codes + 10 to + 17, this call and the seven after it, each take one string and pass it
     * through untouched; the implementation alone decides which values it accepts.
     */
    void setColorDepth(String colorDepth) throws RemoteException;
    void setColorFormat(String colorFormat) throws RemoteException;
    void setHdrSetting(String hdrSetting) throws RemoteException;
    void setSleepModeBehaviourSetting(String value) throws RemoteException;
    void setMaximizeHDMIResolutionSetting(String value) throws RemoteException;
    void setSuperResolutionModeSetting(String mode) throws RemoteException;
    void setHdmiPassThroughModeSetting(String mode) throws RemoteException;
    void setLowLatencySetting(String mode) throws RemoteException;
    /**
     * Code + 18. Only the callback's binder is sent, and the reply carries nothing after the
     * exception header.
     */
    void performWifiScan(IInterface callback) throws RemoteException;
    /**
     * Codes + 19 to + 21 each send a single int network id as is. No range is enforced in this
     * layer, so a negative id reaches the implementation.
     */
    void startNetworkStatusActivityWithNetworkId(int networkId) throws RemoteException;
    void connectToNetwork(int networkId) throws RemoteException;
    void forgetNetwork(int networkId) throws RemoteException;
    /**
     * Code + 22: a single boolean sent as an int.
     */
    void setUsbDebuggingFlag(boolean enabled) throws RemoteException;
    /**
     * Code + 23. Written as the string, then the boolean as an int, then the binder; onTransact
     * reads them in the same order.
     */
    void formatVolume(String diskId, boolean isAdaptable, IInterface callback) throws RemoteException;
    /**
     * Codes + 24 and + 25 both return a boolean as an int; the second sends no argument at all.
     */
    boolean setSystemTimeProperty(String originPriorities) throws RemoteException;
    boolean setSystemTimeLowerBoundOverrideProperty() throws RemoteException;
    /**
     * Code + 26: one string in and nothing out, the same layout as the display settings.
     */
    void setPowerLedLightSetting(String value) throws RemoteException;
    /**
     * Codes + 27 and + 28 return a long written with writeLong and read with readLong, so the full
     * 64-bit value crosses; + 29 below returns a plain int.
     */
    long getTotalDataUsedInBytes() throws RemoteException;
    long getDataLimitInBytes() throws RemoteException;
    int getBillingCycleStartDate() throws RemoteException;
    /**
     * Code + 30: no arguments and no result.
     */
    void initNetworkStats() throws RemoteException;
    /**
     * Code + 31. The ApplicationInfo is sent behind a presence flag, so null is allowed and
     * arrives as null. Through a proxy, the implementation gets a fresh copy built by
     * ApplicationInfo.CREATOR; + 32 below uses the same layout.
     */
    long getAppUsageBytesForCurrentMonth(ApplicationInfo applicationInfo) throws RemoteException;
    long getAppUsageBytesForPreviousMonth(ApplicationInfo applicationInfo) throws RemoteException;
    /**
     * Codes + 33 and + 34 take no argument and return a long.
     */
    long getTotalUsageBytesInBytesForCurrentMonth() throws RemoteException;
    long getTotalUsageBytesInBytesForPreviousMonth() throws RemoteException;
    /**
     * Code + 35 sends only the token.
     */
    void clearDataAlertPolicy() throws RemoteException;
    /**
     * Code + 36. Sent as long, int, long in parameter order, and the stub reads the same three in
     * the same order; each side depends on that order.
     */
    void setDataAlertPolicy(long limitBytes, int cycleStartDay, long warningBytes) throws RemoteException;
    /**
     * Code + 37: no argument, with a boolean answer.
     */
    boolean isDataAlertSetup() throws RemoteException;
    /**
     * Codes + 38 and + 39 each send one boolean as an int and return nothing.
     */
    void setSystemPropertyAdbEnabled(boolean enabled) throws RemoteException;
    void broadcastAirplaneModeSwitch(boolean enabled) throws RemoteException;
    /**
     * Codes + 40 to + 47 send the package name, then the UserHandle behind a presence flag, then
     * one boolean as an int, but only for the location and storage calls.
     */
    void grantLocationPermission(String packageName, UserHandle user, boolean fine) throws RemoteException;
    void revokeLocationPermission(String packageName, UserHandle user, boolean fine) throws RemoteException;
    void grantStoragePermission(String packageName, UserHandle user, boolean write) throws RemoteException;
    void revokeStoragePermission(String packageName, UserHandle user, boolean write) throws RemoteException;
    void grantCameraPermission(String packageName, UserHandle user) throws RemoteException;
    void revokeCameraPermission(String packageName, UserHandle user) throws RemoteException;
    void grantMicrophonePermission(String packageName, UserHandle user) throws RemoteException;
    void revokeMicrophonePermission(String packageName, UserHandle user) throws RemoteException;
    /**
     * Code + 48. Like the storage grant above, except that the third argument is a string written
     * after the UserHandle instead of a boolean.
     */
    void grantStoragePermissionV2(String packageName, UserHandle user, String permission) throws RemoteException;
    /**
     * Codes + 49 and + 50. The query returns a boolean for a package name; the setter sends the
     * package name and then a boolean.
     */
    boolean isAutoRevokePermissionWhitelisted(String packageName) throws RemoteException;
    void setAutoRevokePermissionWhitelisted(String packageName, boolean whitelisted) throws RemoteException;
    /**
     * Code + 51: no argument, with a boolean answer.
     */
    boolean isExternalStorageAvailable() throws RemoteException;
    /**
     * Codes + 52 to + 54 all send only the package name; only the first answers, with a boolean.
     */
    boolean hasDefaultLaunchPreferences(String packageName) throws RemoteException;
    void clearDefaults(String packageName) throws RemoteException;
    void launchNativeAppPermissionsUI(String packageName) throws RemoteException;
    /**
     * Codes + 55 and + 56 send the package name, the move type int and the callback binder, in
     * that order.
     */
    void moveApplicationToExternalStorage(String packageName, int moveType, IInterface callback) throws RemoteException;
    void moveApplicationToInternalStorage(String packageName, int moveType, IInterface callback) throws RemoteException;
    /**
     * Codes + 57 and + 58 each send the package name, then one boolean as an int.
     */
    void setPIPForApp(String packageName, boolean enabled) throws RemoteException;
    void uninstallApplication(String packageName, boolean offload) throws RemoteException;
    /**
     * Code + 59. The only call here whose int comes before the package name; the proxy writes and
     * the stub reads in that order.
     */
    void setOpenSupportedLinkState(int state, String packageName) throws RemoteException;
    /**
     * Code + 60: package name in, boolean out.
     */
    boolean isPIPEnabledForApp(String packageName) throws RemoteException;
    /**
     * Code + 61, the last. It is the upper bound onTransact checks before reading a token.
     */
    void forceSuspend() throws RemoteException;

    abstract class Stub extends Binder implements ISettingsCoreService {
        /**
         * Codes follow the interface's declaration order, from + 0 to + 61 with no gaps. The proxy
         * sends them and onTransact switches on them, so both ends must be built from the same
         * numbering, or a code will run a different method. As switch labels, the values must also
         * stay distinct.
         */
        static final int TRANSACTION_putDeviceToSleep = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_uninstallPackage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_clearApplicationCache = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_clearApplicationData = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getCanInstallUnknownApps = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setCanInstallUnknownApps = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getNetworkPart = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_connectStatic = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_broadcastFactoryResetInitiated = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_broadcastFactoryResetCanceled = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setColorDepth = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setColorFormat = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setHdrSetting = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setSleepModeBehaviourSetting = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_setMaximizeHDMIResolutionSetting = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setSuperResolutionModeSetting = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setHdmiPassThroughModeSetting = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setLowLatencySetting = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_performWifiScan = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_startNetworkStatusActivityWithNetworkId = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_connectToNetwork = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_forgetNetwork = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_setUsbDebuggingFlag = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_formatVolume = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_setSystemTimeProperty = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_setSystemTimeLowerBoundOverrideProperty = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_setPowerLedLightSetting = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getTotalDataUsedInBytes = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getDataLimitInBytes = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getBillingCycleStartDate = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_initNetworkStats = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_getAppUsageBytesForCurrentMonth = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_getAppUsageBytesForPreviousMonth = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_getTotalUsageBytesInBytesForCurrentMonth = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_getTotalUsageBytesInBytesForPreviousMonth = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_clearDataAlertPolicy = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_setDataAlertPolicy = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_isDataAlertSetup = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_setSystemPropertyAdbEnabled = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_broadcastAirplaneModeSwitch = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_grantLocationPermission = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_revokeLocationPermission = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_grantStoragePermission = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_revokeStoragePermission = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_grantCameraPermission = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_revokeCameraPermission = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_grantMicrophonePermission = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_revokeMicrophonePermission = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_grantStoragePermissionV2 = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_isAutoRevokePermissionWhitelisted = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_setAutoRevokePermissionWhitelisted = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_isExternalStorageAvailable = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_hasDefaultLaunchPreferences = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_clearDefaults = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_launchNativeAppPermissionsUI = IBinder.FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_moveApplicationToExternalStorage = IBinder.FIRST_CALL_TRANSACTION + 55;
        static final int TRANSACTION_moveApplicationToInternalStorage = IBinder.FIRST_CALL_TRANSACTION + 56;
        static final int TRANSACTION_setPIPForApp = IBinder.FIRST_CALL_TRANSACTION + 57;
        static final int TRANSACTION_uninstallApplication = IBinder.FIRST_CALL_TRANSACTION + 58;
        static final int TRANSACTION_setOpenSupportedLinkState = IBinder.FIRST_CALL_TRANSACTION + 59;
        static final int TRANSACTION_isPIPEnabledForApp = IBinder.FIRST_CALL_TRANSACTION + 60;
        /**
         * The highest code. The range check in onTransact writes the number 61 on its own, so the
         * two agree only while they are kept equal.
         */
        static final int TRANSACTION_forceSuspend = IBinder.FIRST_CALL_TRANSACTION + 61;

        public Stub() {
            // attachInterface stores this object and DESCRIPTOR in the Binder. That is what makes
            // queryLocalInterface return the Stub itself inside this process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local service when the binder lives in this process, otherwise a proxy. */
        public static ISettingsCoreService asInterface(IBinder binder) {
            // A null binder gives a null service, not a proxy wrapping null, so callers must check
            // the result before use.
            if (binder == null) {
                return null;
            }
            // In the same-process case, queryLocalInterface returns the registered Stub. Its
            // methods then run directly on the caller's thread with no parceling, so parcelables
            // and lists passed in are the caller's own objects, not copies.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISettingsCoreService) {
                return (ISettingsCoreService) local;
            }
            // Any other binder gets a new Proxy on each call to asInterface; nothing is cached.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so sending asBinder to another process sends this
            // object, which the receiver turns into a Proxy with asInterface.
            return this;
        }

        static void writeParcelable(Parcel data, Parcelable value) {
            // A presence flag precedes the object: 1 followed by the object's own fields, or a
            // lone 0 for null. The stub's readers test that int and call CREATOR.createFromParcel
            // only when it is nonzero, so a null UserHandle goes as just the 0 and comes out as
            // null. The 0 passed to writeToParcel means no write flags.
            if (value != null) {
                data.writeInt(1);
                value.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        /** A callback received from a caller: the binder is all the service needs to answer. */
        static IInterface binderInterface(final IBinder binder) {
            // Null stays null, so an implementation can tell a missing callback apart. Otherwise
            // the binder is wrapped in a minimal IInterface whose asBinder returns it, letting the
            // implementation hold the caller's binder without this file naming its type. Passing
            // the wrapper to a proxy method writes the same binder back out.
            if (binder == null) {
                return null;
            }
            return new IInterface() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        /**
         * Called for each incoming request. Returning true tells Binder the code was handled, and
         * the caller sees whatever was written into reply.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query sent by IBinder.getInterfaceDescriptor carries no token, so it
            // is answered before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside FIRST_CALL_TRANSACTION to + 61, such as the framework codes defined on
            // IBinder, go to Binder's own handling before any token check. For example, + 62 is
            // not served by this interface.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 61) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads and checks the token the proxy wrote first. Once it matches, the parcel sits
            // at the first argument, so every case can read its arguments straight away.
            data.enforceInterface(DESCRIPTOR);
            // Each case reads arguments in the order the matching proxy method wrote them, calls
            // the implementation, writes the no-exception header, then writes any result. The
            // header must come first because the proxy's readException consumes it before reading
            // the result. An implementation that throws never reaches writeNoException.
            switch (code) {
                // There are no arguments to read: the token was the whole request.
                case TRANSACTION_putDeviceToSleep: {
                    putDeviceToSleep();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uninstallPackage: {
                    // readString returns null when the sender wrote null, so a null package name
                    // reaches the implementation unchanged.
                    String packageName = data.readString();
                    // readStrongBinder yields the callback binder or null, and binderInterface
                    // turns it into the IInterface the signature needs.
                    IInterface callback = binderInterface(data.readStrongBinder());
                    uninstallPackage(packageName, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearApplicationCache: {
                    String packageName = data.readString();
                    IInterface observer = binderInterface(data.readStrongBinder());
                    boolean result = clearApplicationCache(packageName, observer);
                    reply.writeNoException();
                    // Written after the exception header, since the proxy reads the header first;
                    // true goes as 1 and false as 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_clearApplicationData: {
                    String packageName = data.readString();
                    boolean result = clearApplicationData(packageName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCanInstallUnknownApps: {
                    String packageName = data.readString();
                    boolean result = getCanInstallUnknownApps(packageName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setCanInstallUnknownApps: {
                    String packageName = data.readString();
                    // Any nonzero int counts as true, so a peer that writes 2 still gets true.
                    boolean canInstall = data.readInt() != 0;
                    setCanInstallUnknownApps(packageName, canInstall);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getNetworkPart: {
                    // The int comes first, then the string, as getNetworkPart's proxy writes them.
                    int prefixLength = data.readInt();
                    String address = data.readString();
                    String result = getNetworkPart(prefixLength, address);
                    reply.writeNoException();
                    // A null result is allowed: writeString carries null, and the proxy's
                    // readString gives it back as null.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_connectStatic: {
                    String ipAddress = data.readString();
                    int networkPrefixLength = data.readInt();
                    String gateway = data.readString();
                    // Read last because the proxy writes the list last; createStringArrayList
                    // builds a new list from the count and the strings that follow it.
                    List<String> dnsAddresses = data.createStringArrayList();
                    connectStatic(ipAddress, networkPrefixLength, gateway, dnsAddresses);
                    reply.writeNoException();
                    return true;
                }
                // Neither this case nor the next reads anything after the token.
                case TRANSACTION_broadcastFactoryResetInitiated: {
                    broadcastFactoryResetInitiated();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_broadcastFactoryResetCanceled: {
                    broadcastFactoryResetCanceled();
                    reply.writeNoException();
                    return true;
                }
                // This case and the seven after it each read one string and pass it on unchanged;
                // no value is checked here.
                case TRANSACTION_setColorDepth: {
                    String colorDepth = data.readString();
                    setColorDepth(colorDepth);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setColorFormat: {
                    String colorFormat = data.readString();
                    setColorFormat(colorFormat);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setHdrSetting: {
                    String hdrSetting = data.readString();
                    setHdrSetting(hdrSetting);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSleepModeBehaviourSetting: {
                    String value = data.readString();
                    setSleepModeBehaviourSetting(value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMaximizeHDMIResolutionSetting: {
                    String value = data.readString();
                    setMaximizeHDMIResolutionSetting(value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSuperResolutionModeSetting: {
                    String mode = data.readString();
                    setSuperResolutionModeSetting(mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setHdmiPassThroughModeSetting: {
                    String mode = data.readString();
                    setHdmiPassThroughModeSetting(mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLowLatencySetting: {
                    String mode = data.readString();
                    setLowLatencySetting(mode);
                    reply.writeNoException();
                    return true;
                }
                // The callback is the only argument, so the whole request is the token plus one
                // binder, or a null binder when the caller passed none.
                case TRANSACTION_performWifiScan: {
                    IInterface callback = binderInterface(data.readStrongBinder());
                    performWifiScan(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startNetworkStatusActivityWithNetworkId: {
                    // Network ids here and in the next two cases are passed as read, with no range
                    // check; a negative value reaches the implementation as is.
                    int networkId = data.readInt();
                    startNetworkStatusActivityWithNetworkId(networkId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectToNetwork: {
                    int networkId = data.readInt();
                    connectToNetwork(networkId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_forgetNetwork: {
                    int networkId = data.readInt();
                    forgetNetwork(networkId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setUsbDebuggingFlag: {
                    // The flag comes over as an int; the same nonzero-is-true rule holds for every
                    // boolean argument in this switch.
                    boolean enabled = data.readInt() != 0;
                    setUsbDebuggingFlag(enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_formatVolume: {
                    // The order is string, int, binder, as formatVolume's proxy writes them.
                    String diskId = data.readString();
                    boolean isAdaptable = data.readInt() != 0;
                    IInterface callback = binderInterface(data.readStrongBinder());
                    formatVolume(diskId, isAdaptable, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSystemTimeProperty: {
                    String originPriorities = data.readString();
                    boolean result = setSystemTimeProperty(originPriorities);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setSystemTimeLowerBoundOverrideProperty: {
                    // No argument and a boolean answer: the reply is the header plus one int.
                    boolean result = setSystemTimeLowerBoundOverrideProperty();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setPowerLedLightSetting: {
                    // One string is passed on unchanged, like the display settings above.
                    String value = data.readString();
                    setPowerLedLightSetting(value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTotalDataUsedInBytes: {
                    // Long results are written with writeLong as eight bytes and read back by
                    // readLong, so the full 64-bit value crosses; the same holds for the other
                    // long getters below.
                    long result = getTotalDataUsedInBytes();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getDataLimitInBytes: {
                    long result = getDataLimitInBytes();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getBillingCycleStartDate: {
                    int result = getBillingCycleStartDate();
                    reply.writeNoException();
                    // An int result, which the proxy reads with readInt and returns as is.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_initNetworkStats: {
                    // Takes nothing and returns nothing; the reply is only the header.
                    initNetworkStats();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAppUsageBytesForCurrentMonth: {
                    // Reads the presence flag the proxy's writeParcelable wrote. Nonzero means an
                    // ApplicationInfo follows and CREATOR rebuilds a new one; zero means null was
                    // sent and nothing follows.
                    ApplicationInfo applicationInfo = data.readInt() != 0 ? ApplicationInfo.CREATOR.createFromParcel(data) : null;
                    long result = getAppUsageBytesForCurrentMonth(applicationInfo);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getAppUsageBytesForPreviousMonth: {
                    // Same encoding as the current-month case; the two differ only by code.
                    ApplicationInfo applicationInfo = data.readInt() != 0 ? ApplicationInfo.CREATOR.createFromParcel(data) : null;
                    long result = getAppUsageBytesForPreviousMonth(applicationInfo);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getTotalUsageBytesInBytesForCurrentMonth: {
                    long result = getTotalUsageBytesInBytesForCurrentMonth();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getTotalUsageBytesInBytesForPreviousMonth: {
                    long result = getTotalUsageBytesInBytesForPreviousMonth();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_clearDataAlertPolicy: {
                    clearDataAlertPolicy();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDataAlertPolicy: {
                    // Read as long, int, long, the order in which the proxy writes limitBytes,
                    // cycleStartDay and warningBytes; reading them in a different order would
                    // misread the bytes.
                    long limitBytes = data.readLong();
                    int cycleStartDay = data.readInt();
                    long warningBytes = data.readLong();
                    setDataAlertPolicy(limitBytes, cycleStartDay, warningBytes);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isDataAlertSetup: {
                    boolean result = isDataAlertSetup();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setSystemPropertyAdbEnabled: {
                    boolean enabled = data.readInt() != 0;
                    setSystemPropertyAdbEnabled(enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_broadcastAirplaneModeSwitch: {
                    boolean enabled = data.readInt() != 0;
                    broadcastAirplaneModeSwitch(enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_grantLocationPermission: {
                    String packageName = data.readString();
                    // The UserHandle follows its presence flag and is rebuilt by
                    // UserHandle.CREATOR only when the flag is nonzero; the boolean is read after
                    // it. A null user therefore takes just the four-byte flag, and the boolean
                    // follows at once.
                    UserHandle user = data.readInt() != 0 ? UserHandle.CREATOR.createFromParcel(data) : null;
                    boolean fine = data.readInt() != 0;
                    grantLocationPermission(packageName, user, fine);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_revokeLocationPermission: {
                    String packageName = data.readString();
                    UserHandle user = data.readInt() != 0 ? UserHandle.CREATOR.createFromParcel(data) : null;
                    boolean fine = data.readInt() != 0;
                    revokeLocationPermission(packageName, user, fine);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_grantStoragePermission: {
                    String packageName = data.readString();
                    UserHandle user = data.readInt() != 0 ? UserHandle.CREATOR.createFromParcel(data) : null;
                    boolean write = data.readInt() != 0;
                    grantStoragePermission(packageName, user, write);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_revokeStoragePermission: {
                    String packageName = data.readString();
                    UserHandle user = data.readInt() != 0 ? UserHandle.CREATOR.createFromParcel(data) : null;
                    boolean write = data.readInt() != 0;
                    revokeStoragePermission(packageName, user, write);
                    reply.writeNoException();
                    return true;
                }
                // The camera and microphone cases read only the package name and the flagged
                // UserHandle, with no trailing boolean.
                case TRANSACTION_grantCameraPermission: {
                    String packageName = data.readString();
                    UserHandle user = data.readInt() != 0 ? UserHandle.CREATOR.createFromParcel(data) : null;
                    grantCameraPermission(packageName, user);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_revokeCameraPermission: {
                    String packageName = data.readString();
                    UserHandle user = data.readInt() != 0 ? UserHandle.CREATOR.createFromParcel(data) : null;
                    revokeCameraPermission(packageName, user);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_grantMicrophonePermission: {
                    String packageName = data.readString();
                    UserHandle user = data.readInt() != 0 ? UserHandle.CREATOR.createFromParcel(data) : null;
                    grantMicrophonePermission(packageName, user);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_revokeMicrophonePermission: {
                    String packageName = data.readString();
                    UserHandle user = data.readInt() != 0 ? UserHandle.CREATOR.createFromParcel(data) : null;
                    revokeMicrophonePermission(packageName, user);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_grantStoragePermissionV2: {
                    String packageName = data.readString();
                    UserHandle user = data.readInt() != 0 ? UserHandle.CREATOR.createFromParcel(data) : null;
                    // The permission string comes after the UserHandle, so it is read only once
                    // the flag and any handle body are consumed.
                    String permission = data.readString();
                    grantStoragePermissionV2(packageName, user, permission);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAutoRevokePermissionWhitelisted: {
                    String packageName = data.readString();
                    boolean result = isAutoRevokePermissionWhitelisted(packageName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Package name, then the boolean as an int, the pattern shared with
                // setCanInstallUnknownApps, setPIPForApp and uninstallApplication.
                case TRANSACTION_setAutoRevokePermissionWhitelisted: {
                    String packageName = data.readString();
                    boolean whitelisted = data.readInt() != 0;
                    setAutoRevokePermissionWhitelisted(packageName, whitelisted);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isExternalStorageAvailable: {
                    // No argument; answers with one int holding the boolean.
                    boolean result = isExternalStorageAvailable();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_hasDefaultLaunchPreferences: {
                    String packageName = data.readString();
                    boolean result = hasDefaultLaunchPreferences(packageName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_clearDefaults: {
                    // clearDefaults and launchNativeAppPermissionsUI below each read only the
                    // package name and return nothing.
                    String packageName = data.readString();
                    clearDefaults(packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_launchNativeAppPermissionsUI: {
                    String packageName = data.readString();
                    launchNativeAppPermissionsUI(packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_moveApplicationToExternalStorage: {
                    String packageName = data.readString();
                    // String, then the int move type, then the callback binder; the
                    // internal-storage case below reads the identical layout and differs only by
                    // code.
                    int moveType = data.readInt();
                    IInterface callback = binderInterface(data.readStrongBinder());
                    moveApplicationToExternalStorage(packageName, moveType, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_moveApplicationToInternalStorage: {
                    String packageName = data.readString();
                    int moveType = data.readInt();
                    IInterface callback = binderInterface(data.readStrongBinder());
                    moveApplicationToInternalStorage(packageName, moveType, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPIPForApp: {
                    String packageName = data.readString();
                    boolean enabled = data.readInt() != 0;
                    setPIPForApp(packageName, enabled);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uninstallApplication: {
                    String packageName = data.readString();
                    boolean offload = data.readInt() != 0;
                    uninstallApplication(packageName, offload);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOpenSupportedLinkState: {
                    // The int state is read before the package name, the reverse of the other
                    // package calls, because the proxy writes them in that order.
                    int state = data.readInt();
                    String packageName = data.readString();
                    setOpenSupportedLinkState(state, packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPIPEnabledForApp: {
                    String packageName = data.readString();
                    boolean result = isPIPEnabledForApp(packageName);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_forceSuspend: {
                    // Code FIRST_CALL_TRANSACTION + 61, the top of the range that passes the
                    // earlier check.
                    forceSuspend();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side, used when asInterface finds no local implementation. Every method follows
         * one pattern: obtain a request and a reply Parcel, write the token and arguments, and
         * call transact with flags 0. It then lets readException rethrow what the service
         * reported, reads the result, and recycles both parcels in finally.
         */
        static final class Proxy implements ISettingsCoreService {
            /**
             * The binder each call is transacted on, set once at construction.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy, so passing this service on to another
                // process sends the original binder.
                return mRemote;
            }

            @Override
            public void putDeviceToSleep() throws RemoteException {
                // Parcels come from a pool. The finally block recycles both even when transact or
                // readException throws, so every path returns them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be first because enforceInterface on the receiving side reads
                    // it before anything else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes a two-way call: transact returns only after onTransact has
                    // filled the reply, or throws RemoteException if the binder's process is gone.
                    mRemote.transact(TRANSACTION_putDeviceToSleep, data, reply, 0);
                    // Consumes the header the stub wrote with writeNoException, or throws here, on
                    // the caller's thread, the exception the service reported.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void uninstallPackage(String packageName, IInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // A null callback is sent as a null binder, which the stub's readStrongBinder
                    // gives back as null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_uninstallPackage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearApplicationCache(String packageName, IInterface observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    mRemote.transact(TRANSACTION_clearApplicationCache, data, reply, 0);
                    reply.readException();
                    // The int is read inside try, so it is taken before finally recycles the
                    // reply; nonzero means true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearApplicationData(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_clearApplicationData, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getCanInstallUnknownApps(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_getCanInstallUnknownApps, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCanInstallUnknownApps(String packageName, boolean canInstall) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // The boolean goes as 1 or 0; the stub accepts any nonzero value as true.
                    data.writeInt(canInstall ? 1 : 0);
                    mRemote.transact(TRANSACTION_setCanInstallUnknownApps, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getNetworkPart(int prefixLength, String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written in parameter order, int then string, which is the order onTransact
                    // reads them.
                    data.writeInt(prefixLength);
                    data.writeString(address);
                    mRemote.transact(TRANSACTION_getNetworkPart, data, reply, 0);
                    reply.readException();
                    // Returns whatever string the stub wrote, null included.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void connectStatic(String ipAddress, int networkPrefixLength, String gateway, List<String> dnsAddresses) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ipAddress);
                    data.writeInt(networkPrefixLength);
                    data.writeString(gateway);
                    // writeStringList records the count and then each string, or -1 for a null
                    // list, which createStringArrayList on the stub side turns back into null.
                    data.writeStringList(dnsAddresses);
                    mRemote.transact(TRANSACTION_connectStatic, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void broadcastFactoryResetInitiated() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the two factory-reset calls differ only in their
                    // code.
                    mRemote.transact(TRANSACTION_broadcastFactoryResetInitiated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void broadcastFactoryResetCanceled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_broadcastFactoryResetCanceled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setColorDepth(String colorDepth) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Each of the eight display-setting proxies writes one string after the token
                    // and gets nothing back.
                    data.writeString(colorDepth);
                    mRemote.transact(TRANSACTION_setColorDepth, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setColorFormat(String colorFormat) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(colorFormat);
                    mRemote.transact(TRANSACTION_setColorFormat, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setHdrSetting(String hdrSetting) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(hdrSetting);
                    mRemote.transact(TRANSACTION_setHdrSetting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSleepModeBehaviourSetting(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    mRemote.transact(TRANSACTION_setSleepModeBehaviourSetting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMaximizeHDMIResolutionSetting(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    mRemote.transact(TRANSACTION_setMaximizeHDMIResolutionSetting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSuperResolutionModeSetting(String mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mode);
                    mRemote.transact(TRANSACTION_setSuperResolutionModeSetting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setHdmiPassThroughModeSetting(String mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mode);
                    mRemote.transact(TRANSACTION_setHdmiPassThroughModeSetting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setLowLatencySetting(String mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mode);
                    mRemote.transact(TRANSACTION_setLowLatencySetting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void performWifiScan(IInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the callback binder, or null when callback is null; the reply has
                    // nothing after the header.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_performWifiScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startNetworkStatusActivityWithNetworkId(int networkId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The network id is written as is; connectToNetwork and forgetNetwork below
                    // use the same layout under their own codes.
                    data.writeInt(networkId);
                    mRemote.transact(TRANSACTION_startNetworkStatusActivityWithNetworkId, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void connectToNetwork(int networkId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(networkId);
                    mRemote.transact(TRANSACTION_connectToNetwork, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void forgetNetwork(int networkId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(networkId);
                    mRemote.transact(TRANSACTION_forgetNetwork, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUsbDebuggingFlag(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_setUsbDebuggingFlag, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void formatVolume(String diskId, boolean isAdaptable, IInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(diskId);
                    data.writeInt(isAdaptable ? 1 : 0);
                    // The binder is written last, after the disk id and the flag, matching the
                    // stub's read order.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_formatVolume, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setSystemTimeProperty(String originPriorities) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(originPriorities);
                    mRemote.transact(TRANSACTION_setSystemTimeProperty, data, reply, 0);
                    reply.readException();
                    // Returns the service's boolean; the reply holds the header followed by one
                    // int.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setSystemTimeLowerBoundOverrideProperty() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_setSystemTimeLowerBoundOverrideProperty, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPowerLedLightSetting(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    mRemote.transact(TRANSACTION_setPowerLedLightSetting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTotalDataUsedInBytes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTotalDataUsedInBytes, data, reply, 0);
                    reply.readException();
                    // readLong returns the full 64-bit value the stub wrote with writeLong.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getDataLimitInBytes() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDataLimitInBytes, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getBillingCycleStartDate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getBillingCycleStartDate, data, reply, 0);
                    reply.readException();
                    // A plain int comes back and is returned as the stub wrote it.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void initNetworkStats() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_initNetworkStats, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getAppUsageBytesForCurrentMonth(ApplicationInfo applicationInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and the ApplicationInfo's fields, or just 0 for null; the stub
                    // reads the flag before rebuilding the object.
                    writeParcelable(data, applicationInfo);
                    mRemote.transact(TRANSACTION_getAppUsageBytesForCurrentMonth, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getAppUsageBytesForPreviousMonth(ApplicationInfo applicationInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as the current-month call; only the code tells the two apart.
                    writeParcelable(data, applicationInfo);
                    mRemote.transact(TRANSACTION_getAppUsageBytesForPreviousMonth, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTotalUsageBytesInBytesForCurrentMonth() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTotalUsageBytesInBytesForCurrentMonth, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTotalUsageBytesInBytesForPreviousMonth() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTotalUsageBytesInBytesForPreviousMonth, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearDataAlertPolicy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_clearDataAlertPolicy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDataAlertPolicy(long limitBytes, int cycleStartDay, long warningBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written long, int, long: limitBytes, cycleStartDay, warningBytes. The stub
                    // reads them in this order, so the two must change together.
                    data.writeLong(limitBytes);
                    data.writeInt(cycleStartDay);
                    data.writeLong(warningBytes);
                    mRemote.transact(TRANSACTION_setDataAlertPolicy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDataAlertSetup() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isDataAlertSetup, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSystemPropertyAdbEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_setSystemPropertyAdbEnabled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void broadcastAirplaneModeSwitch(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_broadcastAirplaneModeSwitch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void grantLocationPermission(String packageName, UserHandle user, boolean fine) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // The user handle goes behind its presence flag, between the package name and
                    // the boolean, matching the stub's reads for the grant and revoke calls.
                    writeParcelable(data, user);
                    data.writeInt(fine ? 1 : 0);
                    mRemote.transact(TRANSACTION_grantLocationPermission, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void revokeLocationPermission(String packageName, UserHandle user, boolean fine) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    writeParcelable(data, user);
                    data.writeInt(fine ? 1 : 0);
                    mRemote.transact(TRANSACTION_revokeLocationPermission, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void grantStoragePermission(String packageName, UserHandle user, boolean write) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    writeParcelable(data, user);
                    data.writeInt(write ? 1 : 0);
                    mRemote.transact(TRANSACTION_grantStoragePermission, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void revokeStoragePermission(String packageName, UserHandle user, boolean write) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    writeParcelable(data, user);
                    data.writeInt(write ? 1 : 0);
                    mRemote.transact(TRANSACTION_revokeStoragePermission, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void grantCameraPermission(String packageName, UserHandle user) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // No boolean follows the handle; the camera and microphone calls end with the
                    // UserHandle.
                    writeParcelable(data, user);
                    mRemote.transact(TRANSACTION_grantCameraPermission, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void revokeCameraPermission(String packageName, UserHandle user) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    writeParcelable(data, user);
                    mRemote.transact(TRANSACTION_revokeCameraPermission, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void grantMicrophonePermission(String packageName, UserHandle user) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    writeParcelable(data, user);
                    mRemote.transact(TRANSACTION_grantMicrophonePermission, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void revokeMicrophonePermission(String packageName, UserHandle user) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    writeParcelable(data, user);
                    mRemote.transact(TRANSACTION_revokeMicrophonePermission, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void grantStoragePermissionV2(String packageName, UserHandle user, String permission) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    writeParcelable(data, user);
                    // The permission string is written after the handle, so the stub reads it only
                    // after consuming the flag and any handle body.
                    data.writeString(permission);
                    mRemote.transact(TRANSACTION_grantStoragePermissionV2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAutoRevokePermissionWhitelisted(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_isAutoRevokePermissionWhitelisted, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAutoRevokePermissionWhitelisted(String packageName, boolean whitelisted) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // Package name, then the boolean as an int.
                    data.writeInt(whitelisted ? 1 : 0);
                    mRemote.transact(TRANSACTION_setAutoRevokePermissionWhitelisted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isExternalStorageAvailable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isExternalStorageAvailable, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasDefaultLaunchPreferences(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the package name and reads back one int as the boolean.
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_hasDefaultLaunchPreferences, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearDefaults(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_clearDefaults, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void launchNativeAppPermissionsUI(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_launchNativeAppPermissionsUI, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void moveApplicationToExternalStorage(String packageName, int moveType, IInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(moveType);
                    // Package name, move type, then the callback binder or null; the
                    // internal-storage proxy below writes the same layout under its own code.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_moveApplicationToExternalStorage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void moveApplicationToInternalStorage(String packageName, int moveType, IInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(moveType);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_moveApplicationToInternalStorage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPIPForApp(String packageName, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(enabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_setPIPForApp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void uninstallApplication(String packageName, boolean offload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // offload is written as 1 or 0 after the package name.
                    data.writeInt(offload ? 1 : 0);
                    mRemote.transact(TRANSACTION_uninstallApplication, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setOpenSupportedLinkState(int state, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int is written before the package name here, the one package call with
                    // that order, and the stub reads it the same way.
                    data.writeInt(state);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_setOpenSupportedLinkState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPIPEnabledForApp(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_isPIPEnabledForApp, data, reply, 0);
                    reply.readException();
                    // One int comes back, and nonzero is read as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void forceSuspend() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Last code, FIRST_CALL_TRANSACTION + 61; only the token is sent.
                    mRemote.transact(TRANSACTION_forceSuspend, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
