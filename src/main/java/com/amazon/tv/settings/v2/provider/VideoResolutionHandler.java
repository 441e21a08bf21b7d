package com.amazon.tv.settings.v2.provider;

import android.content.Context;

import com.amazon.tv.settings.v2.tv.display_sounds.AmazonHdmiServiceManagerWrapper;
import com.amazon.tv.settings.v2.tv.display_sounds.ResolutionHelper;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Holds the HDMI manager singleton and a resolution helper for one context; nothing here binds
 * services.
 */
public final class VideoResolutionHandler {
    public static final String TAG = Utils.getSafeTag("VideoResolutionHandler");

    public final Context mContext;
    public final AmazonHdmiServiceManagerWrapper mHdmiManager;
    public final ResolutionHelper mResolutionHelper;

    public VideoResolutionHandler(final Context context) {
        mContext = context;
        // getInstance returns a shared wrapper, so this handler does not own its lifetime.
        mHdmiManager = AmazonHdmiServiceManagerWrapper.getInstance(context);
        mResolutionHelper = new ResolutionHelper();
    }
}
