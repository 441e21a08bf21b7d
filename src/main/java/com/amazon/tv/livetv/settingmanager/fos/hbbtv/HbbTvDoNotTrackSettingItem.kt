/*
 * Reads and writes the HbbTV do-not-track flag as the Settings.Secure integer do_not_track,
 * mapping 1 to true and any other value to false. A write reads the old value first and stores 1
 * or 0. Only a successful putInt notifies listeners and reports DONE; a failed putInt reports
 * INTERNAL_SERVICE_ERROR without notifying.
 */
package com.amazon.tv.livetv.settingmanager.fos.hbbtv

import android.content.Context
import android.provider.Settings

import com.amazon.tv.livetv.settingmanager.fos.AbstractSettingItem
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.Response
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.namespaces.LiveTv

/**
 * System Setting Manager getter/setter logic for HBBTV do-not-track setting.
 *
 * precondition: device must have hbbtv_setting feature,
 */
class HbbTvDoNotTrackSettingItem(private val context: Context) : AbstractSettingItem<Boolean>() {

    override val settingDef: SettingDef<Boolean> get() = LiveTv.HBBTV_DO_NOT_TRACK

    /**
     * A missing entry reads as 0, so false, matching defaultValue.
     */
    override fun getCurrentValue(): Boolean =
        (Settings.Secure.getInt(context.contentResolver, "do_not_track", 0) == 1)

    override fun setCurrentValue(newValue: Boolean, callback: RequestCallback) {
        val oldValue = getCurrentValue()
        val value: Int = if (newValue as Boolean) 1 else 0
        if (Settings.Secure.putInt(context.contentResolver, "do_not_track", value)) {
            notifyValueListeners(oldValue, newValue)
            callback.onResult(Response.DONE)
        } else {
            callback.onResult(Response.INTERNAL_SERVICE_ERROR)
        }
    }

    override fun getEnumerations(): List<Boolean> = listOf(false, true)

    override val defaultValue: Boolean get() = false

    /**
     * Supported only on devices that declare the com.amazon.hbbtv_setting system feature; the
     * getter and setter do not check this themselves.
     */
    override fun isSupported(): Boolean =
        context.packageManager.hasSystemFeature("com.amazon.hbbtv_setting")
}
