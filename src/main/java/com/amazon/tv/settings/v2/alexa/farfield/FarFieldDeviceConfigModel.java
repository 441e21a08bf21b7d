/*
 * Gson root model whose far_field_config object maps to FarFieldConfigModel; the field stays null
 * when that key is absent.
 */
package com.amazon.tv.settings.v2.alexa.farfield;

import com.google.gson.annotations.SerializedName;

public class FarFieldDeviceConfigModel {
    @SerializedName("far_field_config")
    private FarFieldConfigModel mFarFieldConfigModel;

    public final FarFieldConfigModel getFarFieldConfigModel() {
        return mFarFieldConfigModel;
    }
}
