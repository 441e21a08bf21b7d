package com.amazon.tv.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * A parameterizable cache for common QualifiedResource use-cases.
 */
public abstract class QualifiedResourceCache<V>
{
    /**
     * This is a distinct instance, so callers detect absence with ==, and a real empty resource is
     * not mistaken for it.
     */
    public static final String ABSENT_STRING = new String();

    public static final ExhaustivePolicyCache DEFAULT_POLICY_FACTORY = ExhaustivePolicy.FACTORY;

    /**
     * Captures the digits of a placeholder. For example, "{{2}}" captures "2".
     */
    public static final Pattern QUALIFIER_SUBSTITUTION_PATTERN = Pattern.compile("\\{\\{(\\d+)\\}\\}");

    public final Resources mResources;
    public final String mPackage;

    // Cache applied resource values
    public final LruCache<String, V> mCache;

    // Cache found resource IDs by key
    public final LruCache<Object, Integer> mCacheForResourceId;

    // Cached overrides
    public final ArrayMap<String, ArrayMap<String, String>> mOverridesMapCache;

    public final V[] ABSENT_ARRAY;

    public QualifiedResourceCache(@NonNull final Context context)
    {
        mResources = context.getResources();
        mPackage = context.getPackageName();
        // Each cache holds up to 50 entries.
        mCache = new LruCache<String, V>(50);
        mCacheForResourceId = new LruCache<Object, Integer>(50);
        new LruCache<>(50);
        mOverridesMapCache = new ArrayMap<String, ArrayMap<String, String>>(5);
        ABSENT_ARRAY = (V[]) new Object[0];
    }

    /**
     * Recursively attempts to fetch the string resource, dropping qualifiers from {@code qualifier}
     * as the policy advances in order to find the most specific value.
     * Once no more qualifiers to drop, try default {@code qualifier} "".
     * @param factory Source of the lookup policy; when null, no fallback is attempted.
     * @param policy The current policy, or null on the first attempt.
     * @param lookupState The current policy state.
     * @param key Identifier for this resource.
     * @param qualifier The modifier. May be null/empty.
     * @return The found value or {@link #ABSENT_STRING} if no value is found.
     */
    @Nullable
    public Object lookupRecursive(
            @NonNull final ExhaustivePolicyCache factory,
            @Nullable final ExhaustivePolicy policy,
            @Nullable final Integer lookupState,
            @NonNull final String key,
            @Nullable final String qualifier)
    {
        // If qualifier is empty/null, we are trying to lookup the translation with no qualifier, which will yield the default value

        String compoundKey = key;
        ExhaustivePolicy resolvedPolicy = policy;
        Integer resolvedState = lookupState;

        // For example, key "title" with qualifier "us_en" gives "title_us_en".
        if(!TextUtils.isEmpty(qualifier)) {
            // Join compound key again
            compoundKey = key + "_" + qualifier;
        }

        // getIdentifier returns 0 when no resource has that name.
        final int value = mResources.getIdentifier(compoundKey, "string", mPackage);

        final Object resourceValue;

        if(value == 0) {
            // Failed, invalid recursive variable

            if (factory != null) {
                // Advance to the next qualifier subset
                if(resolvedPolicy == null) {
                    resolvedPolicy = factory.get(qualifier);
                    final String[] initialQualifiers = resolvedPolicy.mInitialQualifiers;
                    // All bits start set: 3 qualifiers give 0b111 = 7. A null qualifier gives a
                    // null state, and the lookup ends.
                    resolvedState = initialQualifiers == null ? null : (1 << initialQualifiers.length) - 1;
                }

                // The state is decremented before first use. For "us_en_dev1" the tries run 6
                // "us_en", 5 "us_dev1", 4 "us", 3 "en_dev1", 2 "en", 1 "dev1", 0 "", then null
                // stops.
                resolvedState = resolvedPolicy.nextState(resolvedState);
                final String replacementQualifier = resolvedPolicy.onFailed(resolvedState);

                // Stopping on an equal string keeps an empty qualifier from retrying "" forever.
                // Recursion depth is at most 2^n.
                if (replacementQualifier != null && !qualifier.equals(replacementQualifier)) {
                    // recursively lookup using sub-qualifier or default
                    return lookupRecursive(factory, resolvedPolicy, resolvedState, key, replacementQualifier);
                }
            }
            // Variable not found
            resourceValue = ABSENT_STRING;
        }
        else {
            // The ID is cached under the bare key, not the compound key.
            mCacheForResourceId.put(key, value);
            resourceValue = mResources.getString(value);
        }

        return resourceValue;
    }

    /**
     * Caches one policy per qualifier string.
     */
    public static final class ExhaustivePolicyCache
    {
        public final HashMap<String, ExhaustivePolicy> mMap;

        ExhaustivePolicyCache()
        {
            mMap = new HashMap<>();
        }

        final ExhaustivePolicy get(@Nullable final String key)
        {
            // Keeps one policy per distinct qualifier string, including null. Entries are never
            // removed.
            ExhaustivePolicy policy = mMap.get(key);
            if (policy == null) {
                policy = new ExhaustivePolicy(key);
                mMap.put(key, policy);
            }
            return policy;
        }
    }

    /**
     * Resource resolution policy involving optional lookups specific to a particular combination of qualifiers.
     * The internal state is maintained as an integer of N bits, representing a flag for each qualifier substituted when necessary.
     * For instance, for {q1, q2, q3}, the policy starting state is bitfield 0b111.
     * The policy states are applied in order of most specifics first.
     */
    public static final class ExhaustivePolicy
    {
        public static final ExhaustivePolicyCache FACTORY = new ExhaustivePolicyCache();

        public final String[] mInitialQualifiers;

        public final int mMaxQualifiersLen;

        public ExhaustivePolicy(@Nullable final String qualifiers)
        {
            if (qualifiers == null) {
                mInitialQualifiers = null;
                mMaxQualifiersLen = 0;
            }
            else {
                // Splitting on "_" turns a qualifier such as "en_rUS" into two parts. The total
                // length only sizes the builder.
                mInitialQualifiers = qualifiers.split("_");
                mMaxQualifiersLen = qualifiers.length();
            }
        }

        /**
         * @return the next state, or null if there are no more states.
         */
        @Nullable
        public Integer nextState(@Nullable final Integer currentState)
        {
            // Step to the next subset; null once the empty subset was reached.
            return (currentState != null && currentState != 0) ? (currentState - 1) : null;
        }

        /**
         * @return A new sub-qualifier combination or null if policy has failed; there will be no more states.
         */
        @Nullable
        public String onFailed(@Nullable final Integer currentState)
        {
            if (currentState == null) {
                // Done, no valid set remaining.
                return null;
            }

            int subBits = currentState;

            // State 0 yields "", which looks up the bare key.
            if (subBits == 0) {
                // Reduced all qualifiers; default state reached.
                return "";
            }

            // Compose next subset as per the bitfield

            StringBuilder builder = new StringBuilder(mMaxQualifiersLen);
            final int len = mInitialQualifiers.length;

            // The highest bit maps to the first qualifier, and walking downward keeps the input
            // order.
            for (int i = len; --i >= 0; ) {
                // test if this qualifier bit is set in our state bitfield
                final int bit = 1 << i;
                if ((subBits & bit) != 0) {
                    // bit set, add this qualifier
                    // keep the same order as input qualifiers
                    if (builder.length() > 0)
                        builder.append('_');
                    builder.append(mInitialQualifiers[len - 1 - i]);
                }
            }

            final String composite = builder.toString();

            return composite;
        }
    }

}
