/*
 * Stand-in for the Minerva metrics client library (com.amazon.minerva.client.api): builds a client.
 */
package com.amazon.minerva.client.api;

import android.content.Context;

public class AmazonMinervaClientBuilder {
    public final Context mContext;
    public String mRegion;

    public AmazonMinervaClientBuilder(Context context) {
        mContext = context;
    }

    public static AmazonMinervaClientBuilder standard(Context context) {
        return new AmazonMinervaClientBuilder(context);
    }

    public AmazonMinervaClientBuilder withRegion(String region) {
        mRegion = region;
        return this;
    }

    public AmazonMinerva build() {
        Context context = mContext == null || mContext.getApplicationContext() == null ? mContext
                : mContext.getApplicationContext();
        return new AmazonMinerva(context, mRegion);
    }
}
