/*
 * Maps caption background colors to names through a two-way table. Reads turn the stored ARGB
 * color into a name with the inverse map, and writes turn a name into a color while keeping the
 * current background alpha. The empty name stands for the system default on write and for any
 * unmatched color on read. Each successful write notifies listeners with the old and new names
 * before the callback completes.
 */
package com.amazon.tv.livetv.settingmanager.fos.closedcaption

import android.content.Context
import android.os.RemoteException
import android.provider.Settings
import com.amazon.tv.livetv.settingmanager.fos.AbstractSettingItem
import com.amazon.tv.livetv.settingmanager.utils.logError
import com.amazon.tv.livetv.settingmanager.utils.logInfo
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.Response
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.namespaces.Accessibility
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory
import com.google.common.collect.HashBiMap

/**
 * Setting item for the closed caption background color. Colors are exposed by name; an empty
 * value resets the background color to the system default.
 */
class CaptionsBackgroundColorSettingItem(context: Context) : AbstractSettingItem<String>() {

    /**
     * A BiMap needs unique values; all nine colors differ, and NONE is 0, which is fully
     * transparent black.
     */
    companion object {
        @android.annotation.SuppressLint("UseSparseArrays")
        private val VALUE_MAP = HashBiMap.create<String, Int>().apply {
            put("WHITE", 0xFFFFFFFF.toInt())
            put("BLACK", 0xFF000000.toInt())
            put("RED", 0xFFFF0000.toInt())
            put("GREEN", 0xFF00FF00.toInt())
            put("BLUE", 0xFF0000FF.toInt())
            put("YELLOW", 0xFFFFFF00.toInt())
            put("MAGENTA", 0xFFFF00FF.toInt())
            put("CYAN", 0xFF00FFFF.toInt())
            put("NONE", 0x00000000)
        }
    }

    private val closedCaptionSettings =
        FireTvSysappsLibFactory.getInstance("defaultImpl")
            .createClosedCaptionSettings(context.applicationContext)

    override val settingDef: SettingDef<String>
        get() = Accessibility.CAPTIONS_BACKGROUND_COLOR

    override val defaultValue: String
        get() = ""

    /**
     * Only the nine names are listed; the empty default is not among them.
     */
    override fun getEnumerations(): List<String> {
        // Gets all the color names.
        return VALUE_MAP.keys.toList()
    }

    override fun getCurrentValue(): String {
            // Gets the color name for the current background color, ignoring its opacity.
            val currentValue: Int
            val valueMap = VALUE_MAP.inverse()
            currentValue = try {
                val backgroundColor =
                    closedCaptionSettings.captionBackgroundColor
                // Forcing alpha to 0xFF lets a partly transparent color match its opaque entry, so
                // 0x80FF0000 reads as RED; 0 is left as is so that it matches NONE.
                if (backgroundColor == 0) backgroundColor else 0xFF000000.toInt() or backgroundColor
            } catch (e: Settings.SettingNotFoundException) {
                // Matches no color, so the default value is returned
                1
            }
            // Colors outside the table return the empty string, and so does the 1 set when the
            // setting is missing.
            return valueMap.getOrDefault(currentValue, "")
        }

    override fun isSupported(): Boolean {
        return true
    }

    override fun setCurrentValue(value: String, callback: RequestCallback) {
        val value = value as String
        val currentValue = currentValue

        // Sets the background color
        if (value == "") {
            // A RemoteException from the reset is reported as INTERNAL_SERVICE_ERROR, and
            // listeners are not notified.
            try {
                logInfo { "Set Caption background color to default" }
                closedCaptionSettings.setCaptionBackgroundColorToDefault()
                notifyValueListeners(currentValue, value)
                callback.onResult(Response.DONE)
            } catch (e: RemoteException) {
                logError { "Remote Exception occurred while updating background color setting {${e.message}}" }
                callback.onResult(Response.INTERNAL_SERVICE_ERROR)
            }
        } else {
            val newValue = VALUE_MAP[value]
            if (newValue != null) {
                // NONE writes 0, which clears both alpha and color. Other colors take their RGB
                // bits and the current background's alpha, so alpha 0x80 with GREEN gives
                // 0x8000FF00. If the setting is missing, full alpha 0xFF000000 is used.
                val colorMask = if (newValue == 0) 0x00000000 else {
                    val colorNoMask = newValue and 0x00FFFFFFL.toInt()
                    try {
                        val colorVal =
                            closedCaptionSettings.captionBackgroundColor and 0x00FFFFFFL.toInt().inv()
                        colorVal
                    } catch (e: Settings.SettingNotFoundException) {
                        0xFF000000.toInt()
                    } or colorNoMask
                }
                closedCaptionSettings.setCaptionBackgroundColor(colorMask)
                logInfo { "Set Caption background color to $colorMask" }
                notifyValueListeners(currentValue, value)
                callback.onResult(Response.DONE)
            } else {
                // Names not in the table are rejected, and nothing is written.
                callback.onResult(Response.INVALID_REQUEST)
            }
        }
    }
}
