package com.amazon.weblab.mobile.settings;

import amazon.speech.simclient.event.UnboxedEnums;

import com.amazon.weblab.mobile.TooManyRegisteredWeblabsException;
import com.amazon.weblab.mobile.experimental.PlatformWeblabs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Stores all client attributes and custom weblabs to be used when communicating with Weblab service.
 */
public final class MobileWeblabClientAttributes implements IMobileWeblabClientAttributes {
    /**
     * The regex pattern for the version string.
     */
    public static final Pattern VERSION_REGEX_PATTERN = Pattern.compile("^(\\d+\\.)*\\d+$");

    /**
     * The identifier for this client.
     */
    public String mIdentifier;

    /**
     * The domain of the weblab client.
     */
    public final int mWeblabDomain;

    /**
     * The name of the application using the Weblab service.
     */
    public String mAppName;

    /**
     * The version the application using the Weblab service
     */
    public String mAppVersion;

    /**
     * The name of the operating system used by the application
     */
    public int mOsName;

    /**
     * The version of the operating system used by the application
     */
    public String mOsVersion;

    /**
     * Weblab specific arbitrary attributes.
     */
    public final HashMap<String, String> mClientAttr;

    /**
     * Dictionary of custom attributes used to add weblab specific attributes
     */
    public final ConcurrentHashMap<String, String> mWeblabs;

    /**
     * Number of platform weblabs counted by addWeblab; each one raises the registration limit by
     * one so platform entries never use up the 3000 custom slots.
     */
    public int mPlatformWeblabsCount = 0;

    /**
     * Creates a new instance of the {@link MobileWeblabClientAttributes} class.
     *
     * @param identifier
     *            - The identifier for this client.
     * @param appName
     *            - The name of the application using the Weblab service.
     * @param appVersion
     *            - The version the application using the Weblab service
     * @param osName
     *            - The name of the operating system used by the application
     * @param osVersion
     *            - The version of the operation system used by the application
     * @param weblabDomain
     *            - The Weblab Domain to be used
     */
    public MobileWeblabClientAttributes(
            final String identifier,
            final String appName,
            final String appVersion,
            final int osName,
            final String osVersion,
            final int weblabDomain) {

        this.mWeblabs = new ConcurrentHashMap<String, String>();
        this.mClientAttr = new HashMap<String, String>();

        if (appVersion == null) {
            throw new IllegalArgumentException("appVersion cannot be null");
        }

        if (appVersion.isEmpty()) {
            throw new IllegalArgumentException("appVersion cannot be empty");
        }

        if (!VERSION_REGEX_PATTERN.matcher(appVersion).matches()) {
            throw new IllegalArgumentException("appVersion must be in the form of w.x.y.z");
        }

        this.mAppVersion = appVersion;

        if (appName == null) {
            throw new IllegalArgumentException("appName cannot be null");
        }

        if (appName.isEmpty()) {
            throw new IllegalArgumentException("appName cannot be empty");
        }

        this.mAppName = appName;

        // Zero is treated as the absent value for the int-coded OS name, so callers must pass a
        // non-zero code.
        if (osName == 0) {
            throw new IllegalArgumentException("osName cannot be null");
        }

        this.mOsName = osName;

        if (osVersion == null) {
            throw new IllegalArgumentException("osVersion cannot be null");
        }

        if (osVersion.isEmpty()) {
            throw new IllegalArgumentException("osVersion cannot be empty");
        }

        if (!VERSION_REGEX_PATTERN.matcher(osVersion).matches()) {
            throw new IllegalArgumentException("osVersion must be in the form of w.x.y.z");
        }

        this.mOsVersion = osVersion;

        if (identifier == null) {
            throw new IllegalArgumentException("identifier cannot be null");
        }

        if (identifier.isEmpty()) {
            throw new IllegalArgumentException("identifier cannot be empty");
        }

        this.mIdentifier = identifier;
        // The domain is stored unchecked, unlike the other constructor arguments.
        this.mWeblabDomain = weblabDomain;
    }

    /**
     * Adds a Weblab.
     *
     * @param name
     *            - The name of the Weblab to add.
     * @param value
     *            - The desired Weblab treatment.
     * @exception IllegalArgumentException
     *                - name is null or empty. value is null or empty.
     * @exception {@link TooManyRegisteredWeblabsException}
     *                - The number of registered non-platform weblabs reaches 3000
     */
    public final void addWeblab(final String name, final String value) throws IllegalArgumentException,
            TooManyRegisteredWeblabsException {

        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }

        if (name.isEmpty()) {
            throw new IllegalArgumentException("name cannot be empty");
        }

        if (value == null) {
            throw new IllegalArgumentException("value cannot be null");
        }

        if (value.isEmpty()) {
            throw new IllegalArgumentException("value cannot be empty");
        }

        // Replacing the treatment of a name already present leaves the map size unchanged, so it
        // skips the lock and the limit check and can never throw
        // TooManyRegisteredWeblabsException.
        if (this.mWeblabs.containsKey(name)) {
            this.mWeblabs.put(name, value);
            return;
        }

        // The platform count, the size check and the put must happen as one step; otherwise two
        // threads could both pass the limit check and insert past it.
        synchronized (this) {
            if (this.mWeblabs.containsKey(name)) {
                this.mWeblabs.put(name, value);
                return;
            }

            boolean found = false;
            for (PlatformWeblabs weblab : PlatformWeblabs.values()) {
                if (weblab.mWeblabName.equals(name)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // The count goes up before the limit check, so a platform weblab gets its extra
                // slot even when the custom entries are already full.
                this.mPlatformWeblabsCount++;
            }

            // Platform weblabs do not count against the limit.
            if (this.mWeblabs.size() >= this.mPlatformWeblabsCount + 3000) {
                throw new TooManyRegisteredWeblabsException();
            }

            this.mWeblabs.put(name, value);
        }
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof MobileWeblabClientAttributes) {
            final MobileWeblabClientAttributes attributes = (MobileWeblabClientAttributes) o;
            // All reference fields are dereferenced directly; the public constructor rejects null
            // for them, so this holds for instances built that way.
            return attributes.mAppName.equals(this.mAppName) && attributes.mAppVersion.equals(this.mAppVersion)
                    && attributes.mClientAttr.equals(this.mClientAttr)
                    && attributes.mIdentifier.equals(this.mIdentifier)
                    && UnboxedEnums.equals(attributes.mOsName, this.mOsName)
                    && attributes.mOsVersion.equals(this.mOsVersion) && attributes.mWeblabs.equals(this.mWeblabs)
                    && attributes.mPlatformWeblabsCount == this.mPlatformWeblabsCount
                    && attributes.mWeblabDomain == this.mWeblabDomain;
        }

        return false;
    }

    /**
     * Gets an immutable {@link Map} of weblabs.
     * @return All the weblabs in the client attributes instance.
     */
    public final Map<String, String> getWeblabs() {
        return Collections.unmodifiableMap(this.mWeblabs);
    }

    @Override
    public final int hashCode() {
        final int seed = 31;
        int result = 1;
        result = seed * result + ((this.mAppName == null) ? 0 : this.mAppName.hashCode());
        result = seed * result + ((this.mAppVersion == null) ? 0 : this.mAppVersion.hashCode());
        result = seed * result + ((this.mClientAttr == null) ? 0 : this.mClientAttr.hashCode());
        result = seed * result + ((this.mIdentifier == null) ? 0 : this.mIdentifier.hashCode());
        // The int-coded fields are hashed through UnboxedEnums.ordinal, in step with equals
        // comparing them through UnboxedEnums.equals.
        result = seed * result + ((this.mOsName == 0) ? 0 : UnboxedEnums.ordinal(this.mOsName));
        result = seed * result + ((this.mOsVersion == null) ? 0 : this.mOsVersion.hashCode());
        result = seed * result + ((this.mWeblabs == null) ? 0 : this.mWeblabs.hashCode());
        result = seed * result + this.mPlatformWeblabsCount;
        result = seed * result + UnboxedEnums.ordinal(this.mWeblabDomain);
        return result;
    }

    /**
     * Not supported; always throws.
     */
    public MobileWeblabClientAttributes() {
        throw null;
    }

    /**
     * Generates a new instance of {@link MobileWeblabClientAttributes} and adds given
     * {@link PlatformWeblabs}.
     *
     * @param clientAttributes
     *            The client attributes instance to which the platformWeblabs will be added.
     * @param platformWeblabs
     *            The {@link PlatformWeblabs} to be added to the mobileclientattributes.
     */
    public MobileWeblabClientAttributes(final MobileWeblabClientAttributes clientAttributes,
            final PlatformWeblabs[] platformWeblabs) {
        // Goes through the validating constructor, so the source's fields are checked again and
        // must still be valid.
        this(clientAttributes.mIdentifier, clientAttributes.mAppName, clientAttributes.mAppVersion,
                clientAttributes.mOsName, clientAttributes.mOsVersion, clientAttributes.mWeblabDomain);
        this.mWeblabs.putAll(clientAttributes.mWeblabs);
        this.mClientAttr.putAll(clientAttributes.mClientAttr);
        // The platform count is copied before the platform weblabs are added, so the added ones
        // count on top of those already carried over.
        this.mPlatformWeblabsCount = clientAttributes.mPlatformWeblabsCount;

        for (final PlatformWeblabs platformWeblab : platformWeblabs) {
            // A platform weblab already in the copied map only has its treatment overwritten
            // through the fast path, and the count is not raised again.
            this.addWeblab(platformWeblab.mWeblabName, platformWeblab.mDefaultTreatment);
        }
    }
}
