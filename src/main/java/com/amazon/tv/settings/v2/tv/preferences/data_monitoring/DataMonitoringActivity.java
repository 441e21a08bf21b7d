/*
 * Builds the data monitoring settings screen: one header holding the on/off switch from
 * DataMonitoringSettingLayout and a second group assembled by mDataMonitoringLayoutGetter. Binding
 * to the settings core service in onStart hands that service to each sub-layout and handler, then
 * rebuilds the group; onStop unbinds. Click callbacks route switch toggles, video quality choices
 * and actions to the matching layout's handler and record metrics. Per-app usage is fetched in the
 * background into mDataUsageItems, and mResumed with mLayoutGetterToRefreshOnResume holds back a
 * refresh until the activity is in the foreground.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Pair;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.stillwatching.service.AreYouStillWatchingManager;
import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.details.TopAppDataUsageDetailsFragment;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataMonitoringActivity extends SettingsLayoutActivity {
    public static final String TAG = Utils.getSafeTag("DataMonitoringAct");
    /**
     * Per-app usage entries shown under the app usage header. An empty list makes
     * mAppUsageLayoutGetter start a fetch and show a placeholder; the fetch callback replaces the
     * whole list rather than adding to it.
     */
    public List<DataUsageItem> mDataUsageItems = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        FireTvSysappsLibFactory.getInstance("defaultImpl").createDataAlertSettings(this);
        // The layouts and the handler are built before super.onCreate, because createLayout and
        // the getters read these fields and would fail on null.
        this.mDataMonitoringSettingLayout = new DataMonitoringSettingLayout((Context) this);
        this.mVideoQualitySettingLayout = new VideoQualitySettingLayout(this);
        this.mDataAlertSettingLayout = new DataAlertSettingLayout(this);
        this.mDataAlertAndAppUsageHandler = new DataAlertAndAppUsageHandler(getApplicationContext());
        this.mStillWatchingSettingLayout = new StillWatchingSettingLayout(this);
        Log.i(TAG, "onCreate, mDataAlertAndAppUsageHandler created");
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        setLeftPaneTitle(R.string.preferences_card);
        // Flag 1 is Context.BIND_AUTO_CREATE. The service is usable only once onServiceConnected
        // runs, and this bind is paired with the unbind in onStop.
        bindService(Utils.createCoreServiceIntent(), this.mServiceConnection, 1);
    }

    @Override
    public final void onStop() {
        super.onStop();
        unbindService(this.mServiceConnection);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.mResumed = true;
        // Runs a refresh that the usage callback deferred while paused or empty, then clears it so
        // it runs once per scheduling.
        if (this.mLayoutGetterToRefreshOnResume != null) {
            this.mLayoutGetterToRefreshOnResume.refreshView();
            this.mLayoutGetterToRefreshOnResume = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // With this false, a usage result that arrives now is stored and its refresh waits for
        // onResume.
        this.mResumed = false;
    }

    public ISettingsCoreService mCoreService;
    public DataMonitoringSettingLayout mDataMonitoringSettingLayout;
    public VideoQualitySettingLayout mVideoQualitySettingLayout;
    public DataAlertSettingLayout mDataAlertSettingLayout;
    public DataAlertAndAppUsageHandler mDataAlertAndAppUsageHandler;
    public StillWatchingSettingLayout mStillWatchingSettingLayout;
    /**
     * True only between onResume and onPause; the usage callback reads it to decide whether to
     * refresh at once.
     */
    public boolean mResumed = false;
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "Connected to settings core service");
            // Each holder keeps its own service field, so the binder is pushed into every one of
            // them here.
            mCoreService = ISettingsCoreService.Stub.asInterface(service);
            mDataMonitoringSettingLayout.mSettingHandler.mCoreService = ISettingsCoreService.Stub.asInterface(service);
            mDataAlertSettingLayout.mCoreService = ISettingsCoreService.Stub.asInterface(service);
            mDataAlertSettingLayout.mSettingHandler.mCoreService = ISettingsCoreService.Stub.asInterface(service);
            mDataAlertSettingLayout.mDataAlertAndAppUsageHandler.mCoreService = mDataAlertSettingLayout.mCoreService;
            mDataAlertAndAppUsageHandler.mCoreService = mCoreService;
            // Rebuilds the group now that a service is set, since the usage fetch in
            // mAppUsageLayoutGetter runs only when the handler has a service.
            mDataMonitoringLayoutGetter.refreshView();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "Disconnected from settings core service");
            // Only the activity's field is cleared here; the sub-layouts and handler keep the
            // reference they were given.
            mCoreService = null;
        }
    };

    @Override
    public final Layout createLayout() {
        final Resources resources = getResources();
        Layout layout = new Layout();

        Layout.Header.Builder header = new Layout.Header.Builder(-1, resources, "data_monitoring_key");
        header.icon(R.drawable.icon_preferences);
        header.intentActions(DATA_MONITORING_INTENT_ACTIONS);
        header.title(R.string.data_monitoring_settings_title);
        Layout.Header dataMonitoringHeader = ((Layout.Header.Builder) ((Layout.Header.Builder) header
                .enableCevicheEvents(true))
                .detailsPane(ProductNameFormatAdapter.format(getApplicationContext().getPackageManager(),
                        resources, R.string.data_monitoring_settings_detail,
                        ProductNameFormatAdapter.Type.FULL))).mHeader;

        // The switch is added before the group, so it appears first under the header.
        dataMonitoringHeader.add(mDataMonitoringSettingLayout.mLayoutGetter);
        dataMonitoringHeader.add(mDataMonitoringLayoutGetter);
        dataMonitoringHeader.mParent = null;
        layout.mChildren.add(dataMonitoringHeader);
        return layout;
    }

    public final Layout.LayoutGetter mDataMonitoringLayoutGetter = new Layout.LayoutGetter() {

        @Override
        public Layout get() {
            final Resources res = getResources();
            Layout layout = new Layout();
            // Each entry has its own condition: video quality needs device support, data alert
            // needs both support and monitoring enabled, app usage needs monitoring enabled, and
            // still watching needs the system feature. For example, with monitoring off and no
            // still-watching feature, the group holds at most the video quality entry.
            if (Utils.isVideoQualitySettingSupported(SettingsApplication.sInstance)) {
                layout.add(mVideoQualitySettingLayout.mLayoutGetter);
            }
            SettingsApplication application = SettingsApplication.sInstance;
            if (Utils.isDataMonitoringSettingSupported(application)
                    && Utils.isDataMonitoringEnabled(application.getApplicationContext())) {
                layout.add(mDataAlertSettingLayout.mLayoutGetter);
            }
            if (Utils.isDataMonitoringEnabled(getApplicationContext())) {
                // The detail text is chosen by build version, the streamline string on 34 or
                // later.
                int appUsageDetailId =
                        Utils.isBuildVersion34orLater() ? R.string.app_data_usage_settings_pref_detail_streamline
                                : R.string.app_data_usage_settings_pref_detail;
                Layout.Header.Builder appUsageBuilder = new Layout.Header.Builder(-1, res, "top_app_usage_key");
                appUsageBuilder.title(R.string.app_data_usage_settings_pref_title);
                appUsageBuilder.intentAction("com.amazon.device.settings.action.APP_USAGE");
                Layout.Header appUsageHeader =
                        ((Layout.Header.Builder) appUsageBuilder.detailsPane(appUsageDetailId)).mHeader;
                appUsageHeader.add(mAppUsageLayoutGetter);
                appUsageHeader.mParent = null;
                layout.mChildren.add(appUsageHeader);
            }
            boolean deviceSupportsStillWatching = mStillWatchingSettingLayout.mContext.getPackageManager()
                    .hasSystemFeature("com.amazon.feature.still_watching");
            String message1 = "Does device support Still watching : " + deviceSupportsStillWatching;
            Log.i(StillWatchingSettingLayout.TAG, message1);
            if (deviceSupportsStillWatching) {
                layout.add(mStillWatchingSettingLayout.mLayoutGetter);
            }
            return layout;
        }
    };

    @Override
    public final void onHeaderClicked(final Layout.Header header) {
        super.onHeaderClicked(header);
        // Runs after the base handling and records a counter under the header's metric name.
        UtilsCallbacks.recordCounterMetric("dataMonitoringKey", header.mMetricName, getApplicationContext(),
                "5f68roj5", "qx70/2/02330400", "dataMonitoringCounter");
    }

    @Override
    public final void onStatusClicked(Layout.Status status) {
        // A status click scrolls to the item with the same title instead of opening anything.
        scrollToItem(status.getTitle());

        UtilsCallbacks.recordCounterMetric("dataMonitoringKey", status.mMetricName, getApplicationContext(),
                "5f68roj5", "qx70/2/02330400", "dataMonitoringCounter");
    }

    @Override
    public final void onSwitchClicked(Layout.Switch header) {
        super.onSwitchClicked(header);
        final int nodeId = header.mNodeId;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onSwitchClicked: " + nodeId);
        }
        // Node 1 is the data monitoring switch, matching mLayoutNodeId in
        // DataMonitoringSettingLayout; node 18 is handled as the still watching switch. Any other
        // switch gets only the base handling.
        switch (nodeId) {
            case 1: {
                DataMonitoringSettingUpdateCallback callback =
                        new DataMonitoringSettingUpdateCallback(mDataMonitoringSettingLayout, header);
                // A null value turns data monitoring off, "true" turns it on
                String newValue = header.getSwitchState() ? null : "true";
                // The write is asynchronous; the callback refreshes the switch and records the
                // metric only on success. The switch state is read as the current value, so a
                // switch showing on sends null.
                mDataMonitoringSettingLayout.mSettingHandler.updateSettingAsync(mDataMonitoringSettingLayout.mContext,
                        newValue, UpdateMode.GUI, callback);
                break;
            }
            case 18: {
                AreYouStillWatchingManager stillWatchingManager =
                        AreYouStillWatchingManager.getStillWatchingManager(mStillWatchingSettingLayout.mContext);
                // The new state comes from the manager's stored value, not from the switch, and is
                // inverted.
                boolean stillWatchingEnabled = !stillWatchingManager.isStillWatchingEnabled();
                stillWatchingManager.enableStillWatchingFeature(stillWatchingEnabled);
                Log.i(StillWatchingSettingLayout.TAG, "Still watching state after toggling: " + stillWatchingEnabled);
                // Rebuilt so the switch shows the state just stored.
                mStillWatchingSettingLayout.mLayoutGetter.refreshView();
                // Both labels come from the same switch state in opposite order, so one call
                // records the pair, ON and OFF.
                MinervaMetricHelper.recordChangeMetric(mStillWatchingSettingLayout.mContext, "5f68roj5",
                        "b0cw/2/02330400", header.getSwitchState() ? "OFF" : "ON",
                        header.getSwitchState() ? "ON" : "OFF", "dataMonitorSelectionType", header.mMetricName,
                        "dataMonitorSelectionCounter");
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onSelectionItemClicked(final Layout.SelectionGroup selection, int actionId) {
        super.onSelectionItemClicked(selection, actionId);

        ArrayList<Pair<String, String>> extras = new ArrayList<Pair<String, String>>();
        // The new value is the metric name of the clicked action; the old one is looked up from
        // the selection's current id.
        extras.add(Pair.create("newValue", selection.getMetricNameById(actionId)));
        extras.add(Pair.create("oldValue",
                selection.getMetricNameById(selection.getId())));
        // Only video quality actions are handled here; any other selection gets only the base
        // handling.
        if (VideoQualitySettingLayout.VIDEO_QUALITY_ACTIONS.contains(actionId)) {
            VideoQualityUpdateCallback callback =
                    new VideoQualityUpdateCallback(mVideoQualitySettingLayout);
            mVideoQualitySettingLayout.mSettingHandler.updateSettingAsync(mVideoQualitySettingLayout.mContext,
                    Integer.valueOf(actionId), UpdateMode.GUI, callback);
            extras.add(Pair.create("dataMonitorSelectionType", "video_quality_key"));
            MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "5f68roj5", "b0cw/2/02330400",
                    "dataMonitorSelectionCounter", extras);
            // Goes back once the update has been started, without waiting for its result.
            onBackPressed();
        }
    }

    @Override
    public final void onActionClicked(Layout.Action action) {
        super.onActionClicked(action);

        UtilsCallbacks.recordCounterMetric("dataMonitoringKey", action.mMetricName, getApplicationContext(),
                "5f68roj5", "qx70/2/02330400", "dataMonitoringCounter");

        // Action 2 opens the data alert wizard over the activity's content view; -2 launches the
        // action's own intent; any other id only records the metric above.
        switch (action.mActionId) {
            case 2:
                new DataAlertWizardForm(
                        ((Activity) mDataAlertSettingLayout.mContext).findViewById(android.R.id.content),
                        mDataAlertSettingLayout.mDataAlertListener, mDataAlertSettingLayout.mSettingHandler)
                        .mWizardForm.showWizard();
                break;
            case -2:
                Intent intent = action.mIntent;
                if (intent != null) {
                    try {
                        // A missing target activity is logged rather than allowed to crash the
                        // screen.
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Log.e(TAG, "intent for (" + action.getTitle() + ") not found:", ex);
                    }
                } else {
                    Log.e(TAG, "null intent for: " + action.getTitle());
                }
                break;
        }
    }

    public final Layout.LayoutGetter mAppUsageLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public Layout get() {
            final Resources res = getResources();
            // A list with entries builds one status per app; an empty list shows a placeholder and
            // starts a fetch.
            if (!mDataUsageItems.isEmpty()) {
                final Context activity = getApplicationContext();
                Layout layout = new Layout();
                for (final DataUsageItem item : mDataUsageItems) {
                    final String currentMonthDataUsage =
                            Formatter.formatFileSize(activity, item.mCurrentMonthDataUsage);
                    final String lastMonthDataUsage =
                            Formatter.formatFileSize(activity, item.mPreviousMonthDataUsage);
                    // Apps with no usage this month are left out. For example, an entry with 0
                    // bytes now and 5 MB last month gets no row.
                    if (item.mCurrentMonthDataUsage > 0) {
                        Layout.Status.Builder builder = new Layout.Status.Builder(res,
                                item.mTitle + DataMonitoringActivity.DATA_USAGE_DETAILS_ACTION_KEY);
                        builder.title(item.mTitle);
                        builder.description(currentMonthDataUsage);
                        builder.mStatus.mAppearance.mIcon = item.mIcon;
                        // The details fragment is built when the row is shown, from the strings
                        // already formatted above.
                        layout.add(((Layout.Status.Builder) builder.detailsPane(new Layout.DetailsProvider() {
                            @Override
                            public Fragment createFragment(Layout.LayoutTreeNode header,
                                                           int position) {
                                Bundle bundle = new Bundle();
                                Fragment fragment = new TopAppDataUsageDetailsFragment();
                                bundle.putString("current_app_usage", currentMonthDataUsage);
                                // Last month's usage is only shown when there was any
                                if (item.mPreviousMonthDataUsage > 0) {
                                    bundle.putString("last_month_app_usage", lastMonthDataUsage);
                                }
                                fragment.setArguments(bundle);
                                return fragment;
                            }
                        })).mStatus);
                    }
                }
                return layout;
            } else {
                DataUsageListCallback callback = new DataUsageListCallback() {
                    @Override
                    public void onDataUsageListFetched(List<DataUsageItem> appsDataUsageList) {
                        mDataUsageItems = appsDataUsageList;
                        // Refreshing at once needs both a non-empty result and a resumed activity.
                        if (!mDataUsageItems.isEmpty() && mResumed) {
                            mAppUsageLayoutGetter.refreshView();
                        } else {
                            // An empty result, or one arriving while paused, schedules a refresh
                            // on the next resume; an empty list fetches again there.
                            mLayoutGetterToRefreshOnResume = mAppUsageLayoutGetter;
                        }
                    }
                };
                // Without a bound service no fetch is started, and the placeholder below is still
                // returned.
                if (mDataAlertAndAppUsageHandler.mCoreService == null) {
                    Log.w(DataAlertAndAppUsageHandler.TAG, "Not bound to service. Not creating data usage list.");
                } else {
                    new DataUsageCollectorTask(mDataAlertAndAppUsageHandler.mContext,
                            mDataAlertAndAppUsageHandler.mCoreService, callback).execute();
                }

                // The placeholder row's title and details pane both use the sort_data_usage
                // string.
                final String sortDataUsageText = res.getString(R.string.sort_data_usage);
                Layout layout = new Layout();
                Layout.Status.Builder builder = new Layout.Status.Builder(res, null);
                builder.title(R.string.sort_data_usage);
                layout.add(((Layout.Status.Builder) builder.detailsPane(sortDataUsageText)).mStatus);
                return layout;
            }
        }
    };

    /**
     * Set by the usage callback and consumed and cleared in onResume.
     */
    public Layout.LayoutGetter mLayoutGetterToRefreshOnResume;
    /**
     * Suffix appended to each app title to form its status key.
     */
    private static final String DATA_USAGE_DETAILS_ACTION_KEY = "_top_app_usage_application_key";
    /**
     * Intent actions that the header is registered to answer, in a list that cannot be modified.
     */
    public static final List<String> DATA_MONITORING_INTENT_ACTIONS = Collections.unmodifiableList(
            new ArrayList<String>() {{
                add("com.amazon.device.settings.action.DATA_MONITOR");
                add("com.amazon.device.settings.action.DATA_ALERT");
            }});

}
