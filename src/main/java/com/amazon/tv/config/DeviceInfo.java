/*
 * Describes the running device for settings code. It matches Build.MODEL to a DeviceType and
 * answers capability questions by asking DeviceCapabilityProvider first, then falling back to
 * per-model lists. It also tracks whether ultra-HD output and HDCP 2.2 are available. The
 * constructor can queue UltraHDStatusSetup on one background executor shared by all instances;
 * that task registers HdmiAudioPlugReceiver and runs the first refreshUltraHDSupportSettings, and
 * later HDMI plug events run it again. The static flags and the executor are shared with
 * DeviceInfoShutdownHook, and every change to them happens under the DeviceInfo.class lock.
 */
package com.amazon.tv.config;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.support.v4.app.UltraHDSupportNames;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.amazon.android.service.hdmi.AmazonHdmiServiceManager;
import com.amazon.ftvcapabilitylibrary.DeviceCapabilityProvider;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps one Context for system-service lookups. The capability methods change nothing except the
 * cached mDeviceType. The ultra-HD fields are written by refreshUltraHDSupportSettings, which may
 * run on the background executor thread rather than the caller's.
 */
public final class DeviceInfo {
    /**
     * Set once the JVM shutdown hook has been added, so later constructors skip adding another; it
     * is checked and set only under the DeviceInfo.class lock.
     */
    public static final AtomicBoolean sIsShutdownHookRegistered;
    /**
     * Set by DeviceInfoShutdownHook when it runs; once true, constructors no longer try to
     * register a hook.
     */
    public static final AtomicBoolean sIsShuttingDown;
    /**
     * Lazily created single-thread executor shared by every instance built with asyncInit. The
     * shutdown hook swaps it to null before shutting it down, so any reader must expect null.
     */
    public static final AtomicReference<ExecutorService> sBackgroundExecutor;
    /**
     * getInstance throws while this is null.
     */
    public static DeviceInfo sInstance;
    /**
     * Ultra-HD level from the last refresh: 2 when the model supports ultra HD and a display mode
     * at least 2160 pixels tall exists, otherwise 1. It stays 0 until the first refresh finishes.
     */
    public int mCurrentUltraHDSupport;
    /**
     * Used for the package-manager feature check, the activity-manager memory query and, in
     * UltraHDStatusSetup, receiver registration.
     */
    public final Context mContext;
    public DeviceCapabilityProvider mDeviceCapabilityProvider;
    /**
     * Receives ultra-HD change callbacks; read and written only while this object's monitor is
     * held, together with the pending flag.
     */
    public IDeviceInfoChangedListener mDeviceChangedHandler;
    /**
     * Cache for getDeviceType; null until the first lookup.
     */
    public DeviceType mDeviceType;
    /**
     * Records a non-1 refresh that happened while no handler was set, so setDeviceChangedHandler
     * can deliver it later.
     */
    public boolean mHasPendingChangeToUltraHDSupport = false;
    /**
     * Result of the last HDCP check in refreshUltraHDSupportSettings; false until a refresh finds
     * a qualifying level.
     */
    public boolean mIsHdcp22Supported = false;

    static {
        sIsShutdownHookRegistered = new AtomicBoolean(false);
        sIsShuttingDown = new AtomicBoolean(false);
        sBackgroundExecutor = new AtomicReference<ExecutorService>(null);
    }

    /**
     * Known models, each with a numeric id and the Build.MODEL string that getDeviceType matches.
     * INVALID is the result when nothing matches. Some model strings appear twice (AFTMM,
     * AFTSO001, AFTGRO001); in each case the lookup returns the constant declared earlier.
     */
    @Deprecated
    public enum DeviceType {
        /**
         * A Build.MODEL of exactly "Invalid" matches this constant, which gives the same result as
         * no match at all.
         */
        INVALID(1, "Invalid", "Invalid"),
        DEVICE_148(148, "ADVBD696BHNV5", "AFTM"),
        DEVICE_1534884(1534884, "AKPGW064GI9HE", "AFTMM"),
        SLOANE(112, "A12GXV8XMS007S", "AFTS"),
        BUELLER(144, "A2E0SNTXJVT7WK", "AFTB"),
        TANK(487, "A2LWARUGJLBYEW", "AFTT"),
        MARGO(537, "AGHZIK8D6X7QR", "AFTRS"),
        KEIRA(753, "A1F8D55J0FWDTN", "AFTKMST12"),
        JOYCE(855, "AP4RS91ZQ0OOI", "AFTJMST12"),
        BLANCHE(752, "A1P7E7V3FCZKU6", "AFTBAMR311"),
        ELKA(854, "AFF5OAL5E3DIU", "AFTEAMR311"),
        STARK(672, "A3HF4YRA2L7XGC", "AFTA"),
        NEEDLE(632, "A2GFL5ZMWNE0PX", "AFTN"),
        DEVICE_3885204(3885204, "A3SUJTTQGF9GNF", "AFTSO001"),
        DEVICE_1594062(1594062, "A346DYAAR4WSNS", "AFTSO001"),
        DEVICE_1709350(1709350, "ARJHEDRXLP6DM", "AFTWI001"),
        DEVICE_1594076(1594076, "A93SQJNJQLDSS", "AFTEU014"),
        DEVICE_5021858(5021858, "A1AGU0A4YA5RF9", "AFTEUFF014"),
        DEVICE_5341696(5341696, "AN630UQPG2CA4", "AFTDCT31"),
        DEVICE_6270204(6270204, "A8MCGN45KMHDH", "AFTTIFF43"),
        DEVICE_6270202(6270202, "A33S43L213VSHQ", "AFTTI43"),
        DEVICE_5073418(5073418, "A2NYIDFQSJW39B", "AFTTIFF55"),
        DEVICE_3885214(3885214, "A2WJI2JG7UW2O1", "AFTEU011"),
        DEVICE_1739748(1739748, "A2JKHJ0PX4J3L3", "AFTR"),
        DEVICE_5013850(5013850, "A2WV8TTM37P2CB", "AFTMM"),
        DEVICE_5077308(5077308, "A31DTMEEVDDOIV", "AFTSS"),
        DEVICE_5085200(5085200, "A265XOI9586NML", "AFTSSS"),
        DEVICE_5249280(5249280, "A30OJ8LMIAF6GP", "AFSMWI"),
        DEVICE_1551036(1551036, "A8460TGQE1FL7", "AFTLE"),
        DEVICE_5074398(5074398, "A3MTL1JKF2IXY3", "AFTBU001"),
        DEVICE_5348806(5348806, "A2FDUYD6UQ1BQ", "AFTPR001"),
        DEVICE_5182030(5182030, "A23OB0X4CSIURJ", "AFTLFT962X3"),
        DEVICE_5085522(5085522, "A1D8YU8R1NDU9J", "AFTLBT962E2"),
        DEVICE_5183232(5183232, "A1J1VLGWV5DNH8", "AFTSKI001"),
        DEVICE_5363960(5363960, "AX3IM6H23Z3E9", "AFTDUR001"),
        DEVICE_5364652(5364652, "AJARKPEHE66NN", "AFTDOL001"),
        DEVICE_5361324(5361324, "A1LC8PD6F18B9D", "AFTAME001"),
        DEVICE_5177546(5177546, "A36URTS2ZYZ2VH", "AFTGRO001"),
        DEVICE_5177410(5177410, "AO41ONMTRU6WE", "AFTKING"),
        DEVICE_5363466(5363466, "A11LTYHMUA9IVC", "AFTSMST22"),
        DEVICE_5087430(5087430, "AS9PISHXYUKN3", "AFTWMST22"),
        DEVICE_5542406(5542406, "A3PP231UA7WSGV", "AFTL4MST22"),
        DEVICE_5180112(5180112, "A38XLO5JMXD34F", "AFTLFMST22"),
        DEVICE_5098280(5098280, "A2MGXR8OYP6PPI", "AFTHA001"),
        DEVICE_5568582(5568582, "A1GAVERFF7K6QE", "AFTHA003"),
        DEVICE_5565018(5565018, "A3GX5HW2XVSRYM", "AFTHA002"),
        DEVICE_5426790(5426790, "AHCEDGRIFN5RP", "AFTANNA0"),
        DEVICE_5145450(5145450, "A2JVGI9LPO2C46", "AFTMON002"),
        DEVICE_5566172(5566172, "AQRMMA6JEEZF", "AFTMON001"),
        DEVICE_5208958(5208958, "A3EVMLQTU6WL1W", "AFTKA"),
        DEVICE_5513428(5513428, "A3N03DFW19H57L", "AFTJULI1"),
        /**
         * Shares its id and second code with DEVICE_5513428 but has its own model string, so
         * Build.MODEL alone tells the two apart.
         */
        DEVICE_BOX(5513428, "A3N03DFW19H57L", "AFTBOXE1"),
        DEVICE_5785474(5785474, "A344VUVLX0R7YR", "AFTSHAD1"),
        DEVICE_5834132(5834132, "A3IKB0DFR7GKZW", "AFTALMO"),
        DEVICE_6798184(6798184, "A3OR42JVG52D5C", "AFTMAN001"),
        DEVICE_6567418(6567418, "A1VGB7MHSIEYFK", "AFTGAZL"),
        DEVICE_5517626(5517626, "AXLL9HLUCP9OP", "AFTKA002"),
        DEVICE_5517380(5517380, "A2AFH666ZTTTE8", "AFTKAUK002"),
        DEVICE_5517526(5517526, "A3D5JL73E6MKZ1", "AFTKAUK001"),
        DEVICE_5568214(5568214, "ADOUDFQX2QVX0", "AFTKADE001"),
        DEVICE_7184914(7184914, "ATTOT0OOKAFEW", "AFTSHN01"),
        DEVICE_8438428(8438428, "AZZXWAJYUB122", "AFTMD001"),
        DEVICE_6872526(6872526, "A359HI7OGMDZRV", "AFTHA004"),
        DEVICE_7489204(7489204, "A100D3AIQH6D4W", "AFTMV00"),
        DEVICE_8376866(8376866, "A7QA44WH9WA8J", "AFTCON001"),
        DEVICE_8168534(8168534, "A1D6GKFNO6OWZ2", "AFTNEV01"),
        DEVICE_8275610(8275610, "A1WZKXFLI43K86", "AFTKRT"),
        DEVICE_8209418(8209418, "A1Q6UGEXJZWJQ0", "AFTKM"),
        DEVICE_8647154(8647154, "A34GWYQOXSYZN", "AFTMD002"),
        DEVICE_9066816(9066816, "AAHNMGR7ZV2EK", "AFTLAS01"),
        DEVICE_9060180(9060180, "A2RCTCICBSSFQ8", "AFTWYM01"),
        DEVICE_8340478(8340478, "A22ESFQMBY3BX", "AFTTOR001"),
        DEVICE_8353814(8353814, "AIZ18PPJQ4UHN", "AFTGOLDFF"),
        DEVICE_9056394(9056394, "ABYP3V2B8VD67", "AFTGOLD01"),
        DEVICE_9063676(9063676, "A3UE99Z411FI1N", "AFTGRO001"),
        DEVICE_9270576(9270576, "A1P9KBISGRY2FR", "AFTSWN01"),
        DEVICE_9270780(9270780, "A3S38INW0NQ6XY", "AFTSWE01"),
        DEVICE_9270978(9270978, "A2A6KZG5G101OX", "AFTGZJ01"),
        DEVICE_10688750(10688750, "A15HEVL2FX5FUP", "AFTDEC012E"),
        DEVICE_9298754(9298754, "ASA4NDZT8E80A", "AFTGE224"),
        DEVICE_12648466(12648466, "AZDQ9AW1RNF81", "AFTMA08C15"),
        DEVICE_11979296(11979296, "A1AQ2H3S13EJBA", "AFTPOC9BD3"),
        DEVICE_11985080(11985080, "AXKCM4YE9RBJM", "AFTPO9D4D7"),
        DEVICE_10731308(10731308, "A14QGDUVGWZI0N", "AFTNA1322D"),
        DEVICE_10801270(10801270, "A1BLAF7N2YXFFD", "AFTNA67200"),
        DEVICE_12657780(12657780, "A3F5AC763CVUUA", "AFTCU864A2"),
        DEVICE_12636662(12636662, "A1PZWRFBTEWF37", "AFTCUD6595"),
        DEVICE_11090384(11090384, "A3R5NAQ3RW4JKL", "AFTSHA8AC0"),
        DEVICE_11090386(11090386, "A1KUCODU9KJDXQ", "AFTSH42987"),
        DEVICE_12705518(12705518, "A1FWARJ041K3RF", "AFTBOEF7DA"),
        DEVICE_12705516(12705516, "A1HI7K3N9MHZH0", "AFTBOE497A");

        /**
         * Compared with Build.MODEL using exact, case-sensitive equals.
         */
        public final String mDeviceModel;
        /**
         * Numeric id; no lookup in this class uses it.
         */
        public final int mId;

        DeviceType(final int id, final String hid, final String deviceModel) {
            mDeviceModel = deviceModel;
            mId = id;
        }
    }

    /**
     * Creates the capability provider and registers the process-wide shutdown hook at most once.
     * When asyncInit is true, it also queues UltraHDStatusSetup on the shared executor. When
     * asyncInit is false, no ultra-HD state is computed, and the fields keep their defaults until
     * refreshUltraHDSupportSettings is called.
     */
    public DeviceInfo(final Context context, final boolean asyncInit) {
        mContext = context;
        mDeviceCapabilityProvider = new DeviceCapabilityProvider(context);
        // The class lock makes check-and-register atomic across instances: two racing constructors
        // cannot both add a hook, and a hook that has already begun shutdown blocks a new
        // registration.
        synchronized (DeviceInfo.class) {
            if (!sIsShutdownHookRegistered.get() && !sIsShuttingDown.get()) {
                try {
                    final Runtime runtime = Runtime.getRuntime();
                    // addShutdownHook throws IllegalStateException once the JVM is already
                    // shutting down; the catch logs it and leaves the flag false.
                    final Thread shutdownThread = new Thread(new DeviceInfoShutdownHook());
                    runtime.addShutdownHook(shutdownThread);
                    // Set only after addShutdownHook returns, so a failed registration is tried
                    // again by the next instance.
                    sIsShutdownHookRegistered.set(true);
                    Log.i("DeviceInfo", "DeviceInfo shutdown hook registered successfully");
                } catch (Exception e) {
                    Log.e("DeviceInfo", "Failed to register DeviceInfo shutdown hook", e);
                }
            }
        }
        if (asyncInit) {
            AtomicReference<ExecutorService> sharedExecutorRef;
            ExecutorService sharedExecutor;
            sharedExecutorRef = DeviceInfo.sBackgroundExecutor;
            // Double-checked creation: the unlocked read skips the lock once the executor exists,
            // and the second read under the lock keeps two threads from each creating one.
            if (sharedExecutorRef.get() == null) {
                synchronized (DeviceInfo.class) {
                    if (sharedExecutorRef.get() == null) {
                        // A single worker runs queued setups one at a time, in submission order.
                        sharedExecutor = Executors.newSingleThreadExecutor();
                        sharedExecutorRef.set(sharedExecutor);
                        Log.i("DeviceInfo", "Created shared background ExecutorService for DeviceInfo");
                    }
                }
            }
            // Read again rather than reusing the local, because the shutdown hook may have cleared
            // the reference in between; a null result just skips the setup.
            sharedExecutor = sharedExecutorRef.get();
            if (sharedExecutor != null) {
                // The setup runs off the calling thread, so the ultra-HD fields may still hold
                // their defaults when the constructor returns.
                sharedExecutor.execute(new UltraHDStatusSetup(this));
            }
        }
    }

    /**
     * Returns the static instance, or throws IllegalStateException rather than returning null.
     */
    public static DeviceInfo getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Instance is null");
        }
        return sInstance;
    }

    /**
     * True only when the ro.boot.product.1p system property reads as 1; a missing property
     * defaults to 0, which gives false.
     */
    public static boolean is1PSmartTV() {
        return SystemPropertyUtil.getIntProperty("ro.boot.product.1p", 0) == 1;
    }

    // The capability checks below fall back to a list of known models when the provider reports no support.
    public final boolean deviceSupportsAlwaysHDRSetting() {
        // The provider is asked first, and the model list is consulted only when it says no. Each
        // comparison calls getDeviceType, which scans the enum only on the first call and returns
        // the cached value afterwards.
        return (mDeviceCapabilityProvider
                .isSupported(Capability.ALWAYS_HDR_SUPPORT)) || (getDeviceType() == DeviceType.DEVICE_1534884) || (getDeviceType() == DeviceType.DEVICE_1739748) || (getDeviceType() == DeviceType.DEVICE_5177410) || (getDeviceType() == DeviceType.DEVICE_5182030) || (getDeviceType() == DeviceType.DEVICE_5085522);
    }

    public final boolean deviceSupportsCinemaMode() {
        // On SDK levels above 27 the result is simply the inverse of isSmartTV, and the model list
        // is ignored. Earlier releases use only the fixed list below and never ask the provider.
        if (Build.VERSION.SDK_INT > 27) {
            return !isSmartTV();
        }
        return (getDeviceType() == DeviceType.DEVICE_1534884) || (getDeviceType() == DeviceType.STARK) || (getDeviceType() == DeviceType.NEEDLE) || (getDeviceType() == DeviceType.DEVICE_5182030) || (getDeviceType() == DeviceType.DEVICE_5085522);
    }

    public final boolean deviceSupportsColorDepthChanges() {
        // Same pattern: the provider answer, then the model list. An INVALID device type never
        // matches any list, so on an unlisted model only the provider decides.
        return (mDeviceCapabilityProvider.isSupported(Capability.COLOR_DEPTH)) || (getDeviceType() == DeviceType.DEVICE_1534884) || (getDeviceType() == DeviceType.STARK) || (getDeviceType() == DeviceType.NEEDLE) || (getDeviceType() == DeviceType.DEVICE_1739748) || (getDeviceType() == DeviceType.DEVICE_5013850);
    }

    public final boolean deviceSupportsDisplayMirroring() {
        DeviceCapabilityProvider deviceCapabilityProviderImpl = mDeviceCapabilityProvider;
        // Example: on an unlisted model this returns true only if the provider reports
        // DISPLAY_MIRRORING; on SLOANE it returns true whatever the provider says.
        return (deviceCapabilityProviderImpl.isSupported(Capability.DISPLAY_MIRRORING)) || (getDeviceType() == DeviceType.DEVICE_148) || (getDeviceType() == DeviceType.DEVICE_1551036) || (getDeviceType() == DeviceType.SLOANE) || (getDeviceType() == DeviceType.BUELLER) || (getDeviceType() == DeviceType.TANK) || (getDeviceType() == DeviceType.DEVICE_3885204) || (getDeviceType() == DeviceType.DEVICE_1594062) || (getDeviceType() == DeviceType.DEVICE_1709350) || (getDeviceType() == DeviceType.DEVICE_1594076) || (getDeviceType() == DeviceType.DEVICE_5021858) || (getDeviceType() == DeviceType.DEVICE_5341696) || (getDeviceType() == DeviceType.DEVICE_6270204) || (getDeviceType() == DeviceType.DEVICE_6270202) || (getDeviceType() == DeviceType.DEVICE_5073418) || (getDeviceType() == DeviceType.DEVICE_3885214);
    }

    public final boolean deviceSupportsHeadphoneAudio() {
        DeviceCapabilityProvider deviceCapabilityProviderImpl = mDeviceCapabilityProvider;
        // The lists differ between capabilities, so adding a model to one method does not change
        // the others.
        return (deviceCapabilityProviderImpl.isSupported(Capability.HEADPHONE_AUDIO)) || (getDeviceType() == DeviceType.SLOANE) || (getDeviceType() == DeviceType.DEVICE_3885214) || (getDeviceType() == DeviceType.DEVICE_1551036) || (getDeviceType() == DeviceType.MARGO) || (getDeviceType() == DeviceType.KEIRA) || (getDeviceType() == DeviceType.JOYCE) || (getDeviceType() == DeviceType.BLANCHE) || (getDeviceType() == DeviceType.ELKA) || (getDeviceType() == DeviceType.DEVICE_3885204) || (getDeviceType() == DeviceType.DEVICE_1594062) || (getDeviceType() == DeviceType.DEVICE_1709350) || (getDeviceType() == DeviceType.DEVICE_1594076) || (getDeviceType() == DeviceType.DEVICE_5021858) || (getDeviceType() == DeviceType.DEVICE_5341696);
    }

    /**
     * Also gates isUltraHDSupported, the level computed by refreshUltraHDSupportSettings, and
     * whether UltraHDStatusSetup registers the HDMI receiver.
     */
    public final boolean deviceSupportsUltraUD() {
        DeviceCapabilityProvider deviceCapabilityProviderImpl = mDeviceCapabilityProvider;
        return (deviceCapabilityProviderImpl.isSupported(Capability.ULTRA_HD)) || (getDeviceType() == DeviceType.DEVICE_1534884) || (getDeviceType() == DeviceType.SLOANE) || (getDeviceType() == DeviceType.MARGO) || (getDeviceType() == DeviceType.KEIRA) || (getDeviceType() == DeviceType.JOYCE) || (getDeviceType() == DeviceType.BLANCHE) || (getDeviceType() == DeviceType.ELKA) || (getDeviceType() == DeviceType.STARK) || (getDeviceType() == DeviceType.NEEDLE) || (getDeviceType() == DeviceType.DEVICE_3885204) || (getDeviceType() == DeviceType.DEVICE_1709350) || (getDeviceType() == DeviceType.DEVICE_1594076) || (getDeviceType() == DeviceType.DEVICE_5021858) || (getDeviceType() == DeviceType.DEVICE_5341696) || (getDeviceType() == DeviceType.DEVICE_1739748) || (getDeviceType() == DeviceType.DEVICE_5013850);
    }

    /**
     * Resolves Build.MODEL to a DeviceType once and caches it. The scan follows declaration order
     * and stops at the first match, so AFTMM resolves to DEVICE_1534884 rather than
     * DEVICE_5013850. If nothing matches, the result is INVALID.
     */
    public final DeviceType getDeviceType() {
        // Not synchronized: two threads may both scan, but both compute the same value from
        // Build.MODEL.
        if (mDeviceType == null) {
            DeviceType resolved = DeviceType.INVALID;
            final String deviceModel = Build.MODEL;
            for (DeviceType type : DeviceType.values()) {
                if (type.mDeviceModel.equals(deviceModel)) {
                    resolved = type;
                    break;
                }
            }
            // INVALID is cached as well, so an unknown model is not scanned again on later calls.
            mDeviceType = resolved;
        }
        return mDeviceType;
    }

    public final boolean hasAdaptableStorageSupport() {
        DeviceCapabilityProvider deviceCapabilityProviderImpl = mDeviceCapabilityProvider;
        // The provider is asked first; the listed models count as having adaptable storage even
        // when it says no.
        return (deviceCapabilityProviderImpl.isSupported(Capability.ADAPTABLE_STORAGE)) || (getDeviceType() == DeviceType.DEVICE_3885214) || (getDeviceType() == DeviceType.DEVICE_1739748) || (getDeviceType() == DeviceType.DEVICE_1551036) || (getDeviceType() == DeviceType.KEIRA) || (getDeviceType() == DeviceType.JOYCE) || (getDeviceType() == DeviceType.BLANCHE) || (getDeviceType() == DeviceType.ELKA) || (getDeviceType() == DeviceType.STARK) || (getDeviceType() == DeviceType.DEVICE_3885204) || (getDeviceType() == DeviceType.DEVICE_1594062) || (getDeviceType() == DeviceType.DEVICE_1709350) || (getDeviceType() == DeviceType.DEVICE_1594076) || (getDeviceType() == DeviceType.DEVICE_5021858) || (getDeviceType() == DeviceType.DEVICE_5341696);
    }

    public final boolean hasEthernetSupport() {
        DeviceCapabilityProvider deviceCapabilityProviderImpl = mDeviceCapabilityProvider;
        // Ethernet follows the same provider-then-list rule; STARK and NEEDLE are not in this
        // list.
        return (deviceCapabilityProviderImpl.isSupported(Capability.ETHERNET_SUPPORT)) || (getDeviceType() == DeviceType.SLOANE) || (getDeviceType() == DeviceType.BUELLER) || (getDeviceType() == DeviceType.DEVICE_3885214) || (getDeviceType() == DeviceType.DEVICE_1739748) || (getDeviceType() == DeviceType.DEVICE_1551036) || (getDeviceType() == DeviceType.MARGO) || (getDeviceType() == DeviceType.KEIRA) || (getDeviceType() == DeviceType.JOYCE) || (getDeviceType() == DeviceType.BLANCHE) || (getDeviceType() == DeviceType.ELKA) || (getDeviceType() == DeviceType.DEVICE_3885204) || (getDeviceType() == DeviceType.DEVICE_1594062) || (getDeviceType() == DeviceType.DEVICE_1709350) || (getDeviceType() == DeviceType.DEVICE_1594076) || (getDeviceType() == DeviceType.DEVICE_5021858) || (getDeviceType() == DeviceType.DEVICE_5341696);
    }

    public final boolean hasExternalStorage() {
        DeviceCapabilityProvider deviceCapabilityProviderImpl = mDeviceCapabilityProvider;
        // External storage also includes STARK, unlike the Ethernet list above.
        return (deviceCapabilityProviderImpl.isSupported(Capability.EXTERNAL_STORAGE)) || (getDeviceType() == DeviceType.SLOANE) || (getDeviceType() == DeviceType.BUELLER) || (getDeviceType() == DeviceType.DEVICE_3885214) || (getDeviceType() == DeviceType.DEVICE_1739748) || (getDeviceType() == DeviceType.DEVICE_1551036) || (getDeviceType() == DeviceType.MARGO) || (getDeviceType() == DeviceType.KEIRA) || (getDeviceType() == DeviceType.JOYCE) || (getDeviceType() == DeviceType.BLANCHE) || (getDeviceType() == DeviceType.ELKA) || (getDeviceType() == DeviceType.STARK) || (getDeviceType() == DeviceType.DEVICE_3885204) || (getDeviceType() == DeviceType.DEVICE_1594062) || (getDeviceType() == DeviceType.DEVICE_1709350) || (getDeviceType() == DeviceType.DEVICE_1594076) || (getDeviceType() == DeviceType.DEVICE_5021858) || (getDeviceType() == DeviceType.DEVICE_5341696);
    }

    public final boolean hasOpticalAudio() {
        DeviceCapabilityProvider deviceCapabilityProviderImpl = mDeviceCapabilityProvider;
        // SLOANE is absent here, so it reports optical audio only if the provider does.
        return (deviceCapabilityProviderImpl.isSupported(Capability.OPTICAL_AUDIO)) || (getDeviceType() == DeviceType.BUELLER) || (getDeviceType() == DeviceType.DEVICE_3885214) || (getDeviceType() == DeviceType.DEVICE_1551036) || (getDeviceType() == DeviceType.MARGO) || (getDeviceType() == DeviceType.KEIRA) || (getDeviceType() == DeviceType.JOYCE) || (getDeviceType() == DeviceType.BLANCHE) || (getDeviceType() == DeviceType.ELKA) || (getDeviceType() == DeviceType.DEVICE_3885204) || (getDeviceType() == DeviceType.DEVICE_1594062) || (getDeviceType() == DeviceType.DEVICE_1709350) || (getDeviceType() == DeviceType.DEVICE_1594076) || (getDeviceType() == DeviceType.DEVICE_5021858) || (getDeviceType() == DeviceType.DEVICE_5341696);
    }

    /**
     * Reads total RAM from ActivityManager and flags the device as low performance below 1.5 GiB;
     * the value is logged on every call.
     */
    public final boolean isLowPerformance() {
        final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Dividing bytes by 2^30 gives GiB. Example: a totalMem of 1,073,741,824 gives 1.0, so the
        // method returns true; 2,147,483,648 gives 2.0, so it returns false.
        final float memory = ((float) memoryInfo.totalMem) / 1.0737418E9f;
        Log.i("DeviceInfo", "Memory: " + memory);
        return (memory < 1.5f);
    }

    public final boolean isModeSwitchSupported() {
        try {
            // NoSuchFieldError arises when the loaded capability library has no
            // MODE_SWITCH_SUPPORTED constant; in that case the feature is reported as unsupported
            // instead of crashing.
            return mDeviceCapabilityProvider.isSupported(Capability.MODE_SWITCH_SUPPORTED);
        } catch (NoSuchFieldError e) {
            return false;
        }
    }

    /**
     * This query and the single-capability ones that follow have no model-list fallback; the
     * answer is only what the provider reports.
     */
    public final boolean isMultiModelFTVDevice() {
        return mDeviceCapabilityProvider.isSupported(Capability.MULTI_MODAL_FTV);
    }

    public final boolean isSmartTV() {
        return mDeviceCapabilityProvider.isSupported(Capability.TV_SCREEN);
    }

    public final boolean isSoundBar() {
        return mDeviceCapabilityProvider.isSupported(Capability.AUDIO_SYSTEM);
    }

    @Deprecated
    public final boolean isUltraHDSupported(final Context context) {
        // The && short-circuits, so the display modes are queried only when the model supports
        // ultra HD.
        return deviceSupportsUltraUD() && queryUltraHDMode(context);
    }

    public final boolean isUsbRegistrationSupported() {
        return mDeviceCapabilityProvider.isSupported(Capability.USB_REGISTRATION_SUPPORT);
    }

    /**
     * Returns true as soon as any supported mode is at least 2160 pixels tall. Modes come from the
     * HDMI service when that system feature is present, otherwise from the default display. A null
     * mode array leaves the result false. Example: modes 720, 1080 and 2160 tall stop at the third
     * and return true.
     */
    @TargetApi(23)
    public final boolean queryUltraHDMode(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        boolean hasService = false;
        windowManager.getDefaultDisplay();
        // The feature check uses mContext, while the service lookups use the context argument.
        if (mContext.getPackageManager().hasSystemFeature("com.fireos.sdk.amazon_hdmi_service")) {
            final AmazonHdmiServiceManager amazonHdmiServiceManager = (AmazonHdmiServiceManager) context.getSystemService("AmazonHdmiService");
            final Display.Mode[] supportedModes = amazonHdmiServiceManager.getAllSupportedModes();
            if (supportedModes != null) {
                final int length = supportedModes.length;
                int i = 0;

                while (true) {
                    if (i >= length) {
                        break;
                    }
                    // Only the physical height is tested; width and refresh rate do not matter.
                    if (supportedModes[i].getPhysicalHeight() >= 2160) {
                        hasService = true;
                        break;
                    }
                    i++;
                }
            }
        } else if (windowManager != null) {
            // Used without the HDMI service feature: the platform's own list of modes for the
            // default display.
            final Display.Mode[] supportedModes = windowManager.getDefaultDisplay().getSupportedModes();
            if (supportedModes != null) {
                final int length = supportedModes.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    if (supportedModes[i].getPhysicalHeight() >= 2160) {
                        hasService = true;
                        break;
                    }
                    i++;
                }
            }
        }
        return hasService;
    }

    @TargetApi(Build.VERSION_CODES.R)
    public final void refreshUltraHDSupportSettings(final Context context) {
        int UltraHDSupport = 1;
        // Example: a supported model with a 2160-pixel mode yields 2; an unsupported model, or one
        // with no such mode, yields 1.
        if (deviceSupportsUltraUD() && queryUltraHDMode(context)) {
            UltraHDSupport = 2;
        }
        mCurrentUltraHDSupport = UltraHDSupport;
        boolean isHdcp22Supported = false;
        // Without the HDMI service feature, the HDCP level comes from a MediaDrm session; with it,
        // it comes from the service's reported version.
        if (!mContext.getPackageManager().hasSystemFeature("com.fireos.sdk.amazon_hdmi_service")) {
            MediaDrm mediaDrm = null;
            try {
                // getSupportedCryptoSchemes exists from API 30 on; older releases get null here
                // and use the fallback UUID.
                final List<UUID> cryptoSchemes = Build.VERSION.SDK_INT >= 30 ? MediaDrm.getSupportedCryptoSchemes() : null;
                // The first listed scheme is used; a null or empty list falls back to the DrmUtils
                // default UUID constant.
                mediaDrm = new MediaDrm(cryptoSchemes != null && !cryptoSchemes.isEmpty() ? cryptoSchemes.get(0) : DrmUtils.WIDEVINE_UUID);
                final int hdcpVersion = mediaDrm.getConnectedHdcpLevel();
                // 5 is MediaDrm.HDCP_V2_2; MediaDrm.HDCP_V2_3 also satisfies it
                if (hdcpVersion == 5 || hdcpVersion == MediaDrm.HDCP_V2_3) {
                    isHdcp22Supported = true;
                }
            } catch (UnsupportedSchemeException e) {
                Log.e("DeviceInfo", "Failed to get HDCP Level from MediaDrm");
            } finally {
                // MediaDrm holds native resources, so it is closed on every path once created,
                // even when getConnectedHdcpLevel throws.
                if(mediaDrm!=null) {
                    mediaDrm.close();
                }
            }
        } else {
            final AmazonHdmiServiceManager amazonHdmiServiceManager = (AmazonHdmiServiceManager) context.getSystemService("AmazonHdmiService");
            // On this path, only a reported version of 4 counts as HDCP 2.2; any other value
            // leaves the flag false.
            if (amazonHdmiServiceManager.getCurrentHdcpVersion() == 4) {
                isHdcp22Supported = true;
            }
        }
        mIsHdcp22Supported = isHdcp22Supported;
        Log.i("DeviceInfo", "utlraHD Support determination:" + UltraHDSupportNames.name(UltraHDSupport) + " hdcp2.2:" + mIsHdcp22Supported);
        final String currentSupportString = UltraHDSupportNames.name(mCurrentUltraHDSupport);
        // Locks this object so the handler and the pending flag change together with
        // setDeviceChangedHandler, which is synchronized on the same object; the callback runs
        // with the lock held.
        synchronized (this) {
            // Level 1 is only logged: no callback fires and no pending change is recorded.
            if (mCurrentUltraHDSupport == 1) {
                Log.i("DeviceInfo", "Initializing persistent UltraHD support to " + currentSupportString);
            } else if (mDeviceChangedHandler != null) {
                Log.i("DeviceInfo", "Display mode has changed from null -> " + currentSupportString);
                mDeviceChangedHandler.onUltraHdStatusChanged();
            } else {
                Log.i("DeviceInfo", "Display mode has changed from null -> " + currentSupportString + " with delayed callback");
                // Deferred: the next setDeviceChangedHandler call delivers the callback once.
                mHasPendingChangeToUltraHDSupport = true;
            }
        }
    }

    @Deprecated
    public final synchronized void setDeviceChangedHandler(final IDeviceInfoChangedListener handler) {
        mDeviceChangedHandler = handler;
        if (mHasPendingChangeToUltraHDSupport) {
            Log.i("DeviceInfo", "Calling delayed onUltraHdStatusChanged callback");
            mDeviceChangedHandler.onUltraHdStatusChanged();
            mHasPendingChangeToUltraHDSupport = false;
        }
    }

    /** Whether this is one of the energy-efficient (eco design) models; the app keeps that check in its Utils. */
    public final boolean isEcoDesignSupported() {
        // Delegates entirely; neither the capability provider nor the model list is involved.
        return com.amazon.tv.settings.v2.util.Utils.isEcoDesignSupported();
    }

    public final boolean supportUsb3Storage() {
        // Only one model backs up the provider here, so on every other model the provider alone
        // decides.
        if ((mDeviceCapabilityProvider.isSupported(Capability.USB3_STORAGE)) || (getDeviceType() == DeviceType.BUELLER)) {
            return true;
        }
        return false;
    }

    public final boolean supportsSdCardStorage() {
        boolean supportsSdCardStorage = mDeviceCapabilityProvider.isSupported(Capability.SD_CARD_STORAGE);
        // Two models back up the provider: SLOANE and MARGO.
        return (supportsSdCardStorage) || (getDeviceType() == DeviceType.SLOANE) || (getDeviceType() == DeviceType.MARGO);
    }

    /**
     * Callback for ultra-HD level changes. It takes no arguments, so a listener must read the new
     * values back from DeviceInfo.
     */
    @Deprecated
    public interface IDeviceInfoChangedListener {
        void onUltraHdStatusChanged();
    }

}
