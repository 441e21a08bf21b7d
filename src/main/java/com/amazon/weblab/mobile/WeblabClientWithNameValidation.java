package com.amazon.weblab.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;

import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Filters weblab names before they reach the client. Invalid names throw in debuggable apps and
 * are otherwise recorded with an empty lock value.
 */
public final class WeblabClientWithNameValidation {
    /**
     * Names are upper-case letters and digits in one or more underscore-terminated groups, ending
     * in digits, for example "ABC_DEF_123". Lowercase letters, or a name without a trailing
     * numeric group, fail.
     */
    public static final Pattern WEBLAB_NAME_PATTERN = Pattern.compile("^([A-Z0-9]+_)+[0-9]+$");
    public final MobileWeblabClientAttributes mInitialAttributes;
    public final boolean mIsDebuggable;
    public final WeblabClientBase mClient;
    public final ConcurrentHashMap<String, String> mInvalidWeblabsAndTheirLock = new ConcurrentHashMap<>();

    /*
     * This class is responsible of validating the weblab names: invalid names throw in debuggable builds and are
     * otherwise recorded and left out of the client.
     */
    public WeblabClientWithNameValidation(@NonNull final MobileWeblabClientAttributes attributes,
                                   @NonNull final MobileWeblabRuntimeConfiguration configuration,
                                   @NonNull final String sessionId,
                                   @NonNull final String marketplaceId,
                                   @NonNull final String directedId,
                                   @NonNull final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }

        mInitialAttributes = attributes;
        mIsDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        final Map<String, String> finalWeblabsMap = new HashMap<>();

        for (final Map.Entry<String, String> weblab : attributes.getWeblabs().entrySet()) {
            boolean isWeblabNameValid = true;
            final String weblabName = weblab.getKey();

            // Names over 100 characters are rejected before the regex is run.
            if (weblabName.length() > 100) {
                isWeblabNameValid = false;
            } else if (!WEBLAB_NAME_PATTERN.matcher(weblabName).matches()) {
                isWeblabNameValid = false;
            }

            if (!isWeblabNameValid && mIsDebuggable) {
                throw new IllegalArgumentException(weblabName + " is not valid");
            } else if (!isWeblabNameValid) {
                // An empty string means not locked; InvalidWeblabName then falls back to the
                // originally supplied treatment.
                mInvalidWeblabsAndTheirLock.putIfAbsent(weblabName, "");
            }

            if (isWeblabNameValid) {
                finalWeblabsMap.put(weblab.getKey(), weblab.getValue());
            }
        }

		/*
		 * Create a new instance of the attributes that will be given actually to the client, so that the client has
		 * the finalWeblabMap and mInitialAttributes is still unaltered.
		 * We use this brand new instance of attributes to build the client as our client wants only to use valid
		 * weblabs.
		 */
        MobileWeblabClientAttributes finalAttributes = new MobileWeblabClientAttributes(
                mInitialAttributes.mIdentifier, mInitialAttributes.mAppName,
                mInitialAttributes.mAppVersion, mInitialAttributes.mOsName,
                mInitialAttributes.mOsVersion, mInitialAttributes.mWeblabDomain);

        // Client attributes are copied, so the filtered attributes share the same entries without
        // sharing the map.
        finalAttributes.mClientAttr.putAll(Collections.unmodifiableMap(mInitialAttributes.mClientAttr));

        for (final Map.Entry<String, String> weblab : finalWeblabsMap.entrySet()) {
            finalAttributes.addWeblab(weblab.getKey(), weblab.getValue());
        }

        mClient = new WeblabClientBase(finalAttributes, configuration, sessionId, marketplaceId, directedId, context);
    }
}
