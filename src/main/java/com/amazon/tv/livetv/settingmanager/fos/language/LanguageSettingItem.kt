/*
 * Reports this language setting with fixed answers: the default, the current value and the only
 * enumeration are the same literal, and writes do nothing.
 */
package com.amazon.tv.livetv.settingmanager.fos.language

import android.content.Context
import com.amazon.tv.livetv.settingmanager.fos.AbstractSettingItem
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.SettingDef

// Language setting that is never supported and only reports "None"
class LanguageSettingItem(context: Context, override val settingDef: SettingDef<String>) : AbstractSettingItem<String>() {

    /**
     * The default, the current value and the single enumeration share this literal, so the
     * reported value is always in getEnumerations.
     */
    override val defaultValue: String
        get() = "None"

    override fun getCurrentValue(): String =
        "None"

    override fun getEnumerations(): List<String> =
        listOf("None")

    override fun isSupported(): Boolean =
        false

    override fun setCurrentValue(value: String, callback: RequestCallback) {
    }
}
