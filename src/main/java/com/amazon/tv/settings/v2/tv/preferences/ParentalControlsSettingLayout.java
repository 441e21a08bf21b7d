/*
 * Holds the context and parental-controls intent for its layout getter; Lombok's constructor takes
 * only the context, as the other fields have initializers.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.content.Intent;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public final class ParentalControlsSettingLayout {
    public static final Intent PARENTAL_CONTROLS_INTENT = new Intent("com.amazon.settings.PARENTAL_SETTINGS");
    public final ParentalControlsSettingLayoutGetter mLayoutGetter = new ParentalControlsSettingLayoutGetter(this);

    public final Context mContext;
}
