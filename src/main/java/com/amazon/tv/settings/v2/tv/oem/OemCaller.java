/*
 * Runs on a pool thread to make the real get or set call on the settings manager for a request the
 * wrapper has already checked. It writes the outcome back into that same request object and then
 * posts the object to the handler. Direction 1 means get, and every other value, in practice 2
 * from callSet, is treated as a set. The request is changed on a pool thread and then handed over
 * through a Message, so the caller should leave it alone until handleResponse receives it.
 */
package com.amazon.tv.settings.v2.tv.oem;

import android.os.Message;
import android.util.Log;

/**
 * Runnable performing a get or set call on the TvSettingsManager for an OEM setting request.
 */
public final class OemCaller implements Runnable {

    public final OemResponse mRequest;
    public final TvSettingsWrapper mSWrapper;
    public final OemHandler mHandler;

    public OemCaller(final TvSettingsWrapper sw, final OemResponse request, final OemHandler h) {
        mSWrapper = sw;
        mRequest = request;
        mHandler = h;
    }

    // We do the processing Async and put the result back into the OemResponse.
    // And then send back the OemResponse to the OemHandler for processing
    @Override
    public void run() {
        if (mRequest.mDirection == 1) {
            Log.d("OemCaller", "OemCaller making GET call setting=" + mRequest.mSettingId);
            mRequest.mObject = mSWrapper.mTSM.getSetting(mRequest.mSettingId);
            Log.d("OemCaller", "OemCaller got value=" + mRequest.mObject + " for settingid="
                    + mRequest.mSettingId);
            // The runtime type of the returned value decides success: a Boolean is accepted only
            // into a BoolResponse, an Integer into any request, and null or any other type is a
            // failure.
            if (mRequest.mObject instanceof Boolean) {
                if (mRequest instanceof BoolResponse) {
                    BoolResponse tmp = (BoolResponse) mRequest;
                    try {
                        tmp.mBoolValue = (Boolean) tmp.mObject;
                        tmp.mIsSuccessful = true;
                    } catch (ClassCastException cce) {
                        Log.e("TvSettingsWrapper", "Error, cannot cast setting " + tmp.mSettingId
                                + " to boolean");
                        tmp.mIsSuccessful = false;
                    }
                } else {
                    Log.e("OemCaller", "ERROR:OemCaller thread got a Boolean response but the " +
                            "request is sent with OEM (int) container ");
                    mRequest.mIsSuccessful = false;
                }
            } else if (mRequest.mObject instanceof Integer) {
                try {
                    // mIsSuccessful is set before the subclass check, so the branches below only
                    // choose what gets logged; for example, an IntResponse whose get returns
                    // Integer 7 ends with mValue 7, success, and the min, max and step that
                    // callGet copied from the caps.
                    mRequest.mValue = (Integer) mRequest.mObject;
                    mRequest.mIsSuccessful = true;
                    if (mRequest instanceof IntResponse) {
                        Log.d("TvSettingsWrapper", "Handling castInt with IntResponse settingid="
                                + mRequest.mSettingId);
                        Log.d("TvSettingsWrapper", "Handling castInt max="
                                + ((IntResponse) mRequest).mMax);
                        Log.d("TvSettingsWrapper", "Handling castInt min="
                                + ((IntResponse) mRequest).mMin);
                        Log.d("TvSettingsWrapper", "Handling castInt step="
                                + ((IntResponse) mRequest).mStep);
                    } else if (mRequest instanceof EnumResponse) {
                        Log.d("TvSettingsWrapper", "Handling castInt with EnumResponse settingid="
                                + mRequest.mSettingId);
                    } else {
                        Log.e("TvSettingsWrapper", "Error, in castInt without an IntResponse or "
                                + "EnumResponse? ");
                    }
                } catch (ClassCastException cce) {
                    Log.e("TvSettingsWrapper", "Error, cannot cast setting " + mRequest.mSettingId
                            + " to integer");
                    mRequest.mIsSuccessful = false;
                }
            } else if (mRequest.mObject != null) {
                Log.e("OemCaller", "You are in OemCaller.run with unknown response "
                        + mRequest.mObject + " class=" + mRequest.mObject.getClass().getName());
                mRequest.mIsSuccessful = false;
            } else {
                Log.e("OemCaller", "You are in OemCaller.run and got null response ");
                mRequest.mIsSuccessful = false;
            }
        } else {
            Log.d("OemCaller", "OemCaller making set call setting=" + mRequest.mSettingId
                    + " value=" + mRequest.mObject);
            // For a set, the manager's boolean result becomes the final outcome and replaces the
            // precheck result that callSet left in mIsSuccessful.
            mRequest.mIsSuccessful = mSWrapper.mTSM.setSetting(mRequest.mSettingId,
                    mRequest.mObject);
        }
        Log.d("OemCaller", "OemCaller call returning message to UI thread");
        // what is 0 and obj is the request, which OemHandler.handleMessage casts back and passes
        // to handleResponse on the handler's own thread rather than this pool thread.
        final Message completeMessage = mHandler.obtainMessage(0, mRequest);
        mHandler.sendMessage(completeMessage);
    }
}
