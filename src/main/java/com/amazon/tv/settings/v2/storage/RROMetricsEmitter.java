/*
 * Implements the imported IMetrics interface and holds one Minerva client, which the constructor
 * builds from the given context for the us-east-1 region; no other members appear here.
 */
package com.amazon.tv.settings.v2.storage;

import android.content.Context;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.storage.rro.metrics.IMetrics;
import com.amazon.tv.settings.v2.util.Utils;

public final class RROMetricsEmitter implements IMetrics {
    public static final String TAG = Utils.getSafeTag("RROMetricsEmitter");
    public final AmazonMinerva mMinervaClient;

    public RROMetricsEmitter(Context context) {
        mMinervaClient = AmazonMinervaClientBuilder.standard(context).withRegion("us-east-1").build();
    }
}
