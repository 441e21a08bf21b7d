/*
 * Builds and drives the device section of a TV settings screen, as a tree of layout nodes that is
 * rebuilt on demand and a set of click handlers keyed by node or action id. Each LayoutGetter
 * assembles its subtree from device capabilities, system features, secure settings and cached
 * fields, and is called again whenever refreshView is invoked on it. Click handlers change
 * settings, start tasks or services, or move the system update state machine, then refresh the
 * affected getter so the screen redraws. onStart and onStop bind and unbind the core settings
 * service and an external HDD service, and onResume and onPause register and unregister the
 * storage observer and the volume receiver. Service references, the cached free-space string, the
 * adb flag and the non-member flag are shared fields that the handlers read, with null meaning
 * unbound or not yet known.
 */
package com.amazon.tv.settings.v2.tv.device;

import amazon.speech.util.AmazonMarketplace;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.widget.TextView;

import com.amazon.firetvsettingsextensions.externalhdd.HddOperationStatus;
import com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService;
import com.amazon.firetvsettingsextensions.externalhdd.IHddEventsListener;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.sdk.settings.hdd.ConnectedHddInfo;
import com.amazon.sdk.settings.hdd.IHddRegistrationService;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.parentalcontrols.sdk.PCONPermissionsReceiver;
import com.amazon.tv.rsecapabilities.RseCaps;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.SettingsCoreActivityBase;
import com.amazon.tv.settings.v2.tv.DeviceConfig;
import com.amazon.tv.settings.v2.tv.SmartStorageOptimizerLayout;
import com.amazon.tv.settings.v2.tv.applications.ApplicationsActivity;
import com.amazon.tv.settings.v2.tv.applications.details.StorageDetailsFragment;
import com.amazon.tv.settings.v2.tv.applications.details.StorageFragmentProvider;
import com.amazon.tv.settings.v2.tv.device.details.OtaHelper;
import com.amazon.tv.settings.v2.tv.device.details.SystemUpdateDetailsFragment;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.tv.usb.CarouselAppInfo;
import com.amazon.tv.settings.v2.tv.usb.ExternalAppHelper;
import com.amazon.tv.settings.v2.tv.usb.ExternalStorageFormatter;
import com.amazon.tv.settings.v2.tv.usb.ExternalStorageHelper;
import com.amazon.tv.settings.v2.tv.usb.UnmountStorageTask;
import com.amazon.tv.settings.v2.tv.usb.UsbAppDialogFragment;
import com.amazon.tv.settings.v2.tv.usb.UsbOtgManager;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.analytics.CevicheMetricsHelper;
import com.amazon.tv.settingslib.analytics.SettingsEventProps;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.tv.sysappsinternal.storage.ExternalStorage;
import com.amazon.tv.sysappsinternal.storage.ExternalStorageObserver;
import com.amazon.tv.util.FreeTimeUtil;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.util.UserLocationManager;
import com.android.server.power.AmazonPowerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;

/**
 * Settings activity for the device category. It also implements the callback for the asynchronous
 * non-member check and exposes its system update handler to the update details fragment.
 */
public class DeviceActivity extends SettingsCoreActivityBase implements NonMemberModeQueryCallback, ISystemUpdateHandlerInterface {
    public static final String TAG = Utils.getSafeTag("DeviceAct");
    /**
     * Intent actions attached to the root device header, so that launches with these actions can
     * be matched to this screen.
     */
    public static final List<String> DEVICE_INTENT_ACTIONS = Collections.unmodifiableList(new ArrayList<String>() {
        {
            add("com.amazon.device.settings.action.DEVICE");
        }
    });
    /**
     * Intent actions attached to the About header built in mDeviceLayoutGetter; the second entry
     * is the platform's standard device-info action.
     */
    public static final List<String> ABOUT_INTENT_ACTIONS = Collections.unmodifiableList(new ArrayList<String>() {
        {
            add("com.amazon.device.settings.action.ABOUT");
            add("android.settings.DEVICE_INFO_SETTINGS");
        }
    });
    /**
     * Intent actions attached to the developer options header, covering both the platform action
     * and the app's own action.
     */
    public static final List<String> DEVELOPER_OPTIONS_INTENT_ACTIONS = Collections.unmodifiableList(new ArrayList<String>() {
        {
            add("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
            add("com.amazon.device.settings.action.APPLICATION_DEVELOPMENT_SETTINGS");
        }
    });
    public static final Intent LEGAL_AND_COMPLIANCE_INTENT = new Intent("com.amazon.device.settings.action.LEGAL");
    public static final Intent OEM_LEGAL_AND_COMPLIANCE_INTENT = new Intent("com.amazon.ftv.settings.action.OEM_Legal");
    public static final Intent FACTORY_RESET_INTENT = new Intent("android.settings.BACKUP_AND_RESET_SETTINGS");
    /**
     * Explicit intent for the applications screen of this same package, with the filter preset to
     * the USB-apps key and the parental check marked as already passed, so opening it from the
     * external storage pane does not ask for the PIN again.
     */
    public static final Intent MANAGE_INSTALLED_APPLICATIONS_INTENT = new Intent("com.amazon.device.settings.action.MANAGE_APPLICATIONS").setComponent(new ComponentName("com.amazon.tv.settings.v2", ApplicationsActivity.class.getCanonicalName())).putExtra("filter_pref", "application_filter_usb_apps_key").putExtra("parental_control_validated", true);
    public static final Intent INTENT_PARTNER_SYS_INFO_SETTING = new Intent("com.amazon.ftv.settings.action.LAUNCH_PARTNER_SYS_INFO");
    public static final Intent INTENT_PARTNER_EHELP = new Intent("com.amazon.ftv.settings.action.PARTNER_E_HELP");
    public static final Intent INTENT_PARTNER_SELF_TEST = new Intent("com.amazon.ftv.settings.action.PARTNER_SELF_TEST");

    /**
     * Fields from here down are set in onCreate or by the service connections; most layout getters
     * dereference them directly, so they must be set before any getter runs.
     */
    public AdvancedSettingsLayout mAdvancedSettingsLayout;
    public AmazonPowerManager mAmazonPowerManager;
    /**
     * Cached free-space text for external storage. Null or empty makes
     * mExternalStorageDescriptionGetter start UpdateStorageStatusTask; onResume and both observer
     * callbacks clear it to force a fresh read.
     */
    public String mAvailableExternalStorage;
    public BroadcastDownloadSettingLayout mBroadcastDownloadSettingLayout;
    public Context mContext;
    public DevOptionsHandler mDevOptions;
    public ExternalAppSourcesPreference mExternalAppSourcesPreference;
    /**
     * Either mExternalStorageLayoutGetter or mExternalStorageLayoutGetterAdaptable, chosen once in
     * onCreate. It is placed in the tree either at the top level or under the USB device header.
     */
    public Layout.LayoutGetter mExternalStorageNode;
    public IHddRegistrationService mFtveSdkUsbHddService;
    /**
     * Cached adb flag read by mAdbDebuggingBooleanGetter. It is loaded in onCreate and reloaded
     * after the adb switch writes the global settings.
     */
    public boolean mIsAdbDebuggingEnabled;
    public boolean mIsLaunchedFromAppOtaOverride;
    /**
     * Starts true on third-party smart TVs until onNonMemberStatusAvailable clears it. It hides
     * developer options and blocks the tap-to-enable counter on user builds.
     */
    public boolean mIsNonMemberMode;
    public boolean mIsReboot;
    public String mPFM;
    public ResetToDefaultsSettingLayout mResetToDefaultsSettingLayout;
    /**
     * Core settings service binder, non-null only between onServiceConnected and
     * onServiceDisconnected. Sleep, airplane mode and adb property writes check it before use.
     */
    public ISettingsCoreService mSettingsCoreService;
    public SmartStorageOptimizerLayout mStorageOptimizerLayout;
    public StorageVolumeSettings mStorageVolumeSettings;
    public StoreSettingLayout mStoreSettingLayout;
    public SuspendToRamLayout mSuspendToRamLayout;
    public SystemUpdateHandler mSystemUpdateHandler;
    /**
     * Binder for the older external HDD service. Set on connect, nulled if the first remote call
     * fails, and checked by onStop to decide whether to deregister and unbind.
     */
    public IExternalHddSettingsService mUsbHddService;
    public UsbHddSettingLayout mUsbHddSettingLayout;

    /**
     * Registered with mStorageVolumeSettings in onResume and removed in onPause, so mount and
     * removal events are only handled while the screen is in the foreground.
     */
    public final ExternalStorageObserverImpl mExternalStorageObserver = new ExternalStorageObserverImpl();
    /**
     * Receives volume state broadcasts while resumed. The state extra defaults to -1 when absent,
     * so such intents do nothing; only states 0 and 8 rebuild the storage node and the device
     * list.
     */
    public final BroadcastReceiver mUsbVolumeStateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int state = extras.getInt("android.os.storage.extra.VOLUME_STATE", -1);
                if (state == 0 || state == 8) {
                    // The storage node is refreshed first, so its subtree is current when the
                    // device layout around it is rebuilt and the previous selection is restored.
                    DeviceActivity.this.mExternalStorageNode.refreshView();
                    DeviceActivity.refreshDeviceLayout(DeviceActivity.this);
                }
            }
        }
    };
    public final SystemUpdateHandler.SystemUpdateListener mSystemUpdateListener = new SystemUpdateHandler.SystemUpdateListener() {
        /**
         * Redraws the system update action, whose title and enabled state follow the update
         * state, and the details pane that shows the update's progress.
         */
        @Override
        public final void onSystemUpdateStateChange() {
            DeviceActivity.this.mAmazonSystemUpdateLayoutGetter.refreshView();
            DeviceActivity.this.refreshDetailsPane();
        }
    };
    /**
     * Connection to the core settings service, bound in onStart with auto-create and unbound in
     * onStop. It hands the same binder to the helpers that need it.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(DeviceActivity.TAG, "Connected to service");
            DeviceActivity.this.mSettingsCoreService = ISettingsCoreService.Stub.asInterface(service);
            // mExternalAppSourcesPreference is only created on API 26 and above, so every use of
            // it is guarded by the same check.
            if (Build.VERSION.SDK_INT >= 26) {
                DeviceActivity.this.mExternalAppSourcesPreference.onServiceConnected(DeviceActivity.this.mSettingsCoreService);
            }
            // The suspend-to-RAM layout keeps its own copy of the service reference; it is set
            // here and cleared on disconnect so that it always matches this activity's field.
            DeviceActivity.this.mSuspendToRamLayout.mSettingsCoreService = DeviceActivity.this.mSettingsCoreService;
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Log.i(DeviceActivity.TAG, "Disconnected from service");
            DeviceActivity.this.mSettingsCoreService = null;
            if (Build.VERSION.SDK_INT >= 26) {
                // On disconnect the handler's cached state is reset: the binder, the per-app
                // install permission map, the app set and the cached flag. A later connection then
                // starts from an empty cache rather than stale data from the old service.
                ExternalAppSourceHandler externalAppSourceHandler = DeviceActivity.this.mExternalAppSourcesPreference.mExternalAppSourceHandler;
                externalAppSourceHandler.mISettingsCoreService = null;
                externalAppSourceHandler.mInstallUnknownAppToPermission = new SparseBooleanArray();
                externalAppSourceHandler.mApplicationInfos = Collections.emptySet();
                externalAppSourceHandler.mIsCached.set(false);
            }
            DeviceActivity.this.mSuspendToRamLayout.mSettingsCoreService = null;
        }
    };
    /**
     * Connection used when the FTVE SDK API flag is off. On connect it loads the recording flag
     * into UsbHddSettingLayout's static field, redraws that layout, subscribes mUsbHddListener
     * under TAG, and refreshes the About and HDD views.
     */
    public final ServiceConnection mUsbHddServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder service) {
            mUsbHddService = IExternalHddSettingsService.Stub.asInterface(service);
            Log.d(TAG, "Connected to service");
            try {
                UsbHddSettingLayout.mIsRecording = mUsbHddService.isRecording();
                mUsbHddSettingLayout.mLayoutGetter.refreshView();
                // Registration uses TAG as the listener key, and onStop deregisters by the same
                // key, so the two strings have to stay identical.
                mUsbHddService.registerListener(TAG, mUsbHddListener);
                DeviceActivity.refreshUsbHddViews(DeviceActivity.this);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while trying to get recording status : ", e);
                // On a remote failure the reference is dropped and the binding is released here,
                // because onStop then sees null and skips the deregister and unbind branch.
                mUsbHddService = null;
                DeviceActivity.this.mContext.unbindService(this);
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName arg0) {
            Log.d(TAG, "Disconnected from service");
        }
    };
    /**
     * Connection used when the FTVE SDK API flag is on. The recording flag comes from
     * getConnectedHddInfo, and a null result, meaning no HDD info, counts as not recording.
     */
    public final ServiceConnection mFtveSdkUsbHddServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName className, final IBinder service) {
            mFtveSdkUsbHddService = IHddRegistrationService.Stub.asInterface(service);
            Log.d(TAG, "Connected to service");
            try {
                ConnectedHddInfo connectedHddInfo = mFtveSdkUsbHddService.getConnectedHddInfo();
                UsbHddSettingLayout.mIsRecording = connectedHddInfo != null ? connectedHddInfo.isRecording : false;
                mUsbHddSettingLayout.mLayoutGetter.refreshView();
                // The listener object is registered here and deregistered in onStop, so the same
                // instance has to be passed both times.
                mFtveSdkUsbHddService.registerListener(mFtveSdkUsbHddListener);
                DeviceActivity.refreshUsbHddViews(DeviceActivity.this);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while trying to get recording status : ", e);
                // Same recovery as the other HDD connection: drop the reference and unbind right
                // away, because onStop skips the unbind when both HDD references are null.
                mFtveSdkUsbHddService = null;
                DeviceActivity.this.mContext.unbindService(this);
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName arg0) {
            Log.d(TAG, "Disconnected from service");
        }
    };

    /**
     * Runs when eject (action 101) is clicked. In the background it collects the labels and icons
     * of installed apps whose package flags pass the external-storage test. On the main thread it
     * either shows the app carousel dialog or unmounts straight away.
     */
    public final class LoadExternalAppsTask extends AsyncTask<Void, Void, Void> {
        public ExternalAppHelper mAppHelper;
        public Context mContext;

        @Override
        public final Void doInBackground(Void... params) {
            // The application context is used so the task holds no reference to this activity's
            // context while it scans packages.
            this.mContext = DeviceActivity.this.getApplicationContext();
            if (ExternalAppHelper.sInstance == null) {
                ExternalAppHelper.sInstance = new ExternalAppHelper();
            }
            // The helper is a lazily created process-wide singleton. Its list is replaced by a new
            // empty list on every run, so results from an earlier eject never carry over.
            ExternalAppHelper appHelper = ExternalAppHelper.sInstance;
            this.mAppHelper = appHelper;
            PackageManager packageManager = this.mContext.getPackageManager();
            List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(128);
            appHelper.mAppList = new ArrayList<>();
            for (int i = 0; i < installedApplications.size(); i++) {
                ApplicationInfo info = installedApplications.get(i);
                try {
                    // Only apps installed on external storage
                    if ((packageManager.getPackageInfo(info.packageName, 4096).applicationInfo.flags & 0x40000) != 0) {
                        CarouselAppInfo carouselAppInfo = new CarouselAppInfo(info.loadLabel(packageManager), info.loadIcon(packageManager));
                        appHelper.mAppList.add(carouselAppInfo);
                        if (Log.isLoggable("ExternalAppHelper", Log.DEBUG)) {
                            Log.d("ExternalAppHelper", "External: " + info.loadLabel(packageManager));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("ExternalAppHelper", "Name not found exception.");
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            // A non-empty list shows a dialog sized from dimension resources. Only the width and
            // height go into the arguments; the list itself stays on the shared helper instance.
            if (this.mAppHelper.mAppList.size() > 0) {
                Resources res = this.mContext.getResources();
                int width = res.getDimensionPixelSize(R.dimen.usb_app_carousel_dialog_width);
                int height = res.getDimensionPixelSize(R.dimen.usb_app_carousel_dialog_height);
                Fragment frag = new UsbAppDialogFragment();
                Bundle args = new Bundle();
                args.putInt("DIALOG_WIDTH", width);
                args.putInt("DIALOG_HEIGHT", height);
                frag.setArguments(args);
                FragmentTransaction transaction = DeviceActivity.this.getFragmentManager().beginTransaction();
                transaction.disallowAddToBackStack();
                transaction.add(frag, "app list");
                // The commit is allowed to lose state because this callback can arrive after the
                // activity has saved its state, when a plain commit would throw.
                transaction.commitAllowingStateLoss();
                return;
            }
            // With no apps on the drive there is nothing to warn about, so the unmount starts at
            // once with a listener that does nothing.
            new UnmountStorageTask(this.mContext, new EmptyUnmountListener()).execute(new Void[0]);
        }
    }

    /**
     * Loads the external free-space text off the main thread: it refreshes drive info and formats
     * the available size. The result is cached in mAvailableExternalStorage and redrawn only if
     * the activity is not finishing.
     */
    public final class UpdateStorageStatusTask extends AsyncTask<Void, Void, String> {

        @Override
        public final String doInBackground(Void... params) {
            ExternalStorageHelper eshelper = ExternalStorageHelper.getInstance(DeviceActivity.this.mContext);
            eshelper.refreshDriveInfo();
            return eshelper.getAvailableMemorySize(DeviceActivity.this.mContext);
        }

        @Override
        public final void onPostExecute(String result) {
            if (!DeviceActivity.this.isFinishing()) {
                DeviceActivity.this.mAvailableExternalStorage = result;
                // Only the description getter is refreshed. On that second call it finds the
                // cached text and returns it instead of starting another task.
                DeviceActivity.this.mExternalStorageDescriptionGetter.refreshView();
            }
        }
    }

    /**
     * Redraws the two places that depend on HDD state, the About subtree and the HDD setting
     * layout. Both service connections and both listener types call it.
     */
    public static void refreshUsbHddViews(DeviceActivity activity) {
        activity.mAboutSettingsLayoutGetter.refreshView();
        activity.mUsbHddSettingLayout.mLayoutGetter.refreshView();
    }

    // Refreshes the device layout and keeps the previously selected item in view
    public static void refreshDeviceLayout(DeviceActivity activity) {
        // The selected node's title is read before refreshView because the rebuild replaces the
        // nodes. After the rebuild the same title is used to scroll back to the matching item.
        Layout.LayoutGetter deviceLayoutGetter = activity.mDeviceLayoutGetter;
        String selectedNodeTitle;
        if (deviceLayoutGetter.getSelectedNode() != null) {
            selectedNodeTitle = deviceLayoutGetter.getSelectedNode().getTitle();
        } else {
            selectedNodeTitle = null;
        }
        deviceLayoutGetter.refreshView();
        if (selectedNodeTitle != null) {
            activity.scrollToItem(selectedNodeTitle);
        }
    }

    /**
     * Records one counter event under the device metric names, with the given key as the single
     * dimension. Clicks on actions, headers and statuses call it with the node's metric name.
     */
    private static void recordDeviceCounterMetric(Context context, String metricName) {
        MinervaMetricHelper.recordCounterMetrics(context, "yvrymjv6", "ew1p/2/02330400", "deviceUserCounter", Collections.singletonList(Pair.create("deviceUserKey", metricName)));
    }

    @Override
    public final Layout createLayout() {
        Resources res = getResources();
        Layout.Header.Builder builder = new Layout.Header.Builder(-1, res, "device_key");
        builder.icon(Utils.getDeviceImageId());
        Layout.Header.Builder cevicheBuilder = (Layout.Header.Builder) builder.enableCevicheEvents(true);
        cevicheBuilder.title(Utils.getDeviceCardTitle(this.mContext));
        cevicheBuilder.intentActions(DEVICE_INTENT_ACTIONS);
        Layout.Header deviceHeader = cevicheBuilder.mHeader;
        deviceHeader.add(this.mDeviceLayoutGetter);
        Layout layout = new Layout();
        // The header is placed at the top level, so it has no parent before it goes into the
        // root's children.
        deviceHeader.mParent = null;
        layout.mChildren.add(deviceHeader);
        return layout;
    }

    @Override
    public final SystemUpdateHandler getSystemUpdateHandler() {
        return this.mSystemUpdateHandler;
    }

    @Override
    public final void onActionClicked(Layout.Action action) {
        super.onActionClicked(action);
        recordDeviceCounterMetric(this.mContext, action.mMetricName);

        switch (action.mActionId) {
            case -2: {
                // Actions built with an intent arrive here. The parent screen details are added to
                // the intent before launch, and a missing target activity is logged instead of
                // crashing the screen.
                Intent intent = action.mIntent;
                if (intent != null) {
                    try {
                        populateParentScreeDetails(intent);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "intent for (" + action.getTitle() + ") not found:", e);
                    }
                } else {
                    Log.e(TAG, "null intent for: " + action.getTitle());
                }
                return;
            }
            case 5:
                // Sleep needs the core service. When it is not bound, the click only logs;
                // otherwise a screen-disappear event is sent for the current header before the
                // device is put to sleep.
                if (this.mSettingsCoreService == null) {
                    Log.d(TAG, "Service is null; cannot put device to sleep");
                    return;
                } else {
                    String metricName = ((Layout.LayoutTreeNode) getHeader()).mMetricName;
                    this.mCevicheMetricsHelper.emitScreenDisappearEvent(metricName);
                    com.amazon.tv.settings.v2.Utils.sleep(this, this.mSettingsCoreService);
                    return;
                }
            case 6: {
                // The restart dialog reboots only from its positive button, with reason "Manual
                // Restart"; the negative button just dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(getString(R.string.restart_settings_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceActivity.this.reboot("Manual Restart");
                    }
                }).setNegativeButton(getString(R.string.cancel), null).setTitle(getString(R.string.restart_settings_title)).setMessage(ProductNameFormatAdapter.format(this.mContext.getPackageManager(), getResources(), R.string.restart_settings_details, ProductNameFormatAdapter.Type.SHORT, new Object[0]));
                Dialog restartDialog = builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                    }
                }).create();
                restartDialog.show();
                ((TextView) restartDialog.findViewById(android.R.id.button2)).requestFocus();
                return;
            }
            case 7:
                // The extra flag comes from the CHECK_FOR_UPDATES launch read in onResume, so this
                // counter only records install clicks that came from that notification path.
                if (this.mIsLaunchedFromAppOtaOverride) {
                    recordDeviceCounterMetric(this.mContext, "install_updates_clicked");
                }
                // Each click moves the update one step forward: INIT starts a check, DOWNLOADED
                // starts the install, and INSTALL_PENDING_REBOOT reboots. Clicks in any other
                // state are ignored here, and the layout also disables the action while checking
                // or downloading.
                switch (this.mSystemUpdateHandler.mSystemUpdateState) {
                    case INIT:
                        this.mSystemUpdateHandler.setSystemUpdateState(SystemUpdateHandler.SystemUpdateState.CHECKING);
                        return;
                    case DOWNLOADED:
                        this.mSystemUpdateHandler.setSystemUpdateState(SystemUpdateHandler.SystemUpdateState.INSTALLING);
                        return;
                    case INSTALL_PENDING_REBOOT:
                        reboot("Manual OTA Installed");
                        return;
                    default:
                        return;
                }
            case 8:
                this.mSuspendToRamLayout.onResetToDeepSleepClicked();
                return;
            case 101:
                new LoadExternalAppsTask().execute(new Void[0]);
                return;
            case 103: {
                // Format as device storage (103) and format as removable storage (104) differ only
                // in the adaptable flag set on the volume before the formatter service starts. If
                // no volume is known, the flag is skipped but the service still starts.
                ExternalStorage externalStorage = ((SettingsApplication) getApplication()).mExternalStorageObserver.getExternalStorage();
                if (externalStorage != null) {
                    externalStorage.setIsAdaptable(true);
                }
                startService(new Intent(this, ExternalStorageFormatter.class));
                return;
            }
            case 104: {
                ExternalStorage externalStorage = ((SettingsApplication) getApplication()).mExternalStorageObserver.getExternalStorage();
                if (externalStorage != null) {
                    externalStorage.setIsAdaptable(false);
                }
                startService(new Intent(this, ExternalStorageFormatter.class));
                return;
            }
            case 105:
                // Only shows an explanatory dialog with an OK button; no setting is changed.
                new AlertDialog.Builder(this).setTitle(R.string.install_unknown_apps).setMessage(R.string.install_unknown_apps_not_available_dialog_summary).setPositiveButton(R.string.ok, null).create().show();
                return;

            case 106: {
                Context context = this.mContext;
                boolean nonMemberMode = this.mIsNonMemberMode;
                // Tapping the system entry counts toward unlocking developer options. Taps are
                // ignored on isRseDevice devices, on unregistered devices, and in non-member mode
                // on user builds.
                if (!(DeviceConfig.isRseDevice(context) || !Utils.isDeviceRegistered(context)
                        || (nonMemberMode && com.amazon.tv.util.Utils.isUserBuild()))) {
                    DevOptionsHandler devOptions = this.mDevOptions;
                    Context devContext = devOptions.mContext;
                    // devOptionsEnabled is also written by mDeviceLayoutGetter whenever it shows
                    // developer options, so once the options are visible, further taps only repeat
                    // the already-enabled toast.
                    if (devOptions.mSharedPrefs.getBoolean("devOptionsEnabled", false)) {
                        Log.i(DevOptionsHandler.TAG, "Developer mode already enabled");
                        devOptions.showToast(devContext.getResources().getString(R.string.show_dev_already));
                        return;
                    }
                    // The counter must reach 6 to unlock. At 2 to 5 a countdown toast shows 6
                    // minus the count, so a count of 2 shows 4 and a count of 5 shows 1. At 6 the
                    // preference is saved and the method returns without incrementing, and below 2
                    // taps count silently.
                    if (devOptions.mTapCounter <= 6) {
                        Log.i(DevOptionsHandler.TAG, "Developer options counter: " + devOptions.mTapCounter);
                        int tapCounter = devOptions.mTapCounter;
                        if (tapCounter == 6) {
                            devOptions.showToast(devContext.getResources().getString(R.string.show_dev_already));
                            devOptions.mSharedPrefs.edit().putBoolean("devOptionsEnabled", true).apply();
                            Log.i(DevOptionsHandler.TAG, "Developer mode enabled");
                            MinervaMetricHelper.recordCounterMetrics(devContext, "yvrymjv6", "ew1p/2/02330400", "deviceUserCounter", Collections.singletonList(Pair.create("deviceUserKey", "development_options_enabled")));
                            return;
                        }
                        if (tapCounter >= 2) {
                            int remainingTaps = 6 - tapCounter;
                            devOptions.showToast(devContext.getResources().getQuantityString(R.plurals.show_dev_countdown, remainingTaps, Integer.valueOf(remainingTaps)));
                        }
                        devOptions.mTapCounter++;
                    }
                }
                return;
            }
            case 110: {
                // Opens the USB devices list from another package by explicit component. This
                // action id is only built when hybrid USB ports are supported.
                Intent usbDeviceListIntent = new Intent();
                usbDeviceListIntent.setComponent(new ComponentName("com.amazon.tv.inputpreference.service", "com.amazon.tv.inputpreference.usb.UsbDevicesListActivity"));
                startActivity(usbDeviceListIntent);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // mContext is assigned inside the call's argument, so the adb flag is read from the
        // application context that is also stored for later use.
        this.mIsAdbDebuggingEnabled = Utils.getAdbFlagStatus(this.mContext = getApplicationContext());
        SettingsApplication application = SettingsApplication.sInstance;
        // The shared preferences on the application object are created lazily here if no earlier
        // code has done so, and the developer options handler is backed by that same instance.
        if (application.mPrefs == null) {
            application.mPrefs = PreferenceManager.getDefaultSharedPreferences(application);
        }
        this.mDevOptions = new DevOptionsHandler(this.mContext, application.mPrefs);
        this.mSystemUpdateHandler = new SystemUpdateHandler(this, this.mSystemUpdateListener);
        this.mStorageVolumeSettings = FireTvSysappsLibFactory.getInstance("defaultImpl").createVolumeSettings(this);
        ExternalStorageHelper eshelper = ExternalStorageHelper.getInstance(this.mContext);
        // Adaptable storage support selects the adaptable storage getter unless the removable
        // volume is NTFS. A null volume also selects the adaptable getter. For example, an NTFS
        // drive on a supporting device gets the plain getter with the eject and manage actions.
        if (DeviceInfo.getInstance().hasAdaptableStorageSupport()) {
            ExternalStorage externalStorage = eshelper.mStorageVolumeSettings.getRemovableStorageVolume();
            if (!(externalStorage != null && "ntfs".equals(externalStorage.getFileSystem()))) {
                this.mExternalStorageNode = mExternalStorageLayoutGetterAdaptable;
            } else {
                this.mExternalStorageNode = mExternalStorageLayoutGetter;
            }
        } else {
            this.mExternalStorageNode = mExternalStorageLayoutGetter;
        }
        if (Utils.is3PSmartTV()) {
            // The flag is set to true first and the check runs asynchronously.
            // onNonMemberStatusAvailable can only clear it, so developer options stay hidden until
            // the check reports false.
            this.mIsNonMemberMode = true;
            Utils.checkNonMemberMode(this.mContext, this);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            this.mExternalAppSourcesPreference = new ExternalAppSourcesPreference(this.mContext, this.mCevicheMetricsHelper);
        }
        this.mPFM = UserLocationManager.sInstance.mUserLocation.mPreferredMarketplace;
        // The power manager service is fetched only when the system feature is present; otherwise
        // the suspend-to-RAM layout is given null.
        if (this.mContext.getPackageManager().hasSystemFeature("com.fireos.sdk.amazon_power_manager")) {
            this.mAmazonPowerManager = (AmazonPowerManager) getSystemService("amazonpowermanagerservice");
        }
        this.mSuspendToRamLayout = new SuspendToRamLayout(this, this.mAmazonPowerManager, DeviceInfo.getInstance(), this.mPFM);
        this.mUsbHddSettingLayout = new UsbHddSettingLayout(this.mContext, DeviceInfo.getInstance(), this.mUsbHddStatusDetailsProvider);
        this.mResetToDefaultsSettingLayout = new ResetToDefaultsSettingLayout(this.mContext, DeviceInfo.getInstance());
        if (Utils.isStoreModeV2(this.mContext)) {
            this.mStoreSettingLayout = new StoreSettingLayout(this.mContext, DeviceInfo.getInstance());
        }
        this.mAdvancedSettingsLayout = new AdvancedSettingsLayout(this.mContext, DeviceInfo.getInstance());

        // onSwitchClicked routes node id 9 to this layout, and the 9 passed here matches that id.
        // The helper writes secure settings on its own single-thread executor.
        this.mStorageOptimizerLayout = new SmartStorageOptimizerLayout(this.mContext, new SecureSettingsHelper(this.mContext.getApplicationContext(), Executors.newSingleThreadExecutor()), 9);
        this.mBroadcastDownloadSettingLayout = new BroadcastDownloadSettingLayout(this.mContext, DeviceInfo.getInstance());

        recordDeviceCounterMetric(this.mContext, "device_key");
        super.onCreate(bundle);

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= 26) {
            this.mExternalAppSourcesPreference.mExternalAppSourceHandler.mExecutorService.shutdown();
        }

    }

    @Override
    public final void onHeaderClicked(Layout.Header header) {
        super.onHeaderClicked(header);
        recordDeviceCounterMetric(this.mContext, header.mMetricName);
        switch (header.mNodeId) {

            case 100: {
                Context applicationContext = this.mContext;
                // The PIN is requested when the parental controls secure setting is 1, or when
                // either of the two FreeTimeUtil checks is true; in every other case the header
                // opens with no check.
                if (Settings.Secure.getInt(applicationContext.getContentResolver(), "PARENTAL_CONTROLS_STATE", 0) == 1
                        || FreeTimeUtil.getInstance(this).isInFreeTime()
                        || FreeTimeUtil.getInstance(this.mContext).isFreeTimeRebooted()) {
                    Log.i(TAG, "Requesting pin validation from device admin");
                    PCONPermissionsReceiver.sCurrentRequestId = "pcon_requestId_external_storage";
                    // The receiver keeps the callback only through a weak reference, and the
                    // strong reference lives in this activity's field, so the pending request does
                    // not keep the activity alive. A failed PIN leads back out of the storage
                    // screen.
                    PCONPermissionsReceiver.sPinResultCallback = new WeakReference<>(this.mPinResultCallbackForExternalStorage);
                    com.amazon.tv.parentalcontrols.sdk.Utils.sendPermissionRequest(this.mContext, "pcon_requestId_external_storage", new PersistableBundle());
                }
                return;
            }
            case 200: {
                StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                long totalBytes = stat.getTotalBytes();
                // Free percentage rounded to the nearest whole number by adding 0.5 before
                // truncation. For example, 3.25 GB free of 8 GB gives 40.625 + 0.5 = 41.125, which
                // becomes 41.
                int availablePercentage = (int) (stat.getAvailableBytes() * 100.0 / totalBytes + 0.5);
                HashMap props = new HashMap<>();
                props.put("available_internal_space_percentage", String.valueOf(availablePercentage));
                String metricName = ((Layout.LayoutTreeNode) getHeader()).mMetricName;
                CevicheMetricsHelper cevicheMetricsHelper = this.mCevicheMetricsHelper;
                String statusName = CevicheMetricsHelper.replaceKeySuffix("storage_key");
                // An empty status name throws instead of sending an event that could not be
                // matched to any item.
                if (TextUtils.isEmpty(statusName)) {
                    throw new IllegalArgumentException("Status item name cannot be empty");
                }
                SettingsEventProps.BaseBuilder<SettingsEventProps.StatusEventPropsBuilder> propsBuilder = new SettingsEventProps.StatusEventPropsBuilder(statusName);
                propsBuilder.updateEventProps(props);
                cevicheMetricsHelper.mCevicheMetrics.trackAppearEvent(propsBuilder, CevicheMetricsHelper.replaceKeySuffix(metricName));
                return;
            }
            case 300:
                if (Build.VERSION.SDK_INT >= 26) {
                    ExternalAppSourcesPreference externalAppSourcesPreference = this.mExternalAppSourcesPreference;
                    // When the developer options header is opened, the unknown-sources switch is
                    // reported as on if any app is allowed to install from unknown sources.
                    boolean enabledForAnyApp = externalAppSourcesPreference.isInstallFromUnknownAppsEnabledForAnyApp();
                    externalAppSourcesPreference.mCevicheMetricsHelper.emitSwitchAppearEvent("install_app_from_unknown_sources_key", "developer_options_key", enabledForAnyApp);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onNonMemberStatusAvailable(boolean nonMemberMode) {
        if (!nonMemberMode) {
            this.mIsNonMemberMode = nonMemberMode;
            this.mDeviceLayoutGetter.refreshView();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        SystemUpdateHandler systemUpdateHandler = this.mSystemUpdateHandler;
        if (systemUpdateHandler != null) {
            if (systemUpdateHandler.mOTAControllerWrapper != null && systemUpdateHandler.mOtaProgressCallback != null) {
                OtaHelper otaHelper = systemUpdateHandler.mOtaHelper;
                Log.i(OtaHelper.TAG, "ManifestToStateMap is cleared");
                otaHelper.mManifestToStateMap.clear();
                systemUpdateHandler.mOTAControllerWrapper.mOTAController.unregisterStatusListener(systemUpdateHandler.mOtaProgressCallback);
            }
            if (isFinishing()) {
                // Active manifests are dropped and the state goes back to INIT only if there were
                // manifests, so a finishing screen does not leave a half-finished update state
                // behind.
                if (systemUpdateHandler.mActiveUpdateManifests != null) {
                    systemUpdateHandler.mActiveUpdateManifests = null;
                    systemUpdateHandler.setSystemUpdateState(SystemUpdateHandler.SystemUpdateState.INIT);
                }
                OTAControllerWrapper otaControllerWrapper = systemUpdateHandler.mOTAControllerWrapper;
                if (otaControllerWrapper != null) {
                    // The controller is closed after its listener was unregistered above, and the
                    // wrapper is nulled so a later pause finds nothing left to close.
                    otaControllerWrapper.mOTAController.close();
                    systemUpdateHandler.mOTAControllerWrapper = null;
                }
            }
        }
        // Unregistering here must stay paired with the registration in onResume;
        // unregisterReceiver throws if the receiver was never registered.
        this.mStorageVolumeSettings.unregisterExternalStorageObserver(this.mExternalStorageObserver);
        unregisterReceiver(this.mUsbVolumeStateReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The OTA info check runs on every resume unless a partner system update app takes the
        // place of the built-in update action.
        if (this.mSystemUpdateHandler != null && !this.mContext.getPackageManager().hasSystemFeature("com.amazon.tv.partner.customization.system_update.supported")) {
            SystemUpdateHandler systemUpdateHandler = this.mSystemUpdateHandler;
            systemUpdateHandler.new CheckOtaInfoTask(systemUpdateHandler).execute(new Void[0]);
        }
        this.mStorageVolumeSettings.registerExternalStorageObserver(this.mExternalStorageObserver);
        IntentFilter volumeStateFilter = new IntentFilter("android.os.storage.action.VOLUME_STATE_CHANGED");
        registerReceiver(this.mUsbVolumeStateReceiver, volumeStateFilter);
        // Cleared so the next description read fetches fresh free space, since a drive may have
        // changed while the screen was paused.
        this.mAvailableExternalStorage = null;
        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = getIntent();
            if (intent != null) {
                ExternalAppSourcesPreference externalAppSourcesPreference = this.mExternalAppSourcesPreference;
                String preferenceTag = ExternalAppSourcesPreference.TAG;
                if ("android.settings.MANAGE_UNKNOWN_APP_SOURCES".equals(intent.getAction()) && intent.getData() != null) {
                    Uri data = intent.getData();
                    String packageName = data.getSchemeSpecificPart();
                    if (data.isHierarchical()) {
                        packageName = packageName.substring(2);
                    }
                    try {
                        // The selected app is stored even when it is deny-listed; that case only
                        // logs a warning. An unknown package logs an error and leaves mSelectedApp
                        // unchanged.
                        externalAppSourcesPreference.mSelectedApp = externalAppSourcesPreference.mPackageManager.getApplicationInfo(packageName, 0);
                        if (Utils.isAppDenyListed(externalAppSourcesPreference.mContext, packageName)) {
                            SLog.w(preferenceTag, "Attempt to launch denylisted package settings details");
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        SLog.e(preferenceTag, "Package not found in PackageManager", e);
                    }
                } else {
                    SLog.w(preferenceTag, "No package name found in " + intent.getAction());
                }
            }
        }
        if (getIntent() != null && "com.amazon.device.settings.about.action.CHECK_FOR_UPDATES".equals(getIntent().getAction())) {
            // Only this update action reads the override extra, and its value then decides whether
            // clicks on the update action record the install metric.
            this.mIsLaunchedFromAppOtaOverride = getIntent().getBooleanExtra("launched_from_app_ota_idle_override", false);
            if (this.mIsLaunchedFromAppOtaOverride) {
                recordDeviceCounterMetric(this.mContext, "notification_clicked");
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        bindService(Utils.createCoreServiceIntent(), this.mServiceConnection, 1);
        if (DeviceInfo.getInstance().isUsbRegistrationSupported()) {
            Optional<Intent> serviceIntentOptional;
            Context context = this.mContext;
            if (Utils.isFtveSdkApiEnabled(context)) {
                serviceIntentOptional = Utils.getServiceIntentByMetadataKey(context, "com.amazon.tv.settings.hdd");
            } else {
                serviceIntentOptional = Utils.getServiceIntentByMetadataKey(context, "com.amazon.tv.settings.externalhdd");
            }
            if (serviceIntentOptional.isPresent()) {
                Log.d(TAG, "Binding to external hdd service service");
                Context context2 = this.mContext;
                Intent serviceIntent = serviceIntentOptional.get();
                // The service intent and the connection are both chosen by isFtveSdkApiEnabled,
                // and onStop makes the same choice. If the flag changed between start and stop,
                // the unbind would target the other connection.
                ServiceConnection serviceConnection2 = mUsbHddServiceConnection;
                if (Utils.isFtveSdkApiEnabled(context2)) {
                    serviceConnection2 = mFtveSdkUsbHddServiceConnection;
                }
                context2.bindService(serviceIntent, serviceConnection2, 1);
                return;
            }
            Log.e(TAG, "Could not find external hdd service to bind");
        }
    }

    @Override
    public final void onStatusClicked(Layout.Status status) {
        scrollToItem(status.getTitle());
        recordDeviceCounterMetric(this.mContext, status.mMetricName);
    }

    @Override
    public final void onStop() {
        super.onStop();
        unbindService(this.mServiceConnection);
        if (DeviceInfo.getInstance().isUsbRegistrationSupported() && (this.mUsbHddService != null || this.mFtveSdkUsbHddService != null)) {
            Log.d(TAG, "Deregistering listener");
            try {
                if (Utils.isFtveSdkApiEnabled(this.mContext)) {
                    this.mFtveSdkUsbHddService.deregisterListener(this.mFtveSdkUsbHddListener);
                } else {
                    this.mUsbHddService.deregisterListener(TAG);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while trying to deregister listener", e);
            }
            Log.d(TAG, "Unbinding from service");
            Context context = this.mContext;
            ServiceConnection serviceConnection = mUsbHddServiceConnection;
            if (Utils.isFtveSdkApiEnabled(context)) {
                serviceConnection = mFtveSdkUsbHddServiceConnection;
            }
            context.unbindService(serviceConnection);
        }
    }

    @Override
    public final void onSwitchClicked(Layout.Switch switchItem) {
        super.onSwitchClicked(switchItem);
        int nodeId = switchItem.mNodeId;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onSwitchClicked: " + nodeId);
        }
        // On API 26 and above, ids of 1000 or more belong to the per-app unknown-sources switches
        // and are handled entirely by the preference object.
        if (Build.VERSION.SDK_INT >= 26 && nodeId >= 1000) {
            this.mExternalAppSourcesPreference.onSwitchClicked(switchItem);
            return;
        } else if (nodeId == 1) {
            boolean switchState = switchItem.getSwitchState();
            // On single-USB-device hardware the adb system property is also set through the core
            // service; if the service is unbound, only an error is logged and the global settings
            // below are still written.
            if (this.mContext.getPackageManager().hasSystemFeature("com.amazon.single_usb_device")) {
                ISettingsCoreService settingsCoreService = this.mSettingsCoreService;
                if (settingsCoreService == null) {
                    Log.e("UsbOtgManager", "Serivce is not bound. Failed to set system adb enabled property");
                } else {
                    try {
                        settingsCoreService.setSystemPropertyAdbEnabled(!switchState);
                    } catch (RemoteException e) {
                        Log.e("UsbOtgManager", "Could not set system property [persist.sys.adb.enable]", e);
                    }
                }
            }
            // Both adb settings get the same value: turning the switch on from off writes 1,
            // turning it off writes 0. The flag is then re-read so mAdbDebuggingBooleanGetter
            // shows the stored value.
            int adbEnabled = !switchState ? 1 : 0;
            Settings.Global.putInt(getContentResolver(), "adb_enabled", adbEnabled);
            Settings.Global.putInt(getContentResolver(), "adb_wifi_enabled", adbEnabled);
            this.mIsAdbDebuggingEnabled = Utils.getAdbFlagStatus(this.mContext);
            try {
                // The USB OTG mode call passes 2 whatever direction the switch moved, and a remote
                // failure is logged without undoing the settings written above.
                UsbOtgManager.enableUsbOtgMode(this.mSettingsCoreService, 2);
            } catch (RemoteException e) {
                Log.e(TAG, "Could not enable Otg mode.", e);
            }
            this.mDeveloperOptionsLayoutGetter.refreshView();
            // The two metric strings come from the pre-click state: a switch that was off sends
            // "OFF" then "ON". The same form is used for ids 2, 3 and 4.
            MinervaMetricHelper.recordChangeMetric(this, "yvrymjv6", "k4ww/2/02330400", switchItem.getSwitchState() ? "OFF" : "ON", switchItem.getSwitchState() ? "ON" : "OFF", "deviceSelectionType", switchItem.mMetricName, "deviceSelectionCounter");
            return;
        } else if (nodeId == 2) {
            try {
                // The mode depends on the current property value: 1 when persist.sys.usb.debugging
                // is not "y", otherwise 2. The switch's own state is not read.
                UsbOtgManager.enableUsbOtgMode(this.mSettingsCoreService, !SystemPropertyUtil.getProperty("persist.sys.usb.debugging").equals("y") ? 1 : 2);
            } catch (RemoteException e) {
                Log.e(TAG, "Could not toggle Otg mode.", e);
            }
            this.mUsbDebuggingBooleanGetter.refreshView();
            MinervaMetricHelper.recordChangeMetric(this, "yvrymjv6", "k4ww/2/02330400", switchItem.getSwitchState() ? "OFF" : "ON", switchItem.getSwitchState() ? "ON" : "OFF", "deviceSelectionType", switchItem.mMetricName, "deviceSelectionCounter");
            return;
        } else if (nodeId == 3) {
            // On API 26 and above this switch is never built, because the developer options getter
            // adds the per-app header instead, so the branch only does work on older releases.
            if (Build.VERSION.SDK_INT < 26) {
                Settings.Global.putInt(getContentResolver(), "install_non_market_apps", !switchItem.getSwitchState() ? 1 : 0);
                this.mInstallAppFromUnknownSourceBooleanGetter.refreshView();
                MinervaMetricHelper.recordChangeMetric(this, "yvrymjv6", "k4ww/2/02330400", switchItem.getSwitchState() ? "OFF" : "ON", switchItem.getSwitchState() ? "ON" : "OFF", "deviceSelectionType", switchItem.mMetricName, "deviceSelectionCounter");
                return;
            }
            return;
        } else if (nodeId == 4) {
            // Airplane mode is broadcast through the core service first and the global setting is
            // written only if that call succeeds. The switch is redrawn in every case so it shows
            // the stored value.
            if (this.mSettingsCoreService == null) {
                Log.w(TAG, "Core service is null; could not toggle airplane mode");
            } else {
                try {
                    this.mSettingsCoreService.broadcastAirplaneModeSwitch(!switchItem.getSwitchState());
                    Settings.Global.putInt(getContentResolver(), "airplane_mode_on", !switchItem.getSwitchState() ? 1 : 0);
                } catch (RemoteException e2) {
                    Log.e(TAG, "Unable to toggle Airplane mode");
                }
            }
            this.mAirplaneModeBooleanGetter.refreshView();
            MinervaMetricHelper.recordChangeMetric(this, "yvrymjv6", "k4ww/2/02330400", switchItem.getSwitchState() ? "OFF" : "ON", switchItem.getSwitchState() ? "ON" : "OFF", "deviceSelectionType", switchItem.mMetricName, "deviceSelectionCounter");
            return;
        } else if (nodeId != 9) {
            if (nodeId == 109) {
                BroadcastDownloadSettingLayout broadcastDownloadSettingLayout = this.mBroadcastDownloadSettingLayout;
                // The stored preference is the inverse of the pre-click state, using XOR with 1: a
                // switch that was on (1) stores 0. No metric is recorded for this switch.
                int switchState = switchItem.getSwitchState() ? 1 : 0;
                Log.d(BroadcastDownloadSettingLayout.TAG, "current switch state " + (switchState != 0));
                Settings.Secure.putInt(broadcastDownloadSettingLayout.mContext.getContentResolver(), "partner_broadcast_ota_download_pref", switchState ^ 1);
                broadcastDownloadSettingLayout.mLayoutGetter.refreshView();
            }
            return;
        } else {
            this.mStorageOptimizerLayout.onSwitchSelected(switchItem);
            // Unlike the other branches, the first metric string here is "ON" when the pre-click
            // state is true.
            MinervaMetricHelper.recordChangeMetric(mContext, "yvrymjv6", "k4ww/2/02330400", !switchItem.getSwitchState() ? "OFF" : "ON", !switchItem.getSwitchState() ? "ON" : "OFF", "deviceSelectionType", switchItem.mMetricName, "deviceSelectionCounter");
        }
    }

    /**
     * On device types listed in RseCaps.RESTART_BROADCAST_DEVICES, a restart-clicked broadcast
     * carrying the reason is sent, limited to holders of the settings event permission, and
     * nothing else happens. All other devices reboot.
     */
    public final void reboot(final String reason) {
        if (RseCaps.RESTART_BROADCAST_DEVICES.contains(DeviceInfo.getInstance().getDeviceType())) {
            Log.i(TAG, "Broadcasting restart clicked event");
            Intent restartIntent = new Intent("com.amazon.tv.action.RESTART_CLICKED");
            restartIntent.putExtra("RESTART_REASON", reason);
            sendBroadcast(restartIntent, "com.amazon.tv.settings.permission.RECEIVE_SETTINGS_EVENT");
            return;
        }
        Log.i(TAG, "Rebooting device due to ".concat(reason));
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PowerManager.reboot does not return normally, so it runs on a separate thread rather
        // than on the thread that handles the click.
        new Thread(new Runnable() {
            public void run() {
                powerManager.reboot(reason);
            }
        }).start();
    }

    /**
     * Builds the device list in a fixed order: About, storage or USB entries, developer options,
     * legal and partner entries, store, sleep, advanced, restart, and reset. Every capability or
     * feature check is repeated on each refresh, so the list follows changes without restarting
     * the activity.
     */
    public final Layout.LayoutGetter mDeviceLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            Layout deviceLayout = new Layout();
            DeviceActivity activity = DeviceActivity.this;
            Resources res = activity.getResources();
            boolean isUsbHddSupported = activity.mUsbHddSettingLayout.mDeviceInfo.isUsbRegistrationSupported();
            boolean supported = DeviceInfo.getInstance().mDeviceCapabilityProvider.isSupported(Capability.FEATURE_USB_HYBRID_PORTS_SUPPORTED);
            Layout.Header.Builder aboutBuilder = new Layout.Header.Builder(200, res, "about_key");
            aboutBuilder.title(R.string.bueller_about_settings_title);
            aboutBuilder.intentActions(DeviceActivity.ABOUT_INTENT_ACTIONS);
            Layout.Header aboutHeader = ((Layout.Header.Builder) ((Layout.Header.Builder) aboutBuilder.enableCevicheEvents(true)).detailsPane(R.string.about_settings_details)).mHeader;
            aboutHeader.add(activity.mAboutSettingsLayoutGetter);
            aboutHeader.mParent = null;
            ArrayList<Layout.LayoutTreeNode> children = deviceLayout.mChildren;
            children.add(aboutHeader);
            // The storage node appears at the top level only when the device has neither USB HDD
            // registration nor hybrid ports; with HDD registration it is placed under the USB
            // device header further down instead.
            if (!isUsbHddSupported && !supported) {
                deviceLayout.add(activity.mExternalStorageNode);
            }
            if (Utils.shouldShowDeveloperOptions(activity.mContext, activity.mDevOptions, activity.mIsNonMemberMode, activity.mIsAdbDebuggingEnabled, activity.mExternalAppSourcesPreference)) {
                Layout.Header.Builder devOptionsBuilder = new Layout.Header.Builder(300, res, "developer_options_key");
                devOptionsBuilder.title(R.string.development_settings_title);
                Layout.Header.Builder devOptionsCevicheBuilder = (Layout.Header.Builder) devOptionsBuilder.enableCevicheEvents(true);
                devOptionsCevicheBuilder.intentActions(DeviceActivity.DEVELOPER_OPTIONS_INTENT_ACTIONS);
                Layout.Header devOptionsHeader = ((Layout.Header.Builder) devOptionsCevicheBuilder.detailsPane(R.string.dev_options_details)).mHeader;
                devOptionsHeader.add(activity.mDeveloperOptionsLayoutGetter);
                devOptionsHeader.mParent = null;
                children.add(devOptionsHeader);
                // Showing the header also saves devOptionsEnabled, so options that appear for any
                // reason, such as adb already being on, count as unlocked for the tap counter.
                activity.mDevOptions.mSharedPrefs.edit().putBoolean("devOptionsEnabled", true).apply();
            }
            // Hybrid ports take precedence: they give a single action that opens the USB device
            // list (id 110), while HDD registration without hybrid ports gives a header holding
            // the HDD layout and the storage node.
            if (Utils.isUsbHybridPortsSupported(activity.mContext)) {
                Layout.Action.Builder usbDeviceBuilder = new Layout.Action.Builder(res, -1, 110, "usb_device_setting_key");
                usbDeviceBuilder.title(R.string.usb_hdd_device_setting_title);
                Layout.Action usbEnabledDevicesAction = ((Layout.Action.Builder) usbDeviceBuilder.detailsPane(R.string.usb_hdd_device_setting_details)).mAction;
                deviceLayout.add(usbEnabledDevicesAction);

            } else if (isUsbHddSupported) {
                Layout.Header.Builder usbDeviceBuilder = new Layout.Header.Builder(-1, res, "usb_device_setting_key");
                usbDeviceBuilder.title(R.string.usb_device_setting_title);
                Layout.Header externalStorageHeader = ((Layout.Header.Builder) usbDeviceBuilder.detailsPane(R.string.usb_device_setting_details)).mHeader;
                externalStorageHeader.add(activity.mUsbHddSettingLayout.mLayoutGetter);
                externalStorageHeader.add(activity.mExternalStorageNode);
                externalStorageHeader.mParent = null;
                children.add(externalStorageHeader);
            }

            Layout.Action.Builder legalBuilder = new Layout.Action.Builder(res, -1, DeviceActivity.LEGAL_AND_COMPLIANCE_INTENT, "legal_and_compliance_key");
            legalBuilder.title(R.string.bueller_legal_settings);
            deviceLayout.add(((Layout.Action.Builder) legalBuilder.detailsPane(R.string.bueller_legal_settings_details)).mAction);
            // The partner store entry needs both the system feature and store mode v2; its target
            // is a component string from resources, turned into an explicit intent.
            if (activity.mContext.getPackageManager().hasSystemFeature("com.amazon.tv.partner.customization.store_settings.supported") && Utils.isStoreModeV2(activity.mContext)) {
                String targetClassName = activity.getString(R.string.partner_customization_store_settings_action);
                Intent intent = new Intent();
                intent.setComponent(ComponentName.unflattenFromString(targetClassName));
                Layout.Action.Builder partnerStoreBuilder = new Layout.Action.Builder(res, -1, intent, "partner_store_settings");
                partnerStoreBuilder.title(R.string.partner_customization_store_settings_title);
                Layout.Action partnerStoreSettings = ((Layout.Action.Builder) partnerStoreBuilder.detailsPane(R.string.partner_customization_store_settings_description)).mAction;
                deviceLayout.add(partnerStoreSettings);
            }
            // The OEM legal entry is added only when some activity handles its intent, and both
            // title and details have the OEM app name formatted in.
            if (Utils.isOEMSupportsIntent(activity.mContext, DeviceActivity.OEM_LEGAL_AND_COMPLIANCE_INTENT)) {
                Layout.Action.Builder oemLegalBuilder = new Layout.Action.Builder(res, -1, DeviceActivity.OEM_LEGAL_AND_COMPLIANCE_INTENT, "com.miui.tv.privacy_oem_legal_and_compliance_key");
                oemLegalBuilder.title(String.format(activity.getString(R.string.oem_legal_settings), Utils.getOEMAppName(activity.mContext)));
                Layout.Action OEMLegalAction = ((Layout.Action.Builder) oemLegalBuilder.detailsPane(String.format(activity.getString(R.string.oem_legal_settings_details), Utils.getOEMAppName(activity.mContext)))).mAction;
                deviceLayout.add(OEMLegalAction);
            }

            // The partner e-help and self-test entries each need their capability and a resolvable
            // activity. A missing activity is logged as a warning and the entry is left out.
            if (DeviceInfo.getInstance().mDeviceCapabilityProvider.isSupported(Capability.PARTNER_EHELP)) {
                if (com.amazon.tv.settings.v2.Utils.isActivityPresent(activity.getApplicationContext(), "com.amazon.ftv.settings.action.PARTNER_E_HELP")) {
                    Layout.Action.Builder partnerEHelpBuilder = new Layout.Action.Builder(res, -1, DeviceActivity.INTENT_PARTNER_EHELP, "partner_e_help");
                    partnerEHelpBuilder.title(String.format(activity.getString(R.string.partner_e_help_setting_title), Utils.getOEMResource(activity.mContext, "oem_product_name")));
                    Layout.Action partnerEHelpAction = ((Layout.Action.Builder) partnerEHelpBuilder.detailsPane(R.string.partner_e_help_setting_desc)).mAction;
                    deviceLayout.add(partnerEHelpAction);
                } else {
                    Log.w(DeviceActivity.TAG, "partner Ehelp settings app is not available!");
                }
            }
            if (DeviceInfo.getInstance().mDeviceCapabilityProvider.isSupported(Capability.PARTNER_SELF_TEST)) {
                if (com.amazon.tv.settings.v2.Utils.isActivityPresent(activity.getApplicationContext(), "com.amazon.ftv.settings.action.PARTNER_SELF_TEST")) {
                    Layout.Action.Builder partnerSelfTestBuilder = new Layout.Action.Builder(res, -1, DeviceActivity.INTENT_PARTNER_SELF_TEST, "partner_self_test");
                    partnerSelfTestBuilder.title(R.string.partner_self_test_setting_title);
                    Layout.Action partnerSeftTestAction = ((Layout.Action.Builder) partnerSelfTestBuilder.detailsPane(R.string.partner_self_test_setting_desc)).mAction;
                    deviceLayout.add(partnerSeftTestAction);
                } else {
                    Log.w(DeviceActivity.TAG, "partner self test settings app is not available!");
                }
            }


            // mStoreSettingLayout is created in onCreate only under store mode v2, so the
            // store-mode check comes first and keeps the null layout from being dereferenced.
            if (Utils.isStoreModeV2(activity.mContext) && activity.mStoreSettingLayout.mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.PARTNER_STORE_SETTING)) {
                deviceLayout.add(activity.mStoreSettingLayout.mLayoutGetter);
            }
            if (!RseCaps.SLEEP_BUTTON_DISABLED_DEVICES.contains(DeviceInfo.getInstance().getDeviceType())) {
                // The marketplace-specific sleep details are used only on smart TVs whose
                // preferred marketplace matches the JA entry; other devices get the generic text.
                int smartTvSleepDetails = activity.mPFM.equals(AmazonMarketplace.JA.mPfm) ? R.string.sleep_settings_details_smart_tv_jp : R.string.sleep_settings_details_smart_tv;
                Layout.Action.Builder sleepBuilder = new Layout.Action.Builder(res, -1, 5, "sleep_key");
                sleepBuilder.title(R.string.sleep_settings_title);
                Layout.Action sleepStateAction = ((Layout.Action.Builder) ((Layout.Action.Builder) sleepBuilder.enableCevicheEvents(true)).detailsPane(ProductNameFormatAdapter.format(activity.mContext.getPackageManager(), res, !Utils.isSmartTv(activity.mContext) ? R.string.sleep_settings_details : smartTvSleepDetails, ProductNameFormatAdapter.Type.SHORT, new Object[0]))).mAction;
                deviceLayout.add(sleepStateAction);
            }
            if (activity.mAdvancedSettingsLayout.mDeviceInfo.isModeSwitchSupported()) {
                deviceLayout.add(activity.mAdvancedSettingsLayout.mLayoutGetter);
            }
            if (!RseCaps.RESTART_BUTTON_DISABLED_DEVICES.contains(DeviceInfo.getInstance().getDeviceType())) {
                Layout.Action.Builder restartBuilder = new Layout.Action.Builder(res, -1, 6, "restart_key");
                restartBuilder.title(R.string.restart_settings_title);
                deviceLayout.add(((Layout.Action.Builder) restartBuilder.detailsPane(ProductNameFormatAdapter.format(activity.mContext.getPackageManager(), res, R.string.restart_settings_details, ProductNameFormatAdapter.Type.SHORT, new Object[0]))).mAction);
            }
            DeviceInfo resetDeviceInfo = activity.mResetToDefaultsSettingLayout.mDeviceInfo;
            // Devices with USB HDD registration or hybrid ports get the reset-to-defaults layout;
            // all others get a plain action that launches the platform factory reset screen.
            if (resetDeviceInfo.isUsbRegistrationSupported() || resetDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.FEATURE_USB_HYBRID_PORTS_SUPPORTED)) {
                deviceLayout.add(activity.mResetToDefaultsSettingLayout.mLayoutGetter);
            } else {
                Layout.Action.Builder factoryResetBuilder = new Layout.Action.Builder(res, -1, DeviceActivity.FACTORY_RESET_INTENT, "reset_key");
                factoryResetBuilder.title(R.string.factory_reset_title);
                Layout.Action FactoryResetAction = ((Layout.Action.Builder) factoryResetBuilder.detailsPane(ProductNameFormatAdapter.format(activity.mContext.getPackageManager(), res, R.string.bueller_factory_reset_settings_details, ProductNameFormatAdapter.Type.SHORT, new Object[0]))).mAction;
                deviceLayout.add(FactoryResetAction);
            }

            return deviceLayout;
        }
    };
    /**
     * Storage subtree for devices without adaptable support or with an NTFS drive. It returns an
     * empty layout when no external memory is present, so the node adds nothing to the tree.
     */
    public final Layout.LayoutGetter mExternalStorageLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            Layout externalStorageLayout = new Layout();
            DeviceActivity activity = DeviceActivity.this;
            if (ExternalStorageHelper.getInstance(activity.mContext).isExternalMemoryAvailable()) {
                Resources res = activity.getResources();
                ResourceMgr resmgr = ResourceMgr.getInstance(activity.mContext);
                Layout.Header.Builder headerBuilder = new Layout.Header.Builder(100, res, "external_storage_key");
                headerBuilder.title(resmgr.getString(R.string.system_external_storage_title, new Object[0]));
                // The header description comes from a getter that returns empty text and starts a
                // background read the first time, so the free space appears on the next redraw.
                headerBuilder.description(activity.mExternalStorageDescriptionGetter);
                Layout.Header.Builder detailsBuilder = (Layout.Header.Builder) headerBuilder.detailsPane(resmgr.getString(R.string.storage_details, new Object[0]));
                detailsBuilder.intentAction("com.amazon.device.settings.action.EXTERNAL_STORAGE");
                Layout.Status.Builder statusBuilder = new Layout.Status.Builder(res, "external_storage_status_key");
                statusBuilder.title(R.string.system_storage_status_title);
                Layout.Status storageStatus = ((Layout.Status.Builder) statusBuilder.detailsPane(activity.mExternalStorageStatusDetailsProvider)).mStatus;
                Layout.Header externalStorageHeader = detailsBuilder.mHeader;
                externalStorageHeader.add(storageStatus);
                // Eject uses action id 101, which scans for external apps before unmounting;
                // manage apps opens the applications screen through the preset USB filter intent.
                Layout.Action.Builder ejectBuilder = new Layout.Action.Builder(res, -1, 101, "eject_external_storage_key");
                ejectBuilder.title(resmgr.getString(R.string.system_unmount_external_storage_title, new Object[0]));
                externalStorageHeader.add(((Layout.Action.Builder) ejectBuilder.detailsPane(resmgr.getString(R.string.system_unmount_external_storage_text, new Object[0]))).mAction);
                Layout.Action.Builder manageAppsBuilder = new Layout.Action.Builder(res, -1, DeviceActivity.MANAGE_INSTALLED_APPLICATIONS_INTENT, "manage_installed_applications_key");
                manageAppsBuilder.title(R.string.system_manage_installed_apps_title);
                externalStorageHeader.add(((Layout.Action.Builder) manageAppsBuilder.detailsPane(R.string.system_manage_installed_apps_text)).mAction);
                externalStorageHeader.mParent = null;
                externalStorageLayout.mChildren.add(externalStorageHeader);
            }
            return externalStorageLayout;
        }
    };

    /**
     * Storage subtree for adaptable storage. It offers eject, a format action whose direction
     * depends on the volume's current use, and manage apps only while app storage is enabled on
     * the drive.
     */
    public final Layout.LayoutGetter mExternalStorageLayoutGetterAdaptable = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            Layout externalStorageLayout = new Layout();
            DeviceActivity activity = DeviceActivity.this;
            ExternalStorageHelper storageHelper = ExternalStorageHelper.getInstance(activity.mContext);
            if (storageHelper.isExternalMemoryAvailable()) {
                Resources res = activity.getResources();
                ResourceMgr resmgr = ResourceMgr.getInstance(activity.mContext);
                ExternalStorageHelper eshelper = ExternalStorageHelper.getInstance(activity.mContext);
                StorageVolumeSettings volumeSettings = eshelper.mStorageVolumeSettings;
                Layout.Action formatStorageAction;
                // With app storage enabled the drive is offered a format back to removable storage
                // (104); otherwise it is offered a format as device storage (103). onActionClicked
                // sets the adaptable flag to match.
                if (volumeSettings.isExternalAppStorageEnabled(volumeSettings.getRemovableStorageVolume())) {
                    Layout.Action.Builder formatBuilder = new Layout.Action.Builder(res, -1, 104, "format_as_external_storage_key");
                    formatBuilder.title(resmgr.getString(R.string.storage_format_as_external, new Object[0]));
                    formatStorageAction = ((Layout.Action.Builder) formatBuilder.detailsPane(resmgr.getString(R.string.format_as_public_description, new Object[0]))).mAction;
                } else {
                    Layout.Action.Builder formatBuilder = new Layout.Action.Builder(res, -1, 103, "format_as_device_storage_key");
                    formatBuilder.title(resmgr.getString(R.string.storage_format_as_internal, new Object[0]));
                    formatStorageAction = ((Layout.Action.Builder) formatBuilder.detailsPane(resmgr.getString(R.string.format_as_private_description, new Object[0]))).mAction;
                }
                Layout.Header.Builder headerBuilder = new Layout.Header.Builder(100, res, "external_storage_key");
                headerBuilder.title(resmgr.getString(R.string.adaptable_external_storage_title, new Object[0]));
                // Here the header's details pane is the storage status fragment itself, rather
                // than the text plus a separate status row used by the non-adaptable getter.
                Layout.Header.Builder detailsBuilder = (Layout.Header.Builder) headerBuilder.detailsPane(activity.mExternalStorageStatusDetailsProvider);
                detailsBuilder.intentAction("com.amazon.device.settings.action.EXTERNAL_STORAGE");
                Layout.Action.Builder ejectBuilder = new Layout.Action.Builder(res, -1, 101, "eject_external_storage_key");
                ejectBuilder.title(resmgr.getString(R.string.adaptable_unmount_external_storage_title, new Object[0]));
                Layout.Action ejectAction = ((Layout.Action.Builder) ejectBuilder.detailsPane(resmgr.getString(R.string.adaptable_unmount_external_storage_text, new Object[0]))).mAction;
                Layout.Header externalStorageHeader = detailsBuilder.mHeader;
                externalStorageHeader.add(ejectAction);
                externalStorageHeader.add(formatStorageAction);
                StorageVolumeSettings storageVolumeSettings = storageHelper.mStorageVolumeSettings;
                if (storageVolumeSettings.isExternalAppStorageEnabled(storageVolumeSettings.getRemovableStorageVolume())) {
                    Layout.Action.Builder manageAppsBuilder = new Layout.Action.Builder(res, -1, DeviceActivity.MANAGE_INSTALLED_APPLICATIONS_INTENT, "manage_installed_applications_key");
                    manageAppsBuilder.title(R.string.adaptable_manage_installed_apps_title);
                    externalStorageHeader.add(((Layout.Action.Builder) manageAppsBuilder.detailsPane(R.string.system_manage_installed_apps_text)).mAction);
                }
                externalStorageHeader.mParent = null;
                externalStorageLayout.mChildren.add(externalStorageHeader);
            }
            return externalStorageLayout;
        }
    };

    /**
     * Returns the cached free-space text, or returns empty text and starts UpdateStorageStatusTask
     * when nothing is cached; that task then refreshes this getter once the value arrives.
     */
    public final Layout.StringGetter mExternalStorageDescriptionGetter = new Layout.StringGetter() {
        @Override
        public final String get() {
            if (TextUtils.isEmpty(DeviceActivity.this.mAvailableExternalStorage)) {
                new UpdateStorageStatusTask().execute(new Void[0]);
                return "";
            }
            return DeviceActivity.this.mAvailableExternalStorage;
        }
    };

    public final Layout.StringGetter mBetaAccessDescriptionGetter = new Layout.StringGetter() {
        @Override
        public final String get() {
            // Shows the on string only when the secure setting holds exactly "true"; a missing or
            // different value shows off.
            return "true".equals(Settings.Secure.getString(DeviceActivity.this.getContentResolver(), "beta_enrolled")) ? DeviceActivity.this.getString(R.string.on) : DeviceActivity.this.getString(R.string.off);
        }
    };

    /**
     * Details pane for the storage status row: a storage fragment limited to the external section,
     * with internal hidden.
     */
    public final Layout.DetailsProvider mExternalStorageStatusDetailsProvider = new Layout.DetailsProvider() {
        @Override
        public final Fragment createFragment(Layout.LayoutTreeNode node, int nodeId) {
            StorageDetailsFragment.Builder builder = StorageFragmentProvider.getStorageDetailsFragmentBuilder(DeviceActivity.this.mContext);
            builder.mShowInternal = false;
            builder.mShowExternal = true;
            return builder.build();
        }
    };

    /**
     * Builds the About subtree: the system action that counts developer taps, optional partner
     * system info, the storage header, network, optional partner product info, one of two update
     * entries, optional broadcast download, and beta access when eligible.
     */
    public final Layout.LayoutGetter mAboutSettingsLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            Layout aboutLayout = new Layout();
            DeviceActivity activity = DeviceActivity.this;
            Resources res = activity.getResources();
            Layout.Action.Builder systemBuilder = new Layout.Action.Builder(res, -1, 106, "system_key");
            boolean isSmartTv = Utils.isSmartTv(activity.mContext);
            boolean isBetaEligible = false;
            systemBuilder.title(isSmartTv ? activity.getString(R.string.about_pane_margo_title) : ProductNameFormatAdapter.format(activity.mContext.getPackageManager(), res, R.string.about_pane_system_title, ProductNameFormatAdapter.Type.LONG, new Object[0]));
            aboutLayout.add(((Layout.Action.Builder) systemBuilder.detailsPane(activity.mSystemDetailsProvider)).mAction);
            if (DeviceInfo.getInstance().mDeviceCapabilityProvider.isSupported(Capability.PARTNER_SYS_INFO_SETTING)) {
                if (com.amazon.tv.settings.v2.Utils.isActivityPresent(activity.getApplicationContext(), "com.amazon.ftv.settings.action.LAUNCH_PARTNER_SYS_INFO")) {
                    String titleKey;
                    // A boolean resource decides whether the partner system info title includes
                    // the OEM name or uses the generic title.
                    if (activity.mContext.getResources().getBoolean(R.bool.oem_name_supported_system_info_title)) {
                        titleKey = String.format(activity.getString(R.string.partner_system_information_setting_title), Utils.getOEMResource(activity.mContext, "oem_name"));
                    } else {
                        titleKey = activity.getString(R.string.system_information_setting_title);
                    }
                    Layout.Action.Builder partnerSystemInfoBuilder = new Layout.Action.Builder(res, -1, DeviceActivity.INTENT_PARTNER_SYS_INFO_SETTING, "partner_system_information_setting_key");
                    partnerSystemInfoBuilder.title(titleKey);
                    Layout.Action partnerSystemInfoAction = ((Layout.Action.Builder) partnerSystemInfoBuilder.detailsPane(R.string.partner_system_information_setting_desc)).mAction;
                    aboutLayout.add(partnerSystemInfoAction);
                } else {
                    Log.wtf(DeviceActivity.TAG, "partner system information settings app is not available!");
                }
            }
            Layout.Header.Builder storageBuilder = new Layout.Header.Builder(400, res, "storage_key");
            storageBuilder.title(R.string.about_pane_storage_title);
            Layout.Header.Builder storageDetailsBuilder = (Layout.Header.Builder) storageBuilder.detailsPane(activity.mStorageDetailsProvider);
            // The storage header is enabled only when the optimizer layout will show, and
            // mStorageLayoutGetter adds that layout under the same condition, so an enabled header
            // is never empty.
            storageDetailsBuilder.enabled(activity.mStorageOptimizerLayout.shouldShowLayout());
            Layout.Header storageHeader = storageDetailsBuilder.mHeader;
            storageHeader.add(activity.mStorageLayoutGetter);
            storageHeader.mParent = null;
            aboutLayout.mChildren.add(storageHeader);
            // The network action has a null intent and only shows its details pane; clicking it
            // starts nothing.
            Layout.Action.Builder networkBuilder = new Layout.Action.Builder(res, -1, null, "network_key");
            networkBuilder.title(R.string.about_pane_network_title);
            aboutLayout.add(((Layout.Action.Builder) networkBuilder.detailsPane(activity.mNetworkDetailsProvider)).mAction);
            if (activity.mContext.getPackageManager().hasSystemFeature("com.amazon.tv.partner.customization.product_information.supported")) {
                aboutLayout.add(activity.mPartnerProductInformationLayoutGetter);
            }
            // The same feature that skips the OTA check in onResume replaces the built-in update
            // action with the partner update entry.
            if (activity.mContext.getPackageManager().hasSystemFeature("com.amazon.tv.partner.customization.system_update.supported")) {
                aboutLayout.add(activity.mPartnerSystemUpdateLayoutGetter);
            } else {
                aboutLayout.add(activity.mAmazonSystemUpdateLayoutGetter);
            }
            DeviceInfo broadcastDeviceInfo = activity.mBroadcastDownloadSettingLayout.mDeviceInfo;
            Log.i(BroadcastDownloadSettingLayout.TAG, "should show BroadcastDownloadSettingLayout, feature check: " + broadcastDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.BROADCAST_DOWNLOAD_SETTING));
            if (broadcastDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.BROADCAST_DOWNLOAD_SETTING)) {
                aboutLayout.add(activity.mBroadcastDownloadSettingLayout.mLayoutGetter);
            }
            // A failure reading the eligibility setting is logged and counts as not eligible, so
            // the About list still builds.
            try {
                isBetaEligible = "true".equals(Settings.Secure.getString(activity.getContentResolver(), "beta_eligible"));
            } catch (Exception e) {
                Log.e(DeviceActivity.TAG, "Failed to read beta_eligible from Secure Settings", e);
            }
            if (isBetaEligible) {
                // The beta entry appears only when a launch intent exists for the early-access
                // package, and the new-task flag is added to the launch.
                Intent betaIntent = activity.mContext.getPackageManager().getLaunchIntentForPackage("com.amazon.tv.earlyaccess");
                if (betaIntent != null) {
                    betaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Layout.Action.Builder betaBuilder = new Layout.Action.Builder(res, -1, betaIntent, "about_key");
                    betaBuilder.title(R.string.beta_access_title);
                    betaBuilder.description(activity.mBetaAccessDescriptionGetter, null);
                    aboutLayout.add(((Layout.Action.Builder) betaBuilder.detailsPane(R.string.beta_access_details)).mAction);
                }
            }

            return aboutLayout;
        }
    };

    public final Layout.LayoutGetter mStorageLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            Layout storageLayout = new Layout();
            if (DeviceActivity.this.mStorageOptimizerLayout.shouldShowLayout()) {
                storageLayout.add(DeviceActivity.this.mStorageOptimizerLayout.mLayoutGetter);
            }
            return storageLayout;
        }
    };

    /**
     * Builds the single update action from the handler's current state, which sets both the title
     * and whether the action is enabled. For example, DOWNLOADING shows the downloading title and
     * disables the action.
     */
    public final Layout.LayoutGetter mAmazonSystemUpdateLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            DeviceActivity systemUpdateActivity = DeviceActivity.this;
            String actionDescription = systemUpdateActivity.getString(R.string.about_pane_check_for_update_title);
            boolean enabled;
            switch (systemUpdateActivity.mSystemUpdateHandler.mSystemUpdateState) {
                case INIT:
                    actionDescription = systemUpdateActivity.getString(R.string.about_pane_check_for_update_title);
                    enabled = true;
                    break;
                case CHECKING:
                    actionDescription = systemUpdateActivity.getString(R.string.about_pane_check_for_update_checking);
                    enabled = false;
                    break;
                case DOWNLOADING:
                    actionDescription = systemUpdateActivity.getString(R.string.about_pane_check_for_update_downloading);
                    enabled = false;
                    break;
                case DOWNLOADED:
                    actionDescription = systemUpdateActivity.getString(R.string.about_pane_check_for_update_install);
                    enabled = true;
                    break;
                case INSTALLING:
                    actionDescription = systemUpdateActivity.getString(R.string.about_pane_check_for_update_installing);
                    enabled = true;
                    break;
                case INSTALL_PENDING_REBOOT:
                    actionDescription = systemUpdateActivity.getString(R.string.about_pane_check_for_update_reboot);
                    enabled = true;
                    break;
                case FATAL_ERROR:
                    actionDescription = systemUpdateActivity.getString(R.string.about_pane_check_for_update_error);
                    enabled = true;
                    break;
                default:
                    enabled = true;
                    break;
            }
            // The enabled value is copied into the getter at build time, so it only changes when
            // mSystemUpdateListener refreshes this getter after a state change.
            final boolean isEnabled = enabled;
            Layout.BooleanGetter enableWrapper = new Layout.BooleanGetter() {
                @Override
                public boolean get() {
                    return isEnabled;
                }
            };
            Layout layout = new Layout();
            Layout.Action.Builder builder = new Layout.Action.Builder(systemUpdateActivity.getResources(), -1, 7, "system_update_key");
            builder.title(actionDescription);
            builder.enabled(enableWrapper, true, false);
            Layout.Action action = ((Layout.Action.Builder) ((Layout.Action.Builder) builder.detailsPane(systemUpdateActivity.mSystemUpdateDetailsProvider)).enableCevicheEvents(true)).mAction;
            // The deeplink action is the same CHECK_FOR_UPDATES action that onResume checks for
            // the override extra, linking launches with that action to this entry.
            action.mDeeplinkAction = "com.amazon.device.settings.about.action.CHECK_FOR_UPDATES";
            action.mParent = null;
            layout.mChildren.add(action);
            return layout;
        }
    };

    public final Layout.LayoutGetter mPartnerSystemUpdateLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            // The partner update entry is an explicit intent built from a "package/class" resource
            // string; ComponentName.unflattenFromString returns null when there is no slash,
            // leaving the intent without a component.
            Context context = DeviceActivity.this;
            String title = context.getString(R.string.partner_customization_system_update_title);
            String description = context.getString(R.string.partner_customization_system_update_description);
            String componentName = context.getString(R.string.partner_customization_system_update_action);
            Intent intent = new Intent();
            intent.setComponent(ComponentName.unflattenFromString(componentName));
            Layout layout = new Layout();
            Layout.Action.Builder builder = new Layout.Action.Builder(context.getResources(), -1, intent, "partner_system_update");
            builder.title(title);
            layout.add(((Layout.Action.Builder) builder.detailsPane(description)).mAction);
            return layout;
        }
    };

    public final Layout.LayoutGetter mPartnerProductInformationLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            // Same pattern as the partner update entry, with the product information title,
            // description and component resources.
            Context context = DeviceActivity.this;
            String title = context.getString(R.string.partner_customization_product_information_title);
            String description = context.getString(R.string.partner_customization_product_information_description);
            String componentName = context.getString(R.string.partner_customization_product_information_action);
            Intent intent = new Intent();
            intent.setComponent(ComponentName.unflattenFromString(componentName));
            Layout layout = new Layout();
            Layout.Action.Builder builder = new Layout.Action.Builder(context.getResources(), -1, intent, "partner_product_information");
            builder.title(title);
            layout.add(((Layout.Action.Builder) builder.detailsPane(description)).mAction);
            return layout;
        }
    };

    public final Layout.DetailsProvider mSystemDetailsProvider = new SystemDetailsProvider();
    public final Layout.DetailsProvider mNetworkDetailsProvider = new NetworkDetailsProvider();

    /**
     * The storage details fragment shows the USB HDD section when the device supports HDD
     * registration or hybrid ports, the same checks that decide where the device list places USB
     * storage.
     */
    public final Layout.DetailsProvider mStorageDetailsProvider = new Layout.DetailsProvider() {
        @Override
        public final Fragment createFragment(Layout.LayoutTreeNode node, int nodeId) {
            boolean shouldShowUsbHddSettingView = DeviceInfo.getInstance().isUsbRegistrationSupported() || Utils.isUsbHybridPortsSupported(DeviceActivity.this.mContext);
            StorageDetailsFragment.Builder builder = StorageFragmentProvider.getStorageDetailsFragmentBuilder(DeviceActivity.this.mContext);
            builder.mShowUsbHdd = shouldShowUsbHddSettingView;
            return builder.build();
        }
    };
    /**
     * Creates the update details fragment from this activity. Any failure returns null instead of
     * a fragment, and the handler-interface exception is also logged as unexpected.
     */
    public final Layout.DetailsProvider mSystemUpdateDetailsProvider = new Layout.DetailsProvider() {
        @Override
        public final Fragment createFragment(Layout.LayoutTreeNode node, int nodeId) {
            try {
                return SystemUpdateDetailsFragment.newInstance(DeviceActivity.this);
            } catch (SystemUpdateHandler.SystemUpdateHandlerException e) {
                Log.wtf(DeviceActivity.TAG, "Unexpected exception! DeviceActivity should implement ISystemUpdateHandlerInterfaceReturning null fragment");
                return null;
            } catch (Throwable th) {
                return null;
            }
        }
    };

    /**
     * Builds the developer options list: the adb switch (id 1), the USB debugging switch (id 2)
     * when enabled by Utils, unknown sources in a per-release form, and airplane mode and
     * suspend-to-RAM under marketplace limits.
     */
    public final Layout.LayoutGetter mDeveloperOptionsLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            Layout devOptsLayout = new Layout();
            DeviceActivity activity = DeviceActivity.this;
            Resources res = activity.getResources();
            Layout.Switch.Builder adbBuilder = new Layout.Switch.Builder(1, res, "adb_debugging_key");
            adbBuilder.title(R.string.enable_adb);
            adbBuilder.switchState(activity.mAdbDebuggingBooleanGetter);
            devOptsLayout.add(((Layout.Switch.Builder) ((Layout.Switch.Builder) adbBuilder.enableCevicheEvents(true)).detailsPane(R.string.enable_adb_summary)).mSwitch);
            if (Utils.isUSBDebuggingEnabled(activity.mContext)) {
                Layout.Switch.Builder usbBuilder = new Layout.Switch.Builder(2, res, "usb_debugging_key");
                usbBuilder.title(R.string.enable_adb_usb);
                usbBuilder.switchState(activity.mUsbDebuggingBooleanGetter);
                devOptsLayout.add(((Layout.Switch.Builder) ((Layout.Switch.Builder) usbBuilder.enableCevicheEvents(true)).detailsPane(R.string.enable_adb_usb_summary)).mSwitch);
            }
            // From API 26 the per-app header replaces switch id 3, which is why onSwitchClicked
            // acts on id 3 only below 26.
            if (Build.VERSION.SDK_INT >= 26) {
                devOptsLayout.add(activity.mExternalAppSourcesPreference.mInstallAppsUnknownSourceLayoutHeaderGetter);
            } else {
                Layout.Switch.Builder unknownSourcesBuilder = new Layout.Switch.Builder(3, res, "install_app_from_unknown_sources_key");
                unknownSourcesBuilder.title(R.string.enable_unknown_sources);
                unknownSourcesBuilder.switchState(activity.mInstallAppFromUnknownSourceBooleanGetter);
                Layout.Switch.Builder cevicheBuilder = (Layout.Switch.Builder) unknownSourcesBuilder.enableCevicheEvents(true);
                String warning = ProductNameFormatAdapter.format(activity.mContext.getPackageManager(), res, R.string.enable_unknown_sources_warning, ProductNameFormatAdapter.Type.FULL, new Object[0]);
                Layout.Switch unknownSourcesSwitch = cevicheBuilder.mSwitch;
                // Turning the switch on (state 1) first shows the warning alert, with focus not
                // placed on the negative button.
                unknownSourcesSwitch.mShowAlert = true;
                unknownSourcesSwitch.mShowAlertOnState = 1;
                unknownSourcesSwitch.mAlertDescription = warning;
                unknownSourcesSwitch.mFocusAlertDialogNegatvieButton = false;
                devOptsLayout.add(((Layout.Switch.Builder) cevicheBuilder.detailsPane(R.string.enable_unknown_sources_summary)).mSwitch);
            }
            String[] europeMarketplaces = com.amazon.tv.featureinfolib.Utils.EUROPE;
            boolean showAirplaneMode = false;
            // Airplane mode is offered only on the SLOANE device type and only when the preferred
            // marketplace equals, ignoring case, one of the first five EUROPE entries. The loop
            // reads exactly five entries, so that array must hold at least five.
            if (DeviceInfo.getInstance().getDeviceType() == DeviceInfo.DeviceType.SLOANE) {
                for (int i = 0; i < 5; i++) {
                    if (activity.mPFM.equalsIgnoreCase(europeMarketplaces[i])) {
                        showAirplaneMode = true;
                        break;
                    }
                }
            }
            if (showAirplaneMode) {
                Layout.Switch.Builder airplaneBuilder = new Layout.Switch.Builder(4, res, "airplane_mode_key");
                airplaneBuilder.title(R.string.enable_airplane_mode);
                airplaneBuilder.switchState(activity.mAirplaneModeBooleanGetter);
                devOptsLayout.add(((Layout.Switch.Builder) ((Layout.Switch.Builder) airplaneBuilder.enableCevicheEvents(true)).detailsPane(R.string.enable_airplane_mode_summary)).mSwitch);
            }
            SuspendToRamLayout suspendToRamLayout = activity.mSuspendToRamLayout;
            boolean showSuspendToRam = false;
            // Suspend-to-RAM uses the same first-five European marketplace test as airplane mode,
            // but against the layout's own marketplace value and only with the STR capability.
            if (suspendToRamLayout.mDeviceInfo.mDeviceCapabilityProvider.isSupported(Capability.STR)) {
                for (int i = 0; i < 5; i++) {
                    if (suspendToRamLayout.mPFM.equalsIgnoreCase(europeMarketplaces[i])) {
                        showSuspendToRam = true;
                        break;
                    }
                }
            }
            if (showSuspendToRam) {
                devOptsLayout.add(activity.mSuspendToRamLayout.mLayoutGetter);
            }
            return devOptsLayout;
        }
    };

    /**
     * Reads the cached flag rather than the settings, so it shows the value from the last
     * getAdbFlagStatus call in onCreate or the adb switch handler.
     */
    public final Layout.BooleanGetter mAdbDebuggingBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            return DeviceActivity.this.mIsAdbDebuggingEnabled;
        }
    };

    public final Layout.BooleanGetter mUsbDebuggingBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            // Reads the system property on every redraw; only the exact value "y" counts as on.
            return "y".equals(SystemPropertyUtil.getProperty("persist.sys.usb.debugging"));
        }
    };
    public final Layout.BooleanGetter mInstallAppFromUnknownSourceBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            // Global settings getters default to 0, so a missing setting shows the switch as off.
            return Settings.Global.getInt(DeviceActivity.this.getContentResolver(), "install_non_market_apps", 0) != 0;
        }
    };
    public final Layout.BooleanGetter mAirplaneModeBooleanGetter = new Layout.BooleanGetter() {
        @Override
        public final boolean get() {
            return Settings.Global.getInt(DeviceActivity.this.getContentResolver(), "airplane_mode_on", 0) != 0;
        }
    };
    /**
     * Callback for the external storage PIN request from onHeaderClicked. Success keeps the screen
     * open, failure backs out of it.
     */
    public final PCONPermissionsReceiver.PinResultCallback mPinResultCallbackForExternalStorage = new PCONPermissionsReceiver.PinResultCallback() {
        @Override
        public final void onSuccess() {
        }

        @Override
        public final void onFailure() {
            DeviceActivity.this.onBackPressed();
        }
    };
    /**
     * Details pane for the USB HDD setting, passed to UsbHddSettingLayout in onCreate: a storage
     * fragment showing only the HDD section, with a fixed explanatory text.
     */
    public final Layout.DetailsProvider mUsbHddStatusDetailsProvider = new Layout.DetailsProvider() {
        @Override
        public final Fragment createFragment(Layout.LayoutTreeNode node, int nodeId) {
            StorageDetailsFragment.Builder builder = StorageFragmentProvider.getStorageDetailsFragmentBuilder(DeviceActivity.this.mContext);
            builder.mText = DeviceActivity.this.mContext.getString(R.string.usb_hdd_setting_details);
            builder.mShowInternal = false;
            builder.mShowExternal = false;
            builder.mShowUsbHdd = true;
            return builder.build();
        }
    };
    /**
     * Listener for the older HDD service. Only connect and disconnect events matter here, and each
     * redraws the About and HDD views; success and failure are ignored.
     */
    public final IHddEventsListener.Stub mUsbHddListener = new IHddEventsListener.Stub() {
        @Override
        public final void onSuccess() {
        }

        @Override
        public final void onFailure(HddOperationStatus errorCode) {
        }

        @Override
        public final void onConnected() {
            Log.d(DeviceActivity.TAG, "Got onConnected callback for USB HDD");
            DeviceActivity.refreshUsbHddViews(DeviceActivity.this);
        }

        @Override
        public final void onDisconnected() {
            Log.d(DeviceActivity.TAG, "Got onDisconnected callback for USB HDD");
            DeviceActivity.refreshUsbHddViews(DeviceActivity.this);
        }
    };

    /**
     * Listener for the FTVE SDK HDD service, registered and deregistered as one instance;
     * registration status callbacks are ignored.
     */
    public final com.amazon.sdk.settings.hdd.IHddEventsListener.Stub mFtveSdkUsbHddListener = new com.amazon.sdk.settings.hdd.IHddEventsListener.Stub() {
        @Override
        public final void hddRegistrationCallback(final int status) {
        }

        @Override
        public final void onHddConnected() {
            Log.d(DeviceActivity.TAG, "Got onConnected callback for USB HDD");
            DeviceActivity.refreshUsbHddViews(DeviceActivity.this);
        }

        @Override
        public final void onHddDisconnected() {
            Log.d(DeviceActivity.TAG, "Got onDisconnected callback for USB HDD");
            DeviceActivity.refreshUsbHddViews(DeviceActivity.this);
        }
    };

    /**
     * Reacts to drive mount and removal while the screen is resumed. Both events clear the cached
     * free space; if the external storage header is open it backs out of it, otherwise it rebuilds
     * the device list and keeps the selection.
     */
    public final class ExternalStorageObserverImpl implements ExternalStorageObserver {

        public final void onMediaDetected() {
        }

        public final void onMediaMounted(ExternalStorage externalStorage) {
            DeviceActivity.this.mAvailableExternalStorage = null;
            // Node 100 is the external storage header, whose contents no longer match the drive
            // after a mount change, so the screen leaves it instead of redrawing it in place.
            if (DeviceActivity.this.getHeader().mNodeId == 100) {
                DeviceActivity.this.onBackPressed();
            } else {
                DeviceActivity.refreshDeviceLayout(DeviceActivity.this);
            }
        }

        /**
         * Removal is handled the same way as a mount; the mount error code is not used.
         */
        public final void onMediaRemoved(ExternalStorage externalStorage, int mountError) {
            DeviceActivity.this.mAvailableExternalStorage = null;
            if (DeviceActivity.this.getHeader().mNodeId == 100) {
                DeviceActivity.this.onBackPressed();
            } else {
                DeviceActivity.refreshDeviceLayout(DeviceActivity.this);
            }
        }

        public final void onMediaFormatRequired(ExternalStorage externalStorage, int formatReason) {
        }

        public final void onApplicationUnavailable(String[] packageNames) {
        }
    }

}
