/*
 * One Function type that serves two mappings picked by classId, using the object given at
 * construction as the source for both.
 */
package com.amazon.logica.evaluators;

import com.amazon.firetvlogica.features.FireTvLogicaFeatureAccessor;
import com.amazon.logica.IFeatureAccessor;
import com.amazon.tv.settings.v2.provider.AccessibilityFSFProvider;
import com.amazon.tv.settings.v2.provider.AccessibilitySettings;

import java.util.function.Function;

// Shared synthetic function; classId selects which target is applied.
public final class FeatureFromIdOrSettingDataFunction implements Function {
    public final int classId;
    public final Object extraCapturedInfo;

    public FeatureFromIdOrSettingDataFunction(Object captured, int classId) {
        this.classId = classId;
        this.extraCapturedInfo = captured;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // classId 0 resolves a feature from a string identifier through a
        // FireTvLogicaFeatureAccessor; any other classId reads setting data for an accessibility
        // setting key from the captured provider.
        switch (this.classId) {
            case 0:
                // The captured object must have the runtime type that the chosen branch casts to,
                // or apply throws ClassCastException.
                IFeatureAccessor iFeatureAccessor = (IFeatureAccessor) this.extraCapturedInfo;
                String str = (String) obj;
                return ((FireTvLogicaFeatureAccessor) iFeatureAccessor).getFeatureFromId(str);
            default:
                AccessibilityFSFProvider accessibilityFSFProvider = (AccessibilityFSFProvider) this.extraCapturedInfo;
                AccessibilitySettings.AccessibilitySettingKey accessibilitySettingKey = (AccessibilitySettings.AccessibilitySettingKey) obj;
                String str2 = AccessibilityFSFProvider.TAG;
                return accessibilitySettingKey.getSettingData(accessibilityFSFProvider);
        }
    }
}
