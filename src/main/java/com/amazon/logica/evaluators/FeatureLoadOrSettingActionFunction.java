/*
 * Function with two behaviours chosen by classId: loading a feature from its type through a
 * captured IONFeatureAccessor, or applying an accessibility setting Action through a captured
 * provider and reporting a SetResult.
 */
package com.amazon.logica.evaluators;

import android.util.Log;

import com.amazon.logica.IFeatureAccessor;
import com.amazon.logica.IFeatureType;
import com.amazon.logica.ion.IONFeatureAccessor;
import com.amazon.tv.settings.v2.provider.AccessibilityFSFProvider;
import com.amazon.tv.settings.v2.provider.AccessibilitySettings;
import com.fireos.sdk.ftve.settings.SetResult;
import com.fireos.sdk.ftve.settings.model.Action;

import java.util.Optional;
import java.util.function.Function;

// Shared synthetic function; classId selects which target is applied.
public final class FeatureLoadOrSettingActionFunction implements Function {
    public final int classId;
    public final Object extraCapturedInfo;

    /**
     * classId 0 selects feature loading and every other value selects the setting update, so the
     * captured object must match the chosen branch.
     */
    public FeatureLoadOrSettingActionFunction(Object captured, int classId) {
        this.classId = classId;
        this.extraCapturedInfo = captured;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        SetResult result;
        switch (this.classId) {
            case 0:
                IFeatureAccessor iFeatureAccessor = (IFeatureAccessor) this.extraCapturedInfo;
                IFeatureType iFeatureType = (IFeatureType) obj;
                return ((IONFeatureAccessor) iFeatureAccessor).loadFeature(iFeatureType);
            default:
                AccessibilityFSFProvider accessibilityFSFProvider = (AccessibilityFSFProvider) this.extraCapturedInfo;
                Action action = (Action) obj;
                String str = AccessibilityFSFProvider.TAG;
                String settingId = action.getSettingId();
                Log.d(AccessibilityFSFProvider.TAG, "set setting data for setting id: " + settingId);
                // The action's setting id is resolved to an accessibility setting key by its
                // string before anything is changed.
                Optional findEnumByString = AccessibilitySettings.findEnumByString(settingId);
                if (!findEnumByString.isPresent()) {
                    Log.e(AccessibilityFSFProvider.TAG, "enum not found for setting id: " + settingId);
                    // An unknown setting id is logged and reported with result code 1, without
                    // updating anything.
                    result = SetResult.builder().withSettingId(settingId).withResult(1).build();
                } else {
                    AccessibilitySettings.AccessibilitySettingKey accessibilitySettingKey = (AccessibilitySettings.AccessibilitySettingKey) findEnumByString.get();
                    // For a known key the setting is updated first, then the key converts that
                    // update's outcome into the result code stored in the SetResult.
                    result = SetResult.builder().withSettingId(settingId).withResult(accessibilitySettingKey.getFSFUpdateMode(accessibilitySettingKey.updateSetting(accessibilityFSFProvider, action))).build();
                }
                return result;
        }
    }
}
