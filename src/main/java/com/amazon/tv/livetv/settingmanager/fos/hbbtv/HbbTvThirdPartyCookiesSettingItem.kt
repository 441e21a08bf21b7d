/*
 * Maps the HbbTV third-party cookies switch to the Settings.Secure integer
 * hbbtv_third_party_cookie, with 1 meaning true. On construction, if the device declares the HbbTV
 * feature and the key has never been written, the init block stores 1, so the entry exists before
 * any read. Reads fall back to 1 as well. Writes follow the same order as the other HbbTV items:
 * read the old value, put, then notify and report DONE, or report INTERNAL_SERVICE_ERROR when
 * putInt fails.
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
 * System Setting Manager getter/setter logic for HBBTV third-party cookies setting.
 *
 * precondition: device must have hbbtv_setting feature,
 */
class HbbTvThirdPartyCookiesSettingItem(private val context: Context) : AbstractSettingItem<Boolean>() {

    /**
     * Writes the default only on supported devices, so constructing the item elsewhere leaves
     * Settings.Secure untouched. It calls isSupported and uses context during construction, before
     * any caller can use the item.
     */
    init {
        if (isSupported()) {
            setDefaultHbbtvThirdPartyCookies()
        }
    }

    override val settingDef: SettingDef<Boolean> get() = LiveTv.HBBTV_THIRD_PARTY_COOKIES

    /**
     * The fallback of 1 only matters if the init block did not write the entry, such as on an
     * unsupported device.
     */
    override fun getCurrentValue(): Boolean {
        return Settings.Secure.getInt(context.contentResolver,
                SETTING_NAME_HBBTV_THIRD_PARTY_COOKIES, 1) == 1

    }

    override fun setCurrentValue(newValue: Boolean, callback: RequestCallback) {
        val oldValue = getCurrentValue()
        // Stores 1 for true and 0 for false. A later construction will not overwrite a stored 0,
        // since the default is written only when the key is absent.
        val value: Int = if (newValue as Boolean) 1 else 0
        if (Settings.Secure.putInt(context.contentResolver,
                        SETTING_NAME_HBBTV_THIRD_PARTY_COOKIES, value)) {
            notifyValueListeners(oldValue, newValue)
            callback.onResult(Response.DONE)
        } else {
            callback.onResult(Response.INTERNAL_SERVICE_ERROR)
        }
    }

    override fun getEnumerations(): List<Boolean> = listOf(false, true)

    override val defaultValue: Boolean get() = true

    override fun isSupported(): Boolean =
        context.packageManager.hasSystemFeature("com.amazon.hbbtv_setting")

    /**
     * Writes the default value if the device has not set the hbbtv_third_party_cookie setting yet.
     */
    private fun setDefaultHbbtvThirdPartyCookies() {
        // getString returns null only when no entry exists for the key, so a stored 0 is kept and
        // the user's choice survives a restart.
        if (Settings.Secure.getString(context.contentResolver,
                        SETTING_NAME_HBBTV_THIRD_PARTY_COOKIES) == null) {
            Settings.Secure.putInt(context.contentResolver,
                    SETTING_NAME_HBBTV_THIRD_PARTY_COOKIES, 1)
        }
    }

    /**
     * Holds the secure setting key used by the init default, the getter and the setter alike.
     */
    private companion object {
        /**
         * def SETTING_NAME = "hbbtv_third_party_cookie".
         * def DEFAULT_VALUE = "1" * 1:ON and 0:OFF
         */
        private const val SETTING_NAME_HBBTV_THIRD_PARTY_COOKIES = "hbbtv_third_party_cookie"
    }
}
