/*
 * Exposes the caption text size as one of five named scale factors. Reads and writes go through
 * different objects: the current value comes from the system CaptioningManager's fontScale, while
 * writes go to the closed-caption settings object. A shared bimap turns names into scales for
 * writes and scales back into names for reads. A successful write notifies listeners and then
 * reports DONE.
 */
package com.amazon.tv.livetv.settingmanager.fos.closedcaption

import android.content.Context
import android.view.accessibility.CaptioningManager

import com.amazon.tv.livetv.settingmanager.fos.AbstractSettingItem
import com.amazon.tv.livetv.settingmanager.utils.logInfo
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.Response
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.namespaces.Accessibility
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory
import com.google.common.collect.HashBiMap

class CaptionsTextSizeSettingItem(private val context: Context) : AbstractSettingItem<String>() {

    private val closedCaptionSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
        .createClosedCaptionSettings(context.applicationContext)

    override val settingDef: SettingDef<String> = Accessibility.CAPTIONS_TEXT_SIZE

    override fun getEnumerations(): List<String> = VALUE_MAP.keys.toList()

    override val defaultValue: String = "NORMAL"

    override fun isSupported(): Boolean = true

    override fun getCurrentValue(): String {
            // If the captioning service is unavailable, the scale is taken as 1.0, which reads as
            // "NORMAL".
            val captioning = context.getSystemService(Context.CAPTIONING_SERVICE) as? CaptioningManager
            val index = captioning?.fontScale ?: 1.0f
            // The float lookup needs an exact match, so a scale such as 1.25 that is not among the
            // five entries also reads as "NORMAL".
            return VALUE_MAP.inverse().getOrDefault(index, defaultValue)
        }

    override fun setCurrentValue(value: String, callback: RequestCallback) {
        val oldValue = currentValue

        // An unknown name gets INVALID_REQUEST, and nothing is stored or notified.
        VALUE_MAP[value]?.let { index ->
            closedCaptionSettings.setCaptionTextSize(index)
            logInfo { "Set Caption text size to $index" }
            notifyValueListeners(oldValue, value)
            callback.onResult(Response.DONE)
        } ?: callback.onResult(Response.INVALID_REQUEST)
    }

    companion object {
        val VALUE_MAP = HashBiMap.create<String, Float>().apply {
            put("VERY_SMALL", 0.5f)
            put("SMALL", 0.75f)
            put("NORMAL", 1.0f)
            put("LARGE", 1.5f)
            put("VERY_LARGE", 2.0f)
        }
    }
}
