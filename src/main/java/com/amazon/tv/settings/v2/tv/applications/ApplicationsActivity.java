/*
 * Shows the applications settings screen as a tree of headers, actions, switches and selection
 * groups, whose lazy parts are LayoutGetters that build their children when asked. buildAppList
 * filters launchable and uninstallable packages into mAppList, the current SortTypeHelper orders
 * it, and buildAllAppsLayout gives each entry a header with node id 1000 plus its index. Clicking
 * one sets mSelectedAppInfo, which every option getter and action handler reads. Uninstall, move,
 * data, cache, picture-in-picture and launch-default changes go through the ISettingsCoreService
 * bound in onStart. Sizes, usage stats and fetched lists arrive asynchronously into fields before
 * a getter is refreshed, and clearAppList forces the next rebuild.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.naatyam.Naatyam;
import com.amazon.naatyam.PartnerManagementPolicyException;
import com.amazon.naatyam.Policy;
import com.amazon.systemappuninstalllib.AppUninstallHelper;
import com.amazon.systemappuninstalllib.PackageManagerHelper;
import com.amazon.systemappuninstalllib.model.Ui2PAppUninstallConfig;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.parentalcontrols.sdk.PCONPermissionsReceiver;
import com.amazon.tv.settings.core.AppDataObserver;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.core.MoveAppCallback$Stub;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsCoreActivityBase;
import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.tv.SmartStorageOptimizerLayout;
import com.amazon.tv.settings.v2.tv.applications.details.AppDetailsFragment;
import com.amazon.tv.settings.v2.tv.applications.details.StorageDetailsFragment;
import com.amazon.tv.settings.v2.tv.applications.details.StorageFragmentProvider;
import com.amazon.tv.settings.v2.tv.applications.harmful.HarmfulAppsInfoFetcher;
import com.amazon.tv.settings.v2.tv.applications.offload.OffloadConfig;
import com.amazon.tv.settings.v2.tv.applications.offload.OffloadConfigFetcher;
import com.amazon.tv.settings.v2.tv.applications.sort.AppSortType;
import com.amazon.tv.settings.v2.tv.applications.sort.AppsInfo;
import com.amazon.tv.settings.v2.tv.applications.sort.SortTypeHelper;
import com.amazon.tv.settings.v2.tv.mas.MasAdultApplicationFetcher;
import com.amazon.tv.settings.v2.tv.my_account.PrimeVideoSettingLayout;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.tv.usb.ExternalStorageHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.details.TextDetailsFragment;
import com.amazon.tv.sysappsinternal.AppSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;
import com.amazon.tv.sysappsinternal.storage.ExternalStorage;
import com.amazon.tv.sysappsinternal.storage.ExternalStorageObserver;
import com.amazon.tv.util.ResourceMgr;
import com.amazon.tv.util.UserLocationManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import com.amazon.tv.UnhandledException;

/**
 * Passed as the callback to fetchOffloadConfig, which onCreate runs on a one-shot executor.
 */
public class ApplicationsActivity extends SettingsCoreActivityBase implements
		OffloadConfigFetcher.OffloadConfigQueryCallback {
	public static final String TAG = Utils.getSafeTag("ApplicationsActivity");

	/**
	 * Package-name suffix that marks a resource overlay package; isRroOverlayApp treats a match as
	 * an overlay and buildAppList drops it, so a package ending in .overlay.localisation.common is
	 * skipped even without the metadata flag.
	 */
	public static final String RRO_OVERLAY_PACKAGE_NAME_POSTFIX =
			".overlay.localisation.common";

	/**
	 * Installer packages whose installs count as appstore-entitled: both entitlement fetches add a
	 * package to mAppstoreEntitledAppList only when its installer name is in this set, and the
	 * options getter offers offload only for such packages. A null installer name never matches,
	 * so a package with no recorded installer is never entitled.
	 */
	public static final HashSet FTV_AUTHORIZED_INSTALLER_SOURCES = new HashSet<String>(
			Arrays.asList(
					"com.amazon.venezia",
					"com.amazon.tiramisubootsupport",
					"com.amazon.device.software.ota"));
	/**
	 * Application context, set at the start of onCreate and used for metrics, resources and
	 * package queries.
	 */
	public Context mContext;
	/**
	 * Created during field initialisation on the thread that constructs the activity;
	 * PackageMoveObserver posts move results through it so dialogs and refreshes run on that
	 * thread.
	 */
	public final Handler mMainHandler = new Handler();
	/**
	 * Registration state read once in onCreate; when false, createLayout leaves out the
	 * installed-apps header, the clear-all-caches action and the second-party settings.
	 */
	public boolean mIsRegistered;
	/**
	 * Remote settings service; null until onServiceConnected and again after
	 * onServiceDisconnected. Getters that test it fall back to false while it is null.
	 */
	public ISettingsCoreService mSettingsCoreService;

	/**
	 * App whose options are shown. onHeaderClick sets it from the clicked node id, onCreate sets
	 * it for detail intents, PackageMoveObserver replaces it after a move, and onBackPressed
	 * clears it when leaving the list or an app header.
	 */
	public ApplicationInfo mSelectedAppInfo;
	/**
	 * Apps shown in the list, in display order after sortAppList; an entry's index plus 1000 is
	 * the node id of its header, so onHeaderClick maps a click straight back to the entry.
	 * Iterating a synchronized list needs the caller to hold its lock, which buildAllAppsLayout
	 * does while copying.
	 */
	public final List<ApplicationInfo> mAppList = Collections
			.synchronizedList(new ArrayList<ApplicationInfo>());

	/**
	 * Harmful-app info keyed by package name; only key presence is read, through isHarmfulApp, and
	 * onHarmfulAppsInfoFetched replaces the whole map. The fetcher starts only when
	 * Utils.isBuildVersion34orLater() is false, so otherwise the map stays empty and no app counts
	 * as harmful.
	 */
	public HashMap mHarmfulAppsInfo = new HashMap<String, Long>(0);

	/**
	 * Package names of offloaded apps, collected by buildAppList and not cleared by clearAppList.
	 * Membership gives an app the cloud-badge icon and hides its permissions row.
	 */
	public final ArrayList<String> mOffloadedAppList = new ArrayList<String>();
	/**
	 * Display labels of offloaded apps keyed by package; getAppName returns these before asking
	 * PackageManager, and sortAppList passes the map to the sort helper. Replaced as a whole at
	 * the end of fetchOffloadedAndAppStoreEntitledAppList.
	 */
	public Map<String, String> mUnavailableAppsInfo = new HashMap<String, String>();
	/**
	 * Packages installed from one of FTV_AUTHORIZED_INSTALLER_SOURCES; the options getter requires
	 * membership before it shows the offload row. Entries are only ever added.
	 */
	public List<String> mAppstoreEntitledAppList =
			Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Receiver waiting for the ESN response; null when none is registered.
	 */
	private BroadcastReceiver mEsnResponseReceiver;
	/**
	 * Both flags are set together when fetchOffloadedAndAppStoreEntitledAppList finishes and both
	 * are reset by clearAppList; while they are false a fresh fetch may run and
	 * fetchAppStoreEntitledPackages ignores package broadcasts.
	 */
	public boolean mUnavailableAppsInfoFetched;
	public boolean mAppstoreEntitledAppListFetched;
	/**
	 * True once a size-measurement callback has filled mAppSizeInfoMap since the last
	 * clearAppList; under the size sort the list getter shows a disabled placeholder row until it
	 * is true.
	 */
	public boolean mIsSizeComputed;
	/**
	 * App-list filter: 1 shows all apps, 2 only those without FLAG_EXTERNAL_STORAGE, 3 only those
	 * with it. Selection ids 10, 11 and 12 map to 1, 2 and 3, and buildAppList skips every app for
	 * any other value.
	 */
	public int mAppFilter = 1;

	/**
	 * Shared progress or info dialog used while the adult-app fetch, a move or an uninstall runs.
	 * It is created lazily and reused, and dismissDialog sets it back to null.
	 */
	public AlertDialog mDialog;
	/**
	 * Kept so handleAppUninstallAction can refuse to open a second confirmation while one is
	 * showing.
	 */
	public AlertDialog mUninstallConfirmationDialog;

	/**
	 * Registered in onStart and unregistered in onStop, so storage events reach the activity only
	 * while it is started.
	 */
	public final ExternalStorageObserverImpl mExternalStorageObserver = new ExternalStorageObserverImpl();
	/**
	 * Packages named by the partner policy; canUninstall refuses them and the offload check skips
	 * them. PartnerAppListFetcher replaces the set on a start when its contents change.
	 */
	public Set<String> mPartnerPackageNames = new HashSet<String>();
	/**
	 * Time the uninstall confirmation was accepted, in milliseconds since the epoch.
	 */
	public long mUninstallBeginTime;

	/**
	 * Sizes per package from the last measurement callback; each callback replaces the whole map,
	 * and readers treat a missing entry as not yet measured.
	 */
	public Map<String, AppSizeInfo> mAppSizeInfoMap = new HashMap<>();
	/**
	 * Aggregated usage stats per package from UsageStatsFetcherTask, read by the recency sort and
	 * the recency descriptions in buildAppLayout.
	 */
	public Map<String, UsageStats> mUsageStatsMap = new HashMap<>();

	/**
	 * Single worker shared by SecureSettingsHelper and the entitlement fetch. onDestroy shuts it
	 * down and sets it to null, and buildAppList tests for null before queuing work.
	 */
	public ExecutorService mSingleThreadExecutor;
	public PackageInstallationReceiver mPackageInstallationReceiver;
	public SecureSettingsHelper mSecureSettingsHelper;
	/**
	 * Per-package Boolean results of isRroOverlayApp, so each package is looked up at most once
	 * per list build; clearAppList empties it.
	 */
	public final HashMap mRroOverlayCache = new HashMap();
	/**
	 * Static cache of whether the partner-management system feature exists: null means not yet
	 * queried, after which every instance reuses the answer.
	 */
	public static Boolean sHasNaatyamFeature = null;

	/**
	 * Set once in onCreate; when true the filter and sort headers are left out, app headers get no
	 * details pane, and the options show status rows for version, sizes and auto launch.
	 */
	public boolean mIsMultiModelFTVDevice;
	public PrimeVideoSettingLayout mPrimeVideoSettingLayout;
	public RestrictionsManager mRestrictionsManager;
	public AppSettings mAppSettings;
	public StorageVolumeSettings mStorageVolumeSettings;
	public ApplicationSizeComputer mApplicationSizeComputer;
	public PackageManagerHelper mPackageManagerHelper;
	public HarmfulAppsInfoFetcher mHarmfulAppsInfoFetcher;
	public OffloadConfig mOffloadConfig;
	public SmartStorageOptimizerLayout mStorageOptimizerLayout;
	/**
	 * Together with MAIN_INTENT_LEANBACK it finds launchable apps in buildAppList; an app with
	 * activities in both categories resolves twice and the second hit is dropped through appMap.
	 */
	public static final Intent MAIN_INTENT = new Intent(
			Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	public static final Intent MAIN_INTENT_LEANBACK = new Intent(
			Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
	/**
	 * A list of intent actions that can open the "list view of installed applications" page.
	 */
	public static final List<String> MANAGE_INSTALLED_APPS_INTENT_ACTIONS =
			Collections.unmodifiableList(new ArrayList<String>() {
				{
					add("com.amazon.device.settings.action.MANAGE_APPLICATIONS");
					add(Settings.ACTION_APPLICATION_SETTINGS);
					add(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
					add(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
				}
			});
	/**
	 * A list of intent actions that can open the details page of an application.
	 */
	public static final List<String> APPLICATION_DETAIL_OPTIONS_INTENT_ACTIONS =
			Collections.unmodifiableList(new ArrayList<String>() {
				{
					// The two platform actions below carry the package in the intent data URI,
					// while this action carries it in the application_package_name extra; onCreate
					// reads each accordingly and finishes when it finds none.
					add("com.amazon.device.settings.action.APPLICATION_SETTINGS");
					add(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					add("android.intent.action.AUTO_REVOKE_PERMISSIONS");
				}
			});

	/**
	 * Packages the recency sort receives as a deny list; buildAppLayout also gives them no
	 * last-used description.
	 */
	public static final List<String> DENYLIST_FOR_RECENCY_SORT =
			Collections.unmodifiableList(new ArrayList<String>() {
				{
					add("com.amazon.ftv.screensaver");
					add("com.amazon.avod");
					add("com.amazon.venezia");
					add("com.android.documentsui");
					add("com.amazon.ags.app");
					add("com.android.providers.downloads.ui");
				}
			});

	/**
	 * Active sort; the sort selection uses node id 500 plus the AppSortType ordinal, and
	 * onSelectionItemClicked maps the id back to the type.
	 */
	public SortTypeHelper mSortHelper;

	/**
	 * Rebuilt each time the options getter runs; the permission rows with id 911 read its
	 * application info, so they refer to the app whose options were last built.
	 */
	public AppPermissionHelper mAppPermissionHelper;

	/**
	 * Sets up helpers and asynchronous fetches, then reads the intent to choose the sort, the
	 * filter and, for detail actions, the selected app, all before super.onCreate runs.
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		// Maps the request id used in the check below to this screen's action in the receiver's
		// table.
		PCONPermissionsReceiver.sRequestIdToActionMap.put("pcon_request_applications",
				"com.amazon.tv.settings.action.APPLICATIONS_SETTINGS");
		// When the parental-control check returns true the activity is finished; finish only
		// schedules the close, so the setup below still runs.
		if (com.amazon.tv.parentalcontrols.sdk.Utils.checkParentalControls(getApplicationContext(),
				getIntent(),
				"pcon_request_applications")) {
			finish();
		}

		mContext = getApplicationContext();
		// Handed later to each AppPermissionHelper the options getter creates.
		mAppOPSManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
		final String preferredMarketplace = UserLocationManager
				.getPreferredMarketplace();
		mAppSettings = FireTvSysappsLibFactory
				.getInstance("defaultImpl")
				.createAppSettingsDelegate(this);
		mStorageVolumeSettings = FireTvSysappsLibFactory
				.getInstance("defaultImpl")
				.createVolumeSettings(this);
		mRestrictionsManager = (RestrictionsManager) getSystemService(
				Context.RESTRICTIONS_SERVICE);
		mApplicationSizeComputer = ApplicationSizeComputerFactory.getInstance(getApplicationContext());
		final PackageManager packageManager = getPackageManager();
		mPackageManagerHelper = new PackageManagerHelper(packageManager);
		mIsMultiModelFTVDevice = DeviceInfo.getInstance().isMultiModelFTVDevice();
		// Put the current app sort filter type into mSortHelper
		mSortHelper = AppSortType.ALPHABETICAL.mSortTypeHelper;
		mIsRegistered = Utils.isDeviceRegistered(mContext);
		mPrimeVideoSettingLayout = new PrimeVideoSettingLayout(this, preferredMarketplace, mIsRegistered, 915);

		// The executor has to exist before SecureSettingsHelper, which receives it, and before
		// buildAppList, which queues the entitlement fetch on it.
		mSingleThreadExecutor = Executors.newSingleThreadExecutor();
		mSecureSettingsHelper = new SecureSettingsHelper(
			mContext.getApplicationContext(), mSingleThreadExecutor);
		mStorageOptimizerLayout = new SmartStorageOptimizerLayout(
			mContext, mSecureSettingsHelper, 5);

		// The receiver gets fetchAppStoreEntitledPackages as its callback. The filter accepts
		// added and removed package broadcasts; addDataScheme is needed because those broadcasts
		// carry a package: data URI, and a filter with no data scheme only matches intents without
		// data.
		mPackageInstallationReceiver = new PackageInstallationReceiver(
			this::fetchAppStoreEntitledPackages);
		IntentFilter packageInstallationReceiverFilter = new IntentFilter();
		packageInstallationReceiverFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageInstallationReceiverFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageInstallationReceiverFilter.addDataScheme("package");
		registerReceiver(mPackageInstallationReceiver, packageInstallationReceiverFilter);

		// The offload config is fetched on its own single-thread executor with this activity as
		// callback; shutdown right after execute lets the queued task finish and then lets the
		// thread end, so no executor is kept.
		final OffloadConfigFetcher configProvider = new OffloadConfigFetcher();
		final Context configContext = mContext;
		final ExecutorService offloadConfigExecutor = Executors.newSingleThreadExecutor();
		offloadConfigExecutor.execute(() -> configProvider.fetchOffloadConfig(configContext, this));
		offloadConfigExecutor.shutdown();

		// Harmful-app tracking runs only when Utils.isBuildVersion34orLater() is false: the info
		// is fetched once on a one-shot executor and a content observer is registered on the
		// fetcher's context. onDestroy unregisters under the same test, so the two conditions have
		// to stay identical.
		if (!Utils.isBuildVersion34orLater()) {
			mHarmfulAppsInfoFetcher = new HarmfulAppsInfoFetcher(mContext, this::onHarmfulAppsInfoFetched);
			final HarmfulAppsInfoFetcher harmfulAppsInfoFetcher = mHarmfulAppsInfoFetcher;
			final ExecutorService harmfulAppsExecutor = Executors.newSingleThreadExecutor();
			harmfulAppsExecutor.execute(() -> harmfulAppsInfoFetcher.fetchHarmfulAppsInfo());
			harmfulAppsExecutor.shutdown();
			mHarmfulAppsInfoFetcher.mContext.getContentResolver().registerContentObserver(
					Uri.parse("content://com.amazon.adep.provider/harmfulAppInfo"), false,
					mHarmfulAppsInfoFetcher.mHarmfulAppsInfoObserver);
		}

		// A sort_option extra of recency selects the recency sort and records an entry metric; any
		// other value keeps the alphabetical sort.
		final Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("sort_option") &&
				extras.getString("sort_option").equals("recency")) {
			recordMetric("enters_default_apps_sort_recency");
			mSortHelper = AppSortType.RECENCY.mSortTypeHelper;
		} else {
			mSortHelper = AppSortType.ALPHABETICAL.mSortTypeHelper;
		}

		final Bundle preferenceArguments = getIntent().getExtras();
		if (preferenceArguments != null) {
			// filter_pref is compared with the filter preference keys from resources: the all-apps
			// key gives 1, the internal key 2, the USB key 3; an unknown key leaves mAppFilter at
			// its current value.
			final String appFilterKey = preferenceArguments.getString("filter_pref");
			if (appFilterKey != null) {
				final String allAppsFilterPreferenceKey = getString(
						R.string.application_filter_all_applications_key);
				final String internalAppsFilterPreferenceKey = getString(
						R.string.application_filter_internal_apps_key);
				final String externalAppsFilterPreferenceKey = getString(
						R.string.application_filter_usb_apps_key);
				if (appFilterKey.equals(allAppsFilterPreferenceKey)) {
					mAppFilter = 1;
				} else if (appFilterKey.equals(internalAppsFilterPreferenceKey)) {
					mAppFilter = 2;
				} else if (appFilterKey.equals(externalAppsFilterPreferenceKey)) {
					mAppFilter = 3;
				}
			}
		}
		// Checked after the extras, so this action forces the internal-only filter over any
		// filter_pref value.
		if (Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS.equals(
				getIntent().getAction())) {
			mAppFilter = 2;
		}

		// For detail actions the package has to resolve in PackageManager and must not be
		// deny-listed; otherwise appAllowed stays false and the activity finishes.
		if (APPLICATION_DETAIL_OPTIONS_INTENT_ACTIONS.contains(
				getIntent().getAction())) {
			boolean appAllowed = false;
			final Intent intent = getIntent();
			String packageName = null;

			if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction()) ||
					"android.intent.action.AUTO_REVOKE_PERMISSIONS".equals(intent.getAction())) {
				// com.android.settings.APPLICATION_DETAIL && permission.manager
				// auto revoke
				final Uri data = intent.getData();
				final String sspString = data == null ? null : data.getSchemeSpecificPart();

				if (data != null && data.isHierarchical()) {
					packageName = sspString.substring(2);
				} else if (data != null && StringUtils.isNoneBlank(data.getSchemeSpecificPart())) {
					packageName = data.getSchemeSpecificPart();
				} else {
					Log.w(TAG, "onCreate: package name not found in intent Action " +
							intent.getAction());
				}
			} else {
				// com.amazon.*
				final Bundle args = intent.getExtras();
				if (args == null || args.getString("application_package_name") == null) {
					Log.w(TAG, "onCreate: no package name in amazon intent");
				} else {
					packageName = args.getString("application_package_name");
				}
			}

			if (packageName != null) {
				final PackageManager pkgMgr = getPackageManager();
				try {
					// createLayout builds the detail header from this value.
					mSelectedAppInfo = pkgMgr.getApplicationInfo(packageName, 0);
					if (Utils.isAppDenyListed(getApplicationContext(), packageName)) {
						Log.w(TAG, "onCreate: attempt to launch denylisted package settings details");
					} else {
						appAllowed = true;
					}
				} catch (final PackageManager.NameNotFoundException e) {
					Log.w(TAG, "onCreate: package not found in PackageManager", e);
				}
			}
			if (!appAllowed) {
				finish();
			}
		}

		// The entry metric is recorded and super.onCreate is called only after every field above
		// is set.
		recordMetric("applications_key");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the root layout. For a detail intent the root is the single header of
	 * mSelectedAppInfo; otherwise it is the applications header with its conditional children.
	 */
	@Override
	public final Layout createLayout() {
		final Resources resources = getResources();

		// Details pane of the installed-apps header, used unless the country of purchase is IN,
		// where a plain text pane is used instead.
		final Layout.DetailsProvider allInstalledApplicationsDetailProvider = new Layout.DetailsProvider() {
			@Override
			public Fragment createFragment(final Layout.LayoutTreeNode node, final int selectedId) {
				final StorageDetailsFragment.Builder fragmentBuilder = StorageFragmentProvider
						.getStorageDetailsFragmentBuilder(mContext);
				fragmentBuilder.mText =
						getString(R.string.all_installed_applications_category_details);
				return fragmentBuilder.build();
			}
		};

		final Layout.Header.Builder applicationsBuilder = new Layout.Header.Builder(
				-1, resources, "applications_key");
		applicationsBuilder.icon(R.drawable.icon_applications);
		applicationsBuilder.title(R.string.applications_card);
		applicationsBuilder.enableCevicheEvents(true);
		applicationsBuilder.intentAction("com.amazon.device.settings.action.APPLICATIONS");
		final Layout.Header applicationsHeader = applicationsBuilder.mHeader;
		// Header id 2 is the installed-apps list: onHeaderClick, onBackPressed, onResume and
		// onUninstallComplete all test for it.
		if (mIsRegistered) {
			final Layout.Header.Builder manageInstalledAppsBuilder =
					new Layout.Header.Builder(2, resources, "manage_installed_applications_key");
			manageInstalledAppsBuilder.title(R.string.installed_applications_title);
			manageInstalledAppsBuilder.intentActions(MANAGE_INSTALLED_APPS_INTENT_ACTIONS);
			manageInstalledAppsBuilder.enableCevicheEvents(true);
			if ("IN".equals(Utils.getCountryOfPurchase(getApplicationContext()))) {
				manageInstalledAppsBuilder.detailsPane(R.string.all_installed_applications_category_details);
			} else {
				manageInstalledAppsBuilder.detailsPane(allInstalledApplicationsDetailProvider);
			}
			final Layout.Header manageInstalledAppsHeader = manageInstalledAppsBuilder.mHeader;

			// Filter and sort sit before the list among the header's children; on multi-model
			// devices only the list is added.
			if (!mIsMultiModelFTVDevice) {
				manageInstalledAppsHeader.add(mAppFilterLayoutGetter);
				manageInstalledAppsHeader.add(mAppSortLayoutGetter);
			}
			manageInstalledAppsHeader.add(mAppListLayoutGetter);
			// The parent link is set by hand because the header is added to mChildren directly.
			manageInstalledAppsHeader.mParent = applicationsHeader;
			applicationsHeader.mChildren.add(manageInstalledAppsHeader);

			// Action 917 rebuilds the full list and clears every cache that holds bytes, in
			// onActionClicked.
			final Layout.Action.Builder clearAllCachesActionBuilder =
					new Layout.Action.Builder(resources, -1, 917, "clear_all_application_caches_key");
			clearAllCachesActionBuilder.title(R.string.clear_all_caches_title);
			clearAllCachesActionBuilder.detailsPane(R.string.clear_all_caches_details);
			applicationsHeader.add(clearAllCachesActionBuilder.mAction);
		}

		// Added as a getter; its get() queries the settings activities each time it runs.
		if (mIsRegistered) {
			applicationsHeader.add(mSecondPartySettingsLayoutGetter);
		}

		// The single-sign-on switch has node id 2, which onSwitchClicked handles by flipping
		// setting_sso_enabled and broadcasting the change.
		if (Utils.isTveSsoSupported(getContentResolver())) {
			final Layout.Switch.Builder showSSOBuilder = new Layout.Switch.Builder(
					2, resources, "tv_everywhere_sso");
			showSSOBuilder.title(R.string.tv_everywhere_sso_title);
			showSSOBuilder.switchState(mTvEverywhereSsoBooleanGetter);
			showSSOBuilder.detailsPane(R.string.tv_sso_settings_details);
			applicationsHeader.add(showSSOBuilder.mSwitch);
		}

		if (mStorageOptimizerLayout.shouldShowLayout()) {
			applicationsHeader.add(mStorageOptimizerLayout.mLayoutGetter);
		}

		final String action = getIntent().getAction();
		final Layout layout;
		// A detail intent gets a root holding only the selected app's header, with node id 1000
		// and the detail actions; its parent is cleared so it is the top of the tree.
		if (APPLICATION_DETAIL_OPTIONS_INTENT_ACTIONS.contains(action)) {
			final Layout.Header header = buildAppLayout(mSelectedAppInfo,
					1000, APPLICATION_DETAIL_OPTIONS_INTENT_ACTIONS);
			layout = new Layout();
			header.mParent = null;
			layout.mChildren.add(header);
		} else {
			layout = new Layout();
			layout.add(applicationsHeader);
		}
		return layout;
	}

	/**
	 * The partner list is refetched and the service bound on every start; onStop undoes the
	 * binding and the observer, so both pairs stay balanced.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		new PartnerAppListFetcher().execute();
		final Intent coreService = Utils.createCoreServiceIntent();
		bindService(coreService, mServiceConnection, BIND_AUTO_CREATE);
		mStorageVolumeSettings.registerExternalStorageObserver(mExternalStorageObserver);
	}

	@Override
	public final void onStop() {
		super.onStop();
		unbindService(mServiceConnection);
		mStorageVolumeSettings.unregisterExternalStorageObserver(mExternalStorageObserver);
	}

	/**
	 * The executor is shut down and set to null so any later buildAppList skips queuing. The
	 * content observer is unregistered under the same test that registered it.
	 */
	@Override
	public final void onDestroy() {
		mSingleThreadExecutor.shutdown();
		mSingleThreadExecutor = null;
		unregisterReceiver(mPackageInstallationReceiver);
		if (!Utils.isBuildVersion34orLater()) {
			mHarmfulAppsInfoFetcher.mContext.getContentResolver()
					.unregisterContentObserver(mHarmfulAppsInfoFetcher.mHarmfulAppsInfoObserver);
		}
		super.onDestroy();
	}

	/**
	 * Clicking the list header clears the list so its getter rebuilds it. App headers have ids
	 * from 1000: node 1003 selects mAppList.get(3), guarded by the size check, and the list is
	 * then cleared so a return to it rebuilds from fresh data.
	 */
	@Override
	public final void onHeaderClick(final Layout.Header header) {
		super.onHeaderClick(header);
		final int nodeId = header.mNodeId;
		if (nodeId == 2) {
			clearAppList();
		} else if (nodeId >= 1000) {
			final int appIndex = nodeId - 1000;
			if (mAppList.size() > appIndex) {
				mSelectedAppInfo = mAppList.get(appIndex);
				clearAppList();
			}
		}
		// The metric carries the package name only when an app is selected.
		if (mSelectedAppInfo == null || mSelectedAppInfo.packageName == null) {
			recordMetric(header.mMetricName);
		} else {
			recordMetric(header.mMetricName, mSelectedAppInfo.packageName);
		}
	}

	@Override
	public final void onHeaderClicked(final Layout.Header header) {
		super.onHeaderClicked(header);
		applyIconBasedOnScreen(header.mNodeId, header.getTitle());
	}

	/**
	 * Leaving the list header attaches the installed-app count to the header's event properties
	 * and drops the selection, as does leaving any app header; icon and title are reset afterwards
	 * unless the activity is closing.
	 */
	@Override
	public final void onBackPressed() {
		final int headerId = getHeader().mNodeId;
		if (headerId == 2) {
			HashMap<String, String> cevicheMap = new HashMap<>();
			cevicheMap.put("number_of_installed_apps",
					String.valueOf(mAppList.size()));
			getHeader().mCevicheProperties = cevicheMap;
			mSelectedAppInfo = null;
		}
		if (getHeader().mNodeId >= 1000) {
			mSelectedAppInfo = null;
		}
		super.onBackPressed();
		if (!isFinishing()) {
			applyIconBasedOnScreen(getHeader().mNodeId, getHeader().getTitle());
		}
	}

	/**
	 * On return to the list, the list is cleared and rebuilt under the activity lock, the same
	 * lock clearAppList takes. On any header id of 900 or more, covering app and option headers,
	 * the selected app is checked: if it was uninstalled meanwhile the screen goes back, otherwise
	 * its options and size are refreshed.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		Layout.Header header = getHeader();
		int headerId = header.mNodeId;

		if (headerId == 2) {
			// Refresh app list
			synchronized (this) {
				// Clearing the app list rebuilds it
				clearAppList();
				mAppListLayoutGetter.refreshView();
			}

		} else if (headerId >= 900) {
			// Verify that the selected app is still installed
			boolean isAppInstalled = com.amazon.tv.settings.v2.Utils.isPackageInstalled(mContext,
					mSelectedAppInfo.packageName, 0);
			if (!isAppInstalled) {
				onBackPressed();
			} else {
				mAppOptionsLayoutGetter.refreshView();
				measureAppSizeBackground(Collections.singletonList(mSelectedAppInfo));
			}
		}
	}

	/**
	 * Holds the remote service only while connected; every call site reads the field at the moment
	 * of use.
	 */
	public final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service) {
			Log.i(TAG, "Connected to service");
			mSettingsCoreService = ISettingsCoreService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			Log.i(TAG, "Disconnected from service");
			mSettingsCoreService = null;
		}
	};

	/**
	 * A missing USAGE_METRICS_UPLOAD_ENABLED counts as 1, so upload reads as enabled until
	 * written; switch id 1 writes the inverse of the shown state.
	 */
	public final Layout.BooleanGetter mCollectAppUsageDataBooleanGetter = new Layout.BooleanGetter() {
		@Override
		public boolean get() {
			return 1 == Settings.Secure.getInt(getContentResolver(),
					"USAGE_METRICS_UPLOAD_ENABLED", 1);
		}
	};

	/**
	 * Same default-on rule for setting_sso_enabled: a missing value counts as 1.
	 */
	public final Layout.BooleanGetter mTvEverywhereSsoBooleanGetter = new Layout.BooleanGetter() {
		@Override
		public boolean get() {
			final int ssoSettingValue = Settings.Global.getInt(getContentResolver(),
					"setting_sso_enabled", 1);
			return ssoSettingValue == 1;
		}
	};

	/**
	 * Brings the result of a move back to the screen. mMoveType is 900 for a move to external
	 * storage and 901 for a move to internal storage, matching the action ids.
	 */
	public final class PackageMoveObserver implements AppSettings.AppMoveObserver {
		public final int mMoveType;

		public PackageMoveObserver(final int moveType) {
			mMoveType = moveType;
		}

		/**
		 * Called through the MoveAppCallback stub created in moveApp; the work is posted to
		 * mMainHandler so the dialog and refreshes run on its thread, and nothing happens once the
		 * activity is finishing.
		 */
		@Override
		public void onAppMoved(final String packageName, final int returnCode) {
			if (isFinishing()) {
				return;
			}
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					// ApplicationInfo is fetched again because a move changes its flags, such as
					// FLAG_EXTERNAL_STORAGE; if the package can no longer be found the screen goes
					// back.
					try {
						final PackageManager pm = getPackageManager();
						mSelectedAppInfo = pm.getApplicationInfo(packageName, 0);
					} catch (final PackageManager.NameNotFoundException e) {
						Log.e(TAG, "packageMoved - failed to get ApplicationInfo for: "
								+ packageName, e);
						onBackPressed();
					}
					dismissDialog();
					// Return code 1 is success: a broadcast guarded by a receiver permission
					// announces the new location type, and the options and size are refreshed.
					if (returnCode == 1) {
						final Intent packageLocationMoved = new Intent(
								"com.amazon.tv.settings.tv.usb.PackageMovedLocation");
						packageLocationMoved.putExtra("packageMovedLocation", mMoveType);
						sendBroadcast(packageLocationMoved,
								"com.amazon.tv.settings.RECEIVE_PACKAGE_MOVED_LOCATION_PERMISSION");

						Log.i(TAG, "Moved package: " + packageName);
						mAppOptionsLayoutGetter.refreshView();
						measureAppSizeBackground(
								Collections.singletonList(mSelectedAppInfo));
					} else {

						final ResourceMgr resourceMgr = ResourceMgr.getInstance(getApplicationContext());

						final String title = getString(R.string.app_move_failed_title);

						final String message;
						// Return code -1 picks the low-storage text for the move's direction: 901
						// gives the internal text, anything else the external one; every other
						// failure code gives the generic text.
						if (returnCode == -1) {
							message = resourceMgr.getString(
									mMoveType == 901
									? R.string.app_move_internal_failed_low_storage_text
									: R.string.app_move_external_failed_low_storage_text);
						} else {
							message = resourceMgr.getString(R.string.app_move_failed_text);
						}

						final String confirm = getString(R.string.ok);

						final AlertDialog dialog =
								new AlertDialog.Builder(ApplicationsActivity.this)
										.setTitle(title).setMessage(message)
										.setNeutralButton(confirm, null).create();
						dialog.setOnDismissListener(
								new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(
											final DialogInterface dismissedDialog) {
										dismissedDialog.dismiss();
									}
								});
						dialog.show();

						Log.i(TAG, "Failed to move package: " + packageName);
					}
				}
			});
		}
	}

	/**
	 * Reads the picture-in-picture state of the selected app from the service; false when unbound
	 * or on a remote error.
	 */
	public final Layout.BooleanGetter mPIPBooleanGetter = new Layout.BooleanGetter() {
		@Override
		public boolean get() {
			boolean pipEnabled = false;
			if (mSettingsCoreService != null) {
				try {
					pipEnabled = mSettingsCoreService
							.isPIPEnabledForApp(mSelectedAppInfo.packageName);
				} catch (final RemoteException e) {
					Log.e(TAG, "unable to get pip state", e);
				}
			}
			return pipEnabled;
		}
	};

	/**
	 * Lists activities that accept ACTION_VIEW with the settings category as actions, one per
	 * package, each opening its own component.
	 */
	public final Layout.LayoutGetter mSecondPartySettingsLayoutGetter = new Layout.LayoutGetter() {
		@Override
		public Layout get() {
			// we build a map because multiple second party activities could have the
			// same category.
			final Layout layout = new Layout();
			final Context context = ApplicationsActivity.this;
			final PackageManager pm = context.getPackageManager();

			final Intent settingsIntent = new Intent(Intent.ACTION_VIEW);
			settingsIntent.addCategory("amazon.intent.category.SETTINGS");
			final List<ResolveInfo> ais =
					pm.queryIntentActivities(settingsIntent, PackageManager.GET_META_DATA);

			// select one per preference by packagename.
			final Map<String, ResolveInfo> categoryMap = new HashMap<String, ResolveInfo>();

			// Only the first resolved activity of each package is kept, and only for packages that
			// hold the application-settings permission.
			for (final ResolveInfo ai : ais) {
				if (ai.activityInfo == null) {
					continue;
				}

				if (categoryMap.containsKey(ai.activityInfo.packageName)) {
					continue; // already have category
				}

				if (pm.checkPermission(
						"amazon.permission.APPLICATION_SETTINGS",
						ai.activityInfo.packageName)
						== PackageManager.PERMISSION_GRANTED) {
					categoryMap.put(ai.activityInfo.packageName, ai);
				}
			}

			final String packageName = "com.amazon.bueller.photos";
			final String policyName = "PRIME_PHOTOS_SETTINGS_VISIBILITY_POLICY";
			final String firstPartyPolicy = "SHOW_ALL";
			final String secondPartyPolicy = "SHOW_APP_SPECIFIC";
			final String disableAllPolicy = "HIDE_ALL";

			// For the photos package the global visibility policy decides: null, SHOW_ALL or
			// SHOW_APP_SPECIFIC keep its entry, HIDE_ALL removes it, and any other value also
			// keeps it.
			if (categoryMap.containsKey(packageName)) {
				final String policy = Settings.Global.getString(context.getContentResolver(),
						policyName);

				if (policy == null
						|| policy.equals(firstPartyPolicy)
						|| policy.equals(secondPartyPolicy)) {
					// choose the 2p settings ai
				} else if (policy.equals(disableAllPolicy)) {
					categoryMap.remove(packageName);
				}
			}

			// Iterates a HashMap, so the order of the resulting actions is not defined.
			for (final ResolveInfo ai : categoryMap.values()) {
				final String title = String.valueOf(ai.loadLabel(context.getPackageManager()));
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory("amazon.intent.category.SETTINGS");
				intent.setComponent(new ComponentName(ai.activityInfo.packageName,
						ai.activityInfo.name));

				final Bundle meta = ai.activityInfo.metaData;
				// Bundle.getInt returns 0 for a missing key, so only a positive resource id
				// triggers a lookup.
				final int detailResId = meta == null ? 0
						: meta.getInt("settings_details_key");

				String detailString = "";
				if (detailResId > 0) {
					try {
						// The resource id belongs to the other package, so it is resolved through
						// that package's context; any failure leaves an empty details text.
						final Context pkgContext = context.createPackageContext(
								ai.activityInfo.packageName, Context.CONTEXT_RESTRICTED);
						detailString = pkgContext.getString(detailResId);
					} catch (final Throwable t) {
						UnhandledException.onException(TAG, t);
						detailString = "";
					}
				}

				if (Log.isLoggable(TAG, Log.VERBOSE)) {
					Log.v(TAG, "buildSecondPartyAction: added " + ai.activityInfo.name);
				}

				// The metric key is the label plus a fixed suffix, so two packages with equal
				// labels share a key.
				final Layout.Action.Builder action = new Layout.Action.Builder(context.getResources(),
						-1, intent, title + "_second_party_settings_key");
				action.title(title);
				action.detailsPane(detailString);
				layout.add(action.mAction);
			}

			return layout;
		}
	};

	/**
	 * Builds the sort header, id 4, with one selectable entry per AppSortType.
	 */
	public final Layout.LayoutGetter mAppSortLayoutGetter = new Layout.LayoutGetter() {
		@Override
		public Layout get() {
			final Layout.SelectionGroup.Builder filterAndSortsSelectionGroup =
					new Layout.SelectionGroup.Builder(
							AppSortType.values().length);

			for (final AppSortType sortType : AppSortType.values()) {
				// Entry ids are the ordinal plus 500: ordinal 0 gives 500, ordinal 2 gives 502.
				// onSelectionItemClicked subtracts 500 to find the type again.
				final int typeId = sortType.ordinal() + 500;
				final boolean selected = mSortHelper.getSortType() == sortType;
				final SortTypeHelper sortTypeHelper = sortType.mSortTypeHelper;
				// The selected entry shows the combined filter and sort text, the others their own
				// unchecked text, and every entry appends the device-specific hint after a blank
				// line.
				filterAndSortsSelectionGroup.add(typeId,
						sortTypeHelper.getName(mContext),
						(selected ? getFilterAndSortDetailsText(typeId)
								: sortTypeHelper.getDetailsTextUnchecked(mContext))
								+ "\n\n" + sortTypeHelper.getHint(mContext, DeviceInfo.getInstance()),
						sortTypeHelper.getMetricName());
				if (selected) {
					filterAndSortsSelectionGroup.select(typeId);
				}
			}

			final Layout layout = new Layout();
			final Layout.Header.Builder filterAndSortBuilder =
					new Layout.Header.Builder(4, getResources(), "apps_sort_key");
			filterAndSortBuilder.title(R.string.apps_sort_title);
			filterAndSortBuilder.detailsPane(filterAndSortDetailsProvider);

			final Layout.Header filterAndSortHeader = filterAndSortBuilder.mHeader;
			filterAndSortHeader.setSelectionGroup(filterAndSortsSelectionGroup.build());
			filterAndSortHeader.mParent = null;
			layout.mChildren.add(filterAndSortHeader);

			return layout;
		}
	};

	/**
	 * Builds the filter header, id 3, with entries 10 for all apps, 11 for internal and 12 for
	 * external.
	 */
	public final Layout.LayoutGetter mAppFilterLayoutGetter = new Layout.LayoutGetter() {

		@Override
		public Layout get() {
			final Resources res = getResources();

			final Layout.DetailsProvider appFilterDetailsProvider = new Layout.DetailsProvider() {
				@Override
				public Fragment createFragment(final Layout.LayoutTreeNode selectedNode,
						final int selectedId) {
					final Fragment returnFragmenet;

					final Layout.SelectionGroup group = (Layout.SelectionGroup) selectedNode;
					// selected is true when the details are asked for the entry the group
					// currently has selected, which picks the checked text over the unchecked one.
					final boolean selected = group.getId() == selectedId;

					final String textString;
					switch (selectedId) {
						case 11: {
							if (selected) {
								textString = getString(R.string.apps_internal_checked);
							} else {
								textString = ProductNameFormatAdapter.format(
										mContext.getPackageManager(), res,
										R.string.apps_internal_unchecked,
										ProductNameFormatAdapter.Type.FULL);
							}
							break;
						}
						case 12: {
							// For entry 12 the text depends on whether the device supports SD card
							// storage.
							boolean supportsSdCardStorage =
									DeviceInfo.getInstance().supportsSdCardStorage();
							if (supportsSdCardStorage) {
								if (selected) {
									textString = getString(R.string.apps_usb_checked_dev112);
								} else {
									textString = ProductNameFormatAdapter.format(
										mContext.getPackageManager(), res,
										R.string.apps_usb_unchecked_dev112,
										ProductNameFormatAdapter.Type.FULL);
								}
							} else {
								if (selected) {
									textString = getString(R.string.apps_usb_checked);
								} else {
									textString = ProductNameFormatAdapter.format(
											mContext.getPackageManager(), res,
											R.string.apps_usb_unchecked,
											ProductNameFormatAdapter.Type.FULL);
								}
							}
							break;
						}
						default: {
							if (selected) {
								textString = getString(R.string.apps_all_checked);
							} else {
								textString = ProductNameFormatAdapter.format(
										mContext.getPackageManager(), res,
										R.string.apps_all_unchecked,
										ProductNameFormatAdapter.Type.FULL);
							}
							break;
						}
					}

					returnFragmenet = TextDetailsFragment.newInstance(
							textString);
					return returnFragmenet;
				}
			};

			// The group is sized for two entries plus one when the device has external storage,
			// matching the adds below.
			int filterCount = 2;
			if (DeviceInfo.getInstance().hasExternalStorage()) {
				filterCount++;
			}

			final Layout.SelectionGroup.Builder filterbuilder =
					new Layout.SelectionGroup.Builder(filterCount);

			filterbuilder.add(res.getString(
					R.string.application_filter_all_applications_title), null, 10,
					appFilterDetailsProvider, "application_filter_all_applications_key");
			filterbuilder.add(res.getString(R.string.application_filter_internal_apps_title), null,
					11, appFilterDetailsProvider,
					"application_filter_internal_apps_key");
			if (DeviceInfo.getInstance().hasExternalStorage()) {
				filterbuilder.add(ResourceMgr.getInstance(
						getApplicationContext()).getString(
						R.string.application_filter_usb_apps_title), null,
						12, appFilterDetailsProvider,
						"application_filter_external_apps_key");
			}
			// mAppFilter decides which entry starts selected: 1 selects 10, 2 selects 11, 3
			// selects 12.
			switch (mAppFilter) {
				case 1:
					filterbuilder.select(10);
					break;
				case 2:
					filterbuilder.select(11);
					break;
				case 3:
					filterbuilder.select(12);
					break;
				default:
					break;
			}

			final Layout.Header.Builder filterAndSortBuilder = new Layout.Header.Builder(
					3, res, "apps_filter_key");
			filterAndSortBuilder.title(R.string.application_filter_pref_title);
			filterAndSortBuilder.detailsPane(filterAndSortDetailsProvider);

			final Layout.Header filterHeader = filterAndSortBuilder.mHeader;
			filterHeader.setSelectionGroup(filterbuilder.build());
			filterHeader.mParent = null;

			final Layout l = new Layout();
			l.mChildren.add(filterHeader);

			return l;
		}
	};

	/**
	 * Joins the current filter's checked text and the current sort's checked text. Example: filter
	 * 2 and node id 4 give the internal text, a space, the sort text and the sort hint; any node
	 * id other than 4 leaves out the hint.
	 */
	public final String getFilterAndSortDetailsText(final int nodeId) {
		final Resources res = getResources();
		String UiString = mSortHelper.getDetailsTextChecked(mContext);
		// The sort header also shows a hint
		if (nodeId == 4) {
			UiString = new StringBuilder().append(UiString).append(
					res.getString(R.string.apps_sort_details_hint)).toString();
		}
		final String filterDetailsString;
		switch (mAppFilter) {
			case 2:
				filterDetailsString = res.getString(
						R.string.apps_internal_checked);
				break;
			case 3:
				filterDetailsString = ResourceMgr.getInstance(
						getApplicationContext()).getString(
						R.string.apps_usb_checked);
				break;
			default:
				filterDetailsString = res.getString(
						R.string.apps_all_checked);
				break;
		}
		return filterDetailsString + " " + UiString;
	}

	/**
	 * Shared by the filter and sort headers; it passes the selected id on, so only node id 4 gets
	 * the hint.
	 */
	public final Layout.DetailsProvider filterAndSortDetailsProvider = new Layout.DetailsProvider() {
		@Override
		public Fragment createFragment(final Layout.LayoutTreeNode selectedNode,
				final int selectedId) {
			return TextDetailsFragment
					.newInstance(getFilterAndSortDetailsText(selectedId));
		}
	};

	/**
	 * Offers how the selected app's supported links open, as entries 20 (always), 21 (ask) and 22
	 * (never) under header 914.
	 */
	public final Layout.LayoutGetter mAppOpenSupportedLinkLayoutGetter = new Layout.LayoutGetter() {
		@Override
		public Layout get() {
			Resources res;
			res = getResources();
			String alwaysOpen;
			String alwaysAsk;
			String neverOpen;
			int currOpenSupportedLinkState;

			alwaysOpen = res.getString(R.string.app_link_open_always);
			alwaysAsk = res.getString(R.string.app_link_open_ask);
			neverOpen = res.getString(R.string.app_link_open_never);

			Layout.SelectionGroup.Builder openSupportedLinkgroup;
			openSupportedLinkgroup = new Layout.SelectionGroup.Builder(3);
			openSupportedLinkgroup.add(20, alwaysOpen, "", "apps_open_always_key");
			openSupportedLinkgroup.add(21, alwaysAsk, "", "apps_open_ask_key");
			openSupportedLinkgroup.add(22, neverOpen, "", "apps_open_never_key");

			currOpenSupportedLinkState = mAppSettings.getOpenSupportedLinkState(
					mSelectedAppInfo.packageName);
			// State 2 selects always, 3 selects never, and every other value, 1 included, selects
			// ask; onSelectionItemClicked writes 2, 1 or 3 back.
			switch (currOpenSupportedLinkState) {
				case 2:
					openSupportedLinkgroup.select(20);
					break;
				case 3:
					openSupportedLinkgroup.select(22);
					break;
				default:
					openSupportedLinkgroup.select(21);
					break;
			}

			final Layout.Header.Builder appSupportedLinkOptionBuilder;
			appSupportedLinkOptionBuilder = new Layout.Header.Builder(914,
					res, "_apps_open_supported_link_key");
			appSupportedLinkOptionBuilder.title(R.string.app_open_supported_link_title);
			appSupportedLinkOptionBuilder.detailsPane(R.string.app_open_supported_link_desc);

			final Layout.Header appSupportedLinkOptionHeader = appSupportedLinkOptionBuilder.mHeader;
			appSupportedLinkOptionHeader.setSelectionGroup(openSupportedLinkgroup.build());
			appSupportedLinkOptionHeader.mParent = null;
			final Layout layout = new Layout();
			layout.mChildren.add(appSupportedLinkOptionHeader);
			return layout;
		}
	};

	/**
	 * Always false; the size-sort placeholder row uses it to stay disabled.
	 */
	public final Layout.BooleanGetter disabledLayoutBooleanGetter = new Layout.BooleanGetter() {
		@Override
		public boolean get() {
			return false;
		}
	};

	/**
	 * Builds the list when mAppList is empty, shows a placeholder while the size sort waits for
	 * sizes, and otherwise returns the app headers.
	 */
	public final Layout.LayoutGetter mAppListLayoutGetter = new Layout.LayoutGetter() {
		@Override
		public Layout get() {
			Log.i(TAG, "Get app list");
			if (mAppList.isEmpty()) {
				final int blockAdultContent = Settings.Secure.getInt(
						getApplicationContext().getContentResolver(), "block_adult_content", 0);
				// With adult content blocked, the list waits for the adult-app fetch: a progress
				// dialog is shown, an empty layout is returned now, and the fetch callback builds,
				// sorts and refreshes the list while leaving out the packages it returns.
				if (blockAdultContent == 1) {
					final String titleString = getString(R.string.filter_app_dialog_title);
					if (mDialog == null) {
						mDialog = com.amazon.tv.settings.v2.Utils.createInfoDialog(
								ApplicationsActivity.this, titleString, null, false, true);
					}
					if (!mDialog.isShowing()) {
						mDialog.show();
					}

					final AdultApplicationFetcher.Callback callback =
							new AdultApplicationFetcher.Callback() {
								@Override
								public void onResult(final List<String> adultAppListWithDisabledFeatures) {
									dismissDialog();
									buildAppList(mAppFilter, adultAppListWithDisabledFeatures, null);
									buildSortedAppListLayout();
									mAppListLayoutGetter.refreshView();
								}
							};
					SLog.i("ST-MasAdultApplicationF", "Submitting task to fetch adult applications.");
					final MasAdultApplicationFetcher.AdultApplicationAsyncFetcher fetcher =
							new MasAdultApplicationFetcher.AdultApplicationAsyncFetcher(
									getApplicationContext(), callback, (byte) 0);
					// The fetch is started through a post to the main looper, since an AsyncTask
					// has to be executed from the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							fetcher.execute();
						}
					});
					return new Layout();
				}
				// Without the block the list is built at once without the disabled-feature list,
				// and DisabledListTask rebuilds it once that list arrives.
				buildAppList(mAppFilter, null, null);
				final DisabledListTask task =
						new DisabledListTask(getApplicationContext());
				task.execute();
				return buildSortedAppListLayout();
			}
			// Under the size sort the headers wait until sizes are known; a disabled placeholder
			// with id 10000 is shown meanwhile.
			if (mSortHelper.getSortType() == AppSortType.SIZE && !mIsSizeComputed) {
				final Layout layout = new Layout();
				final Resources resources = getResources();
				final Layout.Action.Builder action = new Layout.Action.Builder(resources, -1,
						10000, null);
				action.title(R.string.sort_app_dialog_title);
				action.detailsPane(R.string.sort_app_dialog_title);
				action.enabled(disabledLayoutBooleanGetter, true, true);
				layout.add(action.mAction);
				return layout;
			}
			return buildAllAppsLayout();
		}
	};

	/**
	 * Builds the option rows of mSelectedAppInfo; which rows appear depends on the app's flags and
	 * availability, external storage, the device type, the offload config and answers of the
	 * remote service.
	 */
	public final Layout.LayoutGetter mAppOptionsLayoutGetter = new Layout.LayoutGetter() {
		@Override
		public Layout get() {

			final Resources resources = getResources();
			final PackageManager packageManager = getPackageManager();
			final Layout layout = new Layout();

			// A local copy keeps every row below about the same app even if the field changes
			// while this runs.
			final ApplicationInfo selectedAppInfo = mSelectedAppInfo;
			final String key = getAppName(selectedAppInfo, packageManager);
			final boolean uninstall = canUninstall(selectedAppInfo);
			// Only apps without the system and updated-system flags get the plain launch row;
			// others need the show_launch_menu metadata or the harmful flag.
			final boolean launch = (selectedAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					&& (selectedAppInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;

			// Offload needs a supporting config that does not list the package, an app that is not
			// external and is either non-system or, when Utils.isBuildVersion34orLater() is false,
			// uninstallable, a non-partner installed package, an authorised installer and
			// membership in the entitled list.
			boolean offload = false;
			if (mOffloadConfig != null
					&& mOffloadConfig.isFeatureSupported()
					&& !mOffloadConfig.getUnsupportedAppsList()
						.contains(selectedAppInfo.packageName)) {
				boolean isSystemApp =
						(selectedAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				boolean isExternalApp =
						(selectedAppInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
				// canUninstall API give false positive results, remove dependency on it when
				// build is above 34 and offload support is there
				if ((!isSystemApp
						|| (!Utils.isBuildVersion34orLater() && canUninstall(selectedAppInfo)))
						&& !isExternalApp
						&& !mPartnerPackageNames.contains(selectedAppInfo.packageName)
						&& com.amazon.tv.settings.v2.Utils.isPackageInstalled(mContext,
								selectedAppInfo.packageName, 0)) {
					final String installerPackageName = mContext.getPackageManager()
							.getInstallerPackageName(selectedAppInfo.packageName);
					offload = FTV_AUTHORIZED_INSTALLER_SOURCES.contains(installerPackageName)
							&& mAppstoreEntitledAppList.contains(selectedAppInfo.packageName);
				}
			}
			final boolean isInternalApp =
					(selectedAppInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
			final boolean launchHarmfulApp = isHarmfulApp(selectedAppInfo.packageName);
			final Layout.DetailsProvider detailsProvider = new AppDetailsProvider(
					selectedAppInfo.packageName, isInternalApp, uninstall);

			// The leanback launch intent is preferred and the regular launcher intent is the
			// fallback; the intent stays null when neither exists.
			final PackageManager launchPackageManager = getPackageManager();
			Intent launchIntent = null;
			if (launchPackageManager != null) {
				launchIntent = launchPackageManager.getLeanbackLaunchIntentForPackage(
						selectedAppInfo.packageName);
				if (launchIntent == null) {
					launchIntent = launchPackageManager.getLaunchIntentForPackage(
							selectedAppInfo.packageName);
				}
			}
			final boolean appAvailable = com.amazon.tv.settings.v2.Utils.isAppAvailable(selectedAppInfo);

			// Multi-model devices show read-only status rows; each size row reads the measuring
			// text until mAppSizeInfoMap has an entry for the package.
			if (mIsMultiModelFTVDevice) {
				String packageName = selectedAppInfo.packageName;
				if (packageName == null) {
					Log.e(TAG, "Package Name not found, cannot add App details");
				} else {
					AppSizeInfo sizeInfo = mAppSizeInfoMap.get(packageName);
					final PackageManager pm = mContext.getPackageManager();
					try {
						final PackageInfo pkgInfo = pm.getPackageInfo(
								packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
						String versionInfo = pkgInfo.versionName;
						layout.add(getLayoutStatusNode(getString(R.string.version_label),
								versionInfo, "version_info_key"));

					} catch (final PackageManager.NameNotFoundException e) {
						Log.w(TAG, "Application not found: " + packageName, e);
					}
					String totalSize = mContext.getString(R.string.measuring);
					String appStorageSize = totalSize;
					String dataStorageSize = totalSize;
					String externalStorageSize = totalSize;
					String cacheStorageSize = totalSize;
					if (sizeInfo != null) {
						totalSize = ApplicationUtils.getSizeStr(mContext,
								sizeInfo.mTotalSize);
						appStorageSize = ApplicationUtils.getSizeStr(mContext,
								sizeInfo.mCodeSize);
						dataStorageSize = ApplicationUtils.getSizeStr(mContext,
								sizeInfo.mDataSize);
						cacheStorageSize = ApplicationUtils.getSizeStr(mContext,
								sizeInfo.mCacheSize);
						externalStorageSize = ApplicationUtils.getSizeStr(mContext,
								sizeInfo.mExternalTotalSize);
					}
					layout.add(getLayoutStatusNode(getString(R.string.size_label),
							totalSize, "size_info_key"));

					layout.add(getLayoutStatusNode(getString(R.string.app_storage_label),
							appStorageSize, "app_storage_info_key"));

					layout.add(getLayoutStatusNode(getString(R.string.data_storage_label),
							dataStorageSize, "data_storage_info_key"));

					// External size is shown only for apps on external storage when the device has
					// no adaptable storage support.
					if (!isInternalApp &&
								!DeviceInfo.getInstance().hasAdaptableStorageSupport()) {
						layout.add(getLayoutStatusNode(mContext.getString
										(R.string.external_total_size_label),
										externalStorageSize,
										"external_storage_info_key"));
					}

					layout.add(getLayoutStatusNode(getString(R.string.cache_header_label),
							cacheStorageSize, "cache_storage_info_key"));

					// Auto launch counts as enabled when the package has at least one preferred
					// activity.
					final ArrayList<IntentFilter> preferredFilters = new ArrayList<>();
					final ArrayList<ComponentName> preferredActivities = new ArrayList<>();
					mContext.getPackageManager().getPreferredActivities(preferredFilters,
							preferredActivities, packageName);
					final boolean auto_launch_enabled = preferredActivities.size() > 0;
					layout.add(getLayoutStatusNode(getString(R.string.auto_launch_label),
							getString((auto_launch_enabled) ? R.string.auto_launch_enable_text : R.string.auto_launch_disable_text),
							"default_launch_info_key"));
				}
				if ("com.amazon.avod".equals(selectedAppInfo.packageName)
						&& mPrimeVideoSettingLayout.shouldShowLayout()) {
					layout.add(mPrimeVideoSettingLayout.mLayoutGetter);
				}
			}
			// For apps without the plain launch row, a show_launch_menu metadata boolean can add
			// it; a missing metadata bundle throws NullPointerException, which leaves the flag
			// false.
			boolean showLaunchMenuForMetadata = false;
			if (!launch && appAvailable) {
				try {
					showLaunchMenuForMetadata = packageManager.getApplicationInfo(
							selectedAppInfo.packageName, PackageManager.GET_META_DATA)
							.metaData
							.getBoolean("show_launch_menu");
					Log.d(TAG, "show_launch_menu: " + showLaunchMenuForMetadata);
				} catch (final PackageManager.NameNotFoundException e) {
					// Package is gone; no launch menu
					showLaunchMenuForMetadata = false;
				} catch (final NullPointerException e) {
					Log.w(TAG, "Launch metadata not present.");
				}
			}

			mAppPermissionHelper = new AppPermissionHelper(selectedAppInfo, packageManager, mAppOPSManager);

			// Offloaded apps get no permissions row. Others get it when they are neither system
			// nor updated system, target API 22 or higher and request at least one permission, or
			// when share-viewing is supported for them.
			if (!mOffloadedAppList.contains(selectedAppInfo.packageName)) {
				final ApplicationInfo permissionAppInfo = mAppPermissionHelper.mApplicationInfo;
				final boolean shouldShowRuntimePermissionsUI =
						(permissionAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
						&& (permissionAppInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
						&& permissionAppInfo.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1
						&& !new HashSet<>(mAppPermissionHelper.mRequestedPermissionList).isEmpty();
				if (shouldShowRuntimePermissionsUI
						|| Utils.isShareViewingAndContentSupportedForApp(
							mContext, mSelectedAppInfo.packageName)) {
					final PermissionDetailsProvider permissionsDetailsProvider =
							new PermissionDetailsProvider(mAppPermissionHelper);
					final Layout.Action.Builder permissionAction = new Layout.Action.Builder(resources,
							-1, 911, key + "_manage_permissions_application_key");
					permissionAction.title(R.string.permission_title);
					permissionAction.detailsPane(permissionsDetailsProvider.getDetailsProvider(mContext));
					String permissionDescription = null;
					// On multi-model devices the row says whether any permission is requested;
					// elsewhere the description is null.
					if (mIsMultiModelFTVDevice) {
						permissionDescription = mContext.getString(
								new HashSet<>(mAppPermissionHelper.mRequestedPermissionList).isEmpty()
								? R.string.permission_not_required_text
								: R.string.manage_permissions_text);
					}
					permissionAction.description(permissionDescription);
					final Layout.Action action = permissionAction.mAction;
					action.mShouldListenForClickEvent = true;
					action.mParent = null;
					layout.mChildren.add(action);
				}
			}

			// Move rows need external memory and an available app. An internal app also needs the
			// service to report external storage, no system flag, an install location other than
			// internal-only and, on adaptable-storage devices, an install location other than -1;
			// an external app always gets the move-to-internal row.
			if (ExternalStorageHelper.getInstance(getApplicationContext())
					.isExternalMemoryAvailable() && appAvailable) {
				if (isInternalApp) {
					boolean moveToExternalSupported = false;
					if (mSettingsCoreService != null) {
						try {
							moveToExternalSupported =
									mSettingsCoreService.isExternalStorageAvailable();
						} catch (RemoteException | NullPointerException e) {
							Log.e(TAG, "RemoteException occurred when calling " +
									"isExternalStorageAvailable");
						}
					}

					boolean displayMoveToExternalOption = false;
					if (moveToExternalSupported &&
							(selectedAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						boolean isInternalOnly = false;
						try {
							isInternalOnly = getPackageManager().getPackageInfo(
									selectedAppInfo.packageName, 0).installLocation
									== PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY;
						} catch (final PackageManager.NameNotFoundException e) {
							Log.e(TAG, "Package is not installed");
						}
						if (!isInternalOnly) {
							// Apps without an install location preference stay on adaptable storage
							boolean isInstalledOnAdaptableStorage = false;
							if (DeviceInfo.getInstance().hasAdaptableStorageSupport()) {
								try {
									isInstalledOnAdaptableStorage = getPackageManager().getPackageInfo(
											selectedAppInfo.packageName, 0).installLocation == -1;
								} catch (final PackageManager.NameNotFoundException e) {
									Log.e(TAG, "Package is not installed");
								}
							}
							displayMoveToExternalOption = !isInstalledOnAdaptableStorage;
						}
					}

					boolean hideMoveToExternalOption = !displayMoveToExternalOption;
					if (hideMoveToExternalOption) {
						Log.i(TAG, "Disabling Move to External Storage Option");
					} else {
						// Only display the move to external storage option if it is supported
						final Layout.Action.Builder moveToExternal = new Layout.Action.Builder(resources,
								-1, 900, key + "_move_to_external_storage_application_key");
						moveToExternal.title(ResourceMgr.getInstance(
								getApplicationContext()).getString(
								R.string.move_to_usb));
						moveToExternal.detailsPane(detailsProvider);
						moveToExternal.enabled(!hideMoveToExternalOption);
						layout.add(moveToExternal.mAction);
					}
				} else {
					final Layout.Action.Builder moveToInternal =
							new Layout.Action.Builder(resources,
									-1, 901, key + "_move_to_internal_storage_application_key");
					moveToInternal.title(R.string.move_to_internal);
					moveToInternal.detailsPane(detailsProvider);
					layout.add(moveToInternal.mAction);
				}
			}

			// The launch row carries the intent rather than an action id; onActionClicked receives
			// it under case -2 and recognises it by node id 902. A harmful app gets a distinct
			// metric key and a warning icon.
			if (((launch && appAvailable)
					|| showLaunchMenuForMetadata || launchHarmfulApp)) {
				String launchAppKey = launchHarmfulApp ?
						"_launch_harmful_application_key" : "_launch_application_key";
				final Layout.Action.Builder launchActionBuilder =
						new Layout.Action.Builder(resources, 902,
								launchIntent, key + launchAppKey);
				launchActionBuilder.title(R.string.launch_application_btn_text);
				launchActionBuilder.detailsPane(detailsProvider);
				if (launchHarmfulApp) {
					launchActionBuilder.mAction.mAppearance.mRightIcon =
							launchActionBuilder.mRes.getDrawable(R.drawable.ic_warning);
					launchActionBuilder.mAction.mAppearance.mMaskingDisabledForRightIcon = true;
				}
				layout.add(launchActionBuilder.mAction);
			}

			// For the one package named here a restart-service action, id 918, is added.
			if (selectedAppInfo.packageName.equals("com.apple.airplay.amazon.airplay")) {
				final Layout.Action.Builder resetAirplay =
					new Layout.Action.Builder(resources,
							-1, 918, key + "_start_airplay_service_key");
				resetAirplay.title(R.string.restart_airplay_service_title);
				resetAirplay.detailsPane(R.string.restart_airplay_service_description);
				layout.add(resetAirplay.mAction);
			}

			// Force stop, id 903, only for available apps.
			if (appAvailable) {
				final Layout.Action.Builder stopAction = new Layout.Action.Builder(resources,
						-1, 903, key + "_force_stop_application_key");
				stopAction.title(R.string.force_stop);
				stopAction.detailsPane(detailsProvider);
				stopAction.enableCevicheEvents(true);
				layout.add(stopAction.mAction);
			}
			// An external app whose storage is gone makes the uninstall dialog show the
			// removed-storage warning instead of size text.
			final boolean isRemovableMemoryApp =
					(selectedAppInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
			final boolean isUsbRemoved =
					isRemovableMemoryApp && !com.amazon.tv.settings.v2.Utils.isAppAvailable(selectedAppInfo);
			final String appName =
					getAppName(selectedAppInfo, getPackageManager());

			// This bundle is the action data of both the uninstall row (905) and the offload row
			// (916); handleAppUninstallAction reads the same three keys back.
			final Bundle bundle = new Bundle();
			bundle.putString("appName", appName);
			bundle.putBoolean("usbWarningOnUninstall", isUsbRemoved);
			bundle.putString("packageName", selectedAppInfo.packageName);

			if (uninstall) {
				final Layout.Action.Builder uninstallAction = new Layout.Action.Builder(resources,
						-1, 905, key + "_uninstall_menu_application_key");
				uninstallAction.title(R.string.uninstall_text);
				uninstallAction.mAction.mActionData = bundle;
				uninstallAction.detailsPane(detailsProvider);
				layout.add(uninstallAction.mAction);
			}

			if (offload) {
				final Layout.Action.Builder offloadAction = new Layout.Action.Builder(resources,
							-1, 916, key + "_offload_menu_application_key");
				offloadAction.title(R.string.offload_label);
				offloadAction.mAction.mActionData = bundle;
				offloadAction.detailsPane(detailsProvider);
				layout.add(offloadAction.mAction);
			}
			final boolean isPackageInstalled = com.amazon.tv.settings.v2.Utils.isPackageInstalled(
					mContext, selectedAppInfo.packageName, 0);

			// Clear data is a header, id 906, whose children are OK (907) and Cancel (909), and
			// both handlers go back afterwards. It and clear cache (908) are left out for the
			// launcher package named here and for packages that are not installed.
			if (!selectedAppInfo.packageName.equals("com.amazon.tv.launcher") &&
					isPackageInstalled) {
				final Layout.Header.Builder clearDataActionGroup = new Layout.Header.Builder(
						906, resources, key + "_clear_data_menu_application_key");
				clearDataActionGroup.title(R.string.clear_user_data_text);
				clearDataActionGroup.detailsPane(mIsMultiModelFTVDevice ? null : detailsProvider);
				clearDataActionGroup.description(mIsMultiModelFTVDevice
						? getString(R.string.clear_data_dlg_text)
						: null);
				clearDataActionGroup.enableCevicheEvents(true);
				final Layout.Header clearDataHeader = clearDataActionGroup.mHeader;

				final Layout.Action.Builder okAction = new Layout.Action.Builder(resources,
						-1, 907, key + "_clear_data_action_application_key");
				okAction.title(R.string.ok);
				okAction.enableCevicheEvents(true);
				okAction.detailsPane(R.string.clear_data_dlg_text);
				clearDataHeader.add(okAction.mAction);

				final Layout.Action.Builder cancelAction = new Layout.Action.Builder(
						resources, -1, 909, key + "_clear_data_cancel_application_key");
				cancelAction.title(R.string.cancel);
				cancelAction.detailsPane(R.string.clear_data_dlg_text);
				clearDataHeader.add(cancelAction.mAction);
				clearDataHeader.mParent = null;
				layout.mChildren.add(clearDataHeader);

				final Layout.Action.Builder cacheAction = new Layout.Action.Builder(resources,
						-1, 908, key + "_clear_cache_application_key");
				cacheAction.title(R.string.clear_cache_btn_text);
				cacheAction.detailsPane(detailsProvider);
				cacheAction.enableCevicheEvents(true);
				cacheAction.enabled(appAvailable);
				layout.add(cacheAction.mAction);
			}

			// Request ESN for netflix apps
			if (selectedAppInfo.packageName.contains("com.netflix.")) {
				// For packages whose name contains the prefix tested above, the ESN row appears
				// only once the shared helper holds a value. Until then a receiver on the
				// application context waits for the response, stores the value, unregisters itself
				// and refreshes the options, and a request is broadcast to the named package,
				// stopped packages included.
				if (NetflixHelper.sInstance.mESNValue == null) {
					// Ask the Netflix app for its ESN; the action is shown once it is known
					final Context applicationContext = getApplicationContext();
					if (mEsnResponseReceiver == null) {
						mEsnResponseReceiver = new BroadcastReceiver() {
							@Override
							public void onReceive(final Context context, final Intent intent) {
								NetflixHelper.sInstance.mESNValue = intent.getStringExtra("ESNValue");
								applicationContext.unregisterReceiver(this);
								mEsnResponseReceiver = null;
								mAppOptionsLayoutGetter.refreshView();
							}
						};
						applicationContext.registerReceiver(mEsnResponseReceiver,
								new IntentFilter("com.netflix.ninja.intent.action.ESN_RESPONSE"));
					}
					final Intent esnRequest = new Intent("com.netflix.ninja.intent.action.ESN");
					esnRequest.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					esnRequest.setPackage("com.netflix.ninja");
					applicationContext.sendBroadcast(esnRequest);
				} else {
					final Layout.Action.Builder esnAction = new Layout.Action.Builder(getResources(),
							-1, 910, "_show_esn_key");
					esnAction.title(R.string.show_esn_text);
					esnAction.detailsPane(detailsProvider);
					layout.add(esnAction.mAction);
				}
			}

			// Picture-in-picture needs an SDK above O, a non-multi-model device and the system
			// feature; the package's activities are then scanned from last to first, and the first
			// with FLAG_SUPPORTS_PICTURE_IN_PICTURE ends the scan.
			String packageName = selectedAppInfo.packageName;
			final int sdkVersion = Build.VERSION.SDK_INT;
			boolean isPipSupported = false;
			if (sdkVersion > Build.VERSION_CODES.O &&
					!mIsMultiModelFTVDevice &&
					getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
				try {
					final PackageInfo info = getPackageManager().getPackageInfo(
							packageName, PackageManager.GET_ACTIVITIES);

					if (info.activities != null) {
						int selected = info.activities.length - 1;
						while (selected >= 0) {
							if ((info.activities[selected].flags
									& ActivityInfo.FLAG_SUPPORTS_PICTURE_IN_PICTURE) != 0) {
								isPipSupported = true;
								Log.i(TAG, packageName + " supports pip");
								break;
							}
							--selected;
						}
					}
				} catch (final PackageManager.NameNotFoundException e) {
					Log.e(TAG, "Package is not installed", e);
				}
				if (!isPipSupported) {
					Log.i(TAG, packageName + " doesnt support pip");
				}
			} else {
				Log.i(TAG, "device doesnt support pip");
			}
			// The switch, id 912, reads its state through mPIPBooleanGetter, and onSwitchClicked
			// writes the inverse.
			if (isPipSupported && isPackageInstalled) {
				final Layout.Switch.Builder pipSwitchGroup = new Layout.Switch.Builder(
						912, resources, selectedAppInfo.packageName + "_app_pip");
				pipSwitchGroup.title(R.string.pip_title);
				pipSwitchGroup.switchState(mPIPBooleanGetter);
				pipSwitchGroup.detailsPane(R.string.pip_description);
				layout.add(pipSwitchGroup.mSwitch);
			}
			// From SDK O onward, on non-multi-model devices and for installed packages, a
			// clear-defaults row (913) states whether defaults exist; it reports none when the
			// service is unbound or errors.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
					(!mIsMultiModelFTVDevice) &&
					isPackageInstalled) {

				boolean hasDefaults = false;
				if (mSettingsCoreService != null) {
					try {
						hasDefaults = mSettingsCoreService.hasDefaultLaunchPreferences(
								selectedAppInfo.packageName);
					} catch (RemoteException e) {
						Log.e(TAG, "RemoteException occurred when calling " +
								"hasDefaultLaunchPreferences");
					}
				}
				final Layout.Action.Builder clearDefaults =
						new Layout.Action.Builder(resources,
								-1, 913, selectedAppInfo.packageName + "_app_clear_defaults_");
				clearDefaults.title(R.string.clear_defaults_title);
				clearDefaults.detailsPane(R.string.clear_defaults_description);
				clearDefaults.description((hasDefaults) ?
						resources.getString(R.string.launch_defaults_some)
						: resources.getString(R.string.launch_defaults_none));
				layout.add(clearDefaults.mAction);

				// Browser apps get no link-handling rows; others get the open-link selection
				// header and a supported-links row whose details show the current state.
				if (!mAppSettings.isBrowserApp(selectedAppInfo.packageName)) {
					layout.add(mAppOpenSupportedLinkLayoutGetter);
					final Layout.Action.Builder supportedLinks
							= new Layout.Action.Builder(resources,
							-1, (Intent) null, "_supported_links_key");
					supportedLinks.title(R.string.app_supported_links_title);
					String packageName1 = selectedAppInfo.packageName;
					supportedLinks.detailsPane(new SupportedLinksDetailsProvider(packageName1));
					layout.add(supportedLinks.mAction);
				}
			}
			return layout;
		}
	};

	public final void onHarmfulAppsInfoFetched(final HashMap harmfulAppsInfo) {
		Log.i(TAG, "received HarmfulAppsInfo: " + harmfulAppsInfo);
		// Only the key sets are compared; the list is refreshed on the UI thread when they differ.
		if (mHarmfulAppsInfo.size() != harmfulAppsInfo.size()
				|| !mHarmfulAppsInfo.keySet().equals(harmfulAppsInfo.keySet())) {
			mHarmfulAppsInfo = harmfulAppsInfo;
			runOnUiThread(() -> mAppListLayoutGetter.refreshView());
		}
	}

	/**
	 * getApplicationEnabledSetting throws IllegalArgumentException for an unknown package, and
	 * such a package counts as disabled, which keeps it out of the list.
	 */
	public static boolean isDisabledApp(final PackageManager packageManager, final String pkg) {
		try {
			return packageManager.getApplicationEnabledSetting(pkg)
					== PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		} catch (final IllegalArgumentException e) {
			Log.w(TAG, "Invalid package");
			return true;
		}
	}

	public final boolean isHarmfulApp(String packageName) {
		return mHarmfulAppsInfo.containsKey(packageName);
	}

	public AppOpsManager mAppOPSManager;

	/**
	 * Fetches the disabled-feature package list off the main thread and rebuilds the list without
	 * those packages.
	 */
	public final class DisabledListTask extends AsyncTask<String, Void, List> {
		public final Context mAppContext;

		public DisabledListTask(final Context context) {
			mAppContext = context;
		}

		@Override
		protected List doInBackground(final String... args) {
			if (mAppContext == null) {
				throw new IllegalArgumentException("Application context cannot be null");
			}
			return Utils.getDisabledAppsForCurrentPfmAndCountry();
		}

		/**
		 * Runs on the main thread, does nothing once finishing, and skips the refresh when
		 * mAppFilter is 3.
		 */
		@Override
		protected void onPostExecute(final List result) {
			if (isFinishing()) {
				Log.i(TAG, "Aborting buildAppList as Activity destroyed.");
				return;
			}
			buildAppList(mAppFilter, null, result);
			buildSortedAppListLayout();
			if (mAppFilter != 3) {
				mAppListLayoutGetter.refreshView();
			}
		}
	}

	/**
	 * Only media removal acts: it refreshes the options on the UI thread so rows that depend on
	 * availability update; the other events are ignored.
	 */
	public final class ExternalStorageObserverImpl implements ExternalStorageObserver {

		@Override // com.amazon.tv.sysappsinternal.storage.ExternalStorageObserver
		public void onApplicationUnavailable(final String[] packagesUnavailable) {
		}

		@Override // com.amazon.tv.sysappsinternal.storage.ExternalStorageObserver
		public void onMediaDetected() {
		}

		@Override // com.amazon.tv.sysappsinternal.storage.ExternalStorageObserver
		public void onMediaFormatRequired(final ExternalStorage volume, final int status) {
		}

		@Override // com.amazon.tv.sysappsinternal.storage.ExternalStorageObserver
		public void onMediaMounted(final ExternalStorage volume) {
		}

		@Override // com.amazon.tv.sysappsinternal.storage.ExternalStorageObserver
		public void onMediaRemoved(final ExternalStorage volume, final int status) {
			runOnUiThread(new RefreshAppOptionsRunnable());
		}
	}

	/**
	 * Callback of a cache clear. On success only that package is measured again, its entry in
	 * mAppSizeInfoMap is replaced and the options are refreshed on the UI thread.
	 */
	public final class ClearCacheObserver extends AppDataObserver.Stub {

		@Override
		public void onDataRemoved(final String packageName, final boolean succeeded) {
			if (succeeded) {
				mApplicationSizeComputer.measureApplicationSizeAfterCacheRemoval(packageName,
						new ApplicationSizeComputer.MeasureAppsSizeCallback() {
							@Override
							public void onFinishedMeasuringApps(final Map<String,
									AppSizeInfo> appSizeInfoMap) {
								if (!getActivity().isFinishing()) {
									getActivity().mAppSizeInfoMap.put(packageName,
											appSizeInfoMap.get(packageName));
									getActivity().runOnUiThread(new RefreshAppOptionsRunnable());
									Log.i(TAG, "Cache cleanup for " + packageName
											+ " is complete");
								}
							}
						});
			}
		}

		final ApplicationsActivity getActivity() {
			return ApplicationsActivity.this;
		}
	}

	/**
	 * Reads the partner package list from the partner-management policy off the main thread. Null
	 * means no change; an empty set means the device is not partner-managed or the policy could
	 * not be read.
	 */
	public final class PartnerAppListFetcher extends AsyncTask<Void, Void, Set<String>> {

		@Override
		protected Set<String> doInBackground(final Void... params) {
			if (sHasNaatyamFeature == null) {
				sHasNaatyamFeature = getApplicationContext()
						.getPackageManager()
						.hasSystemFeature("com.fireos.sdk.naatyamlib");
			}

			if (!sHasNaatyamFeature) {
				Log.w(TAG, "No naatyam feature");
				return null;
			}
			final Set<String> partnerPackageNames = new HashSet<>();
			final Naatyam naatyam = Naatyam.getInstance(getApplicationContext());
			if (naatyam.isPartnerManagedDevice()) {
				try {
					final Policy policy = naatyam.getPolicy();
					if (policy == null) {
						Log.i(TAG, "The policy is NULL");
						return null;
					}
					// partnerApps is a comma-separated list: a,b gives {a, b}. Parts are not
					// trimmed, so a space after a comma stays in the name.
					final String partnerApps = (String) policy.getKeyValues().get("partnerApps");
					if (partnerApps == null) {
						Log.i(TAG, "Partner apps package name not present in policy");
						return null;
					}
					return new HashSet<>(Arrays.asList(partnerApps.split(",")));
				} catch (final PartnerManagementPolicyException e) {
					Log.e(TAG, "Error related to policy", e);
				}
			}
			return partnerPackageNames;
		}

		@Override
		protected void onPostExecute(final Set<String> packageList) {
			if (packageList != null) {
				// The set is replaced and the options refreshed only when size or contents differ:
				// old {a} and new {a, b} differ in size; old {a, b} and new {a, c} fail
				// containsAll.
				if (mPartnerPackageNames.size() != packageList.size()
						|| !packageList.containsAll(mPartnerPackageNames)) {
					mPartnerPackageNames = packageList;
					mAppOptionsLayoutGetter.refreshView();
				}
			}
		}
	}

	/**
	 * Aggregates usage stats per package from time 0 up to now, off the main thread.
	 */
	public final class UsageStatsFetcherTask extends AsyncTask<Void, Void, Map<String, UsageStats>> {
		@Override
		protected Map<String, UsageStats> doInBackground(final Void... params) {
			final UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(
					Context.USAGE_STATS_SERVICE);
			Map<String, UsageStats> usageStatsMap =
					usageStatsManager.queryAndAggregateUsageStats(0, System.currentTimeMillis());
			return usageStatsMap;
		}

		@Override
		protected void onPostExecute(final Map<String, UsageStats> usageStatsMap) {
			if (isFinishing()) {
				Log.i(TAG, "Aborting usage stats update as Activity destroyed.");
				return;
			}
			mUsageStatsMap = usageStatsMap;
			// The list is refreshed only for a non-empty map.
			if (!mUsageStatsMap.isEmpty()) {
				mAppListLayoutGetter.refreshView();
			}
		}
	}

	/**
	 * Turns mAppList into headers, skipping packages that are no longer installed and stub
	 * packages.
	 */
	public final Layout buildAllAppsLayout() {
		final Layout layout = new Layout();
		// Add the apps
		final ArrayList<String> stubApps = mPackageManagerHelper.getStubApps();
		final ArrayList<ApplicationInfo> appListCopy;
		// The copy is taken under the list's lock, which iterating a synchronized list requires,
		// so the loop below runs over a fixed snapshot.
		synchronized (mAppList) {
			appListCopy = new ArrayList<ApplicationInfo>(mAppList);
		}
		Layout.Header appItem;
		int nodeId = 1000;
		for (final ApplicationInfo appInfo : appListCopy) {
			// nodeId is raised before the skip checks and nodeId - 1 is used, so the entry at
			// index i always gets 1000 + i even when earlier entries were skipped: with index 2
			// skipped, index 3 still gets 1003, which onHeaderClick maps back to mAppList.get(3).
			nodeId++;
			if (!com.amazon.tv.settings.v2.Utils.isPackageInstalled(ApplicationsActivity.this,
					appInfo.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)) {
				Log.w(TAG, "invalid package");
				continue;
			}
			if (stubApps.contains(appInfo.packageName)) {
				Log.d(TAG, "skipping stub app: " + appInfo.packageName);
				continue;
			}
			appItem = buildAppLayout(appInfo, nodeId - 1, null);
			appItem.mParent = null;
			layout.mChildren.add(appItem);
		}
		Log.i(TAG, "apps layout build complete");
		return layout;
	}

	/**
	 * Sorts the app list and measures app sizes as the current sort type needs.
	 * @return the app list layout, empty while sizes are measured for the size sort
	 */
	public final Layout buildSortedAppListLayout() {
		// Alphabetical and recency sort at once and measure sizes in the background; the size sort
		// measures first and returns an empty layout, and its callback sorts and refreshes.
		switch (mSortHelper.getSortType()) {
			case ALPHABETICAL:
			case RECENCY:
				sortAppList();
				measureAppSizeBackground(mAppList);
				return buildAllAppsLayout();
			case SIZE:
				measureAppSizeForeground();
				return new Layout();
			default:
				return new Layout();
		}
	}

	/**
	 * Rebuilds mAppList in two passes: launchable activities first, then installed packages that
	 * can be uninstalled but were not seen. The filter argument takes mAppFilter's values, and the
	 * two lists name packages to leave out and may be null.
	 */
	public final void buildAppList(final int appListFilter, final List adultAppListWithDisabledFeatures,
			final List listDisabledFeatures) {
		// A non-empty list is cleared first, which also resets the overlay cache and the fetched
		// flags.
		final boolean separateExternalStorageApps = !mAppList.isEmpty();
		if (separateExternalStorageApps) {
			clearAppList();
		}
		final PackageManager pm = getPackageManager();

		/* get list of installed packages so we can determine user installed packages */
		final List<ApplicationInfo> installedPackages =
				pm.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);

		// appMap tracks packages already added so each package appears once across both passes.
		final Map<String, ApplicationInfo> appMap =
				new HashMap<String, ApplicationInfo>();
		final List<ResolveInfo> mainResolveInfoList = pm.queryIntentActivities(MAIN_INTENT, 0);
		mainResolveInfoList.addAll(
				pm.queryIntentActivities(MAIN_INTENT_LEANBACK, 0));

		final ArrayList<String> stubApps = mPackageManagerHelper.getStubApps();
		Log.i(TAG, "stubApps: " + stubApps);
		for (final ResolveInfo info : mainResolveInfoList) {
			if (info.activityInfo == null) {
				continue;
			}

			final String pkg = info.activityInfo.applicationInfo.packageName;
			// Stub packages are skipped unless they are offloaded.
			if (stubApps.contains(pkg)) {
				if (!com.amazon.tv.settings.v2.Utils.isPackageOffloaded(pm, pkg)) {
					Log.i(TAG, "skipping stub app: " + pkg);
					continue;
				}
				Log.i(TAG, "including offloaded stub app: " + pkg);
			}

			if (isRroOverlayApp(pm, pkg)) {
				Log.i(TAG, "skipping rro overlay app: " + pkg);
				continue;
			}

			// Each check below drops the package on a match.
			if (adultAppListWithDisabledFeatures != null &&
					adultAppListWithDisabledFeatures.contains(pkg)) {
				continue;
			}

			if (appMap.containsKey(pkg)) {
				continue;
			}

			if (Utils.isAppDenyListed(getApplicationContext(),
					info.activityInfo.packageName)) {
				continue;
			}

			if (listDisabledFeatures != null && listDisabledFeatures.contains(
					info.activityInfo.packageName)) {
				continue;
			}

			/* if disabled app, dont include in list. */
			if (isDisabledApp(pm, info.activityInfo.packageName)) {
				continue;
			}

			// For the photos package, HIDE_ALL and SHOW_APP_SPECIFIC remove it from the list,
			// while the second-party getter removes its settings only for HIDE_ALL.
			if ("com.amazon.bueller.photos".equals(info.activityInfo.packageName)) {
				final String policy = Settings.Global.getString(
						getContentResolver(),
						"PRIME_PHOTOS_SETTINGS_VISIBILITY_POLICY");
				if ("HIDE_ALL".equals(policy) ||
						"SHOW_APP_SPECIFIC".equals(policy)) {
					continue;
				}
			}

			final boolean isInternalApp =
					((info.activityInfo.applicationInfo.flags
							& ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0);

			// Filter 2 keeps internal apps, 3 keeps external ones, and any value outside 1 to 3
			// keeps nothing.
			if (appListFilter == 2
					&&
					!(isInternalApp)) {
				continue;
			}
			if (appListFilter == 3
					&& isInternalApp) {
				continue;
			}
			if (appListFilter != 1 && appListFilter != 2 && appListFilter != 3) {
				continue;
			}

			appMap.put(pkg, info.activityInfo.applicationInfo);
			mAppList.add(info.activityInfo.applicationInfo);
		}

		// Packages added by the second pass; they are handed to the entitlement fetch.
		final ArrayList<String> unavailableAppList = new ArrayList<>();

		for (final ApplicationInfo info : installedPackages) {
			final String packageName = info.packageName;
			if (TextUtils.isEmpty(packageName)) { // skip empty package names
				continue;
			}
			// allow harmful apps that have been disabled to still be shown
			if (appMap.containsKey(packageName) ||
					(isDisabledApp(pm, packageName) && !isHarmfulApp(packageName))) {
				// Disabled packages are skipped unless harmful, so disabled harmful apps still
				// appear through this pass.
				continue;
			}
			final boolean isSystemApp = ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
			final boolean isInstalled =
				((info.flags & ApplicationInfo.FLAG_INSTALLED) != 0);
			final boolean isRroOverlayApp = isRroOverlayApp(pm, packageName);
			final boolean isPackageOffloaded =
				com.amazon.tv.settings.v2.Utils.isPackageOffloaded(pm, packageName);
			// Here a package is a candidate when it is not a system app or is offloaded; overlays
			// and packages without FLAG_INSTALLED, which MATCH_UNINSTALLED_PACKAGES also returns,
			// are skipped.
			final boolean canUninstall = (!isSystemApp || isPackageOffloaded);

			if (isRroOverlayApp || !isInstalled) {
				continue;
			}
			final boolean isInternalApp =
				((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0);

			if (canUninstall) {
				if ((appListFilter == 1)
						|| (appListFilter == 2 && isInternalApp)
						|| (appListFilter == 3 && !isInternalApp)) {
					appMap.put(packageName, info);
					mAppList.add(info);
					unavailableAppList.add(packageName);
				}
			}
			// Offloaded packages are recorded whatever the filter.
			if (!mOffloadedAppList.contains(packageName) && isPackageOffloaded) {
				mOffloadedAppList.add(packageName);
			}
		}
		Log.i(TAG, "offloadedAppList: " + mOffloadedAppList);
		Log.i(TAG, "unavailableAppList: " + unavailableAppList);
		// After onDestroy the executor is null, so the fetch is not queued.
		if (mSingleThreadExecutor == null) {
			Log.i(TAG, "Aborting fetchOffloadedAndAppStoreEntitledAppList as mSingleThreadExecutor " +
					"is null");
		} else {
			mSingleThreadExecutor
				.execute(() -> fetchOffloadedAndAppStoreEntitledAppList(unavailableAppList));
		}
		// Usage stats are fetched only for a non-empty list.
		if (!mAppList.isEmpty()) {
			final UsageStatsFetcherTask task = new UsageStatsFetcherTask();
			task.execute();
		}
	}

	/**
	 * Runs on mSingleThreadExecutor. Skips when both flags are set; otherwise merges the offloaded
	 * and unavailable lists, marks those with an authorised installer as entitled, and reloads the
	 * labels of offloaded apps.
	 */
	public final void fetchOffloadedAndAppStoreEntitledAppList(List<String> unavailableAppList) {
		if (mUnavailableAppsInfoFetched && mAppstoreEntitledAppListFetched) {
			return;
		}

		final PackageManager pm = getPackageManager();
		final List<String> offloadedAppList = new ArrayList<>(mOffloadedAppList);
		// The merge keeps first-seen order and drops duplicates: offloaded [a, b] and unavailable
		// [b, c] give [a, b, c].
		List<String> joinedAppList = new ArrayList<>();
		for (String app : offloadedAppList) {
			if (!joinedAppList.contains(app)) {
				joinedAppList.add(app);
			}
		}
		for (String app : unavailableAppList) {
			if (!joinedAppList.contains(app)) {
				joinedAppList.add(app);
			}
		}

		for (String app : joinedAppList) {
			String installerPackageName = null;
			// getInstallerPackageName throws IllegalArgumentException for an unknown package; the
			// name then stays null and never matches the installer set.
			try {
				installerPackageName = pm.getInstallerPackageName(app);
			} catch (final IllegalArgumentException e) {
				Log.w(TAG, "Installer not found for " + app);
			}
			if (FTV_AUTHORIZED_INSTALLER_SOURCES.contains(installerPackageName)) {
				if (!mAppstoreEntitledAppList.contains(app)) {
					mAppstoreEntitledAppList.add(app);
				}
			}
		}
		Log.i(TAG, "mAppstoreEntitledAppList: " + mAppstoreEntitledAppList);

		// Labels are read with MATCH_UNINSTALLED_PACKAGES, and packages that still cannot be found
		// are left out of the map.
		HashMap<String, String> offloadedAppInfoList = new HashMap<>();
		for (String app : offloadedAppList) {
			try {
				final ApplicationInfo appInfo = pm.getApplicationInfo(app,
						PackageManager.MATCH_UNINSTALLED_PACKAGES);
				offloadedAppInfoList.put(app, String.valueOf(appInfo.loadLabel(pm)));
			} catch (final PackageManager.NameNotFoundException e) {
				Log.w(TAG, "Offloaded app not found: " + app);
			}
		}
		mUnavailableAppsInfo = offloadedAppInfoList;

		// Both flags are set only at the end, after the label map is in place.
		mUnavailableAppsInfoFetched = true;
		mAppstoreEntitledAppListFetched = true;

		Log.i(TAG, "mUnavailableAppsInfo: " + mUnavailableAppsInfo);
	}

	/**
	 * Callback of the package receiver: adds a newly installed package to the entitled list when
	 * its installer qualifies. It does nothing before the full list has been fetched and never
	 * removes entries.
	 */
	public final void fetchAppStoreEntitledPackages(String packageName) {
		if (!mAppstoreEntitledAppListFetched) {
			Log.i(TAG, "Aborting fetchAppStoreEntitledPackages as mAppstoreEntitledAppList has " +
					"not been fetched yet");
			return;
		}

		String installerPackageName = null;
		try {
			installerPackageName = getPackageManager().getInstallerPackageName(packageName);
		} catch (final IllegalArgumentException e) {
			Log.w(TAG, "Installer not found for " + packageName);
		}

		if (FTV_AUTHORIZED_INSTALLER_SOURCES.contains(installerPackageName)) {
			if (!mAppstoreEntitledAppList.contains(packageName)) {
				mAppstoreEntitledAppList.add(packageName);
			}
		}
		Log.i(TAG, "mAppstoreEntitledAppList: " + mAppstoreEntitledAppList);
	}

	/**
	 * A package is an overlay when its name ends with the overlay suffix or its metadata sets
	 * isRroOverlayApp to true. Both flags are set only after the lookup succeeds, so an unknown
	 * package counts as not an overlay even with the suffix; the answer is cached either way.
	 */
	public final boolean isRroOverlayApp(PackageManager pm, String pkg) {
		Boolean cached = (Boolean) mRroOverlayCache.get(pkg);
		if (cached != null) {
			return cached;
		}

		boolean hasPostfix = false;
		boolean hasMetaData = false;
		boolean result;
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			hasPostfix = pkg.endsWith(RRO_OVERLAY_PACKAGE_NAME_POSTFIX);
			hasMetaData = (appInfo.metaData != null &&
					appInfo.metaData.getBoolean("isRroOverlayApp"));
			result = hasPostfix || hasMetaData;
		} catch (PackageManager.NameNotFoundException e) {
			result = hasPostfix || hasMetaData;
		}

		mRroOverlayCache.put(pkg, result);
		return result;
	}

	/**
	 * Get app name from ApplicationInfo
	 * @param applicationInfo
	 * @param packageManager
	 * @return the known name of an unavailable app, else the app label
	 */
	public final String getAppName(final ApplicationInfo applicationInfo,
							  final PackageManager packageManager) {

		if (mUnavailableAppsInfo.containsKey(applicationInfo.packageName)) {
			return mUnavailableAppsInfo.get(applicationInfo.packageName);
		}
		final String appKey = (String) applicationInfo.loadLabel(packageManager);
		return appKey;
	}

	/**
	 * Builds a read-only status row with the given title, value and metric key.
	 */
	public final Layout.Status getLayoutStatusNode(final String title, final String description,
			final String metricName) {
		final Layout.Status.Builder statusBuilder = new Layout.Status.Builder(getResources(), metricName);
		statusBuilder.title(title);
		statusBuilder.description(description);
		statusBuilder.enabled();
		return statusBuilder.mStatus;
	}

	/**
	 * A non-system app can be uninstalled unless it is a partner package. A system app can be only
	 * if the remote config's list of uninstall-supported apps contains it; the config provider and
	 * helper are created anew on every call.
	 */
	public final boolean canUninstall(final ApplicationInfo applicationInfo) {
		if (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
			return !mPartnerPackageNames.contains(applicationInfo.packageName);
		}
		final String packageName = applicationInfo.packageName;
		final Config config = new SettingsConfigProvider(mContext).getConfig();
		Ui2PAppUninstallConfig ui2PAppUninstallConfig = config.getUi2PAppUninstallConfig();
		return new AppUninstallHelper(mContext).getUiUninstallSupportedApps(ui2PAppUninstallConfig)
				.contains(packageName);
	}

	/**
	 * Offloaded apps show the cloud badge; an external app whose storage is missing, or an app
	 * with no icon, shows the generic icon.
	 */
	public final Drawable getAppIcon(final ApplicationInfo applicationInfo) {
		Drawable appIcon;
		if (mOffloadedAppList.contains(applicationInfo.packageName)) {
			appIcon = getDrawable(R.drawable.cloud_badge);
			return appIcon;
		}
		appIcon = applicationInfo.loadIcon(getPackageManager());
		if (appIcon != null) {
			// isApplicationInstalled here holds the FLAG_EXTERNAL_STORAGE test.
			final boolean isApplicationInstalled = ((applicationInfo.flags
				& ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);
			final boolean isExternalMemoryApplicationAvailable =
				com.amazon.tv.settings.v2.Utils.isAppAvailable(applicationInfo);
			final boolean isExternalMemoryApplicationRemovedFromStorage =
				(isApplicationInstalled)
				&&
				(!isExternalMemoryApplicationAvailable);
				if (isExternalMemoryApplicationRemovedFromStorage) {
					appIcon = getDrawable(R.drawable.generic_app_icon_list);
					return appIcon;
				}
				return appIcon;
			}

		appIcon = getDrawable(R.drawable.generic_app_icon_list);
		return appIcon;
	}

	/**
	 * Synchronized on the activity, the same lock onResume takes. Resets the list, the size flag,
	 * the overlay cache and both fetched flags, while offloaded names, sizes and usage stats are
	 * kept; an empty list is what makes the list getter rebuild.
	 */
	public final synchronized void clearAppList() {
		mIsSizeComputed = false;
		mAppList.clear();
		mRroOverlayCache.clear();
		mUnavailableAppsInfoFetched = false;
		mAppstoreEntitledAppListFetched = false;
	}

	/**
	 * Measures the given apps and, unless finishing, replaces the whole size map with the result
	 * and sets mIsSizeComputed. Options are refreshed only while an AppDetailsFragment is the
	 * details fragment.
	 */
	public final void measureAppSizeBackground(final List<ApplicationInfo> appList) {
		ArrayList<String> packageNames = new ArrayList<>();
		for (final ApplicationInfo appInfo : appList) {
			packageNames.add(appInfo.packageName);
		}
		mApplicationSizeComputer.measureApplications(packageNames,
				new ApplicationSizeComputer.MeasureAppsSizeCallback() {
					@Override
					public void onFinishedMeasuringApps(final Map<String, AppSizeInfo> appSizeInfoMap) {
						if (!isFinishing()) {
							mIsSizeComputed = true;
							mAppSizeInfoMap = appSizeInfoMap;

							if (mSettingsLayoutFragment.mDetailsFragment instanceof AppDetailsFragment) {
								runOnUiThread(new RefreshAppOptionsRunnable());
							}
						}
					}
				});

	}

	/**
	 * Measures the whole list for the size sort. The callback dismisses the dialog when the list
	 * is empty; otherwise it stores sizes, sets the flag, sorts and refreshes the list, whose
	 * getter then passes its size check.
	 */
	public final void measureAppSizeForeground() {
		ArrayList<String> packageNames = new ArrayList<>();
		for (final ApplicationInfo appInfo : mAppList) {
			packageNames.add(appInfo.packageName);
		}
		mApplicationSizeComputer.measureApplications(packageNames,
				new ApplicationSizeComputer.MeasureAppsSizeCallback() {
					@Override
					public void onFinishedMeasuringApps(final Map<String, AppSizeInfo> appSizeInfoMap) {
						Log.i(TAG, "finished computing app sizes");
						if (!isFinishing()) {
							if (mAppList.isEmpty()) {
								dismissDialog();
							} else {
								mAppSizeInfoMap = appSizeInfoMap;
								mIsSizeComputed = true;
								sortAppList();
								mAppListLayoutGetter.refreshView();
							}
						}
					}
				});
	}

	/**
	 * Hands the helper the list and every map any sort type reads; the chosen helper decides which
	 * it uses.
	 */
	public final void sortAppList() {
		mSortHelper.sort(AppsInfo.builder().appList(mAppList).appSizeInfoMap(mAppSizeInfoMap)
				.usageStatsMap(mUsageStatsMap).denyListForRecencySort(DENYLIST_FOR_RECENCY_SORT)
				.offloadedAppsInfo(mUnavailableAppsInfo).build());
	}

	/**
	 * Builds one app header: title and key from getAppName, an icon, a right-hand icon, an
	 * optional size or recency description and, except on multi-model devices, a details pane. Its
	 * children come from mAppOptionsLayoutGetter, which reads mSelectedAppInfo rather than
	 * applicationInfo.
	 */
	public final Layout.Header buildAppLayout(final ApplicationInfo applicationInfo,
			final int appId, final List<String> intentActions) {

		final Resources res = getResources();
		final String key = getAppName(applicationInfo, getPackageManager());

		final Layout.Header.Builder headerBuilder =
				new Layout.Header.Builder(appId, res, key + "_app_key");
		headerBuilder.enableCevicheEvents(true);

		headerBuilder.title(key);

		final Layout.Header headerLayout = headerBuilder.mHeader;
		headerLayout.mAppearance.mIcon = getAppIcon(applicationInfo);
		final boolean isExternalMemoryApp =
				(applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
		final boolean isAppUnavailable = !com.amazon.tv.settings.v2.Utils.isAppAvailable(applicationInfo);

		// Right icons in priority order: an external app with missing storage gets an error icon,
		// a harmful app the warning icon with masking disabled, an available external app the
		// normal storage icon; the SD or USB variant follows the device.
		if (isExternalMemoryApp && isAppUnavailable) {
			headerBuilder.rightIcon(
					DeviceInfo.getInstance().supportsSdCardStorage()
					? R.drawable.ic_sd_list_error : R.drawable.ic_usb_list_error);
		} else if (isHarmfulApp(applicationInfo.packageName)) {
			headerBuilder.rightIcon(R.drawable.ic_warning);
			headerLayout.mAppearance.mMaskingDisabledForRightIcon = true;
		} else if (isExternalMemoryApp && !isAppUnavailable) {
			headerBuilder.rightIcon(
					DeviceInfo.getInstance().supportsSdCardStorage()
					? R.drawable.ic_sd_list_normal : R.drawable.ic_usb_list_normal);
		}

		// Size text appears when opened with the manage-applications action or under the size
		// sort, and only once the app has a size entry.
		final boolean manageApplications = Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS
				.equals(getIntent().getAction());
		if (manageApplications
				|| mSortHelper.getSortType() == AppSortType.SIZE) {
			AppSizeInfo sizeInfo = mAppSizeInfoMap.get(applicationInfo.packageName);
			if (sizeInfo != null) {
				headerBuilder.description(Formatter.formatFileSize(
						getApplicationContext(), sizeInfo.mTotalSize));
			}
		}
		// This flag fills AppDetailsProvider's isInternalApp argument; it stays true except for
		// apps with FLAG_EXTERNAL_STORAGE.
		boolean addRecencyDetailsProvider = true;
		// Under the recency sort the description uses whole days since last use, rounded down: 23
		// hours gives 0 and the used-today text, 3.5 days gives 3 and the in-days text with 3, and
		// more than 120 days the long-unused text. No stats gives the unused text, and deny-listed
		// packages get none.
		if (mSortHelper.getSortType() == AppSortType.RECENCY) {
			UsageStats usageStat = mUsageStatsMap.get(applicationInfo.packageName);

			final String packageName = applicationInfo.packageName;
			if (usageStat != null) {
				long lastUsedTime = usageStat.getLastTimeUsed();
				long appUnusedDuration = System.currentTimeMillis() - lastUsedTime;

				long unusedMins = TimeUnit.MILLISECONDS.toMinutes(appUnusedDuration);
				long unusedDays = TimeUnit.MILLISECONDS.toDays(appUnusedDuration);
				Log.i(TAG, "stat: " + packageName + ", lastUsedTime: " + lastUsedTime
						+ ", current time: " + System.currentTimeMillis()
						+ ", AppUnusedDuration (ms): " + appUnusedDuration
						+ ", unused mins: " + unusedMins
						+ ", unused days: " + unusedDays);
			} else {
				Log.i(TAG, "stat: " + packageName + " - unused ");
			}
			if (!DENYLIST_FOR_RECENCY_SORT.contains(applicationInfo.packageName)) {
				final Resources resource = headerBuilder.mRes;
				if (usageStat != null) {
					long lastUsedTime = usageStat.getLastTimeUsed();
					long currentTime = System.currentTimeMillis();
					long appUnusedDuration = currentTime - lastUsedTime;
					long unusedDays = TimeUnit.MILLISECONDS.toDays(appUnusedDuration);
					if (unusedDays > 120) {
						headerBuilder.description(new Layout.ResourceStringGetter(resource,
								R.string.recency_description_more_than_120_days));
						addRecencyDetailsProvider = true;
					} else if (unusedDays == 0) {
						headerBuilder.description(new Layout.ResourceStringGetter(resource,
								R.string.recency_description_used_today));
						addRecencyDetailsProvider = true;
					} else {
						headerBuilder.description(getString(
								R.string.recency_description_in_days, unusedDays));
					}
				} else {
					headerBuilder.description(new Layout.ResourceStringGetter(resource,
							R.string.recency_description_unused));
					addRecencyDetailsProvider = true;
				}
			}
		}
		if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
			addRecencyDetailsProvider = false;
		}
		if (!mIsMultiModelFTVDevice) {
			final boolean uninstallApp = canUninstall(applicationInfo);
			String metricName = applicationInfo.packageName;
			headerBuilder.detailsPane(new AppDetailsProvider(metricName,
					addRecencyDetailsProvider, uninstallApp));
		}

		if (intentActions != null) {
			headerBuilder.intentActions(intentActions);
		}
		final Layout.LayoutGetter appOptionLayout = mAppOptionsLayoutGetter;
		headerLayout.add(appOptionLayout);

		return headerLayout;
	}

	/**
	 * Records a metric, then dispatches on the action id to the remote service, dialogs or
	 * activities.
	 */
	@Override
	public final void onActionClicked(final Layout.Action action) {
		super.onActionClicked(action);
		if (mSelectedAppInfo == null || mSelectedAppInfo.packageName == null) {
			recordMetric(action.mMetricName);
		} else {
			recordMetric(action.mMetricName, mSelectedAppInfo.packageName);
		}
		switch (action.mActionId) {
			case 916:
				handleAppUninstallAction(action.mActionData, true);
				break;
			case 905:
				handleAppUninstallAction(action.mActionData, false);
				break;
			case 903:
				mAppSettings.forceStopPackage(mSelectedAppInfo.packageName);
				break;
			case 900:
				moveApp(900);
				break;
			case 901:
				moveApp(901);
				break;
			// Clear data asks the service, remeasures and goes back out of the OK and Cancel
			// header; a remote error skips the remeasure but still goes back.
			case 907: {
				final String packageName = mSelectedAppInfo.packageName;
				try {
					final boolean succeeded =
							mSettingsCoreService.clearApplicationData(packageName);
					if (!succeeded) {
						Log.w(TAG, "Failed to clear application user data for package "
								+ packageName);
					}
					measureAppSizeBackground(Collections.singletonList(mSelectedAppInfo));
				} catch (final RemoteException e) {
					Log.e(TAG, "Remote exception: Unable to clear application data", e);
				}
				onBackPressed();
				break;
			}
			// The cache clear runs on a one-thread executor so the remote call leaves the UI
			// thread; ClearCacheObserver remeasures the package when the service reports success.
			case 908: {
				final String packageName = mSelectedAppInfo.packageName;
				final ClearCacheObserver observer = new ClearCacheObserver();
				AsyncTaskManager.getExecutor(1, false).execute(new Runnable() {
					@Override
					public void run() {
						try {
							final boolean succeeded =
									mSettingsCoreService.clearApplicationCache(packageName,
											observer);
							if (!succeeded) {
								Log.w(TAG,
										"Failed to clear application cache for package "
												+ packageName);
							}
						} catch (final RemoteException e) {
							Log.e(TAG, "Remote exception: Unable to clear application cache", e);
						}
					}
				});
				break;
			}
			case 909:
				onBackPressed();
				break;
			// Actions built with an intent arrive here. For the launch row (node 902) of a harmful
			// app that is disabled, a broadcast to the named handler package replaces the launch.
			case -2: {
				final boolean isLaunchIntent = action.mNodeId == 902;
				if (isLaunchIntent &&
						isHarmfulApp(mSelectedAppInfo.packageName) &&
						isDisabledApp(
						getPackageManager(), mSelectedAppInfo.packageName)) {
					// broadcast to force user to go to AdEP if harmful app is disabled
					Log.i(TAG, "sending broadcast for a harmful disabled app launch for: " +
							mSelectedAppInfo.packageName);
					String packageNameKey = mSelectedAppInfo.packageName;
					Intent harmfulAppLaunchIntent =
							new Intent("com.amazon.adep.action.LAUNCH_HARMFUL_APP");
					harmfulAppLaunchIntent.putExtra("abort_state", true);
					harmfulAppLaunchIntent.putExtra("reason", "reason_app_harmful");
					harmfulAppLaunchIntent.putExtra("package_name", packageNameKey);
					harmfulAppLaunchIntent.setPackage("com.amazon.adep");
					sendBroadcast(harmfulAppLaunchIntent);
				} else {
					boolean pinRequested = false;
					final Intent APPintent = action.mIntent;
					if (isLaunchIntent) {
						// With the launch restriction set to true, the launch waits for a PIN: the
						// request id and a copy of the intent are stored in the receiver's static
						// fields and a permission request is sent instead.
						final Bundle restrictions =
								mRestrictionsManager.getApplicationRestrictions();
						final String restrictionKey = getString(R.string.restriction_app_launch);
						//If parental controls is enabled and app launch in restriction
						if (restrictions != null
								&& restrictions.containsKey(restrictionKey)
								&& restrictions.getBoolean(restrictionKey)) {

							PCONPermissionsReceiver.sCurrentRequestId =
									"pcon_request_launch_application";
							PCONPermissionsReceiver.sPinResultCallback =
									new WeakReference<>(null);
							PCONPermissionsReceiver.sCurrentIntent =
									new Intent(APPintent);
							Log.i(TAG, "Pin validation request sent");
							final PersistableBundle bundle =
									com.amazon.tv.parentalcontrols.sdk.Utils
											.buildPermissionRequestBundle(APPintent);
							com.amazon.tv.parentalcontrols.sdk.Utils.sendPermissionRequest(
									getApplicationContext(),
									"pcon_request_launch_application",
									bundle);
							pinRequested = true;
						}
						if (pinRequested) {
							return;
						}
					}
					// Other intent actions and unrestricted launches start the intent directly; a
					// missing activity is logged.
					if (APPintent != null) {
						try {
							startActivity(APPintent);
						} catch (final ActivityNotFoundException e) {
							Log.e(TAG, "intent for (" + action.getTitle()
									+ ") not found:", e);
						}
					} else {
						Log.e(TAG, "null intent for: " + action.getTitle());
					}
				}
				break;
			}
			// Shows the stored ESN, or a wait message when it is empty or null.
			case 910: {
				final String esn = NetflixHelper.sInstance.mESNValue;
				final Resources res = getResources();
				final String titleStr = res.getString(R.string.esn_title);
				String msgStr = esn;

				if (TextUtils.isEmpty(esn)) {
					msgStr = res.getString(R.string.esn_wait_message);
				}
				final String okStr = res.getString(R.string.ok);

				// Show ESN on a simple popup
				new AlertDialog.Builder(this)
						.setTitle(titleStr)
						.setMessage(msgStr)
						.setNeutralButton(okStr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
							}
						})
						.create()
						.show();
				break;
			}

			case 913: {
				String packageNameForClearDefault = mSelectedAppInfo.packageName;
				Log.i(TAG, "clear defaults for package " + packageNameForClearDefault);
				try {
					mSettingsCoreService.clearDefaults(packageNameForClearDefault);
					mAppOptionsLayoutGetter.refreshView();
				} catch (final RemoteException e) {
					Log.e(TAG, "Unable to launch permissions UI", e);
				}
				break;
			}

			// Rebuilds the list with filter 1 whatever mAppFilter holds, measures every app, and
			// asks the service to clear each cache whose measured size is above 0.
			case 917: {
				Log.i(TAG, "Building List of Installed Applications");
				if (mAppList.isEmpty()) {
					buildAppList(1, null, null);
				} else {
					clearAppList();
					buildAppList(1, null, null);
					Log.i(TAG, "List already exists, will refresh it to be up to date");
				}
				Log.i(TAG, "Found " + mAppList.size() + " installed applications");
				Log.i(TAG, "Calculating cache size of Installed Applications");
				final ArrayList<String> packageNames = new ArrayList<>();
				for (final ApplicationInfo appInfo : mAppList) {
					packageNames.add(appInfo.packageName);
				}
				Log.i(TAG, "Starting to compute application cache sizes");
				mApplicationSizeComputer.measureApplications(packageNames,
						new ApplicationSizeComputer.MeasureAppsSizeCallback() {
							@Override
							public void onFinishedMeasuringApps(
									final Map<String, AppSizeInfo> appSizeInfoMap) {
								// Clear the cache of every application that has one
								for (final Map.Entry<String, AppSizeInfo> entry
										: appSizeInfoMap.entrySet()) {
									final AppSizeInfo sizeInfo = entry.getValue();
									if (sizeInfo == null || sizeInfo.mCacheSize <= 0) {
										continue;
									}
									try {
										mSettingsCoreService.clearApplicationCache(entry.getKey(),
												new ClearCacheObserver());
									} catch (final RemoteException e) {
										Log.e(TAG, "Remote exception: Unable to clear application cache", e);
									}
								}
							}
						});
				break;
			}

			// Starts the named service component in the foreground; any exception is logged.
			case 918:
				try {
					final Intent airplayIntent = new Intent();
					airplayIntent.setComponent(new ComponentName(
							"com.apple.airplay.amazon.airplay",
							"com.apple.airplay.amazon.airplay.EniraService"));
					startForegroundService(airplayIntent);
				} catch (final Exception e) {
					Log.e(TAG, "Failed to (re)start Airplay service");
				}
				break;

			// Opens the permission settings for the package of the last built AppPermissionHelper.
			case 911: {
				final String appName = mAppPermissionHelper.mApplicationInfo.packageName;
				Log.i(TAG, "Launch manage permissions UI for " + appName);
				final Intent mangePermissions = new Intent(
					"com.amazon.device.settings.action.APPLICATION_PERMISSION_SETTINGS");
				mangePermissions.putExtra("packageName", appName);
				startActivity(mangePermissions);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Handles click events only for actions with an id other than -1; id 911 opens the native
	 * permissions UI through the service.
	 */
	@Override
	public final void onActionClickEventReceived(final Layout.LayoutRow layoutRow) {
		Layout.LayoutTreeNode node = layoutRow.mNode;
		final Layout.Action selected = (node instanceof Layout.Action
			&& ((Layout.Action) node).mActionId != -1)
			? (Layout.Action) node : null;
		if (selected == null) {
			return;
		}

		final Layout.LayoutTreeNode selectedNode = layoutRow.mNode;
		final Layout.Action selectedAction =
			(selectedNode instanceof Layout.Action
			&& ((Layout.Action) selectedNode).mActionId != -1)
			? (Layout.Action) selectedNode : null;
		switch (selectedAction.mActionId) {
			case 911:
				Log.i(TAG, "Launching Native permissions UI for " +
					mAppPermissionHelper.mApplicationInfo.packageName);
				if (mSettingsCoreService == null) {
					Log.w(TAG, "Not connected to service; Cannot handle runtime permission change");
				} else {
					try {
						mSettingsCoreService.launchNativeAppPermissionsUI(
								mAppPermissionHelper.mApplicationInfo.packageName);
					} catch (final RemoteException e) {
						Log.e(TAG, "Unable to launch permissions UI", e);
					}
				}
				break;
				default:
					break;
			}
	}

	/**
	 * Shows the move dialog, then asks the service to move the selected app. The stub forwards the
	 * result to PackageMoveObserver, which posts it to the main handler; with the service unbound
	 * no request is sent.
	 */
	public final void moveApp(final int moveType) {
		final ResourceMgr resourceMgr = ResourceMgr.getInstance(getApplicationContext());

		final String title;
		final String message;
		if (moveType == 900) {
			title = resourceMgr.getString(R.string.move_to_usb_label);
			message = resourceMgr.getString(R.string.app_move_to_usb_text);
		} else {
			title = resourceMgr.getString(R.string.move_to_internal_label);
			message = resourceMgr.getString(R.string.app_move_to_internal_text);
		}

		if (mDialog == null) {
			mDialog = com.amazon.tv.settings.v2.Utils.createInfoDialog(this, title, message, true, false);
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}

		final String packageName = mSelectedAppInfo.packageName;
		final PackageMoveObserver observer = new PackageMoveObserver(moveType);
		final MoveAppCallback$Stub callback = new MoveAppCallback$Stub() {
			@Override
			public void onAppMoved(final String movedPackageName, final int returnCode) {
				observer.onAppMoved(movedPackageName, returnCode);
			}
		};

		if (moveType == 900) {
			if (mSettingsCoreService != null) {
				try {
					mSettingsCoreService.moveApplicationToExternalStorage(packageName, moveType,
							callback);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException occurred when calling " +
							"moveApplicationToExternalStorage");
				}
			}
		} else {
			if (mSettingsCoreService != null) {
				try {
					mSettingsCoreService.moveApplicationToInternalStorage(packageName, moveType,
							callback);
				} catch (RemoteException e) {
					Log.e(TAG, "RemoteException occurred when calling " +
							"moveApplicationToInternalStorage");
				}
			}
		}
	}

	/**
	 * Switches 1 and 2 write the inverse of their current state, 912 sets picture-in-picture to
	 * the inverse of oldState, and 5 goes to the storage optimizer; a change metric follows in
	 * every case.
	 */
	@Override
	public final void onSwitchClicked(final Layout.Switch switchItem) {
		super.onSwitchClicked(switchItem);
		final boolean oldState = switchItem.getSwitchState();

		switch (switchItem.mNodeId) {
			case 1: {
				if (switchItem.getSwitchState()) {
					Settings.Secure.putInt(getContentResolver(),
							"USAGE_METRICS_UPLOAD_ENABLED", 0);
				} else {
					Settings.Secure.putInt(getContentResolver(),
							"USAGE_METRICS_UPLOAD_ENABLED", 1);
				}

				mCollectAppUsageDataBooleanGetter.refreshView();
				break;
			}
			case 2: {
				if (switchItem.getSwitchState()) {
					Settings.Global.putInt(getContentResolver(),
							"setting_sso_enabled", 0);
				} else {
					Settings.Global.putInt(getContentResolver(),
							"setting_sso_enabled", 1);
				}
				final Intent ssoChanged =
						new Intent("com.amazon.tv.settings.SSO_STATUS_CHANGED");
				sendBroadcast(ssoChanged,
						"com.amazon.tv.settings.RECEIVE_SSO_CHANGED_PERMISSION");
				mTvEverywhereSsoBooleanGetter.refreshView();
				break;
			}
			case 912: {
				try {
					final String pkgName = mSelectedAppInfo.packageName;
					Log.i(TAG, "setting pip for app " + pkgName + " to " + !oldState);
					mSettingsCoreService.setPIPForApp(mSelectedAppInfo.packageName,
							!oldState);
				} catch (final RemoteException e) {
					Log.e(TAG, "Unable to change pip setting for package "
							+ mSelectedAppInfo.packageName, e);
				}
				mPIPBooleanGetter.refreshView();
				break;
			}
			case 5: {
				mStorageOptimizerLayout.onSwitchSelected(switchItem);
				break;
			}
			default: {
				break;
			}
		}

		// With an app selected the metric key is the part after the first underscore:
		// com.example_app_pip gives app_pip.
		if (mSelectedAppInfo != null && mSelectedAppInfo.packageName != null) {
			MinervaMetricHelper.recordChangeMetric(this, !oldState ? "OFF" : "ON",
					!oldState ? "ON" : "OFF",
					switchItem.mMetricName.substring(
							switchItem.mMetricName.indexOf('_') + 1),
					mSelectedAppInfo.packageName);
		} else {
			MinervaMetricHelper.recordChangeMetric(this,
					"iwbyfje5",
					"y2vg/2/02330400",
					!oldState ? "OFF" : "ON",
					!oldState ? "ON" : "OFF",
					"applicationSwitchType",
					switchItem.mMetricName,
					"applicationSwitchCounter");
		}
	}

	/**
	 * Builds and shows the uninstall or offload confirmation from the bundle the options getter
	 * stored on the action.
	 */
	public final void handleAppUninstallAction(final Bundle actionData,
									final boolean offload) {
		if (mUninstallConfirmationDialog != null
				&& mUninstallConfirmationDialog.isShowing()) {
			return;
		}

		final String appName = actionData.getString("appName");
		final boolean usbWarningOnUninstall =
				actionData.getBoolean("usbWarningOnUninstall");
		final String packageName = actionData.getString("packageName");

		final ResourceMgr resourceMgr = ResourceMgr.getInstance(getApplicationContext());

		final String title = resourceMgr.getString(offload ? R.string.app_offload_dialog_title
				: R.string.app_uninstall_dialog_title, appName);
		String message;
		if (usbWarningOnUninstall) {
			message = ResourceMgr.getInstance(getApplicationContext()).getString(
					R.string.uninstall_removed_usb_application_warning_text, appName);
		} else {
			String sizeInfo = "";
			// Offload reports code plus cache size, uninstall the total: 40 MB code and 10 MB
			// cache show 50 MB for offload. No size entry leaves the size text empty.
			final AppSizeInfo appSizeInfo = mAppSizeInfoMap.get(packageName);
			if (appSizeInfo != null) {
				final String appSize = Formatter.formatFileSize(getApplicationContext(),
					offload ? (appSizeInfo.mCodeSize + appSizeInfo.mCacheSize)
					: appSizeInfo.mTotalSize);

				sizeInfo = getString(offload
					? R.string.offload_application_sizeinfo
					: R.string.uninstall_application_sizeinfo, appSize);
			}

			message = new StringBuilder().append(sizeInfo).append(' ')
					.append(getString(offload
					? R.string.offload_application_warning_text
					: R.string.uninstall_application_warning_text)).toString();
			if (DeviceInfo.getInstance().hasExternalStorage()) {
				message = message + "\n\n" + getString(R.string.external_storage_hint);
			}
		}

		// On confirm the progress dialog is shown and the service uninstalls on a one-thread
		// executor; onUninstallComplete then runs on the UI thread even after a remote error.
		final DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				mUninstallBeginTime = System.currentTimeMillis();
				if (mDialog == null) {
					mDialog = com.amazon.tv.settings.v2.Utils.createInfoDialog(
							ApplicationsActivity.this, appName, null, false, true);
				}
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
				AsyncTaskManager.getExecutor(1, false).execute(new Runnable() {
					@Override
					public void run() {
						try {
							final ISettingsCoreService service = mSettingsCoreService;
							if (service == null) {
								Log.w(TAG, "Not connected to service; cannot uninstall " + packageName);
							} else {
								service.uninstallApplication(packageName, offload);
							}
						} catch (final RemoteException e) {
							Log.e(TAG, "Remote exception: Unable to uninstall " + packageName, e);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onUninstallComplete();
							}
						});
					}
				});
			}
		};

		final DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				final List<Pair<String, String>> recorderArgs = new ArrayList<>();
				recorderArgs.add(Pair.create("appName", packageName));
				recorderArgs.add(Pair.create("source", "menu"));
				recorderArgs.add(Pair.create("sourceKey",
						offload ? "offload_dialog_canceled" : "uninstall_dialog_canceled"));
				MinervaMetricHelper.recordCounterMetrics(
						mContext,
						"iwbyfje5",
						"b68j/2/02330400",
						"sourceCounter",
						recorderArgs);
			}
		};

		// Confirm sits on the negative button and Cancel on the positive one.
		mUninstallConfirmationDialog = new AlertDialog.Builder(this)
				.setNegativeButton(resourceMgr.getString(R.string.confirm), onConfirm)
				.setPositiveButton(getString(R.string.cancel), onCancel)
				.setTitle(title)
				.setMessage(message)
				.create();

		final List<Pair<String, String>> args = new ArrayList<>();
		args.add(Pair.create("appName", packageName));
		args.add(Pair.create("source", "menu"));
		args.add(Pair.create("sourceKey", offload
				? "offload_dialog_shown"
				: "uninstall_dialog_shown"));
		MinervaMetricHelper.recordCounterMetrics(
				mContext,
				"iwbyfje5",
				"b68j/2/02330400",
				"sourceCounter",
				args);

		// After show, android.R.id.button2, the negative button holding Confirm, takes focus.
		mUninstallConfirmationDialog.show();
		((TextView) mUninstallConfirmationDialog.findViewById(android.R.id.button2)).requestFocus();
		Log.i(TAG, "uninstall dialog shown");
	}

	/**
	 * Detail intents finish the activity, the list header refreshes the list, and anywhere else
	 * the screen returns to the installed-apps title.
	 */
	public final void onUninstallComplete() {
		final String action = getIntent().getAction();
		if (APPLICATION_DETAIL_OPTIONS_INTENT_ACTIONS.contains(action)) {
			dismissDialog();
			finish();
		} else {
			if (getHeader().mNodeId == 2) {
				mAppListLayoutGetter.refreshView();
			} else {
				goBackToTitle(getString(R.string.installed_applications_title));
				applyIconBasedOnScreen(getHeader().mNodeId, getHeader().getTitle());
			}
			dismissDialog();
		}
		Log.i(TAG, "Uninstall complete");
	}

	public final void recordMetric(final String key) {
		final List<Pair<String, String>> args = new ArrayList<>();
		args.add(Pair.create("applicationUserKey", key));
		MinervaMetricHelper.recordCounterMetrics(
				mContext,
				"iwbyfje5",
				"1l5n/2/02330400",
				"applicationUserCounter", args);
	}

	/**
	 * The key part after the first underscore becomes the metric key:
	 * Foo_force_stop_application_key gives force_stop_application_key. A key without an underscore
	 * is kept whole, since indexOf returns -1.
	 */
	public final void recordMetric(final String key, final String value) {
		final List<Pair<String, String>> args = new ArrayList<>();
		args.add(
				Pair.create("appLevelKey",
						key.substring(key.indexOf('_') + 1)));
		args.add(Pair.create("appName", value));
		MinervaMetricHelper.recordCounterMetrics(
				mContext,
				"iwbyfje5",
				"eq0r/2/02330400",
				"appLevelCounter", args);
	}

	/**
	 * Ids of 900 and more, the app and option headers, show the selected app's icon and the header
	 * title; all others show the applications icon and title.
	 */
	public final void applyIconBasedOnScreen(int headerId, String headerTitle) {
		if (headerId >= 900) {
			if (mSelectedAppInfo != null) {
				final Drawable appIcon = getAppIcon(mSelectedAppInfo);
				final ImageView iconImageView = mSettingsLayoutFragment.getIconImageView();
				if (iconImageView == null) {
					Log.e("SettingsLayoutFragment", "setIcon - failed to get icon image view");
				} else {
					iconImageView.setImageDrawable(appIcon);
				}
			}
			setLeftPaneTitle(headerTitle);
		} else {
			final ImageView iconImageView = mSettingsLayoutFragment.getIconImageView();
			if (iconImageView == null) {
				Log.e("SettingsLayoutFragment", "setIcon - failed to get icon image view");
			} else {
				iconImageView.setImageResource(R.drawable.icon_applications);
			}
			setLeftPaneTitle(R.string.applications_card);
		}
	}

	@Override
	public final void onStatusClicked(final Layout.Status status) {
		scrollToItem(status.getTitle());
		if (mSelectedAppInfo == null || mSelectedAppInfo.packageName == null) {
			recordMetric(status.mMetricName);
		} else {
			recordMetric(status.mMetricName, mSelectedAppInfo.packageName);
		}
	}

	/**
	 * The metric records old and new entry names before the selection changes. Filter ids reset
	 * the list; link ids 20, 21 and 22 write states 2, 1 and 3 through the service; ids from 500
	 * below 500 plus the number of sort types choose a sort, so 501 picks AppSortType.values()[1].
	 * The group is always closed by going back.
	 */
	@Override
	public final void onSelectionItemClicked(final Layout.SelectionGroup selectionGroup, final int id) {
		super.onSelectionItemClicked(selectionGroup, id);
		final List<Pair<String, String>> args = new ArrayList<>();
		args.add(Pair.create("newValue",
				selectionGroup.getMetricNameById(id)));
		args.add(Pair.create("oldValue",
				selectionGroup.getMetricNameById(selectionGroup.getId())));
		switch (id) {
			case 11: {
				mAppFilter = 2;
				selectionGroup.setSelected(11);
				clearAppList();
				break;
			}
			case 12: {
				mAppFilter = 3;
				selectionGroup.setSelected(12);
				clearAppList();
				break;
			}
			case 10: {
				mAppFilter = 1;
				selectionGroup.setSelected(10);
				clearAppList();
				break;
			}
			case 20:
			case 21:
			case 22:
				int newOpenSupportedLinkState;
				switch (id) {
					case 20:
						newOpenSupportedLinkState = 2;
						break;
					case 22:
						newOpenSupportedLinkState = 3;
						break;
					default:
						newOpenSupportedLinkState = 1;
						break;
				}
				try {
					mSettingsCoreService.setOpenSupportedLinkState(newOpenSupportedLinkState,
							mSelectedAppInfo.packageName);
				} catch (RemoteException e) {
					Log.e(TAG, "Updating Open Supported Link State failed ", e);
				}
				selectionGroup.setSelected(id);
				break;
			default:
				break;
		}

		if (id >= 500
				&& id < (500 + AppSortType.values().length)) {
			selectionGroup.setSelected(id);
			int mSortType = id - 500;
			mSortHelper = AppSortType.values()[mSortType].mSortTypeHelper;
			Log.i(TAG, "Selected filter : " + mSortHelper.getSortType());
			clearAppList();
		}
		MinervaMetricHelper.recordCounterMetrics(mContext, "iwbyfje5",
				"7gqb/2/02330400",
				"applicationSelectionCounter",
				args);
		onBackPressed();
	}

	/**
	 * Does nothing once finishing. Setting mDialog to null makes the next user build a fresh
	 * dialog with its own text.
	 */
	public final void dismissDialog() {
		if (!isFinishing()) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
	}

	/**
	 * Details pane of an application and of its options.
	 */
	public final class AppDetailsProvider implements Layout.DetailsProvider {
		/**
		 * Package whose size the pane reads from mAppSizeInfoMap.
		 */
		public final String mPackageName;
		/**
		 * Chooses the size text over the move-to-USB text; buildAppLayout fills it with its
		 * recency flag, which is false only for external apps.
		 */
		public final boolean mIsInternalApp;
		/**
		 * When false, the uninstall row (905) shows the disabled text.
		 */
		public final boolean mCanUninstall;

		public AppDetailsProvider(final String packageName, final boolean isInternalApp,
				final boolean canUninstall) {
			mPackageName = packageName;
			mIsInternalApp = isInternalApp;
			mCanUninstall = canUninstall;
		}

		private String getDisabledString(final Context context) {
			String disabledString =
					context.getString(R.string.uninstall_disabled_dlg_text);
			// If the application is not installed in internal memory
			// add a message about being installed on external memory
			if (!mIsInternalApp) {
				disabledString = disabledString + "\n\n" + context.getString(
						R.string.usb_apps_cannot_clear_data_uninstall_message);
			}
			return disabledString;
		}

		@Override
		public Fragment createFragment(final Layout.LayoutTreeNode selectedNode,
				final int selectedId) {
			final String informationString;
			// The uninstall row of an app that cannot be uninstalled shows the disabled text, with
			// the external-storage note for non-internal apps; otherwise internal apps show their
			// total size or a measuring text, and external apps the move-to-USB text.
			if (selectedId == 905 && !mCanUninstall) {
				informationString = getDisabledString(mContext);
			} else if (mIsInternalApp) {
				final AppSizeInfo sizeInfo = mAppSizeInfoMap.get(mPackageName);
				if (sizeInfo == null) {
					informationString = getString(R.string.app_size_measuring);
				} else {
					informationString = getString(R.string.uninstall_size) + "\n"
							+ Formatter.formatFileSize(getApplicationContext(), sizeInfo.mTotalSize);
				}
			} else {
				informationString = ProductNameFormatAdapter.format(getPackageManager(),
						getResources(), R.string.app_move_to_usb_text,
						ProductNameFormatAdapter.Type.FULL);
			}
			return TextDetailsFragment.newInstance(informationString);
		}
	}

	/**
	 * Details pane of the supported links of an application, showing how its links are opened.
	 */
	public final class SupportedLinksDetailsProvider implements Layout.DetailsProvider {
		public final String mPackageName;

		public SupportedLinksDetailsProvider(final String packageName) {
			mPackageName = packageName;
		}

		@Override
		public Fragment createFragment(final Layout.LayoutTreeNode selectedNode,
				final int selectedId) {
			// Same state mapping as the link selection: 2 always, 3 never, anything else ask.
			final int openSupportedLinkState = mAppSettings.getOpenSupportedLinkState(mPackageName);
			final int textId;
			if (openSupportedLinkState == 2) {
				textId = R.string.app_link_open_always;
			} else if (openSupportedLinkState == 3) {
				textId = R.string.app_link_open_never;
			} else {
				textId = R.string.app_link_open_ask;
			}
			return TextDetailsFragment.newInstance(getString(textId));
		}
	}

	/**
	 * Rebuilds the options of the selected application.
	 */
	public final class RefreshAppOptionsRunnable implements Runnable {
		@Override
		public void run() {
			// Skips the refresh once finishing, since posted runnables can still arrive then.
			if (!isFinishing()) {
				mAppOptionsLayoutGetter.refreshView();
			}
		}
	}
}
