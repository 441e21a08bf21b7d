package com.amazon.logica.provider.feature.filesystem;

import com.amazon.ion.IonLoader;
import com.amazon.logica.EvaluatorField;
import com.amazon.logica.Feature;
import com.amazon.logica.IFeatureType;
import com.amazon.logica.evaluators.IEvaluator;
import com.amazon.logica.ion.IonUtilities;
import com.amazon.logica.provider.feature.BaseFeatureProvider;
import com.amazon.logica.provider.feature.PlaceholderFeatureTypeUtilities;

import edu.umd.cs.findbugs.annotations.Nullable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * {@link FeatureProvider} implementation using the filesystem.
 */
@Slf4j
public final class FilesystemFeatureProvider extends BaseFeatureProvider {
    @NonNull public final IonLoader ionLoader;
    @NonNull public final Path rootPath;
    @NonNull public final Supplier<Map<String, IEvaluator>> evaluatorImplementationsSupplier;

    @NonNull public final Object evaluatorFieldsLock = new Object();
    @Nullable public Map<String, EvaluatorField> evaluatorFieldsByName = null;
    @NonNull public final Object featuresLock = new Object();
    @NonNull public final HashMap<String, Feature> featuresById = new HashMap<>();

    public FilesystemFeatureProvider(@NonNull final IonLoader ionLoader, @NonNull final Path rootPath, @NonNull final Supplier<Map<String, IEvaluator>> evaluatorImplementationsSupplier) {
        this.ionLoader = ionLoader;
        // Made absolute once, so the resolved and listed file paths do not depend on the working
        // directory later.
        this.rootPath = rootPath.toAbsolutePath();
        this.evaluatorImplementationsSupplier = evaluatorImplementationsSupplier;
    }

    public Map<String, EvaluatorField> getEvaluatorFieldsByName() {
        synchronized(this.evaluatorFieldsLock) {
            // Lazy load under the lock, so the evaluators are read at most once even with
            // concurrent callers.
            if (Objects.isNull(this.evaluatorFieldsByName)) {
                final var resource = this.rootPath.resolve("evaluators.ion"); // the evaluators file in the root path
                log.debug("Loading Evaluators from \"{}\".", resource);
                try {
                    final var datagram = IonUtilities.loadDatagramFromFile(this.ionLoader, resource);
                    this.evaluatorFieldsByName = IonUtilities.loadEvaluatorsFromDatagram(datagram, this.evaluatorImplementationsSupplier.get());
                } catch (final Exception e) {
                    log.debug("Failed to load Evaluators from \"{}\".", resource, e);
                    // An empty map is stored on failure, so the load is never attempted again for
                    // this instance.
                    this.evaluatorFieldsByName = Collections.emptyMap();
                }
            }

            return this.evaluatorFieldsByName;
        }
    }

    /**
     * Returns the feature for the type's ID, or null when it cannot be loaded.
     */
    public Feature getFeature(@NonNull final IFeatureType<?> featureType) {
        final var id = featureType.getFeatureId();
        // An empty or null ID returns null straight away and is never cached.
        if (Objects.isNull(id) || id.isEmpty()) {
            // not going to load it without an ID
            log.error("Cannot load a Feature without a Feature ID.");
            return null;
        }

        // see if we've already loaded it...
        Feature feature;
        // Only the map read is locked; loading happens outside the lock, so two threads may load
        // the same ID at once.
        synchronized (this.featuresLock) {
            feature = this.featuresById.get(id);
        }

        // A hit skips all file access, including retries of a cached failure; nothing shown ever
        // evicts an entry.
        if (Objects.nonNull(feature)) {
            // we found a Feature in our cache, no further work needs to be done - just return it (or null if the cache holds a failure)
            return feature == PlaceholderFeatureTypeUtilities.FAILED_TO_LOAD_FEATURE ? null : feature;
        }

        // bad luck, we're going to have to try loading it...

        // this may load it MULTIPLE times, but that's ok - we don't want to slow things down to avoid this, and the result is the same regardless

        // assume the best - that this is named by featureId in the root path. If this fails, we'll try
        // other files with higher confidence that the feature ID will match.
        final var resource = this.rootPath.resolve(id + ".ion");
        log.debug("Attempting to optimistically load Feature \"{}\" from \"{}\".", id, resource);
        try {
            final var datagram = IonUtilities.loadDatagramFromFile(this.ionLoader, resource);
            // The first load of a feature also loads the evaluators, and a failure there is cached
            // for good as an empty map.
            feature = IonUtilities.loadFeatureFromDatagram(datagram, this.getEvaluatorFieldsByName(), featureType);
        } catch (final Exception e) {
            log.debug("Failed to optimistically load Feature \"{}\" from \"{}\".", id, resource, e);

            // we've failed to - not crazy, we still won't use the result unless we find one which matches so, proceed...
            feature = PlaceholderFeatureTypeUtilities.FAILED_TO_LOAD_FEATURE;
        }

        // at this point, if we have a PLACEHOLDER feature, we failed to load it directly - we must use other files in the root path to find it...
        if (feature.equals(PlaceholderFeatureTypeUtilities.FAILED_TO_LOAD_FEATURE)) {
            // Files.list must be closed, hence try-with-resources; any listing error leaves the
            // placeholder in place, so the failure is cached.
            try (final var files = Files.list(this.rootPath)) {
                fileSearch:
                for (final Path filePath : files
                        .filter(file -> !Files.isDirectory(file))
                        .collect(Collectors.toList())) {
                    try {
                        log.debug("Loading Feature \"{}\" from \"{}\".", id, filePath);
                        final var datagram = IonUtilities.loadDatagramFromFile(this.ionLoader, filePath);
                        feature = IonUtilities.loadFeatureFromDatagram(datagram, this.getEvaluatorFieldsByName(), featureType);
                        // The first file that loads without throwing wins; the listing order
                        // decides which one if several match.
                        break fileSearch; // if the above does not throw an exception for this particular file, we're done
                    } catch (final Exception e) {
                        // this is ok - we just didn't load it and so will keep trying other files
                        log.debug("Did not load Feature \"{}\" from \"{}\".", id, filePath, e);
                    }
                }
            } catch (final Exception e) {
                // this is ok, we just didn't load it at all
                log.debug("Failed to load Feature \"{}\" from \"{}\".", id, this.rootPath, e);
            }
        }

        // store the loaded feature - if it failed to load, storing this will cache that failure. If it DID load, it may have been loaded more than once as-described above.
        // In either case, we will store whatever we got and return that which was stored. This will line up with whatever other threads got, resulting in more-or-less identical behavior.
        synchronized (this.featuresLock) {
            // If putIfAbsent returns null, the putIfAbsent worked and we use the feature passed in. If putIfAbsent returns NON-null, we use the feature already in the cache.
            final var cachedFeature = this.featuresById.putIfAbsent(id, feature);
            // putIfAbsent keeps the first result stored, so threads that raced on the same ID all
            // return that entry, and a failure cached first stays cached.
            if (Objects.nonNull(cachedFeature)) {
                feature = cachedFeature;
            }
        }

        // A cached failure is reported as null, so callers never see the placeholder; an identity
        // check is enough because only the one shared instance is ever stored.
        return feature == PlaceholderFeatureTypeUtilities.FAILED_TO_LOAD_FEATURE ? null : feature;
    }
}
