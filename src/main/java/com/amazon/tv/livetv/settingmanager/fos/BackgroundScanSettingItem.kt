/*
 * Boolean setting backed by two integer keys in Settings.Secure: one flags whether background
 * channel scanning is supported, the other stores the enabled state as 1 or 0. Writes report
 * through the RequestCallback and notify listeners only when the write succeeds.
 */
package com.amazon.tv.livetv.settingmanager.fos

import android.content.Context
import android.provider.Settings
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.Response
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.namespaces.LiveTv

class BackgroundScanSettingItem(
    @JvmField val context: Context
) : AbstractSettingItem<Boolean>() {

    companion object {
        private const val BACKGROUND_SCAN_ENABLED = "com.amazon.tv.channelscan.backgroundScanEnabled"
        private const val BACKGROUND_SCAN_SUPPORTED = "com.amazon.tv.background_scan.supported"
    }

    override val settingDef: SettingDef<Boolean>
        get() {
        return LiveTv.BACKGROUND_CHANNEL_SCAN
    }

    override fun isSupported(): Boolean {
        // A missing key reads as 0, so the setting counts as unsupported unless the value is
        // exactly 1.
        return Settings.Secure.getInt(context.contentResolver, BACKGROUND_SCAN_SUPPORTED, 0) == 1
    }

    override val defaultValue: Boolean
        get() {
        return true
    }

    override fun getEnumerations(): List<Boolean> {
        return listOf(false, true)
    }

    override fun getCurrentValue(): Boolean {
        // A missing key reads as 1, which matches defaultValue true. Any stored value other than 1
        // reads as false.
        return Settings.Secure.getInt(context.contentResolver, BACKGROUND_SCAN_ENABLED, 1) == 1
    }

    override fun setCurrentValue(value: Boolean, callback: RequestCallback) {
        val intValue = if (value) 1 else 0
        // The old value is read before writing so listeners receive it. For example, with 1
        // stored, setting false writes 0 and listeners get (true, false).
        val prevValue = getCurrentValue()

        // When putInt reports failure, no listener is notified and the callback receives
        // INTERNAL_SERVICE_ERROR instead of DONE.
        if (Settings.Secure.putInt(context.contentResolver, BACKGROUND_SCAN_ENABLED, intValue)) {
            notifyValueListeners(prevValue, value)
            callback.onResult(Response.DONE)
        } else {
            callback.onResult(Response.INTERNAL_SERVICE_ERROR)
        }
    }
}
