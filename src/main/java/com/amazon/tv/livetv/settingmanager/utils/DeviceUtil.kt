/*
 * Static helpers: a feature accessor that is created on first use and cached, and a check whether
 * an intent resolves to an installed activity.
 */
package com.amazon.tv.livetv.settingmanager.utils

import android.content.Context
import android.content.Intent
import com.amazon.firetvlogica.features.FireTvLogicaFeatureAccessor

class DeviceUtil {
    companion object {

        /**
         * The generated getter for this property already takes the JVM name
         * getFireTvLogicaFeatureAccessor, so the function below is renamed for Java callers;
         * setting this to null makes the next call create a new accessor.
         */
        var fireTvLogicaFeatureAccessor: FireTvLogicaFeatureAccessor? = null

        /**
         * The shared feature accessor, made on first use.
         */
        @JvmStatic
        @JvmName("getOrCreateFireTvLogicaFeatureAccessor")
        fun getFireTvLogicaFeatureAccessor(): FireTvLogicaFeatureAccessor =
            fireTvLogicaFeatureAccessor ?: FireTvLogicaFeatureAccessor().also { fireTvLogicaFeatureAccessor = it }

        /**
         * Whether some installed activity answers the intent.
         */
        @JvmStatic
        fun isActivityAvailable(intent: Intent, context: Context): Boolean =
            intent.resolveActivity(context.packageManager) != null
    }
}
