/*
 * Exposes the caption font as a String setting kept in the sysapps closed caption settings object,
 * and tells listeners the old and new font after each write.
 */
package com.amazon.tv.livetv.settingmanager.fos.closedcaption

import android.content.Context
import com.amazon.tv.livetv.settingmanager.fos.AbstractSettingItem
import com.amazon.tv.livetv.settingmanager.utils.logInfo
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.Response
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.namespaces.Accessibility
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory

/**
 * Setting item for the closed caption font.
 */
class CaptionTextFontSettingItem(context: Context) : AbstractSettingItem<String>() {
    private val closedCaptionSettings =
        FireTvSysappsLibFactory.getInstance("defaultImpl")
            .createClosedCaptionSettings(context.applicationContext)

    override val settingDef: SettingDef<String>
        get() = Accessibility.CAPTIONS_TEXT_FONT

    override val defaultValue: String
        get() = ""

    /**
     * The empty string comes first and equals defaultValue.
     */
    override fun getEnumerations(): List<String> {
        return listOf("", "MotoyaLMaru", "Dancing Script", "Droid Sans Mono",
                "Source Code Pro", "Amazon Ember", "Bookerly",
                "Bookerly with code to transform text into caps")
    }

    /**
     * A null font is reported as the empty string.
     */
    override fun getCurrentValue(): String =
        closedCaptionSettings.captionTextFont ?: ""

    override fun isSupported(): Boolean {
        return true
    }

    /**
     * The value goes to setCaptionTextFont as given, without a check against getEnumerations, and
     * the callback always gets DONE.
     */
    override fun setCurrentValue(value: String, callback: RequestCallback) {
        val value = value as String
        // Read before the write so listeners get the previous font.
        val currentValue = currentValue

        logInfo { "Set caption font to $value" }
        closedCaptionSettings.setCaptionTextFont(value)
        notifyValueListeners(currentValue, value)
        callback.onResult(Response.DONE)
    }
}
