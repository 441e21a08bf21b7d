package com.amazon.firecard.producer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.util.Log;

import com.amazon.firecard.producer.context.BasicProducerContext;
import com.amazon.firecard.producer.context.ProducerContext;
import com.amazon.firecard.utility.BrazilVersion;
import com.amazon.firecard.utility.NumericVersion;
import com.amazon.firecard.utility.RollingSyncLogCollector;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * This class handles calling into the correct {@link CardProducerClient} implementation based on
 * the detected version of the CDA.
 */
public final class ProducerClientCompatibilityWrapper extends CardProducerClient {
    /**
     * Static instantiation for logging.
     */
    public static final String TAG = FireLog.getTag(ProducerClientCompatibilityWrapper.class);

    /**
     * This variable is the current producer API version the SDK supports.
     */
    public static final BrazilVersion PRODUCER_VERSION = new BrazilVersion(1, 5);

    /**
     * This field caches the packaged producer version.
     */
    public static volatile BrazilVersion producerVersion = null;

    /**
     * The minimum version of CDA we can connect to.
     */
    public static final BrazilVersion MIN_CDA_VERSION = new BrazilVersion();

    /**
     * Basic context.
     */
    public final ProducerContext context;

    /**
     * The producer ID associated with this client.
     */
    public final String producerId;

    /**
     * The detected server info.
     */
    public ServerInfo serverInfo;

    /**
     * This field holds the client class that is in use by the SDK.
     */
    public volatile CardProducerClient cardProducerClient;

    /**
     * Constructor for the producer client.
     *
     * @param context The producer context holding metadata for the producer.
     * @param producerId The producer ID associated with this client.
     */
    public ProducerClientCompatibilityWrapper(final BasicProducerContext context,
            final String producerId) {
        this.context = context;
        this.producerId = producerId;
    }

    /**
     * This method computes the producer version of the context.
     *
     * @param context The current context object.
     *
     * @return The producer version of the supplied context.
     */
    public static BrazilVersion getProducerVersion(final Context context) {
        // The result is computed once per process and cached in a volatile field. Two threads may
        // compute it at the same time, but they reach the same value.
        if (producerVersion == null) {
            // Defaults to the SDK's own version when the meta-data holds no usable entry.
            BrazilVersion version = PRODUCER_VERSION;
            // The packaged API version is read from the application meta-data.
            String versionString = null;
            try {
                final ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    final BaseBundle metaData = applicationInfo.metaData;
                    if (metaData != null) {
                        final String dependency = metaData.getString(
                                String.format("F_C.version.%s", "FireCardProducerApi"));
                        final String prefix = "FireCardProducerApi".concat("-");
                        // The entry must look like "FireCardProducerApi-<version>"; any other
                        // value keeps the default.
                        if (dependency != null && dependency.startsWith(prefix)) {
                            versionString = dependency.substring(prefix.length());
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package itself cannot be found, the version is cached as null, and later
                // comparisons receive null.
                version = null;
            }
            if (versionString != null) {
                final Matcher matcher =
                        BrazilVersion.BRAZIL_NUMERIC_VERSION_PREFIX_REGEX.matcher(versionString);
                // Only a full match of the numeric-prefix pattern is used, and group 1 becomes the
                // version. A parse failure silently keeps the default.
                if (matcher.matches()) {
                    try {
                        version = new BrazilVersion(matcher.group(1));
                    } catch (Exception e) {
                        // Keep the default version.
                    }
                }
            }
            producerVersion = version;
        }
        return producerVersion;
    }

    /**
     * Pushes the set of updates to the CDA, replacing all previously pushed cards.
     *
     * @param cardValuesList The updates to be processed in CDA.
     *
     * @throws CardProducerClientException Push throws this exception to indicate an error.
     */
    @Override
    public final void push(final ArrayList cardValuesList)
            throws CardProducerClientException {
        getAvailableClient().push(cardValuesList);
    }

    /**
     * Deletes all cards in the CDA.
     *
     * @throws CardProducerClientException Delete cards throws this exception to indicate an error.
     */
    @Override
    public final void deleteAll() throws CardProducerClientException {
        getAvailableClient().deleteAll();
    }

    /**
     * This method gets the currently required {@link CardProducerClient} instance. If the client is
     * not detected we auto-detect and then return.
     *
     * @return CardProducerClient card producer client object.
     */
    public final CardProducerClient getAvailableClient() {
        // Double-checked locking: the volatile field makes the published client visible to other
        // threads, and the lock ensures detection runs once.
        if (cardProducerClient == null) {
            synchronized (this) {
                if (cardProducerClient == null) {
                    final BrazilVersion producerVersion = getProducerVersion(context.getAndroidContext());
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        final String message = String.format(Locale.US,
                                "Producer %s at API version %s.",
                                producerId, producerVersion);
                        Log.i(TAG, message);
                        RollingSyncLogCollector.getInstance().collectLog(TAG, message);
                    }

                    // Server detection runs once, and its result is kept for the lifetime of this
                    // wrapper, even if the CDA is updated later.
                    serverInfo = ServerInfo.detect(context.getAndroidContext());
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        final String message = "Connected to " + serverInfo;
                        Log.i(TAG, message);
                        RollingSyncLogCollector.getInstance().collectLog(TAG, message);
                    }

                    // Several ProducerClient implementations exist in the SDK to facilitate compatibility with all
                    // versions of CDA. The ProducerClient choice is determined by the detected CDA version.
                    if (serverInfo.minSupportedProducer.compareTo(producerVersion) > 0) {
                        final String message = String.format(Locale.US,
                                "Connected to an incompatible version of CDA: producer version too low (%s < %s).",
                                producerVersion, serverInfo.minSupportedProducer);
                        RuntimeUtils.warnOrDie(TAG, message);
                        cardProducerClient = new NullProducerClient(producerId, producerVersion, serverInfo.cdaVersion);
                    } else if (serverInfo.cdaVersion.compareTo(MIN_CDA_VERSION) < 0) {
                        final String message = String.format(Locale.US,
                                "Connected to an incompatible version of CDA: CDA version too low (%s < %s).",
                                serverInfo.cdaVersion, MIN_CDA_VERSION);
                        RuntimeUtils.warnOrDie(TAG, message);
                        cardProducerClient = new NullProducerClient(producerId, producerVersion, serverInfo.cdaVersion);
                    } else if (serverInfo.cdaVersion.compareTo(ServerInfo.PROVIDER_VERSION) < 0) {
                        cardProducerClient = new ServiceProducerClient(context.getAndroidContext(), producerId);
                    } else {
                        final boolean useProvider;
                        // Below SAFE_PROVIDER_VERSION, the safe provider is still used when the
                        // major.minor version reaches the safe major.minor and there are no third
                        // or fourth parts. For example, with a safe version of 2.3.1, CDA 2.3
                        // gives the safe provider, while CDA 2.3.0 gives the unsafe one.
                        if (serverInfo.cdaVersion.compareTo(ServerInfo.SAFE_PROVIDER_VERSION) < 0) {
                            // Compare only the major and minor parts of the versions.
                            ArrayList cdaParts = serverInfo.cdaVersion.versionParts;
                            int cdaSize = Math.min(2, cdaParts.size());
                            NumericVersion cdaMajorMinorVersion = new NumericVersion(
                                    cdaSize <= 0 ? Collections.emptyList() : cdaParts.subList(0, cdaSize));
                            ArrayList safeParts = ServerInfo.SAFE_PROVIDER_VERSION.versionParts;
                            int safeSize = Math.min(2, safeParts.size());
                            NumericVersion safeCdaMajorMinorVersion = new NumericVersion(
                                    safeSize <= 0 ? Collections.emptyList() : safeParts.subList(0, safeSize));
                            if (cdaMajorMinorVersion.compareTo(safeCdaMajorMinorVersion) >= 0) {
                                int end = Math.min(4, cdaParts.size());
                                NumericVersion nonMajorMinorVersion = new NumericVersion(
                                        end <= 2 ? Collections.emptyList() : cdaParts.subList(2, end));
                                useProvider = nonMajorMinorVersion.versionParts.size() < 1;
                            } else {
                                useProvider = false;
                            }
                        } else {
                            useProvider = true;
                        }
                        if (useProvider) {
                            cardProducerClient = new ProviderProducerClient(context, producerId);
                        } else {
                            cardProducerClient = new UnsafeProviderProducerClient(context.getAndroidContext(), producerId);
                        }
                    }
                }
            }
        }
        // Once chosen, the client is never replaced.
        return cardProducerClient;
    }

    /**
     * This class serves as a null implementation for the API, which actually drops pushed cards
     * due to incompatibility.
     */
    public static final class NullProducerClient extends CardProducerClient {
        /**
         * The producer ID associated with the producer.
         */
        public final String producerId;

        /**
         * The producer version.
         */
        public final BrazilVersion producerVersion;

        /**
         * The CDA version.
         */
        public final BrazilVersion cdaVersion;

        /**
         * Constructor for the null implementation.
         *
         * @param producerId The producer ID associated with the producer.
         * @param producerVersion The producer version.
         * @param cdaVersion The CDA version.
         */
        public NullProducerClient(final String producerId, final BrazilVersion producerVersion,
                                  final BrazilVersion cdaVersion) {
            this.producerId = producerId;
            this.producerVersion = producerVersion;
            this.cdaVersion = cdaVersion;
        }

        /**
         * Method that drops pushed cards due to incompatibility.
         *
         * @param cardValuesList The cards that were going to be pushed if compatible.
         */
        @Override
        public final void push(final ArrayList cardValuesList) {
            dropAndLog("push");
        }

        /**
         * Method that drops card deletion due to incompatibility.
         */
        @Override
        public final void deleteAll() {
            dropAndLog("deleteAll");
        }

        /**
         * Method that drops any push or deletion of cards logging them and then dropping them.
         *
         * @param action The action on cards that was dropped.
         */
        public final void dropAndLog(final String action) {
            // Drops are silent unless error logging is enabled for TAG.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                final String message = "Dropping " + action + " from " + producerId +
                        " because API " + producerVersion +
                        " not supported by CDA " + cdaVersion;
                FireLog.e(TAG, message);
            }
        }
    }
}
