package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.Layout.Header;
import com.amazon.tv.settingslib.Layout.LayoutGetter;
import com.amazon.tv.settingslib.Layout.SelectionGroup;

/**
 * Layout including AVLS mode configuration for Whole Home Audio Capability.
 */
public class VolumeControlLayoutGetter extends LayoutGetter {
    /** Option to use TV mode for volume control */
    public static final int VOLUME_CONTROL_TO_TV = 1002;

    /** Option for AVLS mode for volume control */
    public static final int VOLUME_CONTROL_TO_AVLS = 1003;

    /** Host activity. */
    private final HomeTheaterActivity homeTheaterActivity;

    /**
     * Sub-layout getter for creating a Layout Path for Volume Control section
     * including Device Control options.
     * @param act host activity
     */
    public VolumeControlLayoutGetter(final HomeTheaterActivity act) {
        homeTheaterActivity = act;
    }

    @Override
    public Layout get() {
        HomeTheaterActivity ha = homeTheaterActivity;
        final Resources resources = ha.getResources();
        final Layout layout = new Layout();
        // volume control item
        Header.Builder volumeControlBuilder = new Header.Builder(-1, resources, "home_theater_volume_control_key");
        volumeControlBuilder.title(R.string.home_theater_volume_control_title);
        volumeControlBuilder.description(R.string.home_theater_volume_control_description);
        volumeControlBuilder.intentAction("com.amazon.device.settings.action.VOLUME_CONTROL");
        // volume control selection group
        SelectionGroup.Builder volumeControlOptionBuilder = new SelectionGroup.Builder(
                HomeTheaterActivity.VOLUME_CONTROL_OPTION_COUNT);

        // Simply adding volume control options
        volumeControlOptionBuilder.add(resources.getString(R.string.home_theater_volume_control_to_avls), null,
                VOLUME_CONTROL_TO_AVLS, ha.mVolumeControlDetailsProvider,
                "home_theater_volume_control_to_avls_key");

        volumeControlOptionBuilder.add(resources.getString(R.string.home_theater_volume_control_to_tv), null,
                VOLUME_CONTROL_TO_TV, ha.mVolumeControlDetailsProvider,
                "home_theater_volume_control_to_tv_key");

        // To_TV is the default, used when there is no manager or when AVLS mode is reported off.
        HomeTheaterActivity.VolumeControlOption volCtrl =
                HomeTheaterActivity.VolumeControlOption.To_TV;

        // Unlike the gaming section, this section is always built, even before a manager exists.
        if (null != ha.mHomeAudioManager &&
                ha.mHomeAudioManager.getDeviceControlAvlsMode()) {
            volCtrl = HomeTheaterActivity.VolumeControlOption.To_AVLS;
        }
        volumeControlOptionBuilder.mSetInitialId = true;
        // VolumeControlOption.value is the option id, so it must match the constants passed to
        // add().
        volumeControlOptionBuilder.mInitialId = volCtrl.value;

        Header volumeControlHeader = volumeControlBuilder.mHeader;
        volumeControlHeader.setSelectionGroup(volumeControlOptionBuilder.build());
        volumeControlHeader.mParent = null;
        layout.mChildren.add(volumeControlHeader);
        return layout;
    }
}
