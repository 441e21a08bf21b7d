package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.Layout.Header;
import com.amazon.tv.settingslib.Layout.LayoutGetter;
import com.amazon.tv.settingslib.Layout.SelectionGroup;

/**
 * Layout including Gaming Mode configuration for Whole Home Audio Capability.
 */
public class GamingModeLayoutGetter extends LayoutGetter {
    /** Gaming Mode option for On*/
    public static final int GAMING_MODE_ON = 1000;

    /** Gaming Mode option for Off*/
    public static final int GAMING_MODE_OFF = 1001;

    /** Host activity. */
    private final HomeTheaterActivity homeTheaterActivity;

    /**
     * Sub-layout getter for creating a Layout Path for Gaming Mode of Whole Home Audio
     * @param act host activity
     */
    public GamingModeLayoutGetter(final HomeTheaterActivity act) {
        homeTheaterActivity = act;
    }

    @Override
    public Layout get() {
        HomeTheaterActivity ha = homeTheaterActivity;
        final Resources resources = ha.getResources();
        final Layout layout = new Layout();

        // Gaming mode options are shown only once a HomeAudioManager exists
        if (ha.mHomeAudioManager != null) {
            // gaming mode selection header item
            Header.Builder gamingModeBuilder = new Header.Builder(-1, resources, "home_theater_gaming_mode_key");
            gamingModeBuilder.title(R.string.home_theater_gaming_mode_title);
            gamingModeBuilder.description(R.string.home_theater_gaming_mode_description);
            gamingModeBuilder.intentAction("com.amazon.device.settings.action.GAMING_MODE");
            // gaming mode selection group
            SelectionGroup.Builder gamingModeOptionBuilder = new SelectionGroup.Builder(
                    HomeTheaterActivity.GAMING_MODE_OPTION_COUNT);

            gamingModeOptionBuilder.add(resources.getString(
                    R.string.home_theater_gaming_mode_on), null,
                    GAMING_MODE_ON, ha.mGamingModeDetailsProvider,
                    "home_theater_gaming_mode_on_key");

            gamingModeOptionBuilder.add(resources.getString(R.string.home_theater_gaming_mode_off),
                    null, GAMING_MODE_OFF, ha.mGamingModeDetailsProvider,
                    "home_theater_gaming_mode_off_key");

            // Off is the default. On is chosen only when the manager reports gaming mode as
            // enabled.
            HomeTheaterActivity.GamingModeOption selectedGamingModeOption = HomeTheaterActivity.GamingModeOption.Off;
            if ((ha.mHomeAudioManager != null) && (ha.mHomeAudioManager.getGamingMode())) {
                selectedGamingModeOption = HomeTheaterActivity.GamingModeOption.On;
            }
            gamingModeOptionBuilder.mSetInitialId = true;
            // GamingModeOption.value is used directly as the option id, so it must match the ids
            // passed to add() above.
            gamingModeOptionBuilder.mInitialId = selectedGamingModeOption.value;

            Header gamingModeHeader = gamingModeBuilder.mHeader;
            gamingModeHeader.setSelectionGroup(gamingModeOptionBuilder.build());
            gamingModeHeader.mParent = null;
            layout.mChildren.add(gamingModeHeader);
        }
        return layout;
    }
}
