package com.amazon.tv.livetv.settingmanager.fos.language

import android.content.Context
import com.amazon.tv.livetv.settingmanager.fos.AbstractSettingItem
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.SettingDef

// Language setting that is never supported and only reports "None"
class LanguageSettingItem(context: Context, private val settingDef: SettingDef<String>) : AbstractSettingItem<String>() {

    override val defaultValue: Any?
        get() = "None"

    override val currentValue: Any?
        get() = "None"

    override val enumerations: List<String>
        get() = listOf("None")

    /**
     * Always false; every value getter returns the fixed "None" whatever settingDef holds.
     */
    override val isSupported: Boolean
        get() = false

    override fun getSettingDef(): SettingDef<String> {
        return settingDef
    }

    /**
     * Discards the value and never calls the callback, so currentValue stays "None".
     */
    override fun setCurrentValue(value: String, callback: RequestCallback) {
    }
}
