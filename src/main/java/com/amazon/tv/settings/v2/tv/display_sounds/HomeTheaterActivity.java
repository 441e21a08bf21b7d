/*
 * Hosts the home theater settings screen. createLayout builds the tree through
 * HomeTheaterLayoutGetter, whose get() also stores the gaming mode, volume control and AVLS tuning
 * sub-getters on this activity. onCreate then creates and binds a HomeAudioManager, registers a
 * mode-change listener and refreshes all four getters so they re-read the manager's state, and
 * onDestroy undoes the registration and binding. Selection clicks become manager calls plus
 * counter metrics, action clicks launch intents, and three details providers supply the text shown
 * beside each option.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.Layout.Action;
import com.amazon.tv.settingslib.Layout.DetailsProvider;
import com.amazon.tv.settingslib.Layout.LayoutGetter;
import com.amazon.tv.settingslib.Layout.LayoutTreeNode;
import com.amazon.tv.settingslib.Layout.SelectionGroup;
import com.amazon.tv.settingslib.SettingsLayoutActivity;
import com.amazon.tv.settingslib.details.TextDetailsFragment;

import java.util.ArrayList;

/**
 * Home Theater Activity enables Home Theater controls as below:
 * <ol>
 *     <li>Display Home Theater controls when configured in Home Theater Tuple</li>
 *     <li>Setting Gaming Audio mode </li>
 *     <li>Setting Device Control AVLS mode </li>
 *     <li>Launching Avls Tuning Activity </li>
 * </ol>
 */
public class HomeTheaterActivity extends SettingsLayoutActivity {

    public static final String TAG = Utils.getSafeTag("HomeTheaterActivity");

    /**
     * Null until onCreate creates it. The gaming mode and volume control getters check for null:
     * gaming mode is then left out, and volume control shows To_TV as selected.
     */
    public HomeAudioManager mHomeAudioManager;

    /**
     * Assigned in createLayout. The three sub-getter fields below are assigned as a side effect of
     * this getter's get().
     */
    public HomeTheaterLayoutGetter mHomeTheaterLayoutGetter;

    /** Sub-layout getter for creating a Layout Path for Gaming Mode Options. */
    public LayoutGetter mGamingModeLayoutGetter;

    /** Sub-layout getter for creating a Layout Path for Volume Control Options. */
    public LayoutGetter mVolumeControlLayoutGetter;

    /** Sub-layout getter for creating a Layout Path for Avls tuning */
    public LayoutGetter mAvlsTuningLayoutGetter;

    /**
     * Listens for changes Home Theater mode and refresh the view of the activity
     * accordingly.
     */
    public final IHomeTheaterModeChangeListener mHomeTheaterModeChangeListener =
            new IHomeTheaterModeChangeListener() {
        // Rebuilds every section on any mode change, whatever the new value, so all four getter
        // fields must already be set; isHomeTheaterTuple is only logged.
        @Override
        public void onHomeTheaterModeChange(boolean isHomeTheaterTuple) {
            Log.i(TAG, String.format("Home Theater changed: %s.",
                    isHomeTheaterTuple ? "Home Theater Tuple" : "NOT a Home Theater Tuple"));
            HomeTheaterActivity ha = HomeTheaterActivity.this;
            ha.mHomeTheaterLayoutGetter.refreshView();
            ha.mGamingModeLayoutGetter.refreshView();
            ha.mVolumeControlLayoutGetter.refreshView();
            ha.mAvlsTuningLayoutGetter.refreshView();
            Log.i(TAG, "Home Theater Layout view refreshed.");
        }
    };

    @Override
    public Layout createLayout() {
        // Keeping the getter in a field lets onCreate and the mode listener call refreshView on it
        // later.
        mHomeTheaterLayoutGetter = new HomeTheaterLayoutGetter(this);
        return mHomeTheaterLayoutGetter.get();
    }

    @Override
    public void onActionClicked(Action action) {
        super.onActionClicked(action);
        // The counter is recorded under the clicked action's metric name before dispatch, so every
        // click is counted, including ones with unhandled ids.
        MinervaMetricHelper.recordCounterMetric(
                getApplicationContext(),
                "hometheaterKey",
                action.mMetricName,
                "po28gwd8",
                "f93j/2/09330400",
                "hometheaterCounter");
        int actionId = action.mActionId;
        // Only actionId -2 launches the action's intent; every other id is just logged.
        switch (actionId) {
            case -2: {
                Intent intent = action.mIntent;
                if (intent != null) {
                    try {
                        Log.i(TAG, String.format(
                                "onActionClicked - action with actionId:%d intent:%s received, starting activity\n",
                                actionId, intent));
                        // A missing target activity is logged instead of thrown, so the settings
                        // screen stays open.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "intent for (" + action.getTitle() + ") not found:", e);
                    }
                } else {
                    Log.e(TAG, "null intent for: " + action.getTitle());
                }
                break;
            }

            default: {
                Log.i(TAG, String.format("onActionClicked - unhandled action: actionId:%d\n", actionId));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeAudioManager = new HomeAudioManager(getApplicationContext());
        Log.i(TAG, "HomeAudioManager created.");
        // The listener is added right after binding so that mode changes reported by the manager
        // refresh this screen; onDestroy removes it before unbinding.
        mHomeAudioManager.bindService();
        mHomeAudioManager.mHTTModeChangeListeners.add(mHomeTheaterModeChangeListener);
        // Rebuilds every section now that mHomeAudioManager exists; for example,
        // GamingModeLayoutGetter returned an empty layout while it was null. These calls need the
        // getter fields already assigned, so createLayout must have run before this point.
        mHomeTheaterLayoutGetter.refreshView();
        mGamingModeLayoutGetter.refreshView();
        mVolumeControlLayoutGetter.refreshView();
        mAvlsTuningLayoutGetter.refreshView();
        Log.i(TAG, "Home Theater Layout view refreshed.");
    }

    @Override
    public void onDestroy() {
        // Unregisters first, so the manager no longer calls back into this activity's getters
        // while it is being torn down.
        mHomeAudioManager.mHTTModeChangeListeners.remove(mHomeTheaterModeChangeListener);
        mHomeAudioManager.unbindService();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSelectionItemClicked(SelectionGroup selectionGroup, int newId) {
        super.onSelectionItemClicked(selectionGroup, newId);
        // oldId is read after the super call has handled the click, and both ids are mapped to
        // metric names for the oldValue and newValue pairs.
        int oldId = selectionGroup.getId();
        String oldValue = selectionGroup.getMetricNameById(oldId);
        String newValue = selectionGroup.getMetricNameById(newId);
        String displaySelectionType = null;
        ArrayList<Pair<String, String>> metricValues = new ArrayList<Pair<String, String>>();
        metricValues.add(Pair.create("oldValue", oldValue));
        metricValues.add(Pair.create("newValue", newValue));
        // Ids are shared with the getters' constants: 1000 and 1001 for gaming mode, 1002 and 1003
        // for volume control. Any other id skips the manager call, and the metrics are recorded
        // without displaySelectionType.
        switch (newId) {
            case GamingModeLayoutGetter.GAMING_MODE_ON: {
                Log.i(TAG, String.format("Setting Gaming Mode to %s.",
                        GamingModeOption.On));
                // For example, newId 1000 reaches setGamingMode(On), which passes true to the
                // manager.
                setGamingMode(GamingModeOption.On);
                displaySelectionType = "gamingMode";
                metricValues.add(Pair.create("displaySelectionType", displaySelectionType));
                break;
            }
            case GamingModeLayoutGetter.GAMING_MODE_OFF: {
                Log.i(TAG, String.format("Setting Gaming Mode to %s.",
                        GamingModeOption.Off));
                setGamingMode(GamingModeOption.Off);
                displaySelectionType = "gamingMode";
                metricValues.add(Pair.create("displaySelectionType", displaySelectionType));
                break;
            }
            case VolumeControlLayoutGetter.VOLUME_CONTROL_TO_TV: {
                Log.i(TAG, String.format("Volume Control Mode to %s.",
                        VolumeControlOption.To_TV));
                try {
                    // To_AVLS.equals(To_TV) is always false, so choosing TV turns Device Control
                    // AVLS mode off. A RemoteException is only logged, and the on-screen selection
                    // is not reverted.
                    mHomeAudioManager.setDeviceControlAvlsMode(VolumeControlOption.To_AVLS.equals(VolumeControlOption.To_TV));
                } catch (RemoteException e) {
                    Log.e(TAG, "Could not contact WHAD to set Device Control AVLS mode.", e);
                }
                displaySelectionType = "volumeControlOption";
                metricValues.add(Pair.create("displaySelectionType", displaySelectionType));
                break;
            }
            case VolumeControlLayoutGetter.VOLUME_CONTROL_TO_AVLS: {
                Log.i(TAG, String.format("Volume Control Mode to %s.",
                        VolumeControlOption.To_AVLS));
                try {
                    // Compares To_AVLS with itself, so this always passes true and turns Device
                    // Control AVLS mode on.
                    mHomeAudioManager.setDeviceControlAvlsMode(VolumeControlOption.To_AVLS.equals(VolumeControlOption.To_AVLS));
                } catch (RemoteException e) {
                    Log.e(TAG, "Could not contact WHAD to set Device Control AVLS mode.", e);
                }
                displaySelectionType = "volumeControlOption";
                metricValues.add(Pair.create("displaySelectionType", displaySelectionType));
                break;
            }
            default:
            {
                break;
            }
        }
        // Sent once per click after the switch, with three pairs for a recognized id and two
        // otherwise.
        MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "po28gwd8", "f93j/2/09330400", "hometheaterCounter", metricValues);

        // Leaves the selection list after every click, whether handled or not.
        onBackPressed();
    }

    /**
     * Set Gaming Audio Mode as On and Off
     * @param gamingModeOption
     */
    public final void setGamingMode(GamingModeOption gamingModeOption) {
        try {
            // Maps the enum to a boolean: only On yields true, so Off and null both turn gaming
            // mode off. Failures are logged and swallowed, so callers cannot tell whether the
            // change took effect.
            mHomeAudioManager.setGamingMode(GamingModeOption.On.equals(gamingModeOption));
        } catch (RemoteException e) {
            Log.e(TAG, "Could not contact WHAD to set Gaming Audio mode.", e);
        }
    }

    /**
     * Enum for Gaming mode Options
     */
    public enum GamingModeOption {
        /** Option for ON Gaming mode */
        On(1000),

        /** Option for OFF Gaming mode */
        Off(1001);

        /**
         * Selection id of the option: On is 1000 and Off is 1001, matching GAMING_MODE_ON and
         * GAMING_MODE_OFF, so GamingModeLayoutGetter can use it as the group's initial id.
         */
        public final int value;
        GamingModeOption(int value) {
            this.value = value;
        }
    }

    /**
     * Enum for Volume Control Options
     */
    public enum VolumeControlOption {
        /** Option to use TV mode for volume control */
        To_TV(1002),
        /** Option for AVLS mode for volume control */
        To_AVLS(1003);

        /**
         * To_TV is 1002 and To_AVLS is 1003, matching the VolumeControlLayoutGetter constants that
         * it uses as the initial id.
         */
        public final int value;
        VolumeControlOption(int value) {
            this.value = value;
        }
    }

    /** Count of all Gaming mode options */
    public static final int GAMING_MODE_OPTION_COUNT = GamingModeOption.values().length;

    /** Count of all volume control options */
    public static final int VOLUME_CONTROL_OPTION_COUNT = VolumeControlOption.values().length;

    /** Details provider describing the current Gaming Mode state. */
    public final DetailsProvider mGamingModeDetailsProvider =
            new DetailsProvider() {
        @Override
        public Fragment createFragment(LayoutTreeNode tree, int id) {
            // The cast assumes this provider is attached only to selection group options, as
            // GamingModeLayoutGetter attaches it.
            SelectionGroup group = (SelectionGroup) tree;

            // True when the option being described is the group's current selection.
            boolean isChecked = group.getId() == id;

            // The text always reflects the group's current state. With Off (1001) selected,
            // describing On gives isChecked false and the off text, and describing Off gives
            // isChecked true and again the off text. With On selected, both options keep this
            // default on text.
            int descResId = R.string.home_theater_gaming_mode_on_checked;
            switch (id) {
                case GamingModeLayoutGetter.GAMING_MODE_ON:
                    if (!isChecked) {
                        descResId = R.string.home_theater_gaming_mode_off_checked;
                    }
                    break;
                case GamingModeLayoutGetter.GAMING_MODE_OFF:
                    if (isChecked) {
                        descResId = R.string.home_theater_gaming_mode_off_checked;
                    }
                    break;
                // An unknown id shows an error description instead of failing.
                default:
                    Log.e(TAG, "createFragment - unsupported option: " + id + "\n");
                    descResId = R.string.home_theater_error_description;
                    break;
            }

            return TextDetailsFragment.newInstance(String.format("%s", getString(descResId)));
        }
    };

    /** Details provider describing the current Volume Control state. */
    public final DetailsProvider mVolumeControlDetailsProvider =
            new DetailsProvider() {
        @Override
        public Fragment createFragment(LayoutTreeNode tree, int id) {
            // Same cast assumption as the gaming mode provider; VolumeControlLayoutGetter attaches
            // this provider to its selection options.
            SelectionGroup group = (SelectionGroup) tree;

            boolean isChecked = group.getId() == id;

            // Same scheme as gaming mode: with To_AVLS (1003) selected, both options show the
            // to_avls text; with To_TV selected, both keep this default to_tv text.
            int descResId = R.string.home_theater_volume_control_to_tv_checked;
            switch (id) {
                case VolumeControlLayoutGetter.VOLUME_CONTROL_TO_TV:
                    if (!isChecked) {
                        descResId = R.string.home_theater_volume_control_to_avls_checked;
                    }
                    break;
                case VolumeControlLayoutGetter.VOLUME_CONTROL_TO_AVLS:
                    if (isChecked) {
                        descResId = R.string.home_theater_volume_control_to_avls_checked;
                    }
                    break;
                default:
                    Log.e(TAG, "createFragment - unsupported option: " + id + "\n");
                    descResId = R.string.home_theater_error_description;
                    break;
            }

            return TextDetailsFragment.newInstance(String.format("%s", getString(descResId)));
        }
    };

    /**
     * Details Provider for Avls tuning option
     */
    public final DetailsProvider mAvlsTuningDetailsProvider =
            new DetailsProvider() {
        @Override
        public Fragment createFragment(LayoutTreeNode tree, int id) {
            // Ignores the tree and id, so the AVLS tuning item always shows the same description.
            int descResId = R.string.home_theater_avls_tuning_description;

            return TextDetailsFragment.newInstance(getString(descResId));
        }
    };
}
