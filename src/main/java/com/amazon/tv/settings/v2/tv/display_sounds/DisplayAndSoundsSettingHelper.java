/*
 * Decides once whether advanced audio settings apply by combining the Dolby decoding check with a
 * device-profile list of unsupported features. The profile fetch is asynchronous, so the first
 * call blocks on a one-shot latch until the callback fires or the timeout passes. The answer is
 * then cached for later calls.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.settings.v2.profile.DeviceProfile;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DisplayAndSoundsSettingHelper {
    /**
     * Upper bound, in milliseconds, that the first query waits for the profile callback.
     */
    public static final Integer POLICY_VALUE_FETCH_TIMEOUT_MS = Integer.valueOf(1500);
    public static final String TAG = Utils.getSafeTag("DisplayAndSoundsSettingHelper");
    /**
     * A count of one that the callback releases on either path and that is never reset, so it
     * serves only a single fetch.
     */
    public final CountDownLatch mCountDownLatch = new CountDownLatch(1);
    public final Context mContext;
    public Boolean mIsDeviceSupportAdvancedAudioSettings;
    public final DeviceProfile.PolicyValueCallback mPolicyValueCallback = new DeviceProfile.PolicyValueCallback() {
        @Override
        public final void onFetchCompleted(String policyValue) {
            // An empty or null policy leaves the feature set null, which later means the Dolby
            // check alone decides.
            if (TextUtils.isEmpty(policyValue)) {
                Log.i(DisplayAndSoundsSettingHelper.TAG, "Invalid policy value");
                DisplayAndSoundsSettingHelper.this.mCountDownLatch.countDown();
                return;
            }
            // The policy is split on commas without trimming, so "A,Audio.AdvancedAudio" gives
            // {"A", "Audio.AdvancedAudio"}, but an entry with a leading space would not match
            // later.
            DisplayAndSoundsSettingHelper.this.mUnsupportedFeatureList = new HashSet<>(Arrays.asList(policyValue.split(",")));
            DisplayAndSoundsSettingHelper.this.mCountDownLatch.countDown();
        }
    };
    public Set<String> mUnsupportedFeatureList;

    public DisplayAndSoundsSettingHelper(Context context) {
        this.mContext = context;
    }

    public final boolean isDeviceSupportAdvancedAudioSettings() {
        // The result is cached after the first computation, so later calls neither fetch nor wait.
        if (this.mIsDeviceSupportAdvancedAudioSettings != null) {
            return this.mIsDeviceSupportAdvancedAudioSettings.booleanValue();
        }
        Context context = this.mContext;
        boolean isDeviceSupportAdvancedAudioSettings = Utils.deviceSupportsDolbyDecoding(context);
        Utils.fetchUnsupportedFeaturesFromDeviceProfile(context, this.mPolicyValueCallback);
        try {
            Log.i(TAG, "Waiting for policy value fetch");
            // A timeout or an interrupt only logs; the method carries on with whatever feature set
            // exists, possibly null, in which case Dolby support alone decides.
            if (!this.mCountDownLatch.await((long) POLICY_VALUE_FETCH_TIMEOUT_MS.intValue(), TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "Count down latch timed out; aborting");
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Exception in the countdown latch", e);
        }
        if (this.mUnsupportedFeatureList == null) {
            this.mIsDeviceSupportAdvancedAudioSettings = Boolean.valueOf(isDeviceSupportAdvancedAudioSettings);
        } else {
            // Example: with Dolby supported and the set containing Audio.AdvancedAudio the result
            // is false; with Dolby supported and the set lacking it, true.
            if (!isDeviceSupportAdvancedAudioSettings || this.mUnsupportedFeatureList.contains("Audio.AdvancedAudio")) {
                isDeviceSupportAdvancedAudioSettings = false;
            }
            this.mIsDeviceSupportAdvancedAudioSettings = Boolean.valueOf(isDeviceSupportAdvancedAudioSettings);
        }
        return this.mIsDeviceSupportAdvancedAudioSettings.booleanValue();
    }
}
