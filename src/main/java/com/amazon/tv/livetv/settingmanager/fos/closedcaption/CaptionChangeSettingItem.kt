/*
 * Exposes the captions on/off switch as a Boolean setting, reading the state from the system
 * CaptioningManager and writing it through the sysapps closed caption settings object. Each write
 * notifies listeners with the old and new value, then completes the callback with DONE.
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

/**
 * Setting item for turning closed captions on or off. The current state is read from the
 * CaptioningManager and changes are written through ClosedCaptionSettings.
 */
class CaptionChangeSettingItem(val context: Context) : AbstractSettingItem<Boolean>() {

    private val closedCaptionSettings =
        FireTvSysappsLibFactory.getInstance("defaultImpl")
            .createClosedCaptionSettings(context.applicationContext)

    override val settingDef: SettingDef<Boolean>
        get() = Accessibility.CAPTIONS_ON_OFF

    override val defaultValue: Boolean
        get() = false

    override fun getEnumerations(): List<Boolean> {
        return listOf(true, false)
    }

    override fun getCurrentValue(): Boolean {
            // This local shadows the field and holds the CaptioningManager; if the service is
            // missing, the cast gives null and captions read as off.
            val closedCaptionSettings = context.getSystemService(Context.CAPTIONING_SERVICE)
                as? CaptioningManager
            return closedCaptionSettings?.isEnabled ?: false
        }

    override fun isSupported(): Boolean {
        return true
    }

    override fun setCurrentValue(value: Boolean, callback: RequestCallback) {
        // enableClosedCaption takes an Int, so true becomes 1 and false becomes 0; the value != 0
        // check below turns it back into the Boolean given to listeners.
        val value = if (value as Boolean) 1 else 0
        // Read before the write so listeners get the old state.
        val currentValue = currentValue

        logInfo { "Set device caption value to $value" }
        closedCaptionSettings.enableClosedCaption(value)
        notifyValueListeners(currentValue, value != 0)
        callback.onResult(Response.DONE)
    }
}
