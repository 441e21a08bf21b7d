/*
 * Maps one three-valued audio type onto two integer secure settings, and back. A read gives
 * AUDIO_DESC over SPOKEN_SUBS, so flags (1,1) read as AUDIO_DESC. A write sets both flags, to
 * (0,0), (1,0) or (0,1). Listeners are told only when every write in the branch succeeded, and the
 * callback gets exactly one response.
 */
package com.amazon.tv.livetv.settingmanager.fos.audiodescription

import android.content.Context
import android.provider.Settings
import com.amazon.tv.livetv.settingmanager.fos.AbstractSettingItem
import com.amazon.tv.livetv.settingmanager.utils.logInfo
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.Response
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.namespaces.LiveTv

class AudioTypeSettingItem(

    private val context: Context

) : AbstractSettingItem<String>() {

    override val settingDef: SettingDef<String>
        get() = LiveTv.AUDIO_TYPE

    /**
     * A flag counts as on only when it is exactly 1: a missing setting reads as 0, and any other
     * number, such as 2, counts as off.
     */
    override fun getCurrentValue(): String {
            val audioDescValue = Settings.Secure.getInt(
                context.contentResolver,
                "com.amazon.tv.settings.accesibility.ota.channels.audio_description",
                0
            )
            logInfo { "Get com.amazon.tv.settings.accesibility.ota.channels.audio_description is $audioDescValue" }

            val spokenSubsValue = Settings.Secure.getInt(
                context.contentResolver,
                "accessibility_spoken_subtitles_enabled",
                0
            )
            logInfo { "Get accessibility_spoken_subtitles_enabled is $spokenSubsValue" }

            // Audio description takes precedence over spoken subtitles
            return if (audioDescValue == 1) {
                "AUDIO_DESC"

            } else if (spokenSubsValue == 1) {
                "SPOKEN_SUBS"

            } else {
                "NORMAL"
            }
        }

    override val defaultValue: String
        get() = "NORMAL"

    override fun getEnumerations(): List<String> =
        listOf("NORMAL", "AUDIO_DESC", "SPOKEN_SUBS")

    override fun isSupported(): Boolean =
        true

    override fun setCurrentValue(value: String, callback: RequestCallback) {
        logInfo { "Set audio type to $value" }

        // Taken before any write, so listeners receive the value as it was before this change.
        val oldValue = currentValue

        // Stays DONE unless a branch below reports a failed write or an unknown value.
        var response = Response.DONE

        when (value) {
            "NORMAL" -> {
                // The || short-circuits: if the first write fails, the second is skipped and the
                // call reports INTERNAL_SERVICE_ERROR. A write that already succeeded is not
                // undone.
                if (!putIntToSecureSetting(
                        value = 0,
                        key = "com.amazon.tv.settings.accesibility.ota.channels.audio_description"

                    ) || !putIntToSecureSetting(
                        value = 0,
                        key = "accessibility_spoken_subtitles_enabled"
                    )
                ) {
                    response = Response.INTERNAL_SERVICE_ERROR
                }
            }
            "AUDIO_DESC" -> {
                if (!putIntToSecureSetting(
                        value = 1,
                        key = "com.amazon.tv.settings.accesibility.ota.channels.audio_description"

                    ) || !putIntToSecureSetting(
                        value = 0,
                        key = "accessibility_spoken_subtitles_enabled"
                    )
                ) {
                    response = Response.INTERNAL_SERVICE_ERROR
                }
            }
            "SPOKEN_SUBS" -> {
                if (!putIntToSecureSetting(
                        value = 0,
                        key = "com.amazon.tv.settings.accesibility.ota.channels.audio_description"

                    ) || !putIntToSecureSetting(
                        value = 1,
                        key = "accessibility_spoken_subtitles_enabled"
                    )
                ) {
                    response = Response.INTERNAL_SERVICE_ERROR
                }
            }
            else -> {
                // Any string outside the three enumerated values, including a different letter
                // case, is refused without touching either setting.
                response = Response.INVALID_REQUEST
            }
        }

        // Only the response is checked here, so listeners are notified even when the new value
        // equals the old one.
        if (response == Response.DONE) {
            notifyValueListeners(oldValue, value)
        }

        callback.onResult(response)
    }

    /**
     * Returns the boolean from Settings.Secure.putInt, which is false when the value could not be
     * saved, and logs the key, the value and that outcome.
     */
    fun putIntToSecureSetting(value: Int, key: String): Boolean =
        Settings.Secure.putInt(
            context.contentResolver,
            key,
            value

        ).also { result ->
            logInfo { "Set secure setting $key to $value, success: $result" }
        }
}
