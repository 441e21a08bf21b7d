/*
 * Mutable request and result record that passes from the wrapper to an OemCaller pool thread and
 * then to the handler.
 */
package com.amazon.tv.settings.v2.tv.oem;

/**
 * Object used to store the request and response for OEM setting request to OemHandler.
 */
public class OemResponse {

    public int mDirection;
    public String mSettingId;
    public boolean mIsSuccessful;
    public int mValue;
    public boolean mIsSettable;
    public boolean mIsSupported;
    public Object mObject;

    public OemResponse() {
    }

}
