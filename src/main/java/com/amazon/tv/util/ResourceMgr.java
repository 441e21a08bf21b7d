/*
 * Resolves a string resource name to its most specific variant for the current user and device.
 * getString joins qualifiers from marketplace, residence country, locale, device type and country
 * of purchase, checks the LRU value cache, and on a miss lets lookupRecursive try subsets of that
 * chain down to the bare name. Any {{n}} placeholders in the result are replaced by qualifiers
 * before caching.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;

import com.amazon.tv.config.DeviceInfo;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResourceMgr
{
    /**
     * Set once by the first getInstance call as "dev" plus the device type id; null when there is
     * no device type, which drops it from the chain.
     */
    public static String sDeviceType;

    public static ResourceMgr sInstance;

    public final Context mContext;

    public final QualifiedStringResourceCache mCache;

    public final UserLocationManager mUserLocationManager;

    public ResourceMgr(final Context context, final UserLocationManager manager)
    {
        mContext = context;
        mCache = new QualifiedStringResourceCache(context);
        mUserLocationManager = manager;
    }

    public static synchronized ResourceMgr getInstance(final Context context)
    {
        if(sInstance == null)
        {
            // The first caller's context and UserLocationManager.sInstance are kept for the
            // singleton's lifetime; later context arguments are ignored.
            sInstance = new ResourceMgr(context, UserLocationManager.sInstance);
            final DeviceInfo.DeviceType type = DeviceInfo.getInstance().getDeviceType();
            sDeviceType = type == null ? null : "dev" + type.mId;
        }
        return sInstance;
    }

    public String getString(final String resource)
    {
        final UserLocationManager locationMgr = mUserLocationManager;
        final String country = locationMgr.mUserLocation.mPreferredMarketplace;
        final Locale locale = Locale.getDefault();
        final String localeCountry = locale.getCountry();
        // Follows the resource qualifier form: language en with country US gives en_rUS; no
        // country gives just en.
        final String language = TextUtils.isEmpty(localeCountry)
                ? locale.getLanguage() : locale.getLanguage() + "_r" + localeCountry;
        final String countryOfResidence = locationMgr.mUserLocation.mCountryOfResidence;
        // reads a Utils field so that class is initialized
        final Pattern nonDigits = Utils.ANY_BUT_DIGITS;
        final String countryOfPurchase = com.amazon.tv.featureinfolib.Utils.getCountryOfPurchase(mContext);
        final String localLanguage = countryOfResidence == null ? null : "c".concat(countryOfResidence);
        final String pop = "p".concat(countryOfPurchase);
        final QualifiedResourceCache.ExhaustivePolicyCache factory = QualifiedResourceCache.DEFAULT_POLICY_FACTORY;
        // This order fixes the chain order, which lookupRecursive keeps when dropping parts; null
        // or empty parts are skipped, so parts us, cde, en_rUS, dev5 and pus join as
        // us_cde_en_rUS_dev5_pus.
        final String[] qualifierParts = { country, localLanguage, language, sDeviceType, pop };

        // Join the non-empty qualifiers with '_'
        final StringBuilder builder = new StringBuilder(20);
        for (int i = 0; i < qualifierParts.length; i++) {
            final String part = qualifierParts[i];
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() != 0) {
                    builder.append('_');
                }
                builder.append(part);
            }
        }
        final String qualifiers = builder.toString();
        final String qualifierKey = qualifiers == null ? null : qualifiers.toLowerCase();

        final String devicePrefix = null;
        String value = null;
        if (!TextUtils.isEmpty(devicePrefix)) {
            final ArrayMap<String, String> overrides = mCache.mOverridesMapCache.get(devicePrefix);
            if (overrides == null) {
                new ArrayMap<String, String>();
                throw new NullPointerException();
            }
            QualifiedResourceCache.ExhaustivePolicy policy = null;
            Integer state = null;
            for (String candidate = qualifierKey; candidate != null; candidate = policy.onFailed(state)) {
                value = overrides.get(candidate);
                if (value != null || factory == null) {
                    break;
                }
                if (policy == null) {
                    policy = factory.get(qualifierKey);
                    final String[] initialQualifiers = policy.mInitialQualifiers;
                    state = initialQualifiers == null ? null : (1 << initialQualifiers.length) - 1;
                }
                state = policy.nextState(state);
            }
        }

        final LruCache<String, String> valueCache = mCache.mCache;
        if (value == null) {
            // Matches the first name lookupRecursive tries: resource_qualifierKey, or the bare
            // name when there are no qualifiers.
            final String cacheKey = TextUtils.isEmpty(qualifierKey) ? resource : resource + "_" + qualifierKey;
            value = valueCache.get(cacheKey);
            if (value != null) {
                return value;
            }
            // For a chain a_b_c the names tried are key_a_b_c, key_a_b, key_a_c, key_a, key_b_c,
            // key_b, key_c and finally key; ABSENT_STRING comes back if none exists.
            String resolved = (String) mCache.lookupRecursive(factory, null, null, resource, qualifierKey);
            // Compared by identity, so a resource whose text is empty is still treated as found.
            if (resolved == QualifiedResourceCache.ABSENT_STRING) {
                resolved = null;
            }
            if (resolved != null && !TextUtils.isEmpty(qualifiers)) {
                // Replace {{n}} with the n-th qualifier
                final Matcher matcher = QualifiedResourceCache.QUALIFIER_SUBSTITUTION_PATTERN.matcher(resolved);
                StringBuffer buffer = null;
                String[] parts = null;
                while (matcher.find()) {
                    if (buffer == null) {
                        buffer = new StringBuffer(resolved.length());
                        parts = qualifiers.split("_");
                    }
                    // Indexes are 1-based into the qualifiers before lowercasing: with us_dev5,
                    // {{2}} becomes dev5, while {{0}} or an index past the end becomes empty text.
                    final int index = Integer.parseInt(matcher.group(1)) - 1;
                    matcher.appendReplacement(buffer, index >= 0 && index < parts.length ? parts[index] : "");
                }
                if (buffer != null) {
                    matcher.appendTail(buffer);
                    resolved = buffer.toString();
                }
            }
            value = resolved;
            if (value != null) {
                // Only found values are cached, so a missing resource is looked up again on each
                // call and yields null.
                valueCache.put(cacheKey, value);
            }
        }
        return value;
    }

    /** Shows the marketplace-qualified text of resId as a toast of the given Toast duration. */
    public void showToast(final int resId, final int duration)
    {
        // This calls the varargs overload with no arguments, so the text also passes through
        // String.format.
        android.widget.Toast.makeText(mContext, getString(resId), duration).show();
    }

    public String getString(final int resId, final Object... args)
    {
        // The entry name of resId, not its stored text, is what gets qualified; the result is a
        // format string, so literal percent signs must be written as %%.
        return String.format(getString(mContext.getResources().getResourceEntryName(resId)), args);
    }
}
