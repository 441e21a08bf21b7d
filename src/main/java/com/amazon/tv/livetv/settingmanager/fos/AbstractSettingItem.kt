/*
 * Serves as the base for setting items. It keeps the value listeners, fixes slider info to null
 * and implements reset by passing defaultValue to the subclass's setCurrentValue. Subclasses write
 * the value themselves and then call notifyValueListeners with the old and new values.
 */
package com.amazon.tv.livetv.settingmanager.fos

import android.util.Log
import com.amazon.tv.livetv.settingmanager.utils.logMessage
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.connector.SettingItem
import com.amazon.tv.sol.connector.Slider
import com.amazon.tv.sol.connector.ValueListener

abstract class AbstractSettingItem<T : Any> : SettingItem<T> {

    /**
     * A plain unsynchronized ArrayList that accepts duplicates. A listener added twice is called
     * twice, and removeValueListener drops only one occurrence.
     */
    @JvmField
    val valueListeners: ArrayList<ValueListener<T>> = ArrayList()

    abstract val settingDef: SettingDef<T>
    abstract val defaultValue: T

    fun addValueListener(listener: ValueListener<T>) {
        valueListeners.add(listener)
    }

    final override fun getSliderInfo(): Slider<T>? {
        return null
    }

    /**
     * Equal values skip notification entirely. An exception from one listener is caught and
     * logged, so the listeners after it still run.
     */
    fun notifyValueListeners(prevValue: T, currValue: T) {
        if (prevValue == currValue) {
            logMessage(Log::i, null) { "No value changed, skipping notifying value listeners" }
            return
        }
        for (l in valueListeners) {
            try {
                l.onValueChanged(prevValue, currValue)
            } catch (e: Exception) {
                logMessage(Log::e, null) { "Exception in ValueListener: ${e.message}" }
            }
        }
    }

    fun removeValueListener(listener: ValueListener<T>) {
        valueListeners.remove(listener)
    }

    override fun resetToDefaultValue(callback: RequestCallback) {
        setCurrentValue(defaultValue, callback)
    }

    abstract override fun setCurrentValue(value: T, callback: RequestCallback)
}
