/*
 * Resolves the app named by the launching intent and builds a settings Layout with one header
 * holding a row per permission that app requests, each a selection group or action plus a
 * StringGetter for its status line. Clicks come back through onSelectionItemClicked,
 * onActionClicked and onSwitchClicked. These map the numeric action or node id to grant, revoke or
 * toggle calls on RuntimePermissionManager, ContentPersonalizationSettings or the settings core
 * service. The service is bound in onStart and unbound in onStop, and its handle can be null at
 * any time, so getters and handlers check it first. Action ids carry state: a positive id allows,
 * its negation denies, and id + 40000 marks the one-time choice. Sensitive-permission groups on
 * isFos8OrLater wait in mSelectionGroupsToRefresh until onServiceConnected can compute their
 * selection.
 */
package com.amazon.tv.settings.v2.tv.applications;

import static android.Manifest.permission.BODY_SENSORS;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.GET_PERMISSIONS;
import static com.amazon.tv.settings.v2.tv.applications.RuntimePermissionManager.PermissionGroup.CALENDAR;
import static com.amazon.tv.settings.v2.tv.applications.RuntimePermissionManager.PermissionGroup.CAMERA;
import static com.amazon.tv.settings.v2.tv.applications.RuntimePermissionManager.PermissionGroup.LOCATION;
import static com.amazon.tv.settings.v2.tv.applications.RuntimePermissionManager.PermissionGroup.MICROPHONE;
import static com.amazon.tv.settings.v2.tv.applications.RuntimePermissionManager.PermissionGroup.STORAGE;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.amazon.p11.spy.logging.Logg;
import com.amazon.tv.sdk.alberto.personalization.settings.ContentPersonalizationSettings;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsCoreActivityBase;
import com.amazon.tv.settings.v2.tv.applications.RuntimePermissionManager.PermissionGroup;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.Layout.BooleanGetter;
import com.amazon.tv.settingslib.Layout.Header;
import com.amazon.tv.settingslib.Layout.LayoutGetter;
import com.amazon.tv.settingslib.Layout.SelectionGroup;
import com.amazon.tv.settingslib.Layout.StringGetter;
import com.amazon.tv.settingslib.SettingsLayoutFragment;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * This activity is responsible for managing app permissions
 */
public class ManageAppPermissionsActivity extends SettingsCoreActivityBase {
    /**
     * Built through Utils.getSafeTag and used as the log tag for every message here except the
     * grant messages in handleGrantPermissionAction, which use their own literal tag.
     */
    public static final String TAG = Utils.getSafeTag("ManageAppPermissionsActivity");

    /**
     * Delay in milliseconds applied to a back press.
     */
    public static final int BACK_PRESS_DELAY_MS = 100;

    /**
     * Handle to the settings core service. This may be null if not connected or the service has
     * died.
     */
    public ISettingsCoreService mSettingsCoreService;

    /**
     * Application info of the app whose permissions are managed.
     */
    public ApplicationInfo mSelectedAppInfo;

    /**
     * Wraps the selected app's info, the PackageManager and the AppOpsManager, and answers icon,
     * name, package and request or app-op questions. Created in onCreate only after the package
     * resolves, so it stays null when the app is not found.
     */
    public AppPermissionHelper mAppPermissionHelper;

    /**
     * The application context, set in onCreate and passed to details providers, Utils checks and
     * metric calls.
     */
    public Context mContext;

    /**
     * Singleton read by the share-viewing description getter and written when action 1005 toggles
     * the app's state.
     */
    public ContentPersonalizationSettings mContentPersonalizationSettings;
    /**
     * Builds the details panes for each permission row from mAppPermissionHelper; the same
     * provider serves selection items and headers.
     */
    public PermissionDetailsProvider mPermissionDetailsProvider;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The extras key "packageName" wins. Otherwise the data Uri's scheme-specific part is
        // used, so a Uri such as "package:com.example.app" yields "com.example.app". With neither,
        // the name stays empty.
        String packageName = "";
        if (!Objects.isNull(getIntent().getExtras())
                && StringUtils.isNoneBlank(getIntent().getExtras().getString("packageName"))) {
            Log.i(TAG, "Found package name from intent extras");
            packageName = getIntent().getExtras().getString("packageName");
        } else if (!Objects.isNull(getIntent().getData())
                && StringUtils.isNoneBlank(getIntent().getData().getSchemeSpecificPart())) {
            Log.i(TAG, "Found package name from intent data Uri");
            packageName = getIntent().getData().getSchemeSpecificPart();
        }

        ApplicationInfo applicationInfo = null;

        // finish() only marks the activity to close and does not return, so execution still
        // continues through the rest of onCreate.
        if (!StringUtils.isBlank(packageName)) {
            try {
                applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Package not found", e);
            }

            if (applicationInfo == null) {
                Log.e(TAG, "package name not found, finish");
                finish();
            }
        } else {
            Log.e(TAG, "package name not found, finish");
            finish();
        }

        // The lookup is done again from scratch; any failure, including a blank name, leaves
        // applicationInfo null and takes the early-return path below.
        applicationInfo = null;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found", e);
        }

        // super.onCreate must still run. Every field stays null, and createLayout checks
        // mSelectedAppInfo and returns an empty Layout.
        if (applicationInfo == null) {
            super.onCreate(savedInstanceState);
            return;
        }

        // Every field is assigned before super.onCreate, so any setup that base class runs already
        // sees a resolved app, helper and manager.
        mSelectedAppInfo = applicationInfo;
        mContext = getApplicationContext();
        mRuntimePermissionManager = new RuntimePermissionManager(getPackageManager());
        mAppPermissionHelper = new AppPermissionHelper(mSelectedAppInfo, getPackageManager(), (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE));
        mPermissionDetailsProvider = new PermissionDetailsProvider(mAppPermissionHelper);
        Logg.setRootTag("FireTvAlbertoSDK");
        // Loaded after Logg.setRootTag, so logging done while the instance initialises uses that
        // root tag.
        mContentPersonalizationSettings =
                ContentPersonalizationSettings.LoadContentPersonalizationSettings.INSTANCE;
        super.onCreate(savedInstanceState);
    }

    /**
     * Bridges the asynchronous bind from onStart to this activity: it publishes the service handle
     * and settles rows that could not be selected without it.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "Connected to service");
            // asInterface may return null for a null binder, which is why the refresh below is
            // guarded.
            mSettingsCoreService = ISettingsCoreService.Stub.asInterface(service);
            if (mSettingsCoreService != null) {
                // Each queued group now gets its selection from getSelectedPermissionId, whose
                // one-time check needs the service. The queue is then cleared, so a later
                // reconnect only touches groups queued again by a new createLayout.
                for (PermSelectionBundle permSelectionBundle : mSelectionGroupsToRefresh) {
                    permSelectionBundle.getSelectionGroup().setSelected(
                            getSelectedPermissionId(permSelectionBundle.getPermissions(), permSelectionBundle.getActionId()));
                    permSelectionBundle.getSelectionGroup().refreshView();
                }
                mSelectionGroupsToRefresh.clear();
            }
            // Tells the list adapter to rebind every row, so status getters that returned an empty
            // string while the service was null are drawn again with real text.
            if (com.amazon.tv.settings.v2.Utils.isFos8OrLater()){
                final RecyclerView list = findViewById(R.id.list);
                list.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "Disconnected from service");
            // Cleared so getters and handlers take their not-connected branches instead of calling
            // a dead binder.
            mSettingsCoreService = null;
        }
    };

    /**
     * Binds the settings core service.
     */
    @Override
    public final void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts the service if it is not running. Each bind here is paired with
        // the unbind in onStop, so the connection is re-made every time the activity becomes
        // visible.
        bindService(Utils.createCoreServiceIntent(), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public final void onStop() {
        super.onStop();
        unbindService(mServiceConnection);
    }

    /**
     * Assembles one applications header and adds rows in a fixed order: share viewing, calendar,
     * contacts, SMS, phone, microphone, camera, body sensors, storage, location, and the
     * auto-revoke switch. Each row appears only when its condition holds.
     */
    @Override
    public final Layout createLayout() {
        // No app was resolved in onCreate, so there is nothing to show.
        if (mSelectedAppInfo == null) {
            return new Layout();
        }
        final Resources res = getResources();

        // The header uses id -1 and the metric name "applications_key", and carries the app's icon
        // and label.
        Header.Builder applicationsHeaderBuilder = new Header.Builder(-1, res, "applications_key");

        Drawable drawable = mAppPermissionHelper.loadIcon();

        applicationsHeaderBuilder.icon(drawable);

        String selectedAppTitle = mAppPermissionHelper.getAppName();
        applicationsHeaderBuilder.title(selectedAppTitle);

        Header applicationsHeader = applicationsHeaderBuilder
                .enableCevicheEvents(true)
                .build();
        if (Utils.isShareViewingAndContentSupportedForApp(mContext, mSelectedAppInfo.packageName)) {
            applicationsHeader.add(mAppShareViewingAndContentLayoutGetter);
        }
        if (mAppPermissionHelper.isPermissionGroupRequested(RuntimePermissionManager.PermissionGroup.CALENDAR)) {
            applicationsHeader.add(mCalendarPermissionLayoutProvider);
        }
        final String packageName = mAppPermissionHelper.getPackageName();
        // GET_PERMISSIONS fills requestedPermissions. If the lookup fails or the app declares
        // none, the list is empty and no other-permission row is added.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found", e);
        }

        ArrayList<String> requestedPermissions =
                (packageInfo == null || packageInfo.requestedPermissions == null)
                        ? new ArrayList<String>()
                        : Lists.newArrayList(packageInfo.requestedPermissions);
        // Action ids of the other permissions are taken from this counter
        final AtomicInteger counter = new AtomicInteger(90001);

        // shouldShowPermission requires both a title entry in otherPermissions and a request in
        // the manifest, so a permission missing from either is skipped.
        if (shouldShowPermission(WRITE_CONTACTS, requestedPermissions)) {
            addOtherPermission(applicationsHeader, WRITE_CONTACTS, counter.incrementAndGet());
        }
        if (shouldShowPermission(READ_SMS, requestedPermissions)) {
            addOtherPermission(applicationsHeader, READ_SMS, counter.incrementAndGet());
        }
        if (shouldShowPermission(CALL_PHONE, requestedPermissions)) {
            addOtherPermission(applicationsHeader, CALL_PHONE, counter.incrementAndGet());
        }
        // Microphone uses base action 1004, so its choices are 1004, -1004 and, when sensitive on
        // isFos8OrLater, 41004.
        if (mAppPermissionHelper.isPermissionGroupRequested(MICROPHONE)) {
            String[] microphonePermissions = new String[]{Manifest.permission.RECORD_AUDIO};
            LayoutGetter microphoneLayoutProvider =
                    getPermissionLayout(res,
                            mPermissionDetailsProvider.getDetailsProvider(mContext, MICROPHONE),
                            1004,
                            "_toggle_microphone_permission_key", R.string.microphone_text,
                            mMicrophonePermissionStringGetter,
                            microphonePermissions
                    );
            applicationsHeader.add(microphoneLayoutProvider);
        }
        // Camera uses base action 1003, giving 1003, -1003 and possibly 41003.
        if (mAppPermissionHelper.isPermissionGroupRequested(CAMERA)) {
            String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
            LayoutGetter cameraLayoutProvider =
                    getPermissionLayout(res,
                            mPermissionDetailsProvider.getDetailsProvider(mContext, CAMERA),
                            1003,
                            "_toggle_camera_permission_key", R.string.camera_text,
                            mCameraPermissionStringGetter,
                            cameraPermissions
                    );
            applicationsHeader.add(cameraLayoutProvider);
        }

        if (shouldShowPermission(BODY_SENSORS, requestedPermissions)) {
            addOtherPermission(applicationsHeader, BODY_SENSORS, counter.incrementAndGet());
        }

        // On isFos8OrLater storage uses the all-files, media and deny group with ids 2001, 2002
        // and 2003. Otherwise it is a plain allow and deny pair on 1002 covering both
        // external-storage permissions.
        if (mAppPermissionHelper.isPermissionGroupRequested(STORAGE)) {
            if (com.amazon.tv.settings.v2.Utils.isFos8OrLater()) {
                applicationsHeader.add(mStoragePermissionLayoutProviderForFOS8AndAbove);
            } else {
                String[] storagePermissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE };
                LayoutGetter storageLayoutProvider =
                        getPermissionLayout(res,
                                mPermissionDetailsProvider.getDetailsProvider(mContext, STORAGE),
                                1002,
                                "_toggle_storage_permission_key", R.string.storage_text,
                                mStoragePermissionStringGetter,
                                storagePermissions
                        );
                applicationsHeader.add(storageLayoutProvider);
            }
        }

        // Location passes both coarse and fine permissions under base action 1001. Either one is
        // sensitive, so on isFos8OrLater it gets the three-choice form.
        if (mAppPermissionHelper.isPermissionGroupRequested(LOCATION)) {
            String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};
            LayoutGetter locationLayoutProvider =
                    getPermissionLayout(res,
                            mPermissionDetailsProvider.getDetailsProvider(mContext, LOCATION),
                            1001, "_toggle_location_permission_key",
                            R.string.location_text, mLocationPermissionStringGetter,
                            locationPermissions
                    );
            applicationsHeader.add(locationLayoutProvider);
        }
        if (com.amazon.tv.settings.v2.Utils.isFos8OrLater()){
            // The key is the package name plus a suffix, so each app gets its own switch key.
            Layout.SwitchWithHiddenToggle.Builder builder = new Layout.SwitchWithHiddenToggle.Builder(res, mSelectedAppInfo.packageName + "_toggle_auto_revoke_permission");
            // Node id 1007 is what onSwitchClicked matches to recognise this switch.
            builder.mSwitch.mNodeId = 1007;
            builder.title(res.getString(R.string.permission_auto_revoke_permissions_title))
            .checked(mAutoRevokePermissionsBooleanGetter)
            .detailsPane(R.string.permission_auto_revoke_permissions_details);
            applicationsHeader.add(builder.build());
        }
        final Layout layout = new Layout();
        layout.add(applicationsHeader);
        return layout;
    }

    /**
     * Builds the SelectionGroup once, when called, and returns a getter that wraps that same group
     * in a fresh header on every get(). Selection state therefore persists across rebuilds of the
     * row.
     */
    public final LayoutGetter getPermissionLayout(final Resources res,
                                             final Layout.DetailsProvider detailsProvider,
                                             final int action, final String metricName,
                                             final int titleId,
                                             final Layout.StringGetter descriptionGetter,
                                             final String... permissions) {
        final SelectionGroup.Builder builder = new SelectionGroup.Builder();
        // For non-sensitive permissions, or before isFos8OrLater, there are two items: allow with
        // the positive action and deny with its negation. The allow item also gets the alert flag
        // from shouldShowAlertOnDenial.
        if (!com.amazon.tv.settings.v2.Utils.isFos8OrLater() || !isSensitivePermission(permissions)) {
            builder.add(getString(R.string.allow_permission_text),
                    action, detailsProvider, metricName, shouldShowAlertOnDenial(permissions));
            builder.add(getString(R.string.deny_permission_text),
                    null, -action, detailsProvider, metricName);
        } else {
            // For sensitive permissions on isFos8OrLater there are three items. With action 1003
            // they are 1003 for allow while using, 41003 for ask every time and -1003 for do not
            // allow.
            builder.add(getString(R.string.allow_while_using_permission_text),
                    null, action, detailsProvider, metricName);
            builder.add(getString(R.string.ask_every_time_permission_text),
                    null, action + 40000, detailsProvider, metricName);
            builder.add(getString(R.string.do_not_allow_permission_text),
                    null, -action, detailsProvider, metricName);
        }
        // A selection is preset only for the two-item form. The three-item form needs the service
        // for its one-time check, so its selection is left to onServiceConnected.
        if (!com.amazon.tv.settings.v2.Utils.isFos8OrLater()  || !isSensitivePermission(permissions)) {
            builder.select(getSelectedPermissionId(permissions, action));
        }

        final SelectionGroup selectionGroup = builder.build();
        // findFragmentByTag returns null if no fragment has that tag, so the listener can be null.
        // onSelectionItemClicked checks for that before refreshing.
        selectionGroup.setListener(
                (SettingsLayoutFragment) getFragmentManager()
                        .findFragmentByTag("leanBackSettingsLayoutFragment"));

        // Queued for onServiceConnected. A group queued while the service is already connected
        // waits until the next connection callback to get a selection.
        if (com.amazon.tv.settings.v2.Utils.isFos8OrLater() && isSensitivePermission(permissions)) {
            PermSelectionBundle permSelectionBundle = PermSelectionBundle.builder()
                    .selectionGroup(selectionGroup)
                    .permissions(permissions)
                    .actionId(action).build();
            mSelectionGroupsToRefresh.add(permSelectionBundle);
        }
        // Each get() creates a new header with the same metric name, title, description getter and
        // details pane around the shared selection group.
        return new LayoutGetter() {
            @Override
            public Layout get() {
                final Layout layout = new Layout();
                Header permissionHeader = new Header.Builder(-1, res, metricName)
                        .title(titleId)
                        .description(descriptionGetter)
                        .detailsPane(detailsProvider)
                        .enableCevicheEvents(true)
                        .build();
                permissionHeader.add(selectionGroup);
                permissionHeader.setDescriptionGetter(descriptionGetter);
                layout.add(permissionHeader);
                return layout;
            }
        };
    }

    /**
     * Builds a row for one of the otherPermissions keys, using the shared metric name
     * "_toggle_other_permission" and mOtherPermissionStringGetter. The title comes from the map. A
     * key missing from it gives null, which unboxes to the int titleId and throws a
     * NullPointerException, so callers check shouldShowPermission first.
     */
    public final void addOtherPermission(final Header applicationsHeader, final String PERMISSION_NAME,
                                    final int actionId) {
        Resources res = getResources();
        LayoutGetter otherPermissionLayoutProvider = getPermissionLayout(res,
                mPermissionDetailsProvider.getDetailsProvider(mContext, PERMISSION_NAME), actionId,
                "_toggle_other_permission", otherPermissions.get(PERMISSION_NAME),
                mOtherPermissionStringGetter, PERMISSION_NAME);
        applicationsHeader.add(otherPermissionLayoutProvider);
    }

    /*
    StringGetters for the status descriptions of the permission setting layouts
     */
    public final StringGetter mLocationPermissionStringGetter = new StringGetter() {
        @Override
        public String get() {
            // On isFos8OrLater with a sensitive group, a grant reads as allow while using. Without
            // a grant, a null service gives an empty string, a one-time grant gives ask every
            // time, and anything else reads as denied. Outside that case the label is simply
            // allowed or denied.
            final PermissionGroup permissionGroup = LOCATION;
            if (com.amazon.tv.settings.v2.Utils.isFos8OrLater()) {
                if (isSensitivePermission(mRuntimePermissionManager.getGroupPermissionList(permissionGroup))) {
                    if (mRuntimePermissionManager.isPermissionGroupGranted(permissionGroup,
                            mAppPermissionHelper)) {
                        return getString(R.string.allow_while_using_permission_text);
                    }
                    /*
                     * Check here if One-Time permission is still granted.
                     */
                    return mSettingsCoreService == null ? "" :
                            mRuntimePermissionManager.isOnetimePermission(mAppPermissionHelper, mSettingsCoreService,
                                    mRuntimePermissionManager.getGroupPermissionList(permissionGroup)) ?
                                    getString(R.string.ask_every_time_permission_text) :
                                    getString(R.string.permission_denied_text);
                }
            }
            return mRuntimePermissionManager.isPermissionGroupGranted(permissionGroup,
                    mAppPermissionHelper) ? getString(R.string.permission_allowed_text) :
                    getString(R.string.permission_denied_text);
        }
    };

    public final StringGetter mCalendarPermissionStringGetter = new StringGetter() {
        @Override
        public String get() {
            // Applies the same three-way rule as the location getter to CALENDAR, so what it shows
            // depends on whether the calendar group's permission list contains a sensitive
            // permission.
            final PermissionGroup permissionGroup = CALENDAR;
            if (com.amazon.tv.settings.v2.Utils.isFos8OrLater()) {
                if (isSensitivePermission(mRuntimePermissionManager.getGroupPermissionList(permissionGroup))) {
                    if (mRuntimePermissionManager.isPermissionGroupGranted(permissionGroup,
                            mAppPermissionHelper)) {
                        return getString(R.string.allow_while_using_permission_text);
                    }
                    /*
                     * Check here if One-Time permission is still granted.
                     */
                    return mSettingsCoreService == null ? "" :
                            mRuntimePermissionManager.isOnetimePermission(mAppPermissionHelper, mSettingsCoreService,
                                    mRuntimePermissionManager.getGroupPermissionList(permissionGroup)) ?
                                    getString(R.string.ask_every_time_permission_text) :
                                    getString(R.string.permission_denied_text);
                }
            }
            return mRuntimePermissionManager.isPermissionGroupGranted(permissionGroup,
                    mAppPermissionHelper) ? getString(R.string.permission_allowed_text) :
                    getString(R.string.permission_denied_text);
        }
    };

    public final StringGetter mOtherPermissionStringGetter = new StringGetter() {
        @Override
        public String get() {
            // Always reported as denied
            return getString(R.string.permission_denied_text);
        }
    };

    public final StringGetter mStoragePermissionStringGetter = new StringGetter() {
        @Override
        public String get() {
            // All files takes precedence: when the manage-external-storage app op is granted,
            // media status is not checked. For example, an app with both granted reads as all
            // files allowed.
            return mAppPermissionHelper.isAppOPSPermissionGranted("android:manage_external_storage") ?
                    getString(R.string.all_files_allowed) :
                    mRuntimePermissionManager.isMediaStoragePermissionGranted(mAppPermissionHelper.getPackageName())
                            ? getString(R.string.all_media_allowed) :
                            getString(R.string.permission_denied_text);
        }
    };

    public final StringGetter mCameraPermissionStringGetter = new StringGetter() {
        @Override
        public String get() {
            // Same rule as the location getter, applied to CAMERA.
            final PermissionGroup permissionGroup = CAMERA;
            if (com.amazon.tv.settings.v2.Utils.isFos8OrLater()) {
                if (isSensitivePermission(mRuntimePermissionManager.getGroupPermissionList(permissionGroup))) {
                    if (mRuntimePermissionManager.isPermissionGroupGranted(permissionGroup,
                            mAppPermissionHelper)) {
                        return getString(R.string.allow_while_using_permission_text);
                    }
                    /*
                     * Check here if One-Time permission is still granted.
                     */
                    return mSettingsCoreService == null ? "" :
                            mRuntimePermissionManager.isOnetimePermission(mAppPermissionHelper, mSettingsCoreService,
                                    mRuntimePermissionManager.getGroupPermissionList(permissionGroup)) ?
                                    getString(R.string.ask_every_time_permission_text) :
                                    getString(R.string.permission_denied_text);
                }
            }
            return mRuntimePermissionManager.isPermissionGroupGranted(permissionGroup,
                    mAppPermissionHelper) ? getString(R.string.permission_allowed_text) :
                    getString(R.string.permission_denied_text);
        }
    };

    public final StringGetter mMicrophonePermissionStringGetter = new StringGetter() {
        @Override
        public String get() {
            // Same rule as the location getter, applied to MICROPHONE.
            final PermissionGroup permissionGroup = MICROPHONE;
            if (com.amazon.tv.settings.v2.Utils.isFos8OrLater()) {
                if (isSensitivePermission(mRuntimePermissionManager.getGroupPermissionList(permissionGroup))) {
                    if (mRuntimePermissionManager.isPermissionGroupGranted(permissionGroup,
                            mAppPermissionHelper)) {
                        return getString(R.string.allow_while_using_permission_text);
                    }
                    /*
                     * Check here if One-Time permission is still granted.
                     */
                    return mSettingsCoreService == null ? "" :
                            mRuntimePermissionManager.isOnetimePermission(mAppPermissionHelper, mSettingsCoreService,
                                    mRuntimePermissionManager.getGroupPermissionList(permissionGroup)) ?
                                    getString(R.string.ask_every_time_permission_text) :
                                    getString(R.string.permission_denied_text);
                }
            }
            return mRuntimePermissionManager.isPermissionGroupGranted(permissionGroup,
                    mAppPermissionHelper) ? getString(R.string.permission_allowed_text) :
                    getString(R.string.permission_denied_text);
        }
    };

    /*
    LayoutProviders for various permission setting layouts
     */
    public final LayoutGetter mCalendarPermissionLayoutProvider = new LayoutGetter() {
        @Override
        public Layout get() {
            // Calendar uses its own fixed ids, 2004 to allow and 2005 to deny, instead of the
            // positive and negative pair from getPermissionLayout.
            final SelectionGroup.Builder builder = new SelectionGroup.Builder();
            builder.add(getString(R.string.allow_permission_text), null, 2004,
                    mPermissionDetailsProvider.getDetailsProvider(mContext, CALENDAR), "_toggle_calendar_permission_key");
            builder.add(getString(R.string.deny_permission_text), null, 2005,
                    mPermissionDetailsProvider.getDetailsProvider(mContext, CALENDAR), "_toggle_calendar_permission_key");
            // The selection comes from the current group grant each time get() runs, because the
            // group is rebuilt on every call.
            builder.select(mRuntimePermissionManager.isPermissionGroupGranted(CALENDAR,
                    mAppPermissionHelper) ? 2004 : 2005);

            // Apps targeting below Build.VERSION_CODES.M get a confirmation dialog when choosing
            // 2005. Its negative button is focused so a quick confirm keeps the permission.
            if (mSelectedAppInfo.targetSdkVersion < Build.VERSION_CODES.M) {
                builder.showAlert(true).alertTitle(getString(R.string.deny_anyway_dlg_title))
                        .alertDescription(getString(R.string.deny_anyway_dlg_message))
                        .alertItemId(2005).focusAlertDialogNegativeButton(true)
                        .alertPositiveButtonLabel(getString(R.string.deny_anyway_positive_btn))
                        .alertNegativeButtonLabel(getString(R.string.deny_anyway_negative_btn));
            }

            final Layout layout = new Layout();
            Header calendarPermissionHeader = new Header.Builder(-1, getResources(),
                    "_toggle_calendar_permission_key")
                    .title(R.string.calendar_text)
                    .detailsPane(mPermissionDetailsProvider.getDetailsProvider(mContext, CALENDAR))
                    .enableCevicheEvents(true)
                    .build();
            calendarPermissionHeader.add(builder.build());
            calendarPermissionHeader.setDescriptionGetter(mCalendarPermissionStringGetter);
            layout.add(calendarPermissionHeader);
            return layout;
        }
    };

    public final LayoutGetter mStoragePermissionLayoutProviderForFOS8AndAbove = new LayoutGetter() {
        @Override
        public Layout get() {
            // Only the choices the app can use are offered. All files needs a
            // MANAGE_EXTERNAL_STORAGE request, media needs a read or write external-storage
            // request, and deny is always present.
            final SelectionGroup.Builder builder = new SelectionGroup.Builder();

            if (mAppPermissionHelper.isPermissionRequested(MANAGE_EXTERNAL_STORAGE)) {
                builder.add(getString(R.string.all_files_text), getString(R.string.grant_dialog_button_allow_all_files), 2001,
                        mPermissionDetailsProvider.getStorageDetailsProviderForFOS8AndAbove(mContext), "_toggle_all_files_storage_permission_key");
            }

            if (mAppPermissionHelper.isPermissionRequested(READ_EXTERNAL_STORAGE) ||
                    mAppPermissionHelper.isPermissionRequested(WRITE_EXTERNAL_STORAGE)) {
                // Apps targeting below Build.VERSION_CODES.P get the all-files wording under the
                // media choice; newer targets get the media-only wording.
                String mediaSummary = mSelectedAppInfo.targetSdkVersion < Build.VERSION_CODES.P
                        ? getString(R.string.grant_dialog_button_allow_all_files)
                        : getString(R.string.grant_dialog_button_allow_media_only);
                builder.add(getString(R.string.media_text), mediaSummary, 2002,
                        mPermissionDetailsProvider.getStorageDetailsProviderForFOS8AndAbove(mContext), "_toggle_media_storage_permission_key");
            }

            builder.add(getString(R.string.deny_permission_text), null, 2003,
                    mPermissionDetailsProvider.getStorageDetailsProviderForFOS8AndAbove(mContext), "_toggle_revoke_storage_permission_key");

            // Precedence matches mStoragePermissionStringGetter: app op granted gives 2001, else
            // media granted gives 2002, else 2003. For example, media granted without the app op
            // selects 2002.
            int action = 2003;
            if (mAppPermissionHelper.isAppOPSPermissionGranted("android:manage_external_storage")) {
                action = 2001;
            } else if (mRuntimePermissionManager.isMediaStoragePermissionGranted(mAppPermissionHelper.getPackageName())) {
                action = 2002;
            }

            builder.select(action);

            final Layout layout = new Layout();
            Header storagePermissionHeader = new Header.Builder(-1, getResources(),
                    "_toggle_storage_permission_key")
                    .title(R.string.storage_text)
                    .detailsPane(mPermissionDetailsProvider.getDetailsProvider(mContext, STORAGE))
                    .enableCevicheEvents(true)
                    .build();
            storagePermissionHeader.add(builder.build());
            storagePermissionHeader.setDescriptionGetter(mStoragePermissionStringGetter);
            layout.add(storagePermissionHeader);
            return layout;
        }
    };

    public final LayoutGetter mAppShareViewingAndContentLayoutGetter = new LayoutGetter() {
        @Override
        public Layout get() {
            final Resources res = getResources();
            // Action id 1005 routes clicks to the share-viewing case in onActionClicked; the
            // metric key includes the package name.
            Layout.Action.Builder builder = new Layout.Action.Builder(res, -1, 1005,
                    mSelectedAppInfo.packageName + "_app_shr_open")
                    .title(R.string.app_level_share_viewing_and_content_title)
                    .detailsPane(R.string.app_level_share_viewing_and_content_desc)
            .description(getAppShareViewingAndContentInfoDesc, null);
            final Layout layout = new Layout();
            layout.add(builder.build());
            return layout;
        }
    };

    public final StringGetter getAppShareViewingAndContentInfoDesc = new StringGetter() {
        @Override
        public String get() {
            String appPackgeName = mSelectedAppInfo.packageName;
            // Only ENABLED reads as allowed. Every other state the settings report shows the deny
            // label.
            if (mContentPersonalizationSettings.getStateForApp(appPackgeName) ==
                    ContentPersonalizationSettings.State.ENABLED) {
                return getString(R.string.allow_permission_text);
            } else {
                return getString(R.string.deny_permission_text);
            }
        }
    };

    public final BooleanGetter mAutoRevokePermissionsBooleanGetter = new BooleanGetter() {
        @Override
        public boolean get() {
            // The switch shows checked when the app is not whitelisted. A null service or a
            // RemoteException counts as not whitelisted, so in both cases the switch reads
            // checked.
            String packageName = mSelectedAppInfo.packageName;
            boolean autoRevokeEnabled;
            if (mSettingsCoreService == null) {
                Log.w(TAG, "Not connected to service; Cannot get autoRevokeWhitelisted");
                autoRevokeEnabled = false;
            } else {
                try {
                    autoRevokeEnabled = mSettingsCoreService.isAutoRevokePermissionWhitelisted(packageName);
                } catch (RemoteException exc) {
                    Log.e(TAG, "Failed to get autoRevokeWhitelisted", exc);
                    autoRevokeEnabled = false;
                }
            }
            return !autoRevokeEnabled;
        }
    };

    @Override
    public final void onActionClicked(Layout.Action action) {
        // Base handling runs first; the switch below only adds work for ids 1005 and 1006.
        super.onActionClicked(action);
        switch (action.getActionId()) {
            case 1005: {
                boolean newStateOfUserContentSettings = false;
                String packageName = mSelectedAppInfo.packageName;
                // The new state is the opposite of whether the app is ENABLED now, so ENABLED
                // becomes DISABLED and any other state becomes ENABLED.
                newStateOfUserContentSettings = !(mContentPersonalizationSettings.getStateForApp(packageName) ==
                        ContentPersonalizationSettings.State.ENABLED);
                ContentPersonalizationSettings.State newState = newStateOfUserContentSettings ? ContentPersonalizationSettings.State.ENABLED : ContentPersonalizationSettings.State.DISABLED;
                Log.i(TAG, "Toggling sharing app content for : " + packageName + " to value : " + newState);
                boolean isSuccess = mContentPersonalizationSettings.setStateForApp(packageName, newState);
                List<String> extras = new ArrayList();
                // fromState is taken as the opposite of the new state, not read back. A prior
                // state other than ENABLED is therefore recorded as "disable".
                String fromState = !newStateOfUserContentSettings ? "enable" : "disable";
                String toState = newStateOfUserContentSettings ? "enable" : "disable";
                // Success records under the "app_shr_s_" prefix and refreshes the row. Failure
                // records under "app_shr_f_" and leaves the view as is.
                if (isSuccess) {
                    MinervaMetricHelper.recordChangeMetric(mContext, fromState, toState, "app_shr_s_", mSelectedAppInfo.packageName);
                    mAppShareViewingAndContentLayoutGetter.refreshView();
                } else {
                    Log.e(TAG, "Unable to set state for apps; Alberto api's connection failed!");
                    MinervaMetricHelper.recordChangeMetric(mContext, fromState, toState, "app_shr_f_", mSelectedAppInfo.packageName);
                }
                // The counter metric is recorded whether or not setting the state succeeded.
                UtilsCallbacks.recordCounterMetric("manageAppKey", action.getMetricName(), mContext, "iwbyfje5", "6ujb/2/02330400", "manageAppCounter");
                break;
            }
            case 1006: {
                // Without the service nothing is changed or refreshed. With it, calendar flips
                // between revoked and granted based on the current group grant, then the details
                // pane and status text are redrawn.
                if (mSettingsCoreService == null) {
                    Log.w(TAG, "Not connected to service; Cannot handle runtime permission change");
                } else {
                    if (mRuntimePermissionManager.isPermissionGroupGranted(CALENDAR, mAppPermissionHelper)) {
                        revokeRuntimePermission(CALENDAR, false);
                    } else {
                        grantRuntimePermission(CALENDAR);
                    }
                    refreshDetailsPane();
                    mCalendarPermissionStringGetter.refreshView();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onSelectionItemClicked(SelectionGroup group, int action) {
        super.onSelectionItemClicked(group, action);
        switch (action) {
            case 1001: {
                Log.i(TAG, "APP_LOCATION_PERMISSION_ACTION - allow action selected");
                grantRuntimePermission(LOCATION);
                break;
            }
            case -1001: {
                Log.i(TAG, "APP_LOCATION_PERMISSION_ACTION - denny action selected");
                revokeRuntimePermission(LOCATION, false);
                break;
            }
            case 1002: {
                Log.i(TAG, "APP_STORAGE_PERMISSION_ACTION - allow action selected");
                grantRuntimePermission(STORAGE);
                break;
            }
            // Deny from the two-choice storage row (-1002) and deny from the three-choice row
            // (2003) share one revoke path.
            case -1002:
            case 2003: {
                Log.i(TAG, "APP_STORAGE_DENY_ACTION action selected");
                revokeRuntimePermission(STORAGE, false);
                break;
            }
            case 2005: {
                Log.i(TAG, "APP_CALENDAR_DENY_ACTION action selected");
                revokeRuntimePermission(CALENDAR, false);
                break;
            }
            case 2004: {
                Log.i(TAG, "APP_CALENDAR_ALLOW_ACTION action selected");
                grantRuntimePermission(CALENDAR);
                break;
            }
            case 2001: {
                Log.i(TAG, "APP_STORAGE_MANAGE_EXTERNAL_STORAGE_ACTION action selected");
                // The read and write permissions are granted first only when each is either not
                // requested or already granted. For example, if READ_EXTERNAL_STORAGE is requested
                // but not granted, this test fails and only MANAGE_EXTERNAL_STORAGE is granted.
                if ((!mAppPermissionHelper.isPermissionRequested(READ_EXTERNAL_STORAGE) || mRuntimePermissionManager
                        .isPermissionGranted(mAppPermissionHelper.getPackageName(), READ_EXTERNAL_STORAGE))
                        &&
                        (!mAppPermissionHelper.isPermissionRequested(WRITE_EXTERNAL_STORAGE) || mRuntimePermissionManager
                                .isPermissionGranted(mAppPermissionHelper.getPackageName(), WRITE_EXTERNAL_STORAGE))) {
                    handleGrantPermissionAction(READ_EXTERNAL_STORAGE, "", mStoragePermissionStringGetter);
                    handleGrantPermissionAction(WRITE_EXTERNAL_STORAGE, "", mStoragePermissionStringGetter);
                }
                handleGrantPermissionAction(MANAGE_EXTERNAL_STORAGE, "android:manage_external_storage", mStoragePermissionStringGetter);
                break;
            }
            case 2002: {
                Log.i(TAG, "APP_STORAGE_MEDIA_FILES_ACTION action selected");

                // When selecting Media Files, revoke the APP_OPS permission if it is already granted.
                if (mAppPermissionHelper.isAppOPSPermissionGranted("android:manage_external_storage")) {
                    mRuntimePermissionManager.revokeAppOpRuntimePermission(mAppPermissionHelper, android.os.Process.myUserHandle(), mSettingsCoreService);
                }
                handleGrantPermissionAction(READ_EXTERNAL_STORAGE, "", mStoragePermissionStringGetter);
                handleGrantPermissionAction(WRITE_EXTERNAL_STORAGE, "", mStoragePermissionStringGetter);
                break;
            }
            case 1003: {
                Log.i(TAG, "APP_CAMERA_PERMISSION_ACTION - allow action selected");
                grantRuntimePermission(CAMERA);
                break;
            }
            case -1003: {
                Log.i(TAG, "APP_CAMERA_PERMISSION_ACTION - denny action selected");
                revokeRuntimePermission(CAMERA, false);
                break;
            }
            case 1004: {
                Log.i(TAG, "APP_MICROPHONE_PERMISSION_ACTION - allow action selected");
                grantRuntimePermission(MICROPHONE);
                break;
            }
            case -1004: {
                Log.i(TAG, "APP_MICROPHONE_PERMISSION_ACTION - denny action selected");
                revokeRuntimePermission(MICROPHONE, false);
                break;
            }
            // 41001 is 40000 + 1001, the location one-time choice; it is handled as a revoke with
            // the onetime flag set.
            case 41001: {
                Log.i(TAG, "APP_LOCATION_PERMISSION_ACTION - onetime permission action selected");
                revokeRuntimePermission(LOCATION, true /* onetime */);
                break;
            }
            case 41003: {
                Log.i(TAG, "APP_CAMERA_PERMISSION_ACTION - onetime permission action selected");
                revokeRuntimePermission(CAMERA, true /* onetime */);
                break;
            }
            case 41004: {
                Log.i(TAG, "APP_MICROPHONE_PERMISSION_ACTION - onetime permission action selected");
                revokeRuntimePermission(MICROPHONE, true /* onetime */);
                break;
            }
            default: {
                Log.i(TAG, "Unsupported permission action selected: " + action);
                break;
            }
        }

        // The listener is the fragment found in getPermissionLayout and can be null, so the
        // refresh is skipped when none was attached.
        if (group.getListener() != null) {
            group.getListener().refreshView();
        }

        refreshDetailsPane();
    }

    @Override
    public final void onHeaderClick(Header header) {
        super.onHeaderClick(header);
        // Records a counter metric under the clicked header's metric name after the base handling
        // runs.
        UtilsCallbacks.recordCounterMetric("manageAppKey", header.getMetricName(), mContext, "iwbyfje5", "6ujb/2/02330400", "manageAppCounter");
    }

    public final void grantRuntimePermission(PermissionGroup permissionGroup) {
        // Forwards to the manager with the current user handle and whatever service handle is set
        // now, which may be null.
        mRuntimePermissionManager.grantRuntimePermission(permissionGroup, android.os.Process.myUserHandle(),
                mAppPermissionHelper, mSettingsCoreService);
    }

    public final void revokeRuntimePermission(PermissionGroup permissionGroup, boolean onetime) {
        // On isFos8OrLater the one-time-aware overload is used without a user handle. Before that,
        // the user-handle overload is used and the onetime flag is not passed on.
        if (com.amazon.tv.settings.v2.Utils.isFos8OrLater()) {
            mRuntimePermissionManager.revokeRuntimePermission(permissionGroup,
                    mAppPermissionHelper, mSettingsCoreService, onetime);
        } else {
            mRuntimePermissionManager.revokeRuntimePermission(permissionGroup, android.os.Process.myUserHandle(),
                    mAppPermissionHelper, mSettingsCoreService);
        }
    }

    /**
     * Created in onCreate once the app resolves; every getter and handler reads grant state
     * through it.
     */
    public RuntimePermissionManager mRuntimePermissionManager;

    /**
     * Filled by getPermissionLayout for sensitive groups on isFos8OrLater and drained by
     * onServiceConnected.
     */
    public final ArrayList<PermSelectionBundle> mSelectionGroupsToRefresh = new ArrayList<>();

    /**
     * A grant is checked first and wins. Otherwise a one-time grant on a sensitive group under
     * isFos8OrLater gives 40000 + actionId, and anything else gives -actionId. For example, camera
     * 1003 ungranted but one-time returns 41003.
     */
    public final int getSelectedPermissionId(final String[] permissions, int actionId) {
        if (mRuntimePermissionManager.isPermissionGranted(mAppPermissionHelper.getPackageName(), permissions)) {
            return actionId;
        }
        if (com.amazon.tv.settings.v2.Utils.isFos8OrLater() && isSensitivePermission(permissions) && (
                mRuntimePermissionManager.isOnetimePermission(mAppPermissionHelper,
                        mSettingsCoreService, permissions))) {
            return 40000 + actionId;
        }
        return -actionId;
    }

    @Override
    public final void onSwitchClicked(Layout.SwitchWithHiddenToggle aSwitch) {
        super.onSwitchClicked(aSwitch);
        // The checked value as it stands at click time is what gets written.
        boolean selectedValue = aSwitch.getChecked();
        // Only node id 1007, the auto-revoke switch built in createLayout, is handled.
        if (aSwitch.getNodeId() == 1007) {
            if (selectedValue) {
                String packageName = mSelectedAppInfo.packageName;
                if (mSettingsCoreService == null) {
                    Log.w(TAG, "Not connected to service; Cannot set autoRevokeWhitelisted");
                } else {
                    try {
                        // The checked state is passed straight to
                        // setAutoRevokePermissionWhitelisted; on a null service or RemoteException
                        // nothing is written and only a log line is left.
                        mSettingsCoreService.setAutoRevokePermissionWhitelisted(packageName, true);
                    } catch (RemoteException exc) {
                        Log.e(TAG, "Failed to set autoRevokeWhitelisted", exc);
                    }
                }
            } else {
                String packageName = mSelectedAppInfo.packageName;
                if (mSettingsCoreService == null) {
                    Log.w(TAG, "Not connected to service; Cannot set autoRevokeWhitelisted");
                } else {
                    try {
                        mSettingsCoreService.setAutoRevokePermissionWhitelisted(packageName, false);
                    } catch (RemoteException exc) {
                        Log.e(TAG, "Failed to set autoRevokeWhitelisted", exc);
                    }
                }
            }
            // The switch is refreshed even when the write was skipped or failed, so it redraws
            // from mAutoRevokePermissionsBooleanGetter.
            mAutoRevokePermissionsBooleanGetter.refreshView();
        }
    }

    /**
     * Grants one storage permission through the service unless the manager reports the given app
     * op as already granted.
     */
    public final void handleGrantPermissionAction(final String permission, final String opcode,
                                             StringGetter stringGetter) {
        // Returns before any refresh when disconnected, so the row keeps showing its previous
        // state.
        if (mSettingsCoreService == null) {
            Log.w(TAG, "Not connected to service; Cannot handle runtime permission change");
            return;
        }
        // For MANAGE_EXTERNAL_STORAGE, an already granted app op skips the service call but still
        // refreshes the view below.
        if (!mRuntimePermissionManager.isAppOPSPermissionGranted(mAppPermissionHelper, opcode)) {
            Log.i("RuntimePermissionManager", "Granting permission: " + permission);
            try {
                mSettingsCoreService.grantStoragePermissionV2(mAppPermissionHelper.getPackageName(), android.os.Process.myUserHandle(), permission);
            } catch (RemoteException exc) {
                Log.e("RuntimePermissionManager", "Unable to grant permission: " + permission, exc);
            }
        } else {
            Log.i("RuntimePermissionManager", "No-op as requested APP_OPS_API_BASED permission is already granted: " +
                    permission);
        }
        // Both the details pane and the status text are redrawn, whether the grant call succeeded
        // or threw.
        refreshDetailsPane();
        stringGetter.refreshView();
    }

    /**
     * Serves three purposes: the title resource for each other-permission row, the set that
     * shouldShowPermission allows, and the set for which shouldShowAlertOnDenial returns false.
     * Row order in createLayout follows the call order there, not this map.
     */
    public final ImmutableMap<String, Integer> otherPermissions = ImmutableMap.of(
            CALL_PHONE, R.string.phone_text,
            WRITE_CONTACTS, R.string.contacts_text,
            BODY_SENSORS, R.string.body_sensors_text,
            READ_SMS, R.string.sms_text
    );

    /**
     * Membership here selects the three-choice selection group and the one-time checks on
     * isFos8OrLater.
     */
    public final ImmutableSet<String> sensitivePermissions =  ImmutableSet.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);


    /**
     * True as soon as any element is in sensitivePermissions. An empty array returns false.
     */
    public final boolean isSensitivePermission(String[] permissions) {
        for (String permission : permissions) {
            if (sensitivePermissions.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    public final boolean shouldShowPermission(String permissionId, ArrayList<String> permissionIds) {
        // Both conditions are needed, so for example a requested permission absent from
        // otherPermissions gets no row.
        return otherPermissions.containsKey(permissionId) && permissionIds.contains(permissionId);
    }

    /**
     * Returns false if any element is an other-permission key. Microphone, camera, storage and
     * location arrays therefore return true, and that value is passed to their allow item.
     */
    private boolean shouldShowAlertOnDenial(String[] permissions) {
        for (String permission : permissions) {
            if (otherPermissions.containsKey(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onBackPressed() {
        // Defers the back press by BACK_PRESS_DELAY_MS.
        new Handler(Looper.getMainLooper()).postDelayed(super::onBackPressed, BACK_PRESS_DELAY_MS);
    }

    /**
     * Holds what onServiceConnected needs to finish a deferred group: the group, the permissions
     * it covers and its base action id. Lombok supplies the builder used in getPermissionLayout,
     * the getters read in onServiceConnected, and equals, hashCode and toString.
     */
    @Builder
    @Data
    @AllArgsConstructor
    public static class PermSelectionBundle {
        public final SelectionGroup selectionGroup;
        public final String[] permissions;
        public final int actionId;
    }
}
