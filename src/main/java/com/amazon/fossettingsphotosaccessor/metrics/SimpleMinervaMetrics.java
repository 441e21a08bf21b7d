/*
 * Records metric events and durations through Minerva when the device offers it, and only through
 * an Android logger when it does not. The constructor decides once by checking the package manager
 * for the "com.fireos.sdk.minerva" system feature. With the feature, it builds one Minerva client
 * and two BasicMinervaMetrics groups. The groups share the client, logger, app-version dimension
 * provider and dimension validator, but each has its own writer identifiers and set of MetricIds.
 * Both recording methods pass straight to the resulting CompositeMinervaMetrics, so callers use
 * the same interface either way.
 */
package com.amazon.fossettingsphotosaccessor.metrics;

import android.content.Context;

import com.amazon.fossettingsphotosaccessor.metrics.interfaces.MetricName;
import com.amazon.fossettingsphotosaccessor.metrics.interfaces.MetricRecordingType;
import com.amazon.fossettingsphotosaccessor.metrics.interfaces.Metrics;
import com.amazon.fossettingsphotosaccessor.metrics.logger.AndroidLogger;
import com.amazon.fossettingsphotosaccessor.metrics.minerva.AppVersionDimensionProvider;
import com.amazon.fossettingsphotosaccessor.metrics.minerva.BasicMinervaMetrics;
import com.amazon.fossettingsphotosaccessor.metrics.minerva.CompositeMinervaMetrics;
import com.amazon.fossettingsphotosaccessor.metrics.minerva.MetricId;
import com.amazon.fossettingsphotosaccessor.metrics.minerva.MinervaMetricsWriter;
import com.amazon.fossettingsphotosaccessor.metrics.minerva.BypassingDimensionValidator;
import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.Predefined;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;

/**
 * Metrics that provides native Minerva Metrics functionality.
 */
public final class SimpleMinervaMetrics implements Metrics {
    /**
     * Minerva predefined dimensions required by Minerva.
     */
    public static final EnumSet<Predefined> PREDEFINED_DIMENSIONS =
            EnumSet.of(Predefined.BUILD_TYPE,
                    Predefined.DEVICE_TYPE,
                    Predefined.MARKETPLACE_ID,
                    Predefined.SOFTWARE_VERSION);

    /**
     * Set exactly once in the constructor, on one of two paths: a logger-only composite, or a
     * composite of the logger and both metric groups.
     */
    public final CompositeMinervaMetrics metrics;

    /**
     * Create a new Minerva metrics based on the AmazonMinerva client, or log-only metrics
     * when Minerva is not available on the device.
     *
     * @param context application context
     */
    public SimpleMinervaMetrics(
            final Context context) {
        AndroidLogger logger = new AndroidLogger();
        // Without the system feature, the client builder is never called and minerva stays null.
        AmazonMinerva minerva = context.getPackageManager().hasSystemFeature("com.fireos.sdk.minerva")
                ? AmazonMinervaClientBuilder.standard(context)
                        .withRegion("us-east-1")
                        .build()
                : null;
        if (minerva == null) {
            // The early return skips building writers and MetricIds, since every writer needs the
            // client.
            this.metrics = new CompositeMinervaMetrics(logger);
            return;
        }

        // One provider and one validator instance serve both writers. Each writer still gets its
        // own HashSet holding the provider, plus its own empty HashSet as the following argument.
        AppVersionDimensionProvider appVersionProvider = new AppVersionDimensionProvider(context);
        BypassingDimensionValidator identityHelper = new BypassingDimensionValidator();

        // metrics for endpoint lookup and account setup.
        BasicMinervaMetrics basicMetrics = new BasicMinervaMetrics(
                logger,
                new MinervaMetricsWriter(
                        "10jkztup",
                        "347v/2/03330460",
                        minerva,
                        PREDEFINED_DIMENSIONS,
                        new HashSet<>(Collections.singletonList(appVersionProvider)),
                        new HashSet<>(),
                        identityHelper,
                        logger),
                new MetricId("FOSSettingsPhotosAccessor", "getEndpointSuccess"),
                new MetricId("FOSSettingsPhotosAccessor", "getEndpointError"),
                new MetricId("FOSSettingsPhotosAccessor", "getEndpointTime"),
                new MetricId("FOSSettingsPhotosAccessor", "setupAccountSuccess"),
                new MetricId("FOSSettingsPhotosAccessor", "setupAccountError"),
                new MetricId("FOSSettingsPhotosAccessor", "setupAccountTime"));

        // metrics for device lookup and photos enablement settings.
        BasicMinervaMetrics settingsMetrics = new BasicMinervaMetrics(
                logger,
                new MinervaMetricsWriter(
                        "e94jm1j8",
                        "4q7b/2/02330460",
                        minerva,
                        PREDEFINED_DIMENSIONS,
                        new HashSet<>(Collections.singletonList(appVersionProvider)),
                        new HashSet<>(),
                        identityHelper,
                        logger),
                new MetricId("FOSSettingsPhotosAccessor", "getDeviceSuccess"),
                new MetricId("FOSSettingsPhotosAccessor", "getDeviceError"),
                new MetricId("FOSSettingsPhotosAccessor", "getDeviceTime"),
                new MetricId("FOSSettingsPhotosAccessor", "getPhotosEnablementSettingSuccess"),
                new MetricId("FOSSettingsPhotosAccessor", "getPhotosEnablementSettingError"),
                new MetricId("FOSSettingsPhotosAccessor", "getPhotosEnablementSettingTime"),
                new MetricId("FOSSettingsPhotosAccessor", "setPhotosEnablementSettingSuccess"),
                new MetricId("FOSSettingsPhotosAccessor", "setPhotosEnablementSettingError"),
                new MetricId("FOSSettingsPhotosAccessor", "setPhotosEnablementSettingTime")
        );

        // The first group carries six MetricIds: success, error and time for endpoint lookup and
        // for account setup. The second carries nine: the same triple for device lookup and for
        // reading and for writing the Photos enablement setting.
        this.metrics = new CompositeMinervaMetrics(
                logger,
                basicMetrics,
                settingsMetrics);
    }

    /**
     * Forwards the key and millis unchanged, whichever constructor path built the composite.
     */
    @Override
    public void recordSimpleDuration(
            final MetricName key,
            final double millis) {
        this.metrics.recordSimpleDuration(key, millis);
    }

    /**
     * recordingTypes is passed on as an array, which is empty when the caller gives none.
     */
    @Override
    public void recordSimpleEvent(
            final MetricName key,
            MetricRecordingType... recordingTypes) {
        this.metrics.recordSimpleEvent(key, recordingTypes);
    }
}
