package com.amazon.firecard.producer;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.amazon.firecard.cda.contract.UriHelper;
import com.amazon.firecard.utility.BrazilVersion;
import com.amazon.firecard.utility.NumericVersion;
import com.amazon.firecard.utility.FireLog;

/**
 * Simple data holder that contains the information the CDA system can gather about the CDA server
 * itself. See {@link #detect} for info.
 */
public final class ServerInfo
{
    /**
     * The CDA provider contract version.
     */
    public static final BrazilVersion PROVIDER_VERSION = new BrazilVersion(1, 3);

    /**
     * Version assumed for providers that do not report a parseable version.
     */
    public static final BrazilVersion SAFE_PROVIDER_VERSION = new BrazilVersion(1, 3, 31);

    /**
     * The lowest CDA producer version assumed to be supported when the provider does not report
     * one.
     */
    public static final BrazilVersion DEFAULT_PROVIDER_MIN_PRODUCER_SUPPORTED =
        new BrazilVersion(1, 1);

    /**
     * A known FireOS CDA provider version.
     */
    private static final NumericVersion KNOWN_UNSAFE_FIREOS_VERSION = new NumericVersion(5, 3, 1);

    /**
     * A known full FireOS CDA provider version.
     */
    private static final BrazilVersion KNOWN_FIXED_FIREOS_FULL_VERSION =
        new BrazilVersion(1, 3, 465);

    /**
     * Simple default holder for the ServerInfo values when no provider client is available.
     */
    public static final ServerInfo SERVICE_INFO =
        new ServerInfo(new BrazilVersion(1, 1), DEFAULT_PROVIDER_MIN_PRODUCER_SUPPORTED, false, false);

    /**
     * Values used for providers that do not answer version requests.
     */
    public static final ServerInfo VERSION_BLIND_PROVIDER_INFO =
        new ServerInfo(SAFE_PROVIDER_VERSION, DEFAULT_PROVIDER_MIN_PRODUCER_SUPPORTED, true, true);

    /**
     * The CDA version the connected provider uses.
     *
     * @see BrazilVersion
     */
    public final BrazilVersion cdaVersion;

    /**
     * The lowest CDA version of a producer that the service supports. This value will contain the
     * default value DEFAULT_PROVIDER_MIN_PRODUCER_SUPPORTED if the provider does not report it.
     */
    public final BrazilVersion minSupportedProducer;

    /**
     * Does the provider support deleting all cards?
     */
    public final boolean deleteAllSupported;

    /**
     * Does the provider support the actor? Does not mean it'll be read.
     */
    public final boolean actorSupported;

    /**
     * See above declarations for descriptions. Creates an instance of ServerInfo without doing a
     * detection.
     *
     * @see #detect(android.content.Context)
     */
    public ServerInfo(final BrazilVersion cdaVersion, final BrazilVersion minSupportedProducer,
            final boolean deleteAllSupported, final boolean actorSupported)
    {
        this.cdaVersion = cdaVersion;
        this.minSupportedProducer = minSupportedProducer;
        this.deleteAllSupported = deleteAllSupported;
        this.actorSupported = actorSupported;
    }

    /**
     * Detect the provider's available feature set and values.
     *
     * @param context   An application or non-application context.
     */
    public static ServerInfo detect(final Context context)
    {
        // Closing the access releases any provider client acquired during detection, on every
        // return path.
        try (final PlatformAccess access = new PlatformAccess(context))
        {
            ServerInfo info;

            // Order matters: with no provider client only the static values apply; otherwise the
            // provider is asked for its version before falling back to the version-blind defaults.
            if ((info = detectStaticProvider(access)) != null)
            {
                return info;
            }

            if ((info = detectVersionAwareProvider(access)) != null)
            {
                return info;
            }

            // Resolves and caches the provider package; its outcome does not change the returned
            // info.
            detectUnsafeProvider(access);

            return VERSION_BLIND_PROVIDER_INFO;
        }
    }

    /**
     * Resolves the package that hosts the connected provider and checks whether it is the
     * launcher package.
     */
    public static void detectUnsafeProvider(final PlatformAccess access)
    {
        // Without a provider client there is no provider package to resolve.
        if (access.getProviderClient() == null)
        {
            // This logic does not apply if we don't support content resolution.
            return;
        }

        // Resolved only once per access; a Reference holding null marks "looked up, not found" as
        // opposed to "not yet looked up".
        if (access.packageInfo == null)
        {
            final Context context = access.context;
            final ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider(
                access.getCdaUri().getAuthority(), 0);

            if (providerInfo == null)
            {
                // No provider matches the authority; cache the miss so it is not looked up again.
                access.packageInfo = new PlatformAccess.Reference<>(null);
            }
            else
            {
                PackageInfo localPackageInfo = null;

                try
                {
                    localPackageInfo = context.getPackageManager().getPackageInfo(
                        providerInfo.packageName, 0);
                }
                catch (final PackageManager.NameNotFoundException ignore)
                {
                    // The package version cannot be resolved; keep an empty reference.
                }

                access.packageInfo = new PlatformAccess.Reference<PackageInfo>(localPackageInfo);
            }
        }

        if (access.packageInfo.referent != null)
        {
            // The result of the launcher check is currently unused.
            "com.amazon.firelauncher".equals(access.packageInfo.referent.packageName);
        }
    }

    /**
     * Asks the provider for its version information. Values that cannot be parsed fall back to
     * defaults.
     *
     * @param access The Platform accessor.
     * @return The info from the provider in with the access, or null.
     */
    public static ServerInfo detectVersionAwareProvider(final PlatformAccess access)
    {
        final ContentProviderClient providerClient = access.getProviderClient();

        if (providerClient == null)
        {
            return null;
        }

        try
        {
            final Bundle providerInfo =
                providerClient.call("getVersion", null, null);

            // A provider that answers with no bundle is treated as not version aware and falls
            // through to the blind defaults.
            if (providerInfo == null)
            {
                return null;
            }

            BrazilVersion cdaVersionAware = SAFE_PROVIDER_VERSION;

            try
            {
                // A missing key passes null to the parser; if that throws, the safe provider
                // version stays.
                cdaVersionAware = new BrazilVersion(
                    providerInfo.getString("com.amazon.firecard.key.PROVIDER_CDA_FULL_VERSION", null));
            }
            catch (final Exception e)
            {
                // An unparseable version keeps the safe provider version.
            }

            BrazilVersion minimumProjectorVersion = DEFAULT_PROVIDER_MIN_PRODUCER_SUPPORTED;

            try
            {
                minimumProjectorVersion = new BrazilVersion(
                    providerInfo.getString("com.amazon.firecard.key.PROVIDER_MIN_SUPPORTED_PRODUCER", null));
            }
            catch (final Exception e)
            {
                // An unparseable version keeps the default minimum producer version.
            }

            return new ServerInfo(
                cdaVersionAware,
                minimumProjectorVersion,
                providerInfo.getBoolean("FEATURE_DELETE_ALL_FROM_TARGET", true),
                providerInfo.getBoolean("FEATURE_ACTOR", true));
        }
        catch (final RemoteException e)
        {
            // The provider could not be queried; treat it as not version aware.
        }

        return null;
    }

    /**
     * Without a provider client, only the static service values apply.
     *
     * @param access The platform accessor.
     * @return the static service info, or null if a provider client is available.
     */
    private static ServerInfo detectStaticProvider(final PlatformAccess access)
    {
        // This check acquires and caches the provider client, so later detection steps reuse it.
        if (access.getProviderClient() == null)
        {
            return SERVICE_INFO;
        }

        return null;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder()
            .append("ServerInfo(CDA Version: ").append(cdaVersion)
            .append(", Min. Producer: ").append(minSupportedProducer)
            .append(", Delete All: ").append(deleteAllSupported)
            .append(", Actor: ").append(actorSupported)
            .append(")");

        return builder.toString();
    }

    /**
     * Simple accessor/reference abstraction for {@link #detect}'s platform objects. Closing it
     * releases the acquired provider client.
     */
    public static final class PlatformAccess implements AutoCloseable
    {
        private static final String TAG = FireLog.getTag(PlatformAccess.class);

        /**
         * Shared lock object for FireOS version lookups across all instances.
         */
        public static final Object fireOsVersionSync = new Object();

        public final Context context;

        public Reference<ContentProviderClient> providerClient;

        /**
         * The package that contains the connected provider, resolved lazily.
         */
        public Reference<PackageInfo> packageInfo;

        public Reference<Uri> cdaUri;

        /**
         * The application context is kept so the access never holds onto an activity or other
         * short-lived context.
         */
        public PlatformAccess(final Context context)
        {
            // just to make sure we never have a local context.
            this.context = context.getApplicationContext();
        }

        @Override
        public void close()
        {
            // Only a client that was actually acquired is released; an unresolved or null
            // reference needs nothing.
            if (providerClient != null && providerClient.referent != null)
            {
                providerClient.referent.release();
            }
        }

        /**
         * Fetches the object's CDA URI for use with {@link #getProviderClient}.
         */
        public Uri getCdaUri()
        {
            // Built on first use and cached, so the same URI is used for the client lookup and the
            // authority lookup.
            if (cdaUri == null)
            {
                final Uri uri =
                    new UriHelper.UriBuilder().build();

                cdaUri = new Reference<Uri>(uri);
            }

            return cdaUri.referent;
        }

        /**
         * Fetches a provider client for this object's URI.
         */
        public ContentProviderClient getProviderClient()
        {
            // Acquired at most once; a null result is cached too, so a missing provider is not
            // queried again.
            if (providerClient == null)
            {
                providerClient = new Reference<ContentProviderClient>(
                    context.getContentResolver().acquireContentProviderClient(getCdaUri()));
            }

            return providerClient.referent;
        }

        /*
         * Simple holder that tells an unresolved value apart from a resolved null.
         */
        public static final class Reference<T> {
            public final T referent;

            public Reference(final T referent)
            {
                this.referent = referent;
            }
        }
    }
}
