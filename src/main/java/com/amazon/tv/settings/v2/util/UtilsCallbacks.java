package com.amazon.tv.settings.v2.util;

import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.amazon.ion.IonBufferConfiguration;
import com.amazon.tv.config.IConfigManager;
import com.amazon.tv.config.ILoadListener;
import com.amazon.tv.settings.v2.provider.AccessibilitySettings;
import com.amazon.tv.settings.v2.tv.preferences.BrowserPreference;
import com.amazon.tv.settingslib.Layout;

import java.util.Collections;

/**
 * Shared callback implementations and small helpers.
 */
public final class UtilsCallbacks implements IonBufferConfiguration.OversizedSymbolTableHandler,
        BrowserPreference.BrowserPreferenceAvailabilityCallback, AccessibilitySettings.VisibilityPredicate,
        ILoadListener {

    /**
     * Visible unless the device is an RSE without a remote.
     */
    @Override
    public boolean isVisible(Service service) {
        // Utils.isRseWithoutRemote is not shown; visibility is its negation.
        return !Utils.isRseWithoutRemote(service);
    }

    @Override
    public void onLoadCompleted(IConfigManager config) {
    }

    /**
     * Records a counter metric with a single name/value pair.
     */
    public static void recordCounterMetric(String key, String value, Context context, String appId, String schemaId, String metricName) {
        // Records one counter metric whose only dimension is the pair (key, value).
        MinervaMetricHelper.recordCounterMetrics(context, appId, schemaId, metricName, Collections.singletonList(
                Pair.create(key, value)));
    }

    /**
     * Appends both strings to the builder and returns its content.
     */
    public static String concatStrings(StringBuilder builder, String first, String second) {
        // The builder is mutated, so repeated calls with the same builder accumulate text.
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Creates an action builder with the given title.
     */
    public static Layout.Action.Builder createActionBuilder(
            Resources resources,
            int nodeId,
            int actionId,
            String metricName,
            int titleRes
    ) {
        Layout.Action.Builder builder = new Layout.Action.Builder(resources, nodeId, actionId, metricName);
        builder.title(titleRes);
        return builder;
    }

    /**
     * Delegates to the handler defined in {@link IonBufferConfiguration.Builder}.
     */
    @Override
    public void onOversizedSymbolTable() {
        // Forwards to a generated static method on IonBufferConfiguration.Builder.
        IonBufferConfiguration.Builder.$r8$lambda$dsFIT7ohNArqtXCEWRgup4QQ5mw();
    }

    @Override
    public void onPreferenceAvailable() {}
}
