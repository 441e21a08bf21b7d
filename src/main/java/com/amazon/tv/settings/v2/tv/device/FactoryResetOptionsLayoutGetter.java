/*
 * Builds the submenu of two factory reset choices shown under the reset header: a full reset and a
 * reset that keeps recorded programs. Each entry is an action that launches one of the static
 * intents held by ResetToDefaultsSettingLayout, with a details pane whose text is formatted with
 * the product name. Entries appear in the order they are added.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.res.Resources;

import com.amazon.i18nadapter.ProductNameFormatAdapter;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settingslib.Layout;

public final class FactoryResetOptionsLayoutGetter extends Layout.LayoutGetter {
    public final ResetToDefaultsSettingLayout resetLayout;

    public FactoryResetOptionsLayoutGetter(final ResetToDefaultsSettingLayout resetToDefaultsSettingLayout) {
        resetLayout = resetToDefaultsSettingLayout;
    }

    @Override
    public final Layout get() {
        Layout layout = new Layout();
        Resources res = resetLayout.mContext.getResources();

        Layout.Action.Builder builder = new Layout.Action.Builder(res, -1,
                ResetToDefaultsSettingLayout.FACTORY_RESET_ALL_INTENT, "reset_all_key");

        builder.title(R.string.factory_reset_all_title);
        // detailsPane returns the base builder type, hence the cast back before mAction can be
        // read.
        Layout.Action resetAll = ((Layout.Action.Builder) builder
                .detailsPane(ProductNameFormatAdapter.format(resetLayout.mContext.getPackageManager(), res,
                        R.string.factory_reset_settings_details,
                        ProductNameFormatAdapter.Type.FULL))).mAction;
        layout.add(resetAll);

        // Reassigning the variable starts a fresh builder; the first action was already taken out
        // of the old builder and is not affected.
        builder = new Layout.Action.Builder(res, -1,
                ResetToDefaultsSettingLayout.RESET_WITHOUT_ERASING_RECORDED_PROGRAMS_INTENT,
                "reset_without_erasing_recorded_programs_key");

        builder.title(R.string.factory_reset_without_hdd_title);
        Layout.Action resetWithoutEraseRecordedPrograms;
        resetWithoutEraseRecordedPrograms = ((Layout.Action.Builder) builder
                .detailsPane(ProductNameFormatAdapter.format(resetLayout.mContext.getPackageManager(), res,
                        R.string.factory_reset_without_hdd_details,
                        ProductNameFormatAdapter.Type.FULL))).mAction;

        layout.add(resetWithoutEraseRecordedPrograms);

        return layout;
    }
}
