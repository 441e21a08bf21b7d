/*
 * Builds a feature accessor whose provider reads feature definitions from a directory on disk, and
 * maps feature ids to the registry enum types. The constructor calls getConfigDirectory, which
 * checks a development path before a device vendor path and records the match in configSource.
 * getFeatureFromId scans every registered feature type, and getFeatureValue passes straight
 * through to the base accessor.
 */
package com.amazon.firetvlogica.features;

import com.amazon.firetvlogica.features.registry.FireTvLogicaBoolFeatureType;
import com.amazon.firetvlogica.features.registry.FireTvLogicaDateFeatureType;
import com.amazon.firetvlogica.features.registry.FireTvLogicaDoubleFeatureType;
import com.amazon.firetvlogica.features.registry.FireTvLogicaIntegerFeatureType;
import com.amazon.firetvlogica.features.registry.FireTvLogicaLongFeatureType;
import com.amazon.firetvlogica.features.registry.FireTvLogicaMapFeatureType;
import com.amazon.firetvlogica.features.registry.FireTvLogicaStringFeatureType;
import com.amazon.firetvlogica.features.registry.FireTvLogicaVectorFeatureType;
import com.amazon.logica.IFeatureType;
import com.amazon.logica.ion.EvaluatorsSupplier;
import com.amazon.logica.ion.IONFeatureAccessor;
import com.amazon.logica.provider.feature.filesystem.FilesystemFeatureProvider;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import lombok.Getter;
import lombok.NonNull;

/**
 * Feature accessor for Fire TV Logica that reads its feature configuration from the filesystem.
 */
public final class FireTvLogicaFeatureAccessor extends IONFeatureAccessor<FireTvLogicaFeatureContext> {
    /**
     * Stays "Unknown" when neither configuration directory exists, because only getConfigDirectory
     * overwrites it.
     */
    @Getter
    public String configSource = "Unknown";

    public FireTvLogicaFeatureAccessor() {
        String configDirectory = getConfigDirectory();
        // When no directory is found, this constructor assigns no filesystem provider.
        if (configDirectory != null) {
            featureProvider = new FilesystemFeatureProvider(
                    ionSystem.getLoader(),
                    Paths.get(configDirectory),
                    new EvaluatorsSupplier(this));
        }
    }

    @Override
    public IFeatureType getFeatureFromId(final @NonNull String featureId) {
        // The list is rebuilt on every call, so each lookup is a linear scan across all eight enum
        // types.
        ArrayList<IFeatureType> features = new ArrayList<>();
        features.addAll(Arrays.asList(FireTvLogicaBoolFeatureType.values()));
        features.addAll(Arrays.asList(FireTvLogicaDateFeatureType.values()));
        features.addAll(Arrays.asList(FireTvLogicaDoubleFeatureType.values()));
        features.addAll(Arrays.asList(FireTvLogicaIntegerFeatureType.values()));
        features.addAll(Arrays.asList(FireTvLogicaMapFeatureType.values()));
        features.addAll(Arrays.asList(FireTvLogicaLongFeatureType.values()));
        features.addAll(Arrays.asList(FireTvLogicaStringFeatureType.values()));
        features.addAll(Arrays.asList(FireTvLogicaVectorFeatureType.values()));

        // Matching ignores case and returns the first hit in the order added above, so if a bool
        // type and a string type both had the id "foo", the bool type would win.
        for (IFeatureType feature : features) {
            if (feature.getFeatureId().equalsIgnoreCase(featureId)) {
                return feature;
            }
        }

        // Unknown ids give null rather than an exception, so callers must check the result.
        return null;
    }

    /**
     * Finds the feature configuration directory and records where it was found.
     * @return the directory's absolute path, or null if none exists
     */
    public String getConfigDirectory() {
        // Both paths are relative and resolve against the process working directory; when both
        // exist, the development path wins and configSource becomes "FilesOnDevelopmentMachine".
        File filesOnDevelopmentMachineFile = new File("configuration/features");
        String filesOnDevelopmentMachine =
                filesOnDevelopmentMachineFile.exists() ? filesOnDevelopmentMachineFile.getAbsolutePath() : null;
        if (filesOnDevelopmentMachine != null) {
            configSource = "FilesOnDevelopmentMachine";
            return filesOnDevelopmentMachine;
        }

        File filesOnFireTvFile = new File("vendor/etc/logica/features");
        String filesOnFireTv = filesOnFireTvFile.exists() ? filesOnFireTvFile.getAbsolutePath() : null;
        if (filesOnFireTv != null) {
            configSource = "FilesOnFireTv";
            return filesOnFireTv;
        }

        return null;
    }

    @Override
    public <T> T getFeatureValue(final @NonNull IFeatureType<T> feature, FireTvLogicaFeatureContext context) {
        return super.getFeatureValue(feature, context);
    }
}
