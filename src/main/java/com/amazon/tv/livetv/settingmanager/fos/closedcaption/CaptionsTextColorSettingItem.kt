/*
 * Exposes the caption text color as a string setting chosen from eight named Color constants, with
 * the empty string meaning the platform default. A write either resets the color to the default or
 * stores the named RGB combined with the alpha byte already stored, so the chosen color keeps the
 * stored transparency. A read forces the stored color opaque before looking it up in the inverse
 * of VALUE_MAP, so a partly transparent stored color still matches its name. A stored value that
 * matches no name, including zero or a missing setting, reads as the empty default.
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
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory
import com.google.common.collect.HashBiMap

class CaptionsTextColorSettingItem(context: Context) : AbstractSettingItem<String>() {

    private val closedCaptionSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
        .createClosedCaptionSettings(context.applicationContext)

    override val settingDef: SettingDef<String> = Accessibility.CAPTIONS_TEXT_COLOR

    override fun getEnumerations(): List<String> = VALUE_MAP.keys.toList()

    override val defaultValue: String = ""

    override fun isSupported(): Boolean = true

    override fun getCurrentValue(): String =
        VALUE_MAP.inverse().getOrDefault(getCurrentColor(), defaultValue)

    override fun setCurrentValue(value: String, callback: RequestCallback) {
        val oldValue = currentValue
        // The empty default is not a key of VALUE_MAP, so it is handled by a reset here instead of
        // a map lookup.
        if (value == defaultValue) {
            try {
                logInfo { "Set Caption text color to default" }
                closedCaptionSettings.setCaptionTextColorToDefault()
                notifyValueListeners(oldValue, value)
                callback.onResult(Response.DONE)
            } catch (e: RemoteException) {
                logError { "Remote Exception occurred while updating text color setting {${e.message}" }
                callback.onResult(Response.INTERNAL_SERVICE_ERROR)
            }
        } else {
            // An unknown name falls through to the elvis branch and gets INVALID_REQUEST, with no
            // write and no notification.
            VALUE_MAP[value]?.let { index ->
                val newColor = if (index == 0) {
                    0
                } else {
                    // keep the alpha of the stored color, opaque if none is stored
                    val previousAlpha = try {
                        closedCaptionSettings.captionTextColor and -0x1000000
                    } catch (e: Settings.SettingNotFoundException) {
                        -0x1000000
                    }
                    (index and 0x00FFFFFF) or previousAlpha
                }
                closedCaptionSettings.setCaptionTextColor(newColor)
                logInfo { "Set Caption text color to $newColor" }
                notifyValueListeners(oldValue, value)
                callback.onResult(Response.DONE)
            } ?: callback.onResult(Response.INVALID_REQUEST)
        }
    }

    /**
     * Returns the stored color with its alpha byte forced to 0xFF unless the color is exactly
     * zero; a stored 0x80FF0000 reads as 0xFFFF0000, which is Color.RED, so getCurrentValue
     * returns "RED".
     */
    private fun getCurrentColor(): Int = try {
        val previousColor = closedCaptionSettings.captionTextColor
        if (previousColor != 0) {
            previousColor or 0xFF000000.toInt()
        } else {
            previousColor
        }
    } catch (e: Settings.SettingNotFoundException) {
        // A missing setting yields 1, which equals none of the VALUE_MAP colors, so
        // getCurrentValue falls back to the empty default.
        1
    }

    companion object {
        /**
         * Every entry has alpha 0xFF, which matches the opaque value that getCurrentColor
         * produces; the values must also stay distinct for the bimap inverse.
         */
        val VALUE_MAP = HashBiMap.create<String, Int>().apply {
            put("WHITE", Color.WHITE)
            put("BLACK", Color.BLACK)
            put("RED", Color.RED)
            put("GREEN", Color.GREEN)
            put("BLUE", Color.BLUE)
            put("YELLOW", Color.YELLOW)
            put("MAGENTA", Color.MAGENTA)
            put("CYAN", Color.CYAN)
        }
    }
}
