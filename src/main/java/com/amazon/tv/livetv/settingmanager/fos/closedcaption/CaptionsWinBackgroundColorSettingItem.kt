/*
 * Exposes the closed-caption window background color as a named setting. It translates between
 * color names and the integer colors held by ClosedCaptionSettings through the two-way VALUE_MAP.
 * Reads force the stored color to full alpha before looking up its name, so any alpha still
 * matches a name. Writes replace only the RGB bits and keep the stored alpha. Each successful
 * write reads the old name first, then notifies value listeners and reports DONE through the
 * callback.
 */
package com.amazon.tv.livetv.settingmanager.fos.closedcaption

import android.content.Context
import android.graphics.Color
import android.os.RemoteException
import android.provider.Settings

import com.amazon.tv.livetv.settingmanager.fos.AbstractSettingItem
import com.amazon.tv.livetv.settingmanager.utils.logError
import com.amazon.tv.livetv.settingmanager.utils.logInfo
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.Response
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.namespaces.Accessibility
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory
import com.google.common.collect.HashBiMap

/**
 * System Setting Manager getter/setter logic for closed captions window background color setting.
 */
class CaptionsWinBackgroundColorSettingItem(context: Context) : AbstractSettingItem<String>() {

    /**
     * Created from the application context; every read and write of the window color in this class
     * goes through it.
     */
    private val closedCaptionSettings: ClosedCaptionSettings =
        FireTvSysappsLibFactory.getInstance("defaultImpl")
            .createClosedCaptionSettings(context.applicationContext)

    companion object {

        // Two-way map from color name to ARGB integer. getCurrentValue uses its inverse, which
        // works because every value put here is distinct: a HashBiMap rejects a second key for a
        // value it already holds.
        private val VALUE_MAP: HashBiMap<String, Int> = HashBiMap.create()

        init {
            /** Value map that translates user friendly string to AOSP color setting value(integer value) */
            VALUE_MAP.put("WHITE", Color.WHITE)
            VALUE_MAP.put("BLACK", Color.BLACK)
            VALUE_MAP.put("RED", Color.RED)
            VALUE_MAP.put("GREEN", Color.GREEN)
            VALUE_MAP.put("BLUE", Color.BLUE)
            VALUE_MAP.put("YELLOW", Color.YELLOW)
            VALUE_MAP.put("MAGENTA", Color.MAGENTA)
            VALUE_MAP.put("CYAN", Color.CYAN)
            VALUE_MAP.put("NONE", 0)
        }
    }

    override val settingDef: SettingDef<String> get() = Accessibility.CAPTIONS_WIN_BACKGROUND_COLOR

    /**
     * Example: a stored 0x800000FF is ORed to 0xFF0000FF, which is Color.BLUE, so BLUE is
     * returned. A stored 0 stays 0 and gives NONE, and a color outside the map, such as
     * 0xFF123456, gives the empty default.
     */
    override fun getCurrentValue(): String {
        // 1 matches no color in VALUE_MAP, so a missing setting maps to the default value
        var id: Int = try {
            val color = closedCaptionSettings.captionWindowColor
            if (color == 0) color else color.or(-0x1000000)
        } catch (e: Settings.SettingNotFoundException) {
            1
        }

        println("getCurrentValue: id: $id ")
        return VALUE_MAP.inverse().getOrDefault(try {
            val color = closedCaptionSettings.captionWindowColor
            // -0x1000000 is 0xFF000000 as an Int; ORing it sets the alpha byte to full so the
            // lookup ignores stored transparency, while 0 is kept as is to match NONE.
            if (color == 0) color else color.or(-0x1000000)
    } catch (e: Settings.SettingNotFoundException) {
        1
    }, "")

    }

    /**
     * Lists the nine names in VALUE_MAP; the empty default is not among them.
     */
    override fun getEnumerations(): List<String> = VALUE_MAP.keys.toList()

    /**
     * Empty string, the same value getCurrentValue returns when the setting is missing or holds an
     * unmapped color, and the value that setCurrentValue treats as a reset.
     */
    override val defaultValue: String
        get() {
        return ""
    }

    override fun isSupported(): Boolean = true

    override fun setCurrentValue(value: String, callback: RequestCallback) {
        val colorString: String = value as String
        // Read before any write so listeners receive the name that was in effect before this call.
        val oldColorValue = getCurrentValue()
        // An empty value resets the window color through the library instead of writing a color.
        if (colorString == "") {
            try {
                logInfo { "Set Caption window color to default" }
                closedCaptionSettings.setCaptionWindowColorToDefault()
                notifyValueListeners(oldColorValue, colorString)
                callback.onResult(Response.DONE)
            } catch (e: RemoteException) {
                logError { "Remote Exception occurred while updating window color setting {${e.message}" }
                callback.onResult(Response.INTERNAL_SERVICE_ERROR)
            }
        } else {
            // Any name not in VALUE_MAP ends in INVALID_REQUEST without writing anything.
            VALUE_MAP[colorString]?.let { value ->
                // keep the alpha of the current window color, opaque if none is set
                val colorToSet = if (value == 0) 0 else value.and(0x00ffffff).or(
                    try {
                        // Example: a current color of 0x800000FF and the value RED (0xFFFF0000)
                        // give 0x00FF0000 OR 0x80000000 = 0x80FF0000. A current color of 0 or a
                        // missing setting gives full alpha, and NONE writes 0 directly.
                        closedCaptionSettings.captionWindowColor.let { if (it == 0) -0x1000000 else it.and(-0x1000000) }
                    } catch (e: Settings.SettingNotFoundException) {
                        -0x1000000
                    })
                closedCaptionSettings.setCaptionWindowColor(colorToSet)
                logInfo { "Set Caption window color to $colorToSet" }
                notifyValueListeners(oldColorValue, colorString)
                callback.onResult(Response.DONE)
            } ?: run {
                callback.onResult(Response.INVALID_REQUEST)
            }
        }
    }
}
