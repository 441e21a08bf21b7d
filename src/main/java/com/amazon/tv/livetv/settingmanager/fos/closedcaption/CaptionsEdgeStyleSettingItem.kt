/*
 * Exposes the caption edge style as a string setting, translating names such as "RAISED" to and
 * from the CaptioningManager edge-type integers kept by a closed-caption settings object. A single
 * two-way map serves both directions: reads look up the stored integer in its inverse, and writes
 * look up the name and store its integer. A successful write notifies value listeners with the old
 * and new names, then reports DONE.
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

class CaptionsEdgeStyleSettingItem(context: Context) : AbstractSettingItem<String>() {

    private val closedCaptionSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
        .createClosedCaptionSettings(context.applicationContext)

    override val settingDef: SettingDef<String> = Accessibility.CAPTIONS_EDGE_TYPE

    override fun getEnumerations(): List<String> = VALUE_MAP.keys.toList()

    override val defaultValue: String = "NONE"

    override fun isSupported(): Boolean = true

    /**
     * Any stored edge-type integer without a name in VALUE_MAP reads as "NONE".
     */
    override fun getCurrentValue(): String =
        VALUE_MAP.inverse().getOrDefault(closedCaptionSettings.captionTextEdgeStyle, defaultValue)

    override fun setCurrentValue(value: String, callback: RequestCallback) {
        // Read before the write so listeners receive the name that was in effect beforehand.
        val oldValue = currentValue
        val index = VALUE_MAP[value]
        // Name matching is exact, so an unknown name gets INVALID_REQUEST, and nothing is stored
        // or notified.
        if (index != null) {
            closedCaptionSettings.setCaptionTextEdgeStyle(index)
            logInfo { "Set Caption text edge style to $index" }
            notifyValueListeners(oldValue, value)
            callback.onResult(Response.DONE)
        } else {
            callback.onResult(Response.INVALID_REQUEST)
        }
    }

    companion object {
        /**
         * A bimap needs distinct values as well as distinct keys, so a second name for an existing
         * edge type would throw here; this keeps the inverse lookup in getCurrentValue
         * unambiguous.
         */
        val VALUE_MAP = HashBiMap.create<String, Int>().apply {
            put("NONE", CaptioningManager.CaptionStyle.EDGE_TYPE_NONE)
            put("UNIFORMLY_OUTLINED", CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE)
            put("DROP_SHADOWED", CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW)
            put("RAISED", CaptioningManager.CaptionStyle.EDGE_TYPE_RAISED)
            put("DEPRESSED", CaptioningManager.CaptionStyle.EDGE_TYPE_DEPRESSED)
        }
    }
}
