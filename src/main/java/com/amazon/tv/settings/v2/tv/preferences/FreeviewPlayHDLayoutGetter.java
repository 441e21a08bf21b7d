/*
 * Builds the one-switch layout for the Freeview Play HD row. It takes resources, the internet
 * getter and the acceptance getter from the shared preference object, picks the details text by
 * connectivity, and returns a new Layout holding only that switch.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.res.Resources;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class FreeviewPlayHDLayoutGetter extends Layout.LayoutGetter {
    public final FreeviewPlayHDPreference preference;

    public FreeviewPlayHDLayoutGetter(FreeviewPlayHDPreference preference) {
        this.preference = preference;
    }

    @Override
    public Layout get() {
        FreeviewPlayHDPreference preference = this.preference;
        Resources resources = preference.mActivityContext.getResources();
        IsInternetUpBooleanGetter isInternetUpBooleanGetter =
                preference.mIsInternetUpBooleanGetter;
        // Connectivity is read once here, so the text changes only when the layout is built again;
        // for example, being offline gives the without-internet description.
        int detailsStringId =
                isInternetUpBooleanGetter.get()
                        ? R.string.freeview_play_hd_description
                        : R.string.freeview_play_hd_description_without_internet;
        Layout layout = new Layout();
        Layout.Switch.Builder builder = new Layout.Switch.Builder(13, resources,
                "freeview_play_hd_key");
        builder.title(R.string.freeview_play_hd_title);
        builder.switchState(preference.mFreeviewPlayHDBooleanGetter);
        Layout.Switch aSwitch =
                ((Layout.Switch.Builder) builder.detailsPane(detailsStringId)).mSwitch;
        // Switch is only enabled while internet is up and uses the switch color
        Layout.Appearance appearance = aSwitch.mAppearance;
        appearance.mEnabled = isInternetUpBooleanGetter;
        appearance.shouldSwitchColor = true;
        layout.add(aSwitch);
        return layout;
    }
}
