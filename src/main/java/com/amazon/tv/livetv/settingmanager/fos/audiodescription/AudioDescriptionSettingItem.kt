/*
 * Presents the audio description level as a string setting stored as a global system integer.
 * Reads turn the stored integer into a name, and writes turn a name back into its integer and
 * notify listeners with the earlier value. The setting is offered only when a system feature is
 * present and a feature flag, evaluated for the scan country, its region and the operator, is
 * true.
 */
package com.amazon.tv.livetv.settingmanager.fos.audiodescription

import android.content.Context
import android.provider.Settings
import com.amazon.firetvlogica.features.FireTvLogicaConstants
import com.amazon.firetvlogica.features.FireTvLogicaFeatureContext
import com.amazon.firetvlogica.features.registry.FireTvLogicaBoolFeatureType
import com.amazon.tv.livetv.settingmanager.fos.AbstractSettingItem
import com.amazon.tv.livetv.settingmanager.utils.DeviceUtil
import com.amazon.tv.livetv.settingmanager.utils.logInfo
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.Response
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.namespaces.LiveTv

class AudioDescriptionSettingItem(val context: Context) : AbstractSettingItem<String>() {

    /**
     * One ordered map serves both directions: name to integer for writes, integer to name for
     * reads.
     */
    companion object {
        // 0 : OFF, 1 : LOW, 2 : MEDIUM, 3 : HIGH
        val VALUE_MAP: LinkedHashMap<String, Int> =
            linkedMapOf("OFF" to 0, "LOW" to 1, "MEDIUM" to 2, "HIGH" to 3)
    }

    override val settingDef: SettingDef<String>
        get() {
        return LiveTv.AUDIO_DESC_LEVEL
    }

    override val defaultValue: String
        get() {
        return "OFF"
    }

    /**
     * An unset value defaults to the OFF integer, and any stored integer outside 0..3 also reads
     * as OFF; e.g. 2 reads as MEDIUM and 7 reads as OFF.
     */
    override fun getCurrentValue(): String {
        val intValue = VALUE_MAP["OFF"] ?: 0
        val value = Settings.Global.getInt(
                context.contentResolver,
                "com.amazon.tv.settings.ACCESSIBILITY_VIDEO_DESCRIPTION",
                intValue)
        logInfo { "Get com.amazon.tv.settings.ACCESSIBILITY_VIDEO_DESCRIPTION is $value" }
        return VALUE_MAP
            .filter { it.value == value }
            .keys
            .firstOrNull() ?: "OFF"
    }

    override fun setCurrentValue(value: String, callback: RequestCallback) {
        // Read before the write so that listeners get the old value, e.g. LOW when switching to
        // HIGH.
        val previous = currentValue
        val intValue = VALUE_MAP[value]
        // Names are case-sensitive, so "low" writes nothing and is reported as INVALID_REQUEST; a
        // failed write reports INTERNAL_SERVICE_ERROR and does not notify listeners.
        if (intValue != null) {
            val putInt = Settings.Global.putInt(
                context.contentResolver,
                "com.amazon.tv.settings.ACCESSIBILITY_VIDEO_DESCRIPTION",
                intValue)
            logInfo { "Set com.amazon.tv.settings.ACCESSIBILITY_VIDEO_DESCRIPTION to $intValue" }
            if (putInt) {
                notifyValueListeners(previous, value)
                callback.onResult(Response.DONE)
            } else {
                callback.onResult(Response.INTERNAL_SERVICE_ERROR)
            }
        } else {
            callback.onResult(Response.INVALID_REQUEST)
        }
    }

    override fun getEnumerations(): List<String> {
        return listOf("OFF", "LOW", "MEDIUM", "HIGH")
    }

    override fun isSupported(): Boolean {
        if (!context.packageManager.hasSystemFeature("com.amazon.tv.argon.enabled")) {
            return false
        }
        val featureAccessor = DeviceUtil.getFireTvLogicaFeatureAccessor()
        val type = FireTvLogicaBoolFeatureType.IS_OTA_AUDIO_DESCRIPTION_TYPE_SUPPORTED
        var currentCountry =
            Settings.Secure.getString(context.contentResolver, "CHANNEL_SCAN_COUNTRY")
        // A missing or empty country is treated as US, which then sets both the region and the
        // country code.
        if (currentCountry.isNullOrEmpty()) {
            currentCountry = "US"
        }

        // Region is EU when the country is in the library's EU set and OTHERS otherwise; e.g. US
        // gives OTHERS.
        val featureContext = FireTvLogicaFeatureContext.builder()
            .region(if (FireTvLogicaConstants.EU_COUNTRIES_SET.contains(currentCountry)) {
                "EU"
            } else {
                "OTHERS"
            })
            .countryCode(currentCountry)
            .operator(Settings.Secure
                .getString(context.contentResolver, "com.amazon.tv.channelscan.scanned_operator_id"))
            .build()
        return featureAccessor.getFeatureValue(type, featureContext) as Boolean
    }
}
