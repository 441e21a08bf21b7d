/*
 * Maps the HbbTV on/off switch to the Settings.Secure integer hbbtv_enabled_state, where 1 is true
 * and any other stored value is false. A write reads the old value, stores the new one, then
 * either notifies listeners and reports DONE or, if the put fails, reports INTERNAL_SERVICE_ERROR
 * with no listener call.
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
 * System Setting Manager getter/setter logic for HBBTV setting.
 *
 * precondition: device must have hbbtv_setting feature,
 */
class HbbTvSettingItem(private val context: Context) : AbstractSettingItem<Boolean>() {

    override val settingDef: SettingDef<Boolean> get() = LiveTv.HBBTV_ON_OFF

    override fun getCurrentValue(): Boolean {
        // An absent entry reads as 1, so the switch counts as on until something writes 0, which
        // agrees with defaultValue being true.
        return Settings.Secure.getInt(context.contentResolver, SETTING_NAME_HBBTV_ENABLED_STATE, 1) == 1
    }

    /**
     * True stores 1 and false stores 0; listeners get the old and new pair only after putInt
     * returns true.
     */
    override fun setCurrentValue(newValue: Boolean, callback: RequestCallback) {
        val oldValue = getCurrentValue()
        val value: Int = if (newValue as Boolean) 1 else 0
        if (Settings.Secure.putInt(context.contentResolver, SETTING_NAME_HBBTV_ENABLED_STATE, value)) {
            notifyValueListeners(oldValue, newValue)
            callback.onResult(Response.DONE)
        } else {
            callback.onResult(Response.INTERNAL_SERVICE_ERROR)
        }
    }

    override fun getEnumerations(): List<Boolean> = listOf(false, true)

    override val defaultValue: Boolean get() = true

    /**
     * Gated on the same com.amazon.hbbtv_setting feature as the other HbbTV items.
     */
    override fun isSupported(): Boolean =
        context.packageManager.hasSystemFeature("com.amazon.hbbtv_setting")

    /**
     * Holds the secure setting key shared by the read and write paths, so both address the same
     * entry.
     */
    private companion object {
        /**
         * def SETTING_NAME = "hbbtv_enabled_state".
         * def DEFAULT_VALUE = "1" * 1:ON and 0:OFF
         */
        private const val SETTING_NAME_HBBTV_ENABLED_STATE = "hbbtv_enabled_state"
    }
}
