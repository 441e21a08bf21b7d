/*
 * Shows the soundbar settings as a settings layout whose rows are rebuilt from fetched setting
 * data. createLayout adds one header whose children come from mLayoutGetter. The getter shows a
 * loading row until mSettingDataMap is filled by SoundbarActivityRunnable on the UI thread, then
 * builds a row for each setting from its type ordinal. Initial values, ranges and enum options are
 * cached in four layout managers that share one NodeIdManager, so node ids from clicks and key
 * presses map back to setting keys. Every edit updates the cache, refreshes the row and goes to
 * the content provider through updateSetting. onStart starts a background fetch and registers the
 * content observer, and soundbar broadcasts trigger SettingsRefreshCallback.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.soundbar;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.connectivity.NumberSettingFragmentProvider;
import com.amazon.tv.settings.v2.connectivity.SoundbarSettingsDataListener;
import com.amazon.tv.settings.v2.connectivity.SoundbarSettingsRefreshListener;
import com.amazon.tv.settings.v2.settingsprovider.BooleanLayoutManager;
import com.amazon.tv.settings.v2.settingsprovider.BooleanSettingDetailsProvider;
import com.amazon.tv.settings.v2.settingsprovider.DefaultLayoutManager;
import com.amazon.tv.settings.v2.settingsprovider.EnumLayoutManager;
import com.amazon.tv.settings.v2.settingsprovider.EnumSettingDetailsProvider;
import com.amazon.tv.settings.v2.settingsprovider.NodeIdManager;
import com.amazon.tv.settings.v2.settingsprovider.NumberLayoutManager;
import com.amazon.tv.settings.v2.settingsprovider.Range;
import com.amazon.tv.settings.v2.settingsprovider.SettingData;
import com.amazon.tv.settings.v2.settingsprovider.SettingDataFragment;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.SettingsLayoutActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundbarActivity extends SettingsLayoutActivity {
    public static final String TAG = Utils.getSafeTag("SoundbarActivity");
    /**
     * Null until the first non-empty fetch arrives; iteration order follows the map passed to
     * onSettingsDataFetched, and enum option ids are looked up here as keys too.
     */
    public Map<String, SettingData> mSettingDataMap;
    public SoundbarSettingsManager mSoundbarSettingsManager;
    public BooleanLayoutManager mBooleanLayoutManager;
    public NumberLayoutManager mNumberLayoutManager;
    public EnumLayoutManager mEnumLayoutManager;
    public DefaultLayoutManager mDefaultLayoutManager;
    public Context mContext;
    /**
     * Shared by all four layout managers so that an id built for a row can be turned back into its
     * key in the click and key handlers.
     */
    public NodeIdManager mNodeIdManager;
    public Handler mMainHandler;
    /**
     * Registered in onStart, after a defensive unregister, and unregistered in onDestroy.
     */
    public SoundbarSettingsObserver mSettingsObserver;

    /**
     * Runs on every refreshView; the cached manager maps, not the fetched data, supply current
     * values after the first build.
     */
    public final Layout.LayoutGetter mLayoutGetter = new Layout.LayoutGetter() {
        @Override
        public final Layout get() {
            final Layout layout = new Layout();
            // An empty map shows the same loading row as a null one, so a fetch that returns
            // nothing leaves the screen loading.
            if (SoundbarActivity.this.mSettingDataMap == null
                    || SoundbarActivity.this.mSettingDataMap.isEmpty()) { // no data yet
                final Layout.Header.Builder loadingBuilder =
                    new Layout.Header.Builder(-1, SoundbarActivity.this.getResources(), null);
                loadingBuilder.title(R.string.account_loading_text);
                layout.add(loadingBuilder.mHeader);

                return layout;
            }

            for (final SettingData setting : SoundbarActivity.this.mSettingDataMap.values()) {
                // the setting type is matched by its ordinal
                switch (setting.getType().ordinal()) {
                    // Number row; the value and range are cached only on first sight, so rebuilds
                    // keep values changed with the D-pad. Example: value "12.0" caches 12, and
                    // options "0","2","20" give min 0, step 2, max 20; "2.5" would truncate to 2.
                    case 0: {
                        final NumberLayoutManager numberManager = SoundbarActivity.this.mNumberLayoutManager;
                        final Resources resources = numberManager.mContext.getResources();
                        final String settingId = setting.getSettingId();
                        if (!numberManager.values.containsKey(settingId)) {
                            numberManager.values.put(settingId, (int) Double.parseDouble(setting.getValue()));
                            // options hold min, step and max
                            final String[] options = setting.getOptions();
                            // Any other option count throws out of get(), so the whole layout
                            // build fails.
                            if (options.length != 3) {
                                throw new IllegalArgumentException(
                                    "expected options lenght to be 3, got: " + options.length);
                            }
                            numberManager.rangeMap.put(settingId,
                                Range.builder()
                                    .min((int) Double.parseDouble(options[0]))
                                    .step((int) Double.parseDouble(options[1]))
                                    .max((int) Double.parseDouble(options[2]))
                                    .build());
                        }
                        final Layout.Action.Builder actionBuilder = new Layout.Action.Builder(
                                resources, -1, numberManager.mNodeIdManager.getId(settingId), settingId);
                        actionBuilder.title(setting.getTitle());
                        actionBuilder.description(numberManager.currentValueGetter(settingId), null);
                        final Layout.Action.Builder detailsBuilder = (Layout.Action.Builder) actionBuilder.detailsPane(
                            new NumberSettingFragmentProvider(numberManager, setting));
                        // Built disabled; the value is changed through onKeyDown while the details
                        // pane shows it.
                        detailsBuilder.enabled(false);
                        layout.add(detailsBuilder.mAction);
                        break;
                    }
                    case 1: {
                        final BooleanLayoutManager booleanManager = SoundbarActivity.this.mBooleanLayoutManager;
                        final Resources resources = booleanManager.mContext.getResources();
                        final String settingId = setting.getSettingId();
                        if (!booleanManager.values.containsKey(settingId)) {
                            // Boolean.valueOf gives true only for "true" in any case; any other
                            // string, including null, caches false.
                            booleanManager.values.put(settingId, Boolean.valueOf(setting.getValue()));
                        }
                        final Layout.Switch.Builder switchBuilder = new Layout.Switch.Builder(
                                booleanManager.mNodeIdManager.getId(settingId), resources, settingId);
                        switchBuilder.title(setting.getTitle());
                        final Layout.Switch.Builder detailsBuilder = (Layout.Switch.Builder) switchBuilder.detailsPane(
                            new BooleanSettingDetailsProvider(setting));
                        detailsBuilder.switchState(booleanManager.currentValueGetter(settingId));
                        layout.add(detailsBuilder.mSwitch);
                        break;
                    }
                    case 2: {
                        final EnumLayoutManager enumManager = SoundbarActivity.this.mEnumLayoutManager;
                        // Each option is the key of another entry in mSettingDataMap whose id,
                        // title and description are read below, so every option id must be present
                        // there.
                        final ArrayList<SettingData> enumOptions = new ArrayList<>(setting.getOptions().length);
                        for (final String option : setting.getOptions()) {
                            enumOptions.add(SoundbarActivity.this.mSettingDataMap.get(option));
                        }
                        final String settingId = setting.getSettingId();
                        if (!enumManager.values.containsKey(settingId)) {
                            enumManager.values.put(settingId, setting.getValue());
                            // Cached together with the value on first sight, so the option list
                            // stays fixed for later rebuilds.
                            enumManager.supportedValuesMap.put(settingId, enumOptions);
                        }
                        final Layout.SelectionGroup.Builder groupBuilder =
                            new Layout.SelectionGroup.Builder(enumOptions.size());
                        for (final Object item : (List) enumManager.supportedValuesMap.get(settingId)) {
                            final SettingData enumData = (SettingData) item;
                            final String enumId = enumData.getSettingId();
                            // Lets onSelectionItemClicked find the parent setting from the chosen
                            // option's id.
                            enumManager.enumIdToSettingId.put(enumId, settingId);
                            groupBuilder.add(enumData.getTitle(), enumData.getDescription(),
                                enumManager.mNodeIdManager.getId(enumId),
                                new EnumSettingDetailsProvider(setting), "");
                        }
                        final Layout.Header.Builder headerBuilder = new Layout.Header.Builder(
                                -1, enumManager.mContext.getResources(), settingId);
                        headerBuilder.description(enumManager.currentValueGetter(settingId));
                        headerBuilder.title(setting.getTitle());
                        final Layout.Header header = ((Layout.Header.Builder) headerBuilder.detailsPane(
                            new EnumSettingDetailsProvider(setting))).mHeader;
                        // preselect the current value
                        final int initialId = enumManager.mNodeIdManager.getId((String) enumManager.values.get(settingId));
                        groupBuilder.mSetInitialId = true;
                        groupBuilder.mInitialId = initialId;
                        final Layout.LayoutTreeNode group = groupBuilder.build();
                        // The group is linked by hand as the header's child, and the header is
                        // then added at top level with no parent.
                        group.mParent = header;
                        header.mChildren.add(group);
                        header.mParent = null;
                        layout.mChildren.add(header);
                        break;
                    }
                    // Plain action row with no cached value; a click reaches onActionClicked.
                    case 4: {
                        final DefaultLayoutManager defaultManager = SoundbarActivity.this.mDefaultLayoutManager;
                        final Resources resources = defaultManager.mContext.getResources();
                        final String settingId = setting.getSettingId();
                        final Layout.Action.Builder actionBuilder = new Layout.Action.Builder(
                                resources, -1, defaultManager.mNodeIdManager.getId(settingId), settingId);
                        actionBuilder.title(setting.getTitle());
                        layout.add(((Layout.Action.Builder) actionBuilder.detailsPane(
                            new BooleanSettingDetailsProvider(setting))).mAction);
                        break;
                    }
                    // Ordinal 3 and any other unmatched ordinal add no row.
                    default:
                        break;
                }
            }

            return layout;
        }
    };

    public SoundbarEventsReceiver mSoundbarEventsReceiver;
    public MediaPlayer mMediaPlayer;
    public AlertDialog mActivityDialog;

    @Override
    public final Layout createLayout() {
        final Layout layout = new Layout();
        final Resources resources = getResources();
        final Layout.Header.Builder builder = new Layout.Header.Builder(
                -1,
                resources,
                "soundbar_settings_key");
        builder.icon(R.drawable.icon_display_and_sound);
        builder.title(R.string.display_and_sounds_card);
        final Layout.Header header = builder.mHeader;
        // The list itself is not built here: mLayoutGetter supplies the header's children, so
        // refreshing the getter rebuilds just the soundbar rows.
        header.mAppearance.mHeaderTitle = resources.getString(R.string.soundbar);
        header.add(mLayoutGetter);
        header.mParent = null;
        layout.mChildren.add(header);
        return layout;
    }

    @Override
    public final void onActionClicked(Layout.Action action) {
        super.onActionClicked(action);

        final String nodeName = mNodeIdManager.getKey(action.mActionId);
        Log.i(TAG, "onActionClicked for: " + nodeName);

        // Sends an update with a null "value" for the clicked row's setting name.
        updateSetting(nodeName, null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        mContext = getApplicationContext();

        mNodeIdManager = new NodeIdManager();
        mBooleanLayoutManager = new BooleanLayoutManager(mContext, mNodeIdManager);
        mNumberLayoutManager = new NumberLayoutManager(mContext, mNodeIdManager);
        mEnumLayoutManager = new EnumLayoutManager(mContext, mNodeIdManager);
        mDefaultLayoutManager = new DefaultLayoutManager(mContext, mNodeIdManager);

        mSoundbarSettingsManager = new SoundbarSettingsManager();
        mSoundbarEventsReceiver = new SoundbarEventsReceiver(
            new SettingsRefreshCallback(this)
        );
        mMainHandler = new Handler();
        mSettingsObserver = new SoundbarSettingsObserver(this);

        // Created only when absent and set to loop, so the menu key pauses and resumes one
        // continuous sample.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.soundbar_sample_audio);

            mMediaPlayer.setLooping(true);
        }

        // Registered here and unregistered in onDestroy, matching the activity's lifetime.
        registerReceiver(mSoundbarEventsReceiver,
            new IntentFilter("com.amazon.device.settings.SOUNDBAR_EVENT"));

        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        mContext.getContentResolver().unregisterContentObserver(mSettingsObserver);
        unregisterReceiver(mSoundbarEventsReceiver);

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // the menu key toggles the sample audio
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Returning true in both branches consumes the menu key so the base class never sees
            // it.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                return true;
            }

            mMediaPlayer.start();
            return true;
        }

        // D-pad changes are only handled when the details pane is a SettingDataFragment that shows
        // its value and has a setting id; that id must then have a cached Range and Integer value
        // in mNumberLayoutManager.
        final Fragment detailsFragment = mSettingsLayoutFragment.mDetailsFragment;
        if (detailsFragment instanceof SettingDataFragment) {
            final SettingDataFragment fragment = (SettingDataFragment) detailsFragment;
            final String settingId = fragment.mSettingId;

            if (!fragment.mHideValue && settingId != null) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    final int step =
                        ((Range) mNumberLayoutManager.rangeMap.get(settingId)).getStep();

                    final int max =
                        ((Range) mNumberLayoutManager.rangeMap.get(settingId)).getMax();

                    // Clamped to max: value 18, step 2, max 20 gives 20, and pressing again at 20
                    // gives min(22, 20) = 20.
                    mNumberLayoutManager.values.put(settingId, Math.min(
                        ((Integer) mNumberLayoutManager.values.get(settingId)).intValue() + step, max));

                    mNumberLayoutManager
                        .currentValueGetter(settingId)
                        .refreshView();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    final int step =
                        ((Range) mNumberLayoutManager.rangeMap.get(settingId)).getStep();

                    final int min =
                        ((Range) mNumberLayoutManager.rangeMap.get(settingId)).getMin();

                    // Clamped to min: value 1, step 2, min 0 gives max(-1, 0) = 0.
                    mNumberLayoutManager.values.put(settingId, Math.max(
                        ((Integer) mNumberLayoutManager.values.get(settingId)).intValue() - step, min));

                    mNumberLayoutManager
                        .currentValueGetter(settingId)
                        .refreshView();
                } else {
                    // Other keys on a number detail pane go to the base class without any write.
                    return super.onKeyDown(keyCode, event);
                }

                // Written even when the clamp left the value unchanged.
                updateSetting(
                    settingId,
                    String.valueOf(
                        ((Integer) mNumberLayoutManager.values.get(settingId)).intValue()
                    )
                );

                refreshDetailsPane();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        // Stops the sample when the activity leaves the foreground; onKeyDown restarts it.
        mMediaPlayer.pause();
        super.onPause();
    }

    @Override
    public final void onSelectionItemClicked(Layout.SelectionGroup selectionGroup, int itemId) {
        super.onSelectionItemClicked(selectionGroup, itemId);

        // Item id becomes an option id, then the parent setting through the map filled while
        // building the selection group; the option id itself is the value cached and written.
        final String enumStringNodeId = mNodeIdManager.getKey(itemId);
        final String settingsId = (String) mEnumLayoutManager.enumIdToSettingId.get(enumStringNodeId);

        Log.i(
            TAG,
            "onSelectionItemClicked for: " + enumStringNodeId
                + ", for settingId = " + settingsId
        );

        mEnumLayoutManager.values.put(settingsId, enumStringNodeId);

        mEnumLayoutManager
            .currentValueGetter(settingsId)
            .refreshView();

        updateSetting(settingsId, enumStringNodeId);
    }

    @Override
    public final void onStart() {
        super.onStart();
        final SoundbarSettingsDataListener fetchCallback =
            new SoundbarSettingsDataListener(this);
        final Context applicationContext = getApplicationContext();
        // settings are fetched on a one-shot background thread
        final ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new SoundbarSettingsFetchRunnable(
            mSoundbarSettingsManager,
            applicationContext,
            fetchCallback));
        service.shutdown();
        // Unregistering first keeps repeated onStart calls to a single registration. With
        // notifyForDescendants false, only changes on the soundbar URI itself are delivered, not
        // on the per-setting child URIs that updateSetting writes.
        mContext.getContentResolver().unregisterContentObserver(mSettingsObserver);
        mContext.getContentResolver().registerContentObserver(
            Uri.parse("content://com.amazon.tv.devicecontrol.settings/soundbar"),
            false,
            mSettingsObserver);
    }

    @Override
    public final void onSwitchClicked(Layout.Switch switchEl) {
        super.onSwitchClicked(switchEl);

        final String nodeName = mNodeIdManager.getKey(switchEl.mNodeId);
        Log.i(TAG, "onSwitchClicked for: " + nodeName);

        // The cached and written value is the inverse of the state the switch reports: reported
        // false caches true and writes "true".
        final boolean newState = !switchEl.getSwitchState();

        mBooleanLayoutManager.values.put(nodeName, newState);
        mBooleanLayoutManager.currentValueGetter(nodeName).refreshView();

        updateSetting(nodeName, String.valueOf(newState));
    }

    public final void onSettingsDataFetched(final LinkedHashMap settingsdataMap) {
        Log.i(TAG, "settings data fetched");
        // May be called off the UI thread, so the map is handed over through runOnUiThread with id
        // 0; an empty map is only logged, leaving the loading row.
        if (!settingsdataMap.isEmpty()) {
            runOnUiThread(new SoundbarActivityRunnable(
                this,
                0,
                settingsdataMap
            ));
        } else {
            Log.w(TAG, "received no settings data");
        }
    }

    public final void updateSetting(final String settingName, String newValue) {
        // Targets the soundbar URI with the setting name as a path segment, e.g. name "bass" with
        // value "12" updates .../soundbar/bass with value=12; the value may be null.
        final ContentValues values = new ContentValues();
        values.put("value", newValue);
        mContext.getContentResolver().update(
            Uri.parse("content://com.amazon.tv.devicecontrol.settings/soundbar")
                .buildUpon()
                .appendPath(settingName)
                .build(),
            values,
            null,
            null
        );
    }

    /**
     * A soundbar event shows the loading dialog and refetches; SoundbarSettingsRefreshListener then
     * drops the cached values and dismisses the dialog.
     */
    public static final class SettingsRefreshCallback implements SoundbarEventsReceiver.SoundbarEventsListener {
        public final SoundbarActivity outerActivity;

        public SettingsRefreshCallback(SoundbarActivity outerActivity) {
            this.outerActivity = outerActivity;
        }

        @Override
        public final void run() {
            final SoundbarActivity activity = outerActivity;
            // A dialog is shown only when the activity is not finishing and none is already open,
            // so repeated events do not stack dialogs.
            if (!activity.isFinishing() && activity.mActivityDialog == null) {
                activity.mActivityDialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.account_loading_text)
                    .setCancelable(false)
                    .show();
            }
            // Every event gets its own one-shot executor and a new fetch.
            final ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(new SoundbarSettingsFetchRunnable(
                activity.mSoundbarSettingsManager,
                activity.getApplicationContext(),
                new SoundbarSettingsRefreshListener(this)));
            service.shutdown();
        }
    }
}
