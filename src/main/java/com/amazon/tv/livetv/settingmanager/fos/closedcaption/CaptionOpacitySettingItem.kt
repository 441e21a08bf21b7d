/*
 * Handles the alpha part of one of three caption colors, chosen by the settingDef passed in. Reads
 * take the color from the sysapps closed caption settings and keep only its top eight bits. Writes
 * merge the new alpha with the RGB bits of the matching CaptioningManager user style color and
 * hand the result to that color's opacity setter.
 */
package com.amazon.tv.livetv.settingmanager.fos.closedcaption

import android.content.Context
import android.provider.Settings
import android.view.accessibility.CaptioningManager
import com.amazon.tv.livetv.settingmanager.fos.AbstractSettingItem
import com.amazon.tv.livetv.settingmanager.utils.logError
import com.amazon.tv.livetv.settingmanager.utils.logInfo
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.Response
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.namespaces.Accessibility
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory

/**
 * Setting item for caption text, background and window opacity. The SettingDef passed in
 * selects which of the three values is read and written. Opacity values are carried in the
 * alpha bits of the color.
 */
@Suppress("UNCHECKED_CAST")
class CaptionOpacitySettingItem(val context: Context,
                                override val settingDef: SettingDef<Int>)
    : AbstractSettingItem<Int>() {

    private val closedCaptionSettings =
            FireTvSysappsLibFactory.getInstance("defaultImpl")
                    .createClosedCaptionSettings(context.applicationContext)

    /**
     * Reading this always throws; resets go through the resetToDefaultValue override below.
     */
    override val defaultValue: Int
        get() {
            throw UnsupportedOperationException("Caption Opacity Setting item doesn't " +
                    "support get default operation.")
        }

    /**
     * Opacity is a free-form Int, so no choices are listed.
     */
    override fun getEnumerations(): List<Int> {
        return emptyList()
    }

    override fun getCurrentValue(): Int {
            val captioningTextColor: Int? = try {
                when (settingDef) {
                    Accessibility.CAPTIONS_TEXT_OPACITY ->
                        closedCaptionSettings.captionTextColor
                    Accessibility.CAPTIONS_BACKGROUND_OPACITY ->
                        closedCaptionSettings.captionBackgroundColor
                    Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY ->
                        closedCaptionSettings.captionWindowColor
                    else -> null
                }
            } catch (e: Settings.SettingNotFoundException) {
                null
            }
            // Clearing the low 24 bits keeps only alpha, so 0x80FF0000 becomes 0x80000000; an
            // unknown settingDef or a missing setting gives -1.
            return captioningTextColor?.and(0x00FFFFFF.inv()) ?: -1
        }

    override fun setCurrentValue(value: Int, callback: RequestCallback) {
        // Get previous value
        val currentValue = currentValue

        val captioningManager = context.getSystemService(Context.CAPTIONING_SERVICE)
                as? CaptioningManager

        // Without the CaptioningManager the RGB bits can't be kept, so the request fails before
        // any write or notification.
        val newValue = if (captioningManager == null) {
            logError { "Error setting opacity due to captioning manager unavailable." }
            callback.onResult(Response.INVALID_REQUEST)
            return
        } else {
            val usrStyle = captioningManager.userStyle

            // Keep the current color bits and apply the new alpha bits
            when (settingDef) {
                // For example, value 0x80000000 with foreground 0xFFFFFFFF gives 0x80FFFFFF; any
                // RGB bits in value are OR'ed in too.
                Accessibility.CAPTIONS_TEXT_OPACITY ->
                    value or (usrStyle.foregroundColor and 0x00FFFFFF)
                Accessibility.CAPTIONS_BACKGROUND_OPACITY ->
                    value or (usrStyle.backgroundColor and 0x00FFFFFF)
                Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY ->
                    value or (usrStyle.windowColor and 0x00FFFFFF)
                else -> value
            }
        }

        logInfo { "Set opacity to $newValue" }

        // An unsupported settingDef arrives here with newValue equal to value and is rejected with
        // no write or notification.
        when (settingDef) {
            Accessibility.CAPTIONS_TEXT_OPACITY ->
                closedCaptionSettings.setCaptionTextOpacity(newValue)
            Accessibility.CAPTIONS_BACKGROUND_OPACITY ->
                closedCaptionSettings.setCaptionBackgroundOpacity(newValue)
            Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY ->
                closedCaptionSettings.setCaptionWindowOpacity(newValue)
            else -> {
                callback.onResult(Response.INVALID_REQUEST)
                return
            }
        }
        // Listeners get the requested value rather than the merged color, which matches the
        // alpha-only form that getCurrentValue returns.
        notifyValueListeners(currentValue, value)
        callback.onResult(Response.DONE)
    }

    override fun resetToDefaultValue(callback: RequestCallback) {
        // 0xFF000000 is full alpha with no RGB bits, so the merge keeps each color and only makes
        // it opaque.
        setCurrentValue(0xFF000000.toInt(), callback)
    }

    override fun isSupported(): Boolean {
        return true
    }
}
