package com.amazon.tv.oobe.metricsclient.minerva;

import android.content.Context;
import android.util.Log;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.tv.oobe.metricsclient.OobeCustomPivots;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to send Minerva Metrics.
 */
public final class MinervaMetricsClient {
    public static final String TAG;

    static {
        // Log tags are limited to 23 characters
        String tag = "OOBE.MC." + MinervaMetricsClient.class.getSimpleName();
        TAG = tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    /**
     * Client of Minerva to emit metrics events.
     */
    public final AmazonMinerva mMinervaClient;
    /**
     * This is a map of client passed Metric Classes and their respective Schema ID's and Group ID's
     */
    public final Map<String, MinervaAttributes> mMinervaAttributes;
    /**
     * This is a list of Predefined Keys.
     */
    public final List<MinervaPredefined> mPredefinedKeyList;

    /**
     * Custom pivots associated with this device
     */
    public final OobeCustomPivots mOobeCustomPivots;

    public MinervaMetricsClient(Context context, HashMap<String, MinervaAttributes> minervaAttributes) {
        List<MinervaPredefined> predefinedKeyList = Arrays.asList(MinervaPredefined.values());
        mMinervaClient = AmazonMinervaClientBuilder.standard(context)
                .withRegion("us-east-1").build();
        mMinervaAttributes = minervaAttributes;
        mPredefinedKeyList = predefinedKeyList;

        mOobeCustomPivots = new OobeCustomPivots(context);
    }


    @Override
    public final void finalize() throws Throwable {
        try {
            Log.i(TAG, "Shutting down Minerva");
            mMinervaClient.shutdown();
        } catch (Throwable e) {
            Log.e(TAG, "Error while shutting down Minerva: ", e);
            throw e;
        }
    }
}
