/*
 * Builds a map of custom pivot providers keyed by pivot name; construction registers one
 * ApkVersionPivotProvider under "ApkVersion".
 */
package com.amazon.tv.oobe.metricsclient;

import android.content.Context;

import com.amazon.tv.oobe.metricsclient.custompivots.ApkVersionPivotProvider;

import java.util.HashMap;

public final class OobeCustomPivots {

    public final HashMap customPivotProviders = new HashMap<>();

    public OobeCustomPivots(final Context context) {
        customPivotProviders.put("ApkVersion", new ApkVersionPivotProvider(context));
    }
}
