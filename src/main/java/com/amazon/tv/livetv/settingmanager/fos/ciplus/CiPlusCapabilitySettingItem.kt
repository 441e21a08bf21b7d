/*
 * Works out the conditional access capability from device state; it can be read but not written.
 * getCurrentValue applies three checks in order: an activity must resolve, a system feature must
 * be present, and the resolved country must not be "GB". Failing any one gives false. Set and
 * reset both answer INVALID_REQUEST.
 */
package com.amazon.tv.livetv.settingmanager.fos.ciplus

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.amazon.android.devicemodelinfo.DeviceModelInfoManager
import com.amazon.tv.livetv.settingmanager.fos.AbstractSettingItem
import com.amazon.tv.livetv.settingmanager.utils.DeviceUtil
import com.amazon.tv.sol.connector.RequestCallback
import com.amazon.tv.sol.connector.Response
import com.amazon.tv.sol.connector.SettingDef
import com.amazon.tv.sol.namespaces.Capability
import com.amazon.tv.sysappsinternal.SystemPropertyUtil

/**
 * CI_PLUS setting.
 * Capability baseline setting for Conditional Access feature:
 * TRUE if semantically enabled, FALSE otherwise
 */
class CiPlusCapabilitySettingItem(

    private val context: Context

) : AbstractSettingItem<Boolean>() {

    override val settingDef: SettingDef<Boolean>
        get() = Capability.CI_PLUS

    override fun getCurrentValue(): Boolean {
            val intent = CONDITIONAL_ACCESS_INTENT

            // The explicit component in CONDITIONAL_ACCESS_INTENT must resolve to an activity; if
            // it does not, the later checks are skipped.
            val caActivityAvailable = DeviceUtil.isActivityAvailable(intent, context)

            if (!caActivityAvailable) {
                return false
            }

            if (!context.packageManager.hasSystemFeature("com.amazon.ci_setting")) {
                return false
            }

            val isUnitedKingdom = context.packageManager.hasSystemFeature("com.amazon.hardware.tv_screen").let { hasTv ->
                if (hasTv) {
                    // Where the country comes from depends on what the device offers, and each
                    // path falls back to "US" when the value is missing.
                    val actualCop =
                            if (context.packageManager.hasSystemFeature("com.fireos.sdk.device_model_info")) {
                                val modelInfoManager =
                                        context.getSystemService("devicemodelinfo") as DeviceModelInfoManager
                                modelInfoManager.countryOfPurchase ?: "US"
                            } else {
                                // Below API 34 the country comes from a system property; from 34
                                // on it comes from a secure setting.
                                if (Build.VERSION.SDK_INT < 34) {
                                    SystemPropertyUtil.getProperty("ro.product.region", "US")
                                } else {
                                    Settings.Secure.getString(context.contentResolver, "CountryOfPurchase")
                                            ?: "US"
                                }
                            }

                    // actualCop is passed as the fallback for both properties, so a property that
                    // returns the fallback leaves actualCop in place.
                    val persistedVal = SystemPropertyUtil.getProperty("persist.gordon.cop", actualCop)
                    val debugVal = SystemPropertyUtil.getProperty("debug.gordon.cop", actualCop)
                    // The persisted value beats the debug one. For example, actual "US", persisted
                    // "GB" and debug "DE" give "GB", while persisted "US" with debug "GB" also
                    // gives "GB".
                    val countryCode = when {
                        persistedVal != actualCop -> persistedVal
                        debugVal != actualCop -> debugVal
                        else -> actualCop
                    }

                    countryCode == "GB"

                } else {
                    // Devices without a TV screen count as false
                    false
                }
            }

            if (isUnitedKingdom) {
                return false
            }

            return true
        }

    override val defaultValue: Boolean
        get() = false
    override fun getEnumerations(): List<Boolean> =
        listOf(true, false)
    override fun isSupported(): Boolean =
        true

    /**
     * The value is derived and cannot be written, so every request is refused and no listener is
     * notified.
     */
    override fun setCurrentValue(value: Boolean, callback: RequestCallback) {
        callback.onResult(Response.INVALID_REQUEST)
    }

    override fun resetToDefaultValue(callback: RequestCallback) {
        callback.onResult(Response.INVALID_REQUEST)
    }

    companion object {
        /**
         * Built once and shared by all instances; only the component is set, so resolution targets
         * that one activity.
         */
        private val CONDITIONAL_ACCESS_INTENT = Intent().apply {
            component = ComponentName(
                "com.amazon.tv.conditionalaccess",
                "com.amazon.tv.conditionalaccess.ConditionalAccessActivity"
            )
        }
    }
}
